/*
 * Lists expense records from the local database, lets the user narrow them by party or by a picked
 * date, and switches to the other screens from the bottom bar. onCreate binds the full list and
 * fills the party spinner. loadpartyexpense and loadDateExpense each query again and rebind
 * allexpenseList with a new adapter. The date filter reads whatever selecteddate shows, which
 * datelistener writes as yyyy-MM-dd, unlike the dd-MM-yyyy form on the bills screen.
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

public class Expenses extends AppCompatActivity {
    TextView selecteddate;
    /**
     * Holds the last picked date. selectdate opens the picker at it, so it starts as the moment
     * the activity was created.
     */
    final Calendar myCalendar = Calendar.getInstance();
    ListView expenselistview;
    /**
     * Rows currently bound to expenselistview, one map per expense. Each load replaces it together
     * with a new adapter over the same list.
     */
    ArrayList<HashMap<String, String>> allexpenseList;
    ImageButton filterbutton;
    LinearLayout filterlayout;
    Spinner partyspinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The tab is marked before the listener is attached, so this call starts no navigation.
        bottomNavigationView.setSelectedItemId(R.id.expense);
        // Each tab other than expense starts its screen without animation. The expense tab returns
        // true without starting anything, and an unknown id returns false, which leaves the
        // selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.bills:
                        startActivity(new Intent(getApplicationContext(), Bills.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.entry:
                        startActivity(new Intent(getApplicationContext(), Entry.class));
                        overridePendingTransition(0, 0);
                        return true;

                    case R.id.expense:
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

        partyspinner = findViewById(R.id.chooseparty);

        expenselistview = findViewById(R.id.expenselistview);

        selecteddate = findViewById(R.id.selecteddate);


        // The handler is closed right after the read; the returned maps remain usable after that.
        DbHandler db = new DbHandler(Expenses.this);

        allexpenseList = db.getAllExpense();
        db.close();
        // The eight keys pair by position with the eight view ids, for example status with
        // EXPENSE_STATUS, so both arrays must keep the same order and length. The filters repeat
        // this mapping.
        SimpleAdapter simpleAdapter = new SimpleAdapter(Expenses.this, allexpenseList, R.layout.all_expense_row,
                new String[]{"party", "head", "particular", "amount", "remark", "status", "uname", "datetime"},
                new int[]{R.id.PARTY, R.id.HEAD, R.id.PARTICURAL, R.id.AMOUNT, R.id.REMARK, R.id.EXPENSE_STATUS, R.id.CREATEDBY, R.id.CREATEDAT});

        expenselistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (allexpenseList.isEmpty()) {
            Toast.makeText(this, "Expense List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Expense Data...", Toast.LENGTH_SHORT).show();
        }

        //loading party list to choose expenses of party
        loadPartySpinnerData();

    }

    /**
     * Toggles the filter panel. GONE also frees its space, and the arrow points down while the
     * panel is hidden and up while it shows.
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
     * Replaces the shown rows with the expenses of the party chosen in partyspinner, passing the
     * label text to the query unchanged.
     */
    public void loadpartyexpense(View view) {

        // getSelectedItem returns null on an empty adapter, so there is nothing to filter by.
        if (partyspinner.getSelectedItem() == null) {
            Toast.makeText(this, "Party List Is Empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String selectedPartyName = partyspinner.getSelectedItem().toString();

        DbHandler dbHandler = new DbHandler(Expenses.this);
        allexpenseList = dbHandler.getAllExpenseAccToParty(selectedPartyName);
        dbHandler.close();

        SimpleAdapter simpleAdapter = new SimpleAdapter(Expenses.this, allexpenseList, R.layout.all_expense_row,
                new String[]{"party", "head", "particular", "amount", "remark", "status", "uname", "datetime"},
                new int[]{R.id.PARTY, R.id.HEAD, R.id.PARTICURAL, R.id.AMOUNT, R.id.REMARK, R.id.EXPENSE_STATUS, R.id.CREATEDBY, R.id.CREATEDAT});

        expenselistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (allexpenseList.isEmpty()) {
            Toast.makeText(this, "Expense List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Expense Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the shown rows with the expenses for the trimmed text of selecteddate, which
     * datelistener writes as yyyy-MM-dd. Before any pick, the label holds the layout's own text.
     */
    public void loadDateExpense(View view) {

        String selectedDate = selecteddate.getText().toString().trim();

        DbHandler dbHandler = new DbHandler(Expenses.this);
        allexpenseList = dbHandler.getAllExpenseAccToDate(selectedDate);
        dbHandler.close();

        SimpleAdapter simpleAdapter = new SimpleAdapter(Expenses.this, allexpenseList, R.layout.all_expense_row,
                new String[]{"party", "head", "particular", "amount", "remark", "status", "uname", "datetime"},
                new int[]{R.id.PARTY, R.id.HEAD, R.id.PARTICURAL, R.id.AMOUNT, R.id.REMARK, R.id.EXPENSE_STATUS, R.id.CREATEDBY, R.id.CREATEDAT});

        expenselistview.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();

        if (allexpenseList.isEmpty()) {
            Toast.makeText(this, "Expense List Is Empty", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Loading Expense Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The labels come from getAllPartiesLabels, not the bill-party query used on the bills screen.
     * An empty result leaves no selected item, which loadpartyexpense checks for.
     */
    private void loadPartySpinnerData() {
        // database handler
        DbHandler db = new DbHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllPartiesLabels();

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
        // affinity, so back leaves these screens rather than going to the previous tab.
        finishAffinity();
        finish();
    }

    public void selectdate(View view) {
        // Opens at myCalendar's date, which is today until a date has been picked.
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

    //date picker listener
    DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the pick in myCalendar so the next dialog opens on it.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Locale.US keeps the digits ASCII. This yyyy-MM-dd text is what loadDateExpense
            // passes to getAllExpenseAccToDate.
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            selecteddate.setText(sdf.format(myCalendar.getTime()));
        }

    };
}
