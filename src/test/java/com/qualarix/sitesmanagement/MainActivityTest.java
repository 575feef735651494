/*
 * Checks sign-in through MainActivity. A good sign-in stores the user's details in the credentials
 * preferences and opens Entry. A stored user goes straight to Entry. Empty fields are refused
 * before any request is sent. A refused sign-in shows a toast, stores nothing and stays on the
 * form.
 */
package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signInStoresTheUserAndOpensEntry() {
        AppTest.signIn("ravi", "ravi@123");
        assertEquals("ravi", AppTest.credentials().getString("uname", null));
        assertEquals("Riverside Towers", AppTest.credentials().getString("site", null));
        assertEquals("1", AppTest.credentials().getString("site_id", null));
        assertEquals("E&B&M", AppTest.credentials().getString("rights", null));
        assertEquals("Site Engineer", AppTest.credentials().getString("rank", null));
        // Only the length is checked, so any ten-character date passes.
        assertEquals(10, AppTest.credentials().getString("login_date", "").length());
    }

    @Test
    public void aSignedInUserGoesStraightToEntry() {
        AppTest.signIn("ravi", "ravi@123");
        // Launching again reuses the preferences stored by signIn, so MainActivity should forward
        // to Entry at once.
        Activity main = AppTest.launch();
        // MainActivity finishes itself, so Back from Entry does not return to the form.
        assertTrue(main.isFinishing());
        assertEquals(Entry.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        Activity main = AppTest.launch();
        // Name is checked before password, so the first error is on the name field.
        AppTest.click(main, R.id.loginbutton);
        assertEquals("Please Enter User Name!", ((EditText) main.findViewById(R.id.username)).getError().toString());
        AppTest.type(main, R.id.username, "ravi");
        AppTest.click(main, R.id.loginbutton);
        assertEquals("Please Enter Password!", ((EditText) main.findViewById(R.id.password)).getError().toString());
        // launch cleared sent, so an empty list shows neither refused click queued a request.
        assertTrue(AppTest.sent.isEmpty());
    }

    @Test
    public void refusedSignInSaysSoAndStoresNothing() {
        Activity main = AppTest.launch();
        AppTest.type(main, R.id.username, "ravi");
        AppTest.type(main, R.id.password, "wrong");
        AppTest.click(main, R.id.loginbutton);
        assertEquals("Login Failed! Check User Name And Password.", ShadowToast.getTextOfLatestToast());
        // No user is stored, so the next launch shows the form again.
        assertFalse(AppTest.credentials().contains("uname"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
