package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Helpers that run the app as a user does: from the launcher, against the backend stand-in. */
final class AppTest {
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static boolean listening;

    private AppTest() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences credentials() {
        return context().getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    /** Starts the app's launcher activity, as resolved from the manifest. */
    static Activity launch() {
        awaitBackend();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity", intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Signs in through MainActivity's form and returns the Entry it opens, its sync finished. */
    static Entry signIn(String uname, String password) {
        Activity main = launch();
        type(main, R.id.username, uname);
        type(main, R.id.password, password);
        main.findViewById(R.id.loginbutton).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, Entry.class);
    }

    /** Starts the activity that `from` asked for, checks its class, and lets its requests finish. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until every request queued through DbSingleton has had its answer. */
    static void settle() {
        listen();
        await(() -> inFlight.get() == 0);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static synchronized void listen() {
        if (listening) return;
        RequestQueue queue = ReflectionHelpers.getField(DbSingleton.getInstance(context()), "requestQueue");
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        listening = true;
    }

    private static void awaitBackend() {
        listen();
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("backend stand-in not up", e);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
