package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void entriesMadeOfflineArePushedByTheNextEntryStartAndTheListsPulled() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        AppTest.offline();

        AddNewParty party = AppTest.grid(entry, 0, AddNewParty.class);
        AppTest.type(party, R.id.party_name, "Offline Party");
        AppTest.type(party, R.id.party_add, "Old Market");
        AppTest.click(party, R.id.submitparty);
        assertEquals(List.of("1"), query("SELECT sync_status FROM expense_parties WHERE name = ?", "Offline Party"));
        entry = AppTest.follow(party, Entry.class);

        AddNewBillParty billParty = AppTest.grid(entry, 2, AddNewBillParty.class);
        AppTest.type(billParty, R.id.bill_party_name, "Offline Contractor");
        AppTest.click(billParty, R.id.submitbillparty);
        entry = AppTest.follow(billParty, Entry.class);

        AddNewExpense expense = AppTest.grid(entry, 1, AddNewExpense.class);
        AppTest.select(expense, R.id.expenseparty, "Offline Party");
        AppTest.type(expense, R.id.expenseparticular, "Unloading");
        AppTest.type(expense, R.id.expenseamount, "350");
        AppTest.click(expense, R.id.submitexpense);
        Expenses expenses = AppTest.follow(expense, Expenses.class);
        AppTest.tab(expenses, R.id.entry);
        entry = AppTest.follow(expenses, Entry.class);

        New_Bill bill = AppTest.grid(entry, 3, New_Bill.class);
        AppTest.select(bill, R.id.billpartyname, "Offline Contractor");
        String localNo = ((TextView) bill.findViewById(R.id.billno)).getText().toString();
        AppTest.type(bill, R.id.workqty, "2");
        AppTest.click(bill, R.id.additem);
        AppTest.type(bill, R.id.workqty, "3");
        AppTest.click(bill, R.id.additem);
        AppTest.pickDate(bill, R.id.fromdate, Calendar.getInstance());
        AppTest.pickDate(bill, R.id.todate, Calendar.getInstance());
        AppTest.click(bill, R.id.submitbill);
        assertEquals("Bill Added To Local Database. Internet Connection Needed.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(localNo + "|1"),
                query("SELECT billno || '|' || sync_status FROM new_bills_entry WHERE party = ?", "Offline Contractor"));
        Bills bills = AppTest.follow(bill, Bills.class);
        AppTest.tab(bills, R.id.entry);
        entry = AppTest.follow(bills, Entry.class);

        AddNewMaterialEntry material = AppTest.grid(entry, 4, AddNewMaterialEntry.class);
        AppTest.type(material, R.id.materialqty, "40");
        AppTest.click(material, R.id.submitmaterial);
        Materials materials = AppTest.follow(material, Materials.class);

        // the expense, the material entry and the bill wait; parties and bill items are not counted
        assertEquals(3, new DbHandler(AppTest.context()).getallasyncdata());

        // online, but the backend does not answer: what waits is kept for the next sync
        AppTest.online();
        AppTest.unreachable();
        AppTest.tab(materials, R.id.entry);
        entry = AppTest.follow(materials, Entry.class);
        assertEquals(3, new DbHandler(AppTest.context()).getallasyncdata());
        assertEquals(List.of("1"), query("SELECT sync_status FROM expense_parties WHERE name = ?", "Offline Party"));
        assertEquals(List.of("1"), query("SELECT sync_status FROM bills_party WHERE name = ?", "Offline Contractor"));
        AppTest.reachable();
        AppTest.tab(entry, R.id.material);
        materials = AppTest.follow(entry, Materials.class);

        AppTest.tab(materials, R.id.entry);
        entry = AppTest.follow(materials, Entry.class);
        assertEquals("Offline Party", AppTest.posted("insertexpenseparties.php").get("name"));
        assertEquals("Offline Contractor", AppTest.posted("insertbillparties.php").get("name"));
        assertEquals("Unloading", AppTest.posted("insertexpenses.php").get("particular"));
        assertEquals("40", AppTest.posted("insertmaterials.php").get("qty"));
        assertEquals("Offline Contractor", AppTest.posted("insertbilldata.php").get("party"));
        assertEquals("3", AppTest.posted("insertbillitems.php").get("quantity"));
        assertTrue(AppTest.posted("insertbillitems.php").get("billno").startsWith("BILL-"));

        // what was pushed comes back with the lists
        AppTest.tab(entry, R.id.expense);
        AppTest.tab(AppTest.follow(entry, Expenses.class), R.id.entry);
        AppTest.follow(entry, Entry.class);
        assertEquals(List.of("0"), query("SELECT sync_status FROM expense_parties WHERE name = ?", "Offline Party"));
        assertEquals(List.of("0"), query("SELECT sync_status FROM bills_party WHERE name = ?", "Offline Contractor"));
        assertEquals(List.of("Pending"), query("SELECT status FROM expenses WHERE particular = ? AND sync_status = 0", "Unloading"));
        assertEquals(List.of("Balaji Suppliers"), query("SELECT supplier FROM material_entry WHERE qty = ? AND sync_status = 0", "40"));
        List<String> billNo = query("SELECT billno FROM new_bills_entry WHERE party = ? AND sync_status = 0", "Offline Contractor");
        assertTrue(billNo.get(0).startsWith("BILL-"));
        assertEquals(List.of("900.0", "1350.0"), query("SELECT amount FROM new_bills_item_entry WHERE billno = ? ORDER BY id", billNo.get(0)));
        assertTrue(query("SELECT name FROM expense_head").contains("Labour"));
        assertTrue(query("SELECT name FROM materials").contains("Cement"));
        assertTrue(query("SELECT name FROM units").contains("Bags"));
        assertEquals(List.of("Balaji Suppliers", "Shree Traders"), query("SELECT name FROM material_supplier ORDER BY name"));
        assertEquals(List.of("Sqm"), query("SELECT unit FROM bills_work WHERE name = ?", "Brick Work"));
        assertEquals(0, new DbHandler(AppTest.context()).getallasyncdata());
    }
}
