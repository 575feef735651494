/*
 * Drives the add-party form, reached from the first button of Entry's grid after a fresh sign-in,
 * and checks each way a submit can end. An accepted submit posts the party and stores it with
 * sync_status 0. When every request fails, the party is stored with sync_status 1 and the progress
 * dialog is closed. Name and then address are required before anything is saved. A second party of
 * the same name is refused, leaving one row.
 */
package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNewPartyTest {

    @Test
    public void partyAddedOnlineReachesTheBackendAndIsKeptSynced() {
        // Grid position 0 is the add-party button, as EntryTest's full-rights test also expects.
        AddNewParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 0, AddNewParty.class);
        AppTest.type(form, R.id.party_name, "Online Party");
        AppTest.type(form, R.id.party_add, "12 Mill Road");
        AppTest.click(form, R.id.submitparty);

        assertEquals("Party Added Successfully.", ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = AppTest.posted("insertexpenseparties.php");
        assertEquals("Online Party", posted.get("name"));
        // The PAN field is left empty here, and the request carries "N/A" in its place.
        assertEquals("N/A", posted.get("pan_no"));
        // The site id is the one stored for this user at sign-in, which MainActivityTest expects
        // to be "1".
        assertEquals("1", posted.get("site_id"));
        // The test treats 0 as a row the backend has taken, and 1 as a row still waiting to be
        // sent.
        assertEquals(List.of("0"), AppTest.query("SELECT sync_status FROM expense_parties WHERE name = ?", "Online Party"));
        // A save that succeeds must return to Entry; follow fails if nothing was started or
        // something else was.
        AppTest.follow(form, Entry.class);
    }

    @Test
    public void partyTheBackendDoesNotTakeIsKeptToSend() {
        AddNewParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 0, AddNewParty.class);
        // The queue is swapped only after sign-in has settled, so only the submit's request fails.
        AppTest.unreachable();
        AppTest.type(form, R.id.party_name, "Unsent Party");
        AppTest.type(form, R.id.party_add, "Ward 9");
        AppTest.click(form, R.id.submitparty);

        assertEquals("New Party Added To Local Storage. Internet Connection Needed.", ShadowToast.getTextOfLatestToast());
        // The progress dialog shown during the submit has to be dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("1"), AppTest.query("SELECT sync_status FROM expense_parties WHERE name = ?", "Unsent Party"));
        AppTest.follow(form, Entry.class);
    }

    @Test
    public void nameThenAddressAreRequired() {
        AddNewParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 0, AddNewParty.class);
        // With both fields empty, only the name gets an error, so the name is checked first.
        AppTest.click(form, R.id.submitparty);
        assertEquals("Enter Party Name!", ((EditText) form.findViewById(R.id.party_name)).getError().toString());

        AppTest.type(form, R.id.party_name, "No Address Party");
        AppTest.click(form, R.id.submitparty);
        assertEquals("Please Enter Party's Address!", ((EditText) form.findViewById(R.id.party_add)).getError().toString());
        // Neither refused submit may open another screen or write a row.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(List.of(), AppTest.query("SELECT name FROM expense_parties WHERE name = ?", "No Address Party"));
    }

    @Test
    public void aSecondPartyOfTheSameNameIsRefused() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        // The first pass saves the party and returns to Entry; the second pass, from that new
        // Entry, must be refused.
        for (int i = 0; i < 2; i++) {
            AddNewParty form = AppTest.grid(entry, 0, AddNewParty.class);
            AppTest.type(form, R.id.party_name, "Twice Party");
            AppTest.type(form, R.id.party_add, "Ward 4");
            AppTest.type(form, R.id.party_pan, "ABCDE1234F");
            AppTest.click(form, R.id.submitparty);
            // Only the first submit starts Entry; following after the second would fail, because
            // the refusal starts nothing.
            entry = i == 0 ? AppTest.follow(form, Entry.class) : entry;
        }
        assertEquals("Same Party Already Exists!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A single row proves the second submit inserted nothing; the PAN shows the row keeps the
        // typed value rather than "N/A".
        assertEquals(List.of("ABCDE1234F"), AppTest.query("SELECT pan_no FROM expense_parties WHERE name = ?", "Twice Party"));
    }
}
