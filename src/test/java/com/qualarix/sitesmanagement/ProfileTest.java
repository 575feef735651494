package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static Profile open(Entry entry) {
        AppTest.tab(entry, R.id.profile);
        return AppTest.follow(entry, Profile.class);
    }

    @Test
    public void showsTheUsersDetailsWithRankAsPosition() {
        Profile profile = open(AppTest.signIn("ravi", "ravi@123"));
        GridView grid = profile.findViewById(R.id.grid);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cells.add(((TextView) cell.findViewById(R.id.grid_head)).getText() + "=" + ((TextView) cell.findViewById(R.id.grid_text)).getText());
        }
        assertEquals(List.of("NAME=ravi", "SITE=Riverside Towers", "POSITION=Site Engineer", "AUTHORITY=E&B&M"), cells);
    }

    @Test
    public void logoutWipesLocalEntriesAndCredentialsAndSignInSaysSo() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        DbHandler db = new DbHandler(entry);
        SQLiteDatabase w = db.getWritableDatabase();
        db.insertExpenseData("Canteen", "Food", "Lunch", "200", "N/A", "N/A", "ravi", "2026-12-01", 1, w);
        db.insertMaterialsEntryData("Shree Traders", "Sand", "Tonnes", "4", "N/A", "N/A", "ravi", "2026-12-01", 1, w);
        db.insertbillentry("Mason Group", "Rivers_5", "01-12-2026", "01/11/26", "30/11/26", "ravi", "1", 1, w);
        db.saveNewBillItems("Brick Work", "Sqm", "450", "2", "900.0", "Rivers_5", "1", 1, w);
        Profile profile = open(entry);

        AppTest.click(profile, R.id.logoutbutton);
        for (String table : List.of("expenses", "material_entry", "new_bills_entry", "new_bills_item_entry", "bills_work")) {
            assertEquals(table, List.of("0"), query("SELECT count(*) FROM " + table));
        }
        assertFalse(AppTest.credentials().contains("uname"));
        assertFalse(AppTest.credentials().contains("site_id"));

        MainActivity main = AppTest.follow(profile, MainActivity.class);
        assertEquals("Logged Out Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(AppTest.credentials().contains("msg"));
        assertNotNull(main.findViewById(R.id.username));
    }
}
