/*
 * Robolectric tests for the bill-party form, which is opened from tile 2 of Entry's grid after
 * signing in through AppTest's helpers. The tests check the fields posted to insertbillparties.php
 * and the row left in bills_party. sync_status is 0 when the backend took the party and 1 when it
 * is kept to send later, both offline and when the backend is unreachable. A successful submit
 * returns to Entry, while a missing name keeps the form open with a field error.
 */
package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNewBillPartyTest {

    @Test
    public void onlineBankDetailsGoAsNAUnlessAllThreeAreGiven() {
        AddNewBillParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 2, AddNewBillParty.class);
        AppTest.type(form, R.id.bill_party_name, "Partial Bank Co");
        AppTest.type(form, R.id.bill_party_pan, "AAAPL1234C");
        AppTest.type(form, R.id.bill_party_bank, "001234567");
        AppTest.type(form, R.id.bill_party_bankname, "State Bank");
        AppTest.click(form, R.id.submitbillparty);

        assertEquals("Party Added Successfully.", ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = AppTest.posted("insertbillparties.php");
        assertEquals("AAAPL1234C", posted.get("pan_no"));
        // Bank number and bank name are given but IFSC is not, so all three bank fields are posted
        // as N/A. A PAN alone is still sent.
        assertEquals("N/A", posted.get("bank_ac"));
        assertEquals("N/A", posted.get("ifsc"));
        assertEquals("N/A", posted.get("bankname"));
        // sync_status 0 marks a party that the backend accepted.
        assertEquals(List.of("0"), query("SELECT sync_status FROM bills_party WHERE name = ?", "Partial Bank Co"));
        AppTest.follow(form, Entry.class);
    }

    @Test
    public void offlinePartyIsKeptToSendWithBlankPanAsNA() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        // The app is put offline before the form opens, so the submit takes the local-only path.
        AppTest.offline();
        AddNewBillParty form = AppTest.grid(entry, 2, AddNewBillParty.class);
        AppTest.type(form, R.id.bill_party_name, "Full Bank Co");
        AppTest.type(form, R.id.bill_party_bank, "998877");
        AppTest.type(form, R.id.bill_party_ifsc, "SBIN0001");
        AppTest.type(form, R.id.bill_party_bankname, "State Bank");
        AppTest.click(form, R.id.submitbillparty);

        assertEquals("New Party Added To Local Storage. Internet Connection Needed.", ShadowToast.getTextOfLatestToast());
        // Joining the columns into one string in SQL checks them all with a single comparison. The
        // blank PAN is stored as N/A, the three bank fields are kept because all were given, and
        // sync_status is 1.
        assertEquals(List.of("N/A|998877|SBIN0001|State Bank|1"), query(
                "SELECT pan_no || '|' || bank_ac || '|' || ifsc || '|' || bankname || '|' || sync_status FROM bills_party WHERE name = ?",
                "Full Bank Co"));
        AppTest.follow(form, Entry.class);
    }

    @Test
    public void partyTheBackendDoesNotTakeIsKeptToSend() {
        AddNewBillParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 2, AddNewBillParty.class);
        // The backend is made unreachable after the form is open. The submit then gets the same
        // toast and status 1 as when the app is offline.
        AppTest.unreachable();
        AppTest.type(form, R.id.bill_party_name, "Unsent Contractor");
        AppTest.click(form, R.id.submitbillparty);

        assertEquals("New Party Added To Local Storage. Internet Connection Needed.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1"), query("SELECT sync_status FROM bills_party WHERE name = ?", "Unsent Contractor"));
        AppTest.follow(form, Entry.class);
    }

    @Test
    public void nameIsRequired() {
        AddNewBillParty form = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 2, AddNewBillParty.class);
        AppTest.type(form, R.id.bill_party_pan, "AAAPL1234C");
        AppTest.click(form, R.id.submitbillparty);
        assertEquals("Please Enter Party Name!", ((EditText) form.findViewById(R.id.bill_party_name)).getError().toString());
        // No activity was started, so the form stayed open on the error.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
