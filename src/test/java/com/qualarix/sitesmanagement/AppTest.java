package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Helpers that run the app as a user does: from the launcher, against the backend stand-in. */
final class AppTest {
    /**
     * Requests queued but not yet finished; settle waits for this to reach zero.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Set once the counting listener is on DbSingleton's queue, so it is never added twice.
     */
    private static boolean listening;
    /**
     * The active network saved by offline for online to restore; online before any offline
     * restores null.
     */
    private static NetworkInfo network;
    /** The app's own queue, while unreachable() has put a failing one in its place. */
    private static RequestQueue backend;
    /** The requests queued through DbSingleton in this test, oldest first. */
    static final List<Request<?>> sent = new ArrayList<>();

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
        // The real queue must be back before listen and the sign-in requests run, or they would
        // reach the failing queue.
        reachable();
        awaitBackend();
        // Cleared so posted and the empty check in MainActivityTest only see this test's requests.
        sent.clear();
        // FileProvider keeps each authority's roots for the process; every test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Resolving the launcher from the manifest also checks that MainActivity is what the app
        // starts with.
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
        // The login answer arrives asynchronously, so this polls until an activity is started;
        // peek leaves the intent for follow to take.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, Entry.class);
    }

    /** Starts the activity that `from` asked for, checks its class, and lets its requests finish. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so a second follow from the same activity
        // finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so requests the new screen queues on start are
        // counted before settle waits.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps a button of Entry's grid and returns the form it opens. */
    static <T extends Activity> T grid(Entry entry, int position, Class<T> form) {
        GridView grid = entry.findViewById(R.id.gridbuttons);
        // The item is clicked through its laid-out child view, as a tap would be, so the adapter
        // must already have built that child.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return follow(entry, form);
    }

    /** Taps a date view and sets this date in the picker it opens. */
    static void pickDate(Activity activity, int id, Calendar date) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and the picker both count months from 0, so the fields are passed through
        // unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the app's listener, as a user's OK would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every match is selected, so the last matching item wins; if none matches, the
            // assertion below fails.
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        // Settling lets the selection callback run and any request it queues finish before the
        // check.
        settle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /**
     * No settle here, so typing never waits for requests; the following click does.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** The first column of each row the query finds in the app's database. */
    static List<String> query(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // A new DbHandler each call reads what the app has committed; the cursor is closed even
        // when the loop throws.
        try (Cursor cursor = new DbHandler(context()).getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    /** The values under this key of the rows that a list shows. */
    @SuppressWarnings("unchecked")
    static List<String> shown(Activity activity, int listId, String key) {
        ListView list = activity.findViewById(listId);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Values come from the adapter, not from views, so rows scrolled out of sight are
            // included; items must be Map<String, String>.
            values.add(((Map<String, String>) list.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    /** The parameters of the last request posted to this script. */
    static Map<String, String> posted(String script) {
        // Scanning from the newest request means a repeated post to the same script returns its
        // latest parameters.
        for (int i = sent.size() - 1; i >= 0; i--) {
            Request<?> request = sent.get(i);
            if (request.getUrl().endsWith("/" + script)) {
                try {
                    Map<String, String> params = new HashMap<>();
                    // The body is read as form-urlencoded; for example
                    // "name=Online+Party&pan_no=N%2FA" yields name "Online Party" and pan_no
                    // "N/A".
                    for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
                        // Splitting at the first '=' keeps any further '=' inside the value; a
                        // pair with no '=' makes kv[1] throw.
                        String[] kv = pair.split("=", 2);
                        params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                    }
                    return params;
                } catch (AuthFailureError e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("nothing posted to " + script);
    }

    /** Taps the bottom bar's item with this id. */
    static void tab(Activity activity, int itemId) {
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        // The bar's first child holds one item view per menu item, in menu order, so index i of
        // the menu matches index i here.
        ViewGroup items = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (bar.getMenu().getItem(i).getItemId() == itemId) items.getChildAt(i).performClick();
        }
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, as when the device is
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void online() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** Until reachable() or the next launch(), every request fails as when the backend can't be reached. */
    static void unreachable() {
        // The real queue gets its listener before it is swapped out, so it is still counted once
        // it is restored.
        listen();
        // This queue's network throws for every request, so each one ends in the app's error
        // listener with a NoConnectionError.
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError(new ConnectException("Connection refused"));
        });
        // The failing queue needs its own counter, or settle would not wait for its failures.
        down.addRequestEventListener(AppTest::count);
        down.start();
        // The real queue is kept so reachable can put it back.
        backend = ReflectionHelpers.getField(DbSingleton.getInstance(context()), "requestQueue");
        ReflectionHelpers.setField(DbSingleton.getInstance(context()), "requestQueue", down);
    }

    static void reachable() {
        // Nothing was swapped, so there is nothing to restore.
        if (backend == null) return;
        // Stopping the failing queue ends its dispatcher threads before it is dropped.
        ReflectionHelpers.<RequestQueue>getField(DbSingleton.getInstance(context()), "requestQueue").stop();
        ReflectionHelpers.setField(DbSingleton.getInstance(context()), "requestQueue", backend);
        backend = null;
    }

    /** Runs the main looper until every request queued through DbSingleton has had its answer. */
    static void settle() {
        listen();
        // A request queued before the listener was added is never counted, so listen runs first.
        await(() -> inFlight.get() == 0);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Each round runs 10 ms of looper time, so responses Volley posts to the main thread
            // are delivered before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // A real sleep gives the network threads time to answer; after 30 s of wall-clock
                // time the wait fails.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static synchronized void listen() {
        if (listening) return;
        RequestQueue queue = ReflectionHelpers.getField(DbSingleton.getInstance(context()), "requestQueue");
        queue.addRequestEventListener(AppTest::count);
        listening = true;
    }

    private static void count(Request<?> request, int event) {
        // Only the queued and finished events change the count; every other event is ignored.
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            inFlight.incrementAndGet();
            sent.add(request);
        }
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
    }

    private static void awaitBackend() {
        listen();
        // Polls every 200 ms with a 1 s connect timeout, for up to 60 s; any connect error just
        // means try again.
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
