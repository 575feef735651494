/*
 * Lists material entries read from the local database through DbHandler. The screen also has
 * bottom navigation and an optional filter by supplier or by date. onCreate shows every entry and
 * fills the supplier spinner. Each filter button opens a DbHandler, passes the query result to
 * showMaterials (which replaces the list's adapter), and closes the handler. The date filter reads
 * the text that datelistener writes after the user picks a date in selectdate's dialog. myCalendar
 * keeps the last picked date, so the dialog reopens on it.
 */
package com.qualarix.sitesmanagement;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists material entries and filters them by supplier or date, in the form of Expenses.
 */
public class Materials extends AppCompatActivity {
    TextView selecteddate;
    /**
     * This calendar is shared by selectdate, which uses it as the dialog's start date, and
     * datelistener, which stores the pick in it.
     */
    final Calendar myCalendar = Calendar.getInstance();
    ListView materiallistview;
    ArrayList<HashMap<String, String>> allmaterialList;
    ImageButton filterbutton;
    LinearLayout filterlayout;
    Spinner supplierspinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Setting the selected item before the listener is attached keeps this call from starting
        // any navigation.
        bottomNavigationView.setSelectedItemId(R.id.material);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.bills:
                        startActivity(new Intent(getApplicationContext(), Bills.class));
                        // Passing 0 and 0 switches screens with no animation, so the bottom bar
                        // looks fixed in place.
                        overridePendingTransition(0, 0);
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
                        // Tapping the current tab again keeps it highlighted and starts nothing.
                        return true;

                    case R.id.profile:
                        startActivity(new Intent(getApplicationContext(), Profile.class));
                        overridePendingTransition(0, 0);
                        return true;
                }

                // An unknown item returns false, which leaves it unselected.
                return false;
            }
        });

        filterbutton = findViewById(R.id.filterbutton);

        filterlayout = findViewById(R.id.filterdata);

        supplierspinner = findViewById(R.id.choosesupplier);

        materiallistview = findViewById(R.id.materiallistview);

        selecteddate = findViewById(R.id.selecteddate);

        DbHandler db = new DbHandler(Materials.this);
        showMaterials(db.getAllMaterialEntry());
        // The list is already in memory, so the database can be closed right after the query.
        db.close();

        //loading supplier list to choose entries of a supplier
        loadSupplierSpinnerData();
    }

    private void showMaterials(ArrayList<HashMap<String, String>> list) {
        // Each call replaces the backing list and builds a new adapter, so a filter result fully
        // replaces the list shown before it.
        allmaterialList = list;
        // The keys are those filled by DbHandler's material entry queries.
        SimpleAdapter simpleAdapter = new SimpleAdapter(Materials.this, allmaterialList, R.layout.all_material_row,
                new String[]{"supplier", "material", "unit", "qty", "vehical", "status", "uname", "datetime"},
                new int[]{R.id.SUPPLIER, R.id.MATERIAL, R.id.UNIT, R.id.QTY, R.id.VEHICAL, R.id.STATUS, R.id.CREATEDBY, R.id.CREATEDAT});

        materiallistview.setAdapter(simpleAdapter);

        // The toast only reports whether the result is empty. It does not count rows.
        if (allmaterialList.isEmpty()) {
            Toast.makeText(this, "Material List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Material Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The arrow icon follows the panel's state: the down arrow when the panel is hidden, the up
     * arrow when it is shown.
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

    public void loadsuppliermaterial(View view) {
        // getSelectedItem returns null on an empty adapter, so there is nothing to filter by.
        if (supplierspinner.getSelectedItem() == null) {
            Toast.makeText(this, "Supplier List Is Empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedSupplier = supplierspinner.getSelectedItem().toString();

        DbHandler dbHandler = new DbHandler(Materials.this);
        showMaterials(dbHandler.getAllMaterialEntryAccToParty(selectedSupplier));
        dbHandler.close();
    }

    public void loadDateMaterial(View view) {
        // yyyy-MM-dd, the form AddNewMaterialEntry stores.
        String selectedDate = selecteddate.getText().toString().trim();

        DbHandler dbHandler = new DbHandler(Materials.this);
        // The query is given the label's text exactly as shown.
        showMaterials(dbHandler.getAllMaterialEntryAccToDate(selectedDate));
        dbHandler.close();
    }

    private void loadSupplierSpinnerData() {
        DbHandler db = new DbHandler(getApplicationContext());
        // The spinner shows the labels in the order DbHandler returns them.
        List<String> lables = db.getAllSupplierLabels();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        supplierspinner.setAdapter(dataAdapter);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity of this task, so Back leaves the app instead of
        // going back to the previous tab's screen.
        finishAffinity();
        finish();
    }

    public void selectdate(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datelistener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // selectable range: from one month ago up to today
        Calendar minDateCalender = Calendar.getInstance();
        minDateCalender.setTime(new Date());
        // The maximum is taken before the month is subtracted, so it is the current moment.
        long maxTime = minDateCalender.getTime().getTime();
        // Calendar.add clamps the day of month. Example: on the 31st, when the month before has 30
        // days, the minimum date becomes that month's 30th.
        minDateCalender.add(Calendar.MONTH, -1);
        datePickerDialog.getDatePicker().setMinDate(minDateCalender.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(maxTime);
        datePickerDialog.show();
    }

    DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is 0-based, the same as Calendar.MONTH, so it is stored without any
            // shift.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The yyyy-MM-dd pattern with Locale.US gives the same text form that the date filter
            // query compares against.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            selecteddate.setText(sdf.format(myCalendar.getTime()));
        }

    };
}
