/*
 * Lists saved bills from the local database, lets the user narrow them by party or by a picked
 * date, and draws any bill as a one-page PDF that is opened in a viewer app. onCreate binds the
 * full list and fills the party spinner. loadpartybill and loaddatebill each query again and
 * rebind, replacing newbillList together with a new adapter. submitpdfdata maps a tapped row back
 * to newbillList to find its bill number, so that list must always be the one on screen. The date
 * filter relies on datelistener having written a date into selecteddate, and the bottom bar
 * switches to the sibling screens.
 */
package com.qualarix.sitesmanagement;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Bills extends AppCompatActivity {
    TextView selecteddate;
    Spinner partyspinner;
    /**
     * Holds the last picked date. selectdate opens the picker at it and datelistener overwrites
     * it, so it starts as the moment the activity was created.
     */
    final Calendar myCalendar = Calendar.getInstance();

    ListView newbilllistview;
    ImageButton filterbutton;
    LinearLayout filterlayout;
    /**
     * Rows currently bound to newbilllistview, one map per bill keyed by column name.
     * submitpdfdata indexes it by list position, so each reassignment must be paired with a new
     * adapter over the same list.
     */
    ArrayList<HashMap<String, String>> newbillList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The tab is marked before the listener is attached, so this call starts no navigation.
        bottomNavigationView.setSelectedItemId(R.id.bills);
        // Each tab other than bills starts its screen with overridePendingTransition(0, 0), so the
        // switch is not animated. The bills tab returns true without starting anything, and an
        // unknown id returns false, which leaves the selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.bills:
                        return true;

                    case R.id.entry:
                        startActivity(new Intent(getApplicationContext(), Entry.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.expense:
                        startActivity(new Intent(getApplicationContext(), Expenses.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.material:
                        startActivity(new Intent(getApplicationContext(), Materials.class));
                        overridePendingTransition(0, 0);
                        return true;


                    case R.id.profile:
                        startActivity(new Intent(getApplicationContext(), Profile.class));
                        overridePendingTransition(0, 0);
                        return true;
                }

                return false;
            }
        });

        filterbutton = findViewById(R.id.filterbutton);

        filterlayout = findViewById(R.id.filterdata);

        selecteddate = findViewById(R.id.selecteddate);
        partyspinner = findViewById(R.id.choosebillparty);

        newbilllistview = findViewById(R.id.newbillistview);

        // The handler is closed right after the read; the returned list of maps remains usable
        // after that.
        DbHandler dbHandler = new DbHandler(Bills.this);
        newbillList = dbHandler.getAllNewBill();
        dbHandler.close();

        // Keys and view ids pair by position: party goes to PARTYNAME, billno to BILLNO and so on,
        // so both arrays must keep the same order and length. The same mapping is repeated in
        // loadpartybill and loaddatebill.
        SimpleAdapter simpleAdapter = new SimpleAdapter(Bills.this, newbillList, R.layout.all_new_bill_row,
                new String[]{"party", "billno", "billdate", "status", "uname", "datetime"},
                new int[]{R.id.PARTYNAME, R.id.BILLNO, R.id.BILLDATE, R.id.STATUS, R.id.CREATEDBY, R.id.CREATEDAT});
        newbilllistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (newbillList.isEmpty()) {
            Toast.makeText(this, "Bill List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Bill Data...", Toast.LENGTH_SHORT).show();
        }

        //loading party list to choose bills of party
        loadPartySpinnerData();
    }

    /**
     * Toggles the filter panel. GONE also frees its space in the layout, and the arrow points down
     * while the panel is hidden and up while it shows.
     */
    public void hidefilter(View view) {
        if (filterlayout.getVisibility() == View.VISIBLE) {
            filterlayout.setVisibility(View.GONE);
            filterbutton.setBackgroundResource(R.drawable.ic_round_arrow_drop_down_24);
        } else {
            filterlayout.setVisibility(View.VISIBLE);
            filterbutton.setBackgroundResource(R.drawable.ic_round_arrow_drop_up_24);
        }
    }

    /**
     * Replaces the shown rows with the bills of the party chosen in partyspinner, whose labels
     * come from loadPartySpinnerData; the label text goes to the query unchanged.
     */
    public void loadpartybill(View view) {

        // getSelectedItem returns null on an empty adapter, so there is nothing to filter by.
        if (partyspinner.getSelectedItem() == null) {
            Toast.makeText(this, "Party List Is Empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedPartyName = partyspinner.getSelectedItem().toString();

        DbHandler dbHandler = new DbHandler(Bills.this);
        newbillList = dbHandler.getAllNewBillAccToParty(selectedPartyName);
        dbHandler.close();

        SimpleAdapter simpleAdapter = new SimpleAdapter(Bills.this, newbillList, R.layout.all_new_bill_row,
                new String[]{"party", "billno", "billdate", "status", "uname", "datetime"},
                new int[]{R.id.PARTYNAME, R.id.BILLNO, R.id.BILLDATE, R.id.STATUS, R.id.CREATEDBY, R.id.CREATEDAT});
        newbilllistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (newbillList.isEmpty()) {
            Toast.makeText(this, "Bill List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Bill Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the shown rows with the bills for the trimmed text of selecteddate, which
     * datelistener writes in dd-MM-yyyy form. Before any pick, the label holds whatever text the
     * layout gave it.
     */
    public void loaddatebill(View view) {

        String selectedDate = selecteddate.getText().toString().trim();

        DbHandler dbHandler = new DbHandler(Bills.this);
        newbillList = dbHandler.getAllNewBillAccToDate(selectedDate);
        dbHandler.close();

        SimpleAdapter simpleAdapter = new SimpleAdapter(Bills.this, newbillList, R.layout.all_new_bill_row,
                new String[]{"party", "billno", "billdate", "status", "uname", "datetime"},
                new int[]{R.id.PARTYNAME, R.id.BILLNO, R.id.BILLDATE, R.id.STATUS, R.id.CREATEDBY, R.id.CREATEDAT});
        newbilllistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (newbillList.isEmpty()) {
            Toast.makeText(this, "Bill List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Bill Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the picker at myCalendar's date, which is today until a date has been picked.
     */
    public void selectdate(View view) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datelistener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // selectable range: from one month ago up to today
        Date maxDate = new Date();
        Calendar maxDateCalender = Calendar.getInstance();
        maxDateCalender.setTime(maxDate);
        long maxTime = maxDateCalender.getTime().getTime();
        // Calendar.add clamps the day when the earlier month is shorter, so day 31 becomes day 30
        // of a 30-day month. The minimum keeps the current time of day.
        maxDateCalender.add(Calendar.MONTH, -1);
        long minTime = maxDateCalender.getTime().getTime();
        datePickerDialog.getDatePicker().setMinDate(minTime);
        datePickerDialog.getDatePicker().setMaxDate(maxTime);
        datePickerDialog.show();

    }

    /**
     * Stores the pick in myCalendar so the next selectdate opens at it. It then writes the date to
     * selecteddate as dd-MM-yyyy, using Locale.US so the digits are ASCII whatever the device
     * locale.
     */
    DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            selecteddate.setText(sdf.format(myCalendar.getTime()));

        }

    };

    /**
     * Fills partyspinner with the bill party labels. An empty list leaves the spinner with no
     * selected item, which loadpartybill checks for.
     */
    private void loadPartySpinnerData() {
        // database handler
        DbHandler db = new DbHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllBillPartyLabels();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        partyspinner.setAdapter(dataAdapter);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and each one below it in the task that shares its
        // affinity, so back leaves these screens rather than returning to the previous tab.
        finishAffinity();
        finish();
    }

    public void reloadbills(View view) {
        // Starts a fresh Bills on top of this one. Its onCreate binds the full, unfiltered list,
        // and its picker starts again at today.
        startActivity(new Intent(Bills.this, Bills.class));
    }

    public void submitpdfdata(View view) {
        // Called from a button inside a list row. The button's direct parent must be the row's
        // root view for getPositionForView to find it. A view not in the list gives
        // INVALID_POSITION (-1), which newbillList.get rejects with an exception.
        View row = (View) view.getParent();
        int position = newbilllistview.getPositionForView(row);
        HashMap<String, String> itembillno = newbillList.get(position);

        String billno = itembillno.get("billno");
        createPdf(billno);
    }

    /**
     * Draws one 1000 by 900 page: a heading, the bill's fields looked up by billNo, a grey column
     * bar, one line per item and a total. It then writes the page to the app's external files
     * directory and opens it with an ACTION_VIEW intent. The progress dialog is dismissed on both
     * the failure and the success path.
     */
    private void createPdf(String billNo) {

        //progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading PDF...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        PdfDocument document = new PdfDocument();
        Paint myPaint = new Paint();
        int pageNumber = 1;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1000, 900, pageNumber).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();


        //getting data of bill
        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase billD = dbHandler.getReadableDatabase();
        Cursor billdata = dbHandler.readNewBillEntryAccToBillno(billD, billNo);
        // Expects at least one row for billNo; every field is read from the first row.
        billdata.moveToFirst();

        String party = billdata.getString(billdata.getColumnIndex("party"));
        String billno = billdata.getString(billdata.getColumnIndex("billno"));
        String date = billdata.getString(billdata.getColumnIndex("date"));
        String fdate = billdata.getString(billdata.getColumnIndex("fromdate"));
        String tdate = billdata.getString(billdata.getColumnIndex("todate"));
        String uname = billdata.getString(billdata.getColumnIndex("uname"));
        String status = billdata.getString(billdata.getColumnIndex("status"));
        // The site name comes from the app's private credentials preferences, not from the bill
        // row.
        String sitename = getSharedPreferences("credentials", Context.MODE_PRIVATE).getString("site", "");

        myPaint.setTextSize(80);
        myPaint.setTextAlign(Paint.Align.CENTER);
        myPaint.setColor(Color.RED);
        // With CENTER alignment, x is the text's midpoint, so width / 2 = 500 centres the heading;
        // y is the baseline.
        canvas.drawText("Northwind", canvas.getWidth() / 2, 80, myPaint);

        //style line draw
        myPaint.setColor(Color.BLACK);
        // A black bar 10 units high, from x 30 to 970, under the heading.
        canvas.drawRect(30, 100, canvas.getWidth() - 30, 110, myPaint);

        myPaint.setTextSize(30);
        myPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Bill No. - " + billno, 50, 150, myPaint);

        // RIGHT alignment makes x the text's right end, so these fields end at 950, which is 50
        // units from the right edge.
        myPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Bill Date - " + date, canvas.getWidth() - 50, 150, myPaint);


        myPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("To : " + party, 50, 200, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Bill Period - " + fdate + " TO " + tdate, canvas.getWidth() - 50, 200, myPaint);


        myPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Created By - " + uname, 50, 250, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Status - " + status, canvas.getWidth() - 50, 250, myPaint);

        myPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Created At Site - " + sitename, canvas.getWidth() - 50, 300, myPaint);

        //row title box
        myPaint.setColor(Color.rgb(150, 150, 150));
        // Grey bar from y 320 to 360 with white titles on baseline 350. Integer division places
        // the columns at 1000 / 7 = 142, so 142 × 3 = 426, 142 × 4 = 568 and 142 × 6 = 852, and at
        // 1000 / 70 = 14, so 14 × 55 = 770.
        canvas.drawRect(0, 320, canvas.getWidth(), 360, myPaint);
        myPaint.setColor(Color.WHITE);
        myPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Item", 30, 350, myPaint);
        canvas.drawText("Unit", (canvas.getWidth() / 7) * 3, 350, myPaint);
        canvas.drawText("Rate", (canvas.getWidth() / 7) * 4, 350, myPaint);
        canvas.drawText("QTY", (canvas.getWidth() / 70) * 55, 350, myPaint);
        canvas.drawText("Amount", (canvas.getWidth() / 7) * 6, 350, myPaint);

        // Item lines are drawn in black, still left-aligned, at the same column positions as the
        // titles.
        myPaint.setColor(Color.BLACK);

        // The items are read through the same handler before it is closed. The bill cursor can be
        // closed because its fields are already copied into strings.
        ArrayList<HashMap<String, String>> billdetaildata = dbHandler.getNewBillItems(billNo);
        billdata.close();
        dbHandler.close();

        // Rows start at baseline 395 and step 50, so nine rows reach 795, above the footer bar
        // drawn from 800 to 820. Longer bills get a smaller step and text so that every row fits.
        int itemstep = Math.min(50, 400 / Math.max(1, billdetaildata.size() - 1));
        // Worked case: 21 items give 400 / 20 = 20 per row, a last baseline of 395 + 20 × 20 =
        // 795, and a text size of min(30, 16) = 16. With 0 or 1 items the divisor is clamped to 1,
        // so the step stays 50.
        myPaint.setTextSize(Math.min(30, itemstep * 0.8f));
        int itemstarty = 395;
        float itemstartx = 30;
        float total = 0;
        for (int i = 0; i < billdetaildata.size(); i++) {
            HashMap<String, String> singleitemdata = billdetaildata.get(i);
            String iname = singleitemdata.get("name");
            String iunit = singleitemdata.get("unit");
            String irate = singleitemdata.get("rate");
            String iqty = singleitemdata.get("qty");
            String iamount = singleitemdata.get("amount");

            canvas.drawText(iname, itemstartx, itemstarty, myPaint);
            canvas.drawText(iunit, (canvas.getWidth() / 7) * 3, itemstarty, myPaint);
            canvas.drawText(irate, (canvas.getWidth() / 7) * 4, itemstarty, myPaint);
            canvas.drawText(iqty, (canvas.getWidth() / 70) * 55, itemstarty, myPaint);
            canvas.drawText(iamount, (canvas.getWidth() / 7) * 6, itemstarty, myPaint);
            itemstarty += itemstep;

            // Each amount must parse as a float; Float.parseFloat throws on null or non-numeric
            // text. The sum is a float, so 1200 prints as 1200.0.
            total += Float.parseFloat(iamount);
        }
        myPaint.setTextSize(30);
        myPaint.setTextAlign(Paint.Align.RIGHT);
        // Back at size 30, the footer bar spans y 800 to 820 on the 900-high page.
        canvas.drawRect(30, canvas.getHeight()-100, canvas.getWidth()-30, canvas.getHeight()-80, myPaint);

        // Right-aligned at x 850 on baseline 880, so a total of 1250.5 prints as "Total Amount -
        // 1250.5".
        canvas.drawText("Total Amount - " + total, canvas.getWidth() - 150, canvas.getHeight() - 20, myPaint);

        // The page must be finished before writeTo; no more drawing on it is allowed after this
        // call.
        document.finishPage(page);

        //saving pdf
        File myFile = new File(getExternalFilesDir("/"), "/" + billNo + "_Northwind.pdf");
        String filepath = getExternalFilesDir("/") + "/" + billNo + "_Northwind.pdf";
        // try-with-resources closes the stream on both paths. On failure, the document and dialog
        // are released and the method returns before any viewer is started.
        try (FileOutputStream out = new FileOutputStream(myFile)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            document.close();
            progressDialog.dismiss();
            Toast.makeText(this, "PDF Could Not Be Saved.", Toast.LENGTH_SHORT).show();
            return;
        }

        document.close();

        progressDialog.dismiss();
        Toast.makeText(this, "PDF Generated Successfully.", Toast.LENGTH_SHORT).show();

        Intent openPDF = new Intent(Intent.ACTION_VIEW);

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filepath));

        // setFlags replaces every flag, so the read grant has to be added after it. The grant lets
        // the viewer open the content URI.
        openPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus .provider. It must match a FileProvider declared
        // for the app that covers this directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri pdfURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", myFile);
        openPDF.setDataAndType(pdfURI, mimeType);
        openPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException when no installed app handles this MIME type.
        startActivity(openPDF);

    }
}
