/*
 * Checks the bills tab against rows written straight into the local database after sign-in. The
 * list shows every bill. The party filter keeps one party's bills, the date filter keeps one day's
 * bills, and reload restarts the screen. With no bill parties, the party filter shows a toast. A
 * bill's PDF button writes a PDF with its items and total and opens it in a viewer.
 */
package com.qualarix.sitesmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @Test
    public void listsBillsFiltersThemByPartyAndByDateAndReloads() {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -7);
        // Bill dates are stored as dd-MM-yyyy, unlike expenses, which use yyyy-MM-dd.
        String earlierDay = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(earlier.getTime());
        DbHandler db = new DbHandler(entry);
        SQLiteDatabase w = db.getWritableDatabase();
        // Only this party is saved as a bill party, so it is the one the spinner can offer; the
        // third bill's party has no party row.
        db.saveBillsPartiesTldb("Mason Group", "N/A", "N/A", "N/A", "N/A", "1", 0, w);
        db.insertbillentry("Mason Group", "Rivers_11", earlierDay, "01/11/26", "30/11/26", "ravi", "1", 1, w);
        db.insertbillentry("Mason Group", "Rivers_12", "02-01-2020", "01/12/19", "31/12/19", "ravi", "1", 1, w);
        db.insertbillentry("Carpenter Co", "Rivers_13", earlierDay, "01/11/26", "30/11/26", "ravi", "1", 1, w);

        AppTest.tab(entry, R.id.bills);
        Bills bills = AppTest.follow(entry, Bills.class);
        // Sign-in may have brought other bills, so only inclusion is checked here.
        assertTrue(AppTest.shown(bills, R.id.newbillistview, "billno").containsAll(List.of("Rivers_11", "Rivers_12", "Rivers_13")));

        AppTest.click(bills, R.id.filterbutton);
        AppTest.select(bills, R.id.choosebillparty, "Mason Group");
        AppTest.click(bills, R.id.loadparty);
        // The bill inserted later is listed first in this expected order.
        assertEquals(List.of("Rivers_12", "Rivers_11"), AppTest.shown(bills, R.id.newbillistview, "billno"));

        AppTest.pickDate(bills, R.id.selecteddate, earlier);
        AppTest.click(bills, R.id.loaddate);
        // The date filter ignores the chosen party: it brings back the other party's bill from the
        // same day.
        assertEquals(List.of("Rivers_13", "Rivers_11"), AppTest.shown(bills, R.id.newbillistview, "billno"));
        assertEquals(List.of(earlierDay, earlierDay), AppTest.shown(bills, R.id.newbillistview, "billdate"));

        AppTest.click(bills, R.id.reloadbutton);
        // Reload restarts Bills rather than refreshing the list in place.
        assertEquals(Bills.class.getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partyFilterWithNoBillPartiesSaysSo() {
        Entry entry = AppTest.signIn("sunil", "sunil@123");
        // bill parties are one list for every site; this site has none of its own yet
        DbHandler db = new DbHandler(entry);
        // With the table empty, the spinner has nothing to choose, so loadparty meets an empty
        // party list.
        db.deleteBillsPartiesLdb(db.getWritableDatabase());
        AppTest.tab(entry, R.id.bills);
        Bills bills = AppTest.follow(entry, Bills.class);
        AppTest.click(bills, R.id.filterbutton);
        AppTest.click(bills, R.id.loadparty);
        assertEquals("Party List Is Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfOfABillShowsItsItemsAndTotalAndGoesToAViewer() throws IOException {
        Entry entry = AppTest.signIn("ravi", "ravi@123");
        DbHandler db = new DbHandler(entry);
        SQLiteDatabase w = db.getWritableDatabase();
        db.insertbillentry("Pdf Builders", "Rivers_77", "05-12-2026", "01/11/26", "30/11/26", "ravi", "1", 1, w);
        // Amount is rate times quantity: 450 × 2 = 900.0 and 120 × 3 = 360.0.
        db.saveNewBillItems("Brick Work", "Sqm", "450", "2", "900.0", "Rivers_77", "1", 1, w);
        db.saveNewBillItems("Plastering", "Sqm", "120", "3", "360.0", "Rivers_77", "1", 1, w);
        // Eight more rows at 10.0 each bring the total to 900 + 360 + 80 = 1340.0 across ten rows.
        for (int i = 3; i <= 10; i++) db.saveNewBillItems("Item " + i, "Nos", "10", "1", "10.0", "Rivers_77", "1", 1, w);
        // Robolectric's MimeTypeMap has no pdf entry of its own; without one, the viewer intent
        // would carry no type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");

        AppTest.tab(entry, R.id.bills);
        Bills bills = AppTest.follow(entry, Bills.class);
        ListView list = bills.findViewById(R.id.newbillistview);
        assertEquals("Rivers_77", AppTest.shown(bills, R.id.newbillistview, "billno").get(0));
        list.getChildAt(0).findViewById(R.id.submitpdfdatabutton).performClick();

        // The file name starts with the bill number, and the file is written to the app's external
        // files directory.
        File file = new File(bills.getExternalFilesDir("/"), "Rivers_77_Northwind.pdf");
        // ISO-8859-1 maps each byte to one char, so the PDF's text can be searched without a
        // decoding error.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        for (String text : List.of("Bill No. - Rivers_77", "To : Pdf Builders", "Brick Work", "900.0", "Plastering", "360.0",
                "Total Amount - 1340.0", "Created At Site - Riverside Towers")) {
            // PDF writes text as string literals in parentheses, so each value is searched
            // together with its delimiters.
            assertTrue(text, pdf.contains("(" + text + ")"));
        }
        // the tenth row still stands above the footer bar, whose top is 100 up from the page's foot
        Matcher tenth = Pattern.compile("([\\d.]+) Td \\(Item 10\\) Tj").matcher(pdf);
        assertTrue(tenth.find());
        assertTrue(tenth.group(1), Float.parseFloat(tenth.group(1)) > 100);

        Intent viewer = shadowOf(bills).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The content URI comes from the app's FileProvider authority under the "bills" path,
        // which is why launch clears FileProvider's cached roots.
        assertEquals(Uri.parse("content://com.qualarix.sitesmanagement.provider/bills/Rivers_77_Northwind.pdf"), viewer.getData());
        // Without the read grant, the viewer could not open the provider's file.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
