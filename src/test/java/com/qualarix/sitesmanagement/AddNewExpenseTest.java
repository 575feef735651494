/*
 * Robolectric tests for the expense form, which is opened from tile 1 of Entry. openWithParty
 * first adds an expense party online so that the party spinner has an item. takePhoto and
 * assertIsPhoto act out the camera round trip and check the Base64 image that gets posted.
 * AddNewMaterialEntryTest reuses both helpers and items. The tests cover what is posted to
 * insertexpenses.php and the row kept in expenses. They also check that the list in Expenses shows
 * the entry, that validation runs in order, that the photo is reset after a submit, and what
 * happens when the camera is cancelled.
 */
package com.qualarix.sitesmanagement;

import static com.qualarix.sitesmanagement.AppTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AddNewExpenseTest {

    /** Adds an expense party online and opens the expense form from the Entry that follows. */
    private static AddNewExpense openWithParty(String partyName) {
        // Adding the party goes through AddNewParty (tile 0), whose success leads back to Entry.
        // From that Entry the expense form is opened.
        AddNewParty party = AppTest.grid(AppTest.signIn("ravi", "ravi@123"), 0, AddNewParty.class);
        AppTest.type(party, R.id.party_name, partyName);
        AppTest.type(party, R.id.party_add, "Station Road");
        AppTest.click(party, R.id.submitparty);
        return AppTest.grid(AppTest.follow(party, Entry.class), 1, AddNewExpense.class);
    }

    /** Taps the photo button; the "camera" writes a picture to the file behind the uri it was given. */
    static void takePhoto(Activity form, int buttonId, Supplier<String> imagepath, int result) throws IOException {
        AppTest.click(form, buttonId);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.qualarix.sitesmanagement.provider", uri.getAuthority());
        File file = new File(imagepath.get());
        assertEquals(file.getName(), uri.getLastPathSegment());
        assertTrue(file.getParent().endsWith("/DCIM/Suvidha"));
        // Only RESULT_OK writes a picture: a 64x48 JPEG at quality 90. A cancelled capture leaves
        // the file missing.
        if (result == Activity.RESULT_OK) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Hands the result to the form's onActivityResult, the same way the camera app's return
        // would.
        shadowOf(form).receiveResult(camera.intent, result, null);
    }

    /** Fails unless the posted image is the 64x48 photo that takePhoto's camera wrote. */
    static void assertIsPhoto(String image) {
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image, which fails the
        // assertNotNull.
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(photo);
        assertEquals(List.of(64, 48), List.of(photo.getWidth(), photo.getHeight()));
    }

    @Test
    public void onlineExpenseIsPostedKeptAndListed() {
        AddNewExpense form = openWithParty("Tea Stall");
        // The head spinner's items are checked in their exact order.
        assertEquals(List.of("Food", "Labour", "Transport"), items(form.findViewById(R.id.expensehead)));
        AppTest.select(form, R.id.expenseparty, "Tea Stall");
        AppTest.select(form, R.id.expensehead, "Food");
        AppTest.type(form, R.id.expenseparticular, "Tea for labour");
        AppTest.type(form, R.id.expenseamount, "120");
        AppTest.click(form, R.id.submitexpense);

        assertEquals("Uploaded Successful", ShadowToast.getTextOfLatestToast());
        Map<String, String> posted = AppTest.posted("insertexpenses.php");
        // The posted fields are joined into one string so a single assertion covers them all.
        // Remark and image go as N/A when none was given, and site_id is the signed-in user's
        // site.
        assertEquals("Tea Stall|Food|120|N/A|N/A|ravi|1", String.join("|", posted.get("party"), posted.get("head"),
                posted.get("amount"), posted.get("remark"), posted.get("image"), posted.get("uname"), posted.get("site_id")));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The kept row is marked sent (0) and dated today in yyyy-MM-dd form.
        assertEquals(List.of("0|" + today), query("SELECT sync_status || '|' || datetime FROM expenses WHERE particular = ?", "Tea for labour"));

        Expenses expenses = AppTest.follow(form, Expenses.class);
        assertTrue(AppTest.shown(expenses, R.id.expenselistview, "particular").contains("Tea for labour"));
    }

    @Test
    public void particularThenAmountAreRequired() {
        AddNewExpense form = openWithParty("Hardware Shop");
        AppTest.click(form, R.id.submitexpense);
        assertEquals("Please Enter Expense Particular", ((EditText) form.findViewById(R.id.expenseparticular)).getError().toString());
        AppTest.type(form, R.id.expenseparticular, "Nails");
        AppTest.click(form, R.id.submitexpense);
        assertEquals("Please Enter Expense Amount!", ((EditText) form.findViewById(R.id.expenseamount)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsPreviewedAndUploadedAsBase64() throws IOException {
        AddNewExpense form = openWithParty("Photo Studio");
        takePhoto(form, R.id.expensephoto, () -> form.imagepath, Activity.RESULT_OK);
        assertNotNull(((ImageView) form.findViewById(R.id.expenseimage)).getDrawable());

        AppTest.type(form, R.id.expenseparticular, "Site photo");
        AppTest.type(form, R.id.expenseamount, "50");
        AppTest.click(form, R.id.submitexpense);
        assertIsPhoto(AppTest.posted("insertexpenses.php").get("image"));
        List<String> kept = query("SELECT image FROM expenses WHERE particular = ?", "Site photo");
        // The database keeps the path of the photo file, while the post carries the Base64
        // picture.
        assertTrue(new File(kept.get(0)).isFile());

        // back on the form, the next expense has no photo unless one is taken
        AppTest.type(form, R.id.expenseparticular, "Gloves");
        AppTest.type(form, R.id.expenseamount, "80");
        AppTest.click(form, R.id.submitexpense);
        // The second submit, with no new photo, posts N/A, which shows that the form clears the
        // photo after each submit.
        assertEquals("N/A", AppTest.posted("insertexpenses.php").get("image"));
    }

    @Test
    public void withNoPartyTheFormAsksForOne() {
        // A user who has no expense party: the party spinner is empty, so the submit stops with a
        // toast even though both fields are filled.
        AddNewExpense form = AppTest.grid(AppTest.signIn("sunil", "sunil@123"), 1, AddNewExpense.class);
        AppTest.type(form, R.id.expenseparticular, "Water");
        AppTest.type(form, R.id.expenseamount, "40");
        AppTest.click(form, R.id.submitexpense);
        assertEquals("Please Select Party And Head!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void cancelledCameraSaysSo() throws IOException {
        AddNewExpense form = openWithParty("No Photo Co");
        takePhoto(form, R.id.expensephoto, () -> form.imagepath, Activity.RESULT_CANCELED);
        assertEquals("Camera Not Working", ShadowToast.getTextOfLatestToast());
        // After a cancel the preview stays empty.
        assertNull(((ImageView) form.findViewById(R.id.expenseimage)).getDrawable());
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Reads every adapter item through the spinner, in order, as text.
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }
}
