package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class MaterialsTest {

    @Test
    public void listsStoredEntriesAndFiltersThemBySupplierAndByDate() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -10);
        String earlierDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(earlier.getTime());
        DbHandler db = new DbHandler(entry);
        db.insertMaterialsEntryData("Balaji Suppliers", "Cement", "Bags", "30", "N/A", "N/A", "ravi", earlierDay, 0, db.getWritableDatabase());
        db.insertMaterialsEntryData("Shree Traders", "Steel", "Kg", "500", "N/A", "N/A", "ravi", earlierDay, 0, db.getWritableDatabase());

        AppTest.tab(entry, R.id.material);
        Materials materials = AppTest.follow(entry, Materials.class);
        assertTrue(AppTest.shown(materials, R.id.materiallistview, "qty").containsAll(List.of("30", "500")));

        AppTest.click(materials, R.id.filterbutton);
        assertEquals(View.VISIBLE, materials.findViewById(R.id.filterdata).getVisibility());
        AppTest.select(materials, R.id.choosesupplier, "Balaji Suppliers");
        AppTest.click(materials, R.id.loadparty);
        assertTrue(AppTest.shown(materials, R.id.materiallistview, "supplier").stream().allMatch("Balaji Suppliers"::equals));
        assertTrue(AppTest.shown(materials, R.id.materiallistview, "qty").contains("30"));

        AppTest.pickDate(materials, R.id.selecteddate, earlier);
        AppTest.click(materials, R.id.loaddate);
        assertEquals(List.of("500", "30"), AppTest.shown(materials, R.id.materiallistview, "qty"));

        earlier.add(Calendar.DAY_OF_MONTH, 1);
        AppTest.pickDate(materials, R.id.selecteddate, earlier);
        AppTest.click(materials, R.id.loaddate);
        assertEquals("Material List Is Empty", ShadowToast.getTextOfLatestToast());

        AppTest.click(materials, R.id.filterbutton);
        assertEquals(View.GONE, materials.findViewById(R.id.filterdata).getVisibility());
    }

    @Test
    public void supplierFilterWithNoSuppliersSaysSo() {
        Entry entry = AppTest.signIn("sunil", "sunil@123");
        AppTest.tab(entry, R.id.material);
        Materials materials = AppTest.follow(entry, Materials.class);
        AppTest.click(materials, R.id.filterbutton);
        AppTest.click(materials, R.id.loadparty);
        assertEquals("Supplier List Is Empty", ShadowToast.getTextOfLatestToast());
    }
}
