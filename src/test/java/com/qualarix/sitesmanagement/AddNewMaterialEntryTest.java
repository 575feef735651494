/*
 * Robolectric tests for the material entry form, which is opened from tile 4 of Entry. They reuse
 * AddNewExpenseTest's photo and spinner helpers. The tests check the fields posted to
 * insertmaterials.php, including today's date, and the row kept in material_entry. They also check
 * that the entry is listed in Materials, that quantity is required, and that the photo is reset
 * after a submit. A user without suppliers gets a toast instead of a post.
 */
package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNewMaterialEntryTest {

    private static AddNewMaterialEntry open() {
        return AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 4, AddNewMaterialEntry.class);
    }

    @Test
    public void onlineEntryIsPostedKeptAndListedInMaterials() {
        AddNewMaterialEntry form = open();
        // The material and unit spinners come pre-filled, and their item order is checked.
        assertEquals(List.of("Cement", "Sand", "Steel"), AddNewExpenseTest.items(form.findViewById(R.id.materialname)));
        assertEquals(List.of("Bags", "Kg", "Tonnes"), AddNewExpenseTest.items(form.findViewById(R.id.unitname)));
        AppTest.select(form, R.id.materialname, "Sand");
        AppTest.select(form, R.id.materialsupplier, "Shree Traders");
        AppTest.select(form, R.id.unitname, "Tonnes");
        AppTest.type(form, R.id.materialqty, "12");
        AppTest.click(form, R.id.submitmaterial);

        assertEquals("Uploaded Successful", ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = AppTest.posted("insertmaterials.php");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The nine posted fields are joined into one string for a single comparison. Vehicle and
        // image go as N/A when left empty, and date is today's yyyy-MM-dd.
        assertEquals("Shree Traders|Sand|Tonnes|12|N/A|N/A|ravi|1|" + today, String.join("|", posted.get("supplier"),
                posted.get("material"), posted.get("unit"), posted.get("qty"), posted.get("vehical"), posted.get("image"),
                posted.get("uname"), posted.get("site_id"), posted.get("date")));
        // Material together with quantity picks out this test's row. Status 0 marks it as sent.
        assertEquals(List.of("0"), query("SELECT sync_status FROM material_entry WHERE material = ? AND qty = ?", "Sand", "12"));

        Materials materials = AppTest.follow(form, Materials.class);
        // The quantity shows up in the Materials list that the form returns to.
        assertTrue(AppTest.shown(materials, R.id.materiallistview, "qty").contains("12"));
    }

    @Test
    public void quantityIsRequired() {
        AddNewMaterialEntry form = open();
        // A vehicle number alone does not get past the quantity check.
        AppTest.type(form, R.id.materialvehical, "MH12AB1234");
        AppTest.click(form, R.id.submitmaterial);
        assertEquals("Please Enter Material Quantity!", ((EditText) form.findViewById(R.id.materialqty)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsPreviewedAndUploadedAsBase64() throws IOException {
        AddNewMaterialEntry form = open();
        // The same camera round trip as for expenses, using this form's photo button and its own
        // imagepath.
        AddNewExpenseTest.takePhoto(form, R.id.materialphoto, () -> form.imagepath, Activity.RESULT_OK);
        assertNotNull(((ImageView) form.findViewById(R.id.materialimage)).getDrawable());
        AppTest.type(form, R.id.materialqty, "7");
        AppTest.click(form, R.id.submitmaterial);
        AddNewExpenseTest.assertIsPhoto(AppTest.posted("insertmaterials.php").get("image"));

        // back on the form, the next entry has no photo unless one is taken
        AppTest.type(form, R.id.materialqty, "9");
        AppTest.click(form, R.id.submitmaterial);
        // The next submit without a photo posts N/A, so the photo does not carry over to the
        // following entry.
        assertEquals("N/A", AppTest.posted("insertmaterials.php").get("image"));
    }

    @Test
    public void withNoSupplierTheFormAsksForOne() {
        // A user with no suppliers: the supplier spinner is empty, so the submit stops with a
        // toast and the form stays open.
        AddNewMaterialEntry form = AppTest.grid(AppTest.signIn("sunil", "sunil@123"), 4, AddNewMaterialEntry.class);
        AppTest.type(form, R.id.materialqty, "5");
        AppTest.click(form, R.id.submitmaterial);
        assertEquals("Please Select Supplier, Material And Unit!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
