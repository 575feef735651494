package com.qualarix.sitesmanagement;

import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /** The particulars of the expenses that the list shows. */
    @SuppressWarnings("unchecked")
    static List<String> shown(Expenses expenses) {
        ListView list = expenses.findViewById(R.id.expenselistview);
        List<String> particulars = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            particulars.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("particular"));
        }
        return particulars;
    }
}
