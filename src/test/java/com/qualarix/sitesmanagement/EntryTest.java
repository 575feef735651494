/*
 * Checks how Entry's grid follows the signed-in user's rights. Full rights give five buttons that
 * open the five forms in order. Expense-only rights open the expense form, but bills and materials
 * are refused with a toast each. Read-only rights leave the grid without an adapter. It also
 * checks that the bottom bar, from each of the five tabs, opens every other tab and nothing for
 * its own.
 */
package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Unlike AppTest.grid, this does not follow, so the started intent stays for the test to
     * inspect, or to prove absent.
     */
    private static void tapGrid(Entry entry, int position) {
        GridView grid = entry.findViewById(R.id.gridbuttons);
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void fullRightsShowFiveButtonsThatOpenTheirForms() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        GridView grid = entry.findViewById(R.id.gridbuttons);
        // Five children means every button was laid out for full rights.
        assertEquals(5, grid.getChildCount());
        Class<?>[] forms = {AddNewParty.class, AddNewExpense.class, AddNewBillParty.class, New_Bill.class, AddNewMaterialEntry.class};
        for (int i = 0; i < forms.length; i++) {
            tapGrid(entry, i);
            // Each tap's intent is consumed here, so the next iteration sees only its own.
            assertEquals(forms[i].getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void expenseRightsAloneRefuseBillsAndMaterials() {
        Entry entry = AppTest.signIn("meena", "meena@123");
        // Position 1 is the expense form, the only one these rights allow.
        tapGrid(entry, 1);
        assertEquals(AddNewExpense.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        tapGrid(entry, 3);
        assertEquals("You Are Not Authorized To Add Any Bill Data.", ShadowToast.getTextOfLatestToast());
        tapGrid(entry, 4);
        assertEquals("You Are Not Authorized To Add Any Material Data.", ShadowToast.getTextOfLatestToast());
        // The expense intent was already consumed above, so null proves neither refused tap
        // started anything.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void readOnlyRightsShowNoGrid() {
        Entry entry = AppTest.signIn("guest", "guest@123");
        // With no adapter, the grid has no buttons at all, not just disabled ones.
        assertNull(((GridView) entry.findViewById(R.id.gridbuttons)).getAdapter());
        assertTrue(ShadowToast.showedToast("You are not Authorized to add any data."));
    }

    @Test
    public void bottomBarOpensEveryTabFromEveryTab() {
        AppTest.signIn("ravi", "ravi@123");
        Class<?>[] tabs = {Entry.class, Expenses.class, Bills.class, Materials.class, Profile.class};
        int[] items = {R.id.entry, R.id.expense, R.id.bills, R.id.material, R.id.profile};
        for (Class<?> tab : tabs) {
            // Each tab is built directly with an empty intent; it relies on the credentials that
            // signIn stored.
            Activity activity = Robolectric.buildActivity(tab.asSubclass(Activity.class), new Intent()).setup().get();
            AppTest.settle();
            for (int i = 0; i < items.length; i++) {
                AppTest.tab(activity, items[i]);
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (tabs[i] == tab) {
                    // Tapping the current tab must not start the same screen again.
                    assertNull(started);
                } else {
                    assertEquals(tabs[i].getName(), started.getComponent().getClassName());
                }
            }
        }
    }
}
