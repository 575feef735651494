package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewBillTest {
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

    /** Adds a bill party, then opens New_Bill from the Entry that follows. */
    private static New_Bill openWithParty(String partyName) {
        AddNewBillParty party = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 2, AddNewBillParty.class);
        AppTest.type(party, R.id.bill_party_name, partyName);
        AppTest.click(party, R.id.submitbillparty);
        New_Bill bill = AppTest.grid(AppTest.follow(party, Entry.class), 3, New_Bill.class);
        AppTest.select(bill, R.id.billpartyname, partyName);
        return bill;
    }

    private static void addItem(New_Bill bill, String work, String qty) {
        AppTest.select(bill, R.id.billworkname, work);
        AppTest.type(bill, R.id.workqty, qty);
        AppTest.click(bill, R.id.additem);
    }

    private static void submit(New_Bill bill) {
        AppTest.pickDate(bill, R.id.fromdate, Calendar.getInstance());
        AppTest.pickDate(bill, R.id.todate, Calendar.getInstance());
        AppTest.click(bill, R.id.submitbill);
    }

    @Test
    public void onlineBillIsStoredUnderTheBackendNumberWithItsItems() {
        New_Bill bill = openWithParty("Steel Fixers");
        String localNo = ((TextView) bill.findViewById(R.id.billno)).getText().toString();
        assertTrue(localNo.startsWith("Rivers_"));
        assertEquals(TODAY, ((TextView) bill.findViewById(R.id.billdate)).getText().toString());

        AppTest.select(bill, R.id.billworkname, "Plastering");
        assertEquals("Sqm|120", ((TextView) bill.findViewById(R.id.billworkunit)).getText() + "|"
                + ((TextView) bill.findViewById(R.id.billworkrate)).getText());
        addItem(bill, "Plastering", "2");
        addItem(bill, "Brick Work", "3");
        assertEquals(List.of("240.0", "1350.0"), AppTest.shown(bill, R.id.itemslist, "amount"));
        ListView items = bill.findViewById(R.id.itemslist);
        items.getChildAt(0).findViewById(R.id.deleteitembutton).performClick();
        assertEquals("Plastering is removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1350.0"), AppTest.shown(bill, R.id.itemslist, "amount"));
        addItem(bill, "Plastering", "1.5");
        submit(bill);

        assertEquals(localNo, AppTest.posted("insertbilldata.php").get("billno"));
        String backendNo = AppTest.posted("insertbillitems.php").get("billno");
        assertTrue(backendNo.startsWith("BILL-"));
        assertEquals(List.of(backendNo + "|" + TODAY + "|0"),
                query("SELECT billno || '|' || date || '|' || sync_status FROM new_bills_entry WHERE party = ?", "Steel Fixers"));
        assertEquals(List.of("1350.0", "180.0"), query("SELECT amount FROM new_bills_item_entry WHERE billno = ? ORDER BY id", backendNo));

        Bills bills = AppTest.follow(bill, Bills.class);
        int row = AppTest.shown(bills, R.id.newbillistview, "billno").indexOf(backendNo);
        assertEquals(TODAY, AppTest.shown(bills, R.id.newbillistview, "billdate").get(row));
    }

    @Test
    public void billingRequiresDatesAndAnItem() {
        New_Bill bill = openWithParty("Glaziers");
        AppTest.click(bill, R.id.submitbill);
        assertEquals("Please Select Valid Date Range", ShadowToast.getTextOfLatestToast());
        bill.findViewById(R.id.todate).performClick();
        assertEquals("Select From Date First!", ShadowToast.getTextOfLatestToast());
        submit(bill);
        assertEquals("Add Atleast One Item To Bill!", ShadowToast.getTextOfLatestToast());
        AppTest.click(bill, R.id.additem);
        assertEquals("Please Enter Valid QTY", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), query("SELECT billno FROM new_bills_entry WHERE party = ?", "Glaziers"));
    }

    @Test
    public void aShortSiteNameIsTheWholeBillPrefixAndABillPartyIsAskedFor() {
        Entry entry = AppTest.signIn("asha", "asha@123");
        // bill parties are one list for every site; this site has none of its own yet
        DbHandler db = new DbHandler(entry);
        db.deleteBillsPartiesLdb(db.getWritableDatabase());
        New_Bill bill = AppTest.grid(entry, 3, New_Bill.class);
        assertTrue(((TextView) bill.findViewById(R.id.billno)).getText().toString().startsWith("Fort_"));
        addItem(bill, "Tiling", "2");
        submit(bill);
        assertEquals("Please Select Bill Party!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), query("SELECT billno FROM new_bills_entry"));
    }

    @Test
    public void withoutBillWorkTheDialogSendsTheUserBackToEntry() {
        New_Bill bill = AppTest.grid(AppTest.signIn("sunil", "sunil@123"), 3, New_Bill.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.settle();
        Intent back = shadowOf(bill).getNextStartedActivity();
        assertEquals(Entry.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }
}
