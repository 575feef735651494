/*
 * Checks the expenses tab against rows written straight into the local database after sign-in. The
 * list shows all expenses. The party filter keeps one party's rows, and the date filter keeps one
 * day's rows. The filter button shows and hides the filter panel. For a user whose site has no
 * expense parties, the party filter shows a toast.
 */
package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    @Test
    public void listsExpensesAndFiltersThemByPartyAndByDate() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -5);
        // Expense dates are stored as yyyy-MM-dd; the date picked later must match this text.
        String earlierDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(earlier.getTime());
        DbHandler db = new DbHandler(entry);
        SQLiteDatabase w = db.getWritableDatabase();
        // Saving the parties is what lets the spinner offer them.
        db.saveExpensePartiesTldb("Canteen", "Gate 2", "N/A", "1", 0, w);
        db.saveExpensePartiesTldb("Transporter", "Highway", "N/A", "1", 0, w);
        db.insertExpenseData("Canteen", "Food", "Lunch", "200", "N/A", "N/A", "ravi", earlierDay, 0, w);
        db.insertExpenseData("Transporter", "Transport", "Truck hire", "900", "N/A", "N/A", "ravi", earlierDay, 0, w);
        // An old date, so this row appears under the party filter but not under the date filter.
        db.insertExpenseData("Canteen", "Food", "Dinner", "300", "N/A", "N/A", "ravi", "2020-01-01", 0, w);

        AppTest.tab(entry, R.id.expense);
        Expenses expenses = AppTest.follow(entry, Expenses.class);
        assertTrue(AppTest.shown(expenses, R.id.expenselistview, "particular").containsAll(List.of("Lunch", "Truck hire", "Dinner")));

        AppTest.click(expenses, R.id.filterbutton);
        assertEquals(View.VISIBLE, expenses.findViewById(R.id.filterdata).getVisibility());
        AppTest.select(expenses, R.id.chooseparty, "Canteen");
        AppTest.click(expenses, R.id.loadparty);
        // The later-inserted row comes first in the expected order.
        assertEquals(List.of("Dinner", "Lunch"), AppTest.shown(expenses, R.id.expenselistview, "particular"));

        AppTest.pickDate(expenses, R.id.selecteddate, earlier);
        AppTest.click(expenses, R.id.loaddate);
        // The date filter ignores the chosen party: both rows from that day are listed.
        assertEquals(List.of("Truck hire", "Lunch"), AppTest.shown(expenses, R.id.expenselistview, "particular"));

        AppTest.click(expenses, R.id.filterbutton);
        // A second tap on the filter button hides the panel again.
        assertEquals(View.GONE, expenses.findViewById(R.id.filterdata).getVisibility());
    }

    @Test
    public void partyFilterWithNoPartiesSaysSo() {
        // Unlike the bills test, nothing is deleted first: this user's site is expected to have no
        // expense parties already.
        Entry entry = AppTest.signIn("sunil", "sunil@123");
        AppTest.tab(entry, R.id.expense);
        Expenses expenses = AppTest.follow(entry, Expenses.class);
        AppTest.click(expenses, R.id.filterbutton);
        AppTest.click(expenses, R.id.loadparty);
        assertEquals("Party List Is Empty", ShadowToast.getTextOfLatestToast());
    }
}
