/*
 * Builds one bill for the logged-in site. A bill number is made when the screen opens, and items
 * are priced from the chosen work's rate and saved to the local database under that number. The
 * header is then uploaded or kept locally. Picking a work loads its rate and unit into the text
 * views that item submission reads. Items stay local until the header upload returns a server
 * number, and only then are they posted, one request per item. The bill_no field ties item rows,
 * the list view and both uploads together for the life of the activity.
 */
package com.qualarix.sitesmanagement;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;
import com.qualarix.sitesmanagement.dbmanager.Dbcontract;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class New_Bill extends AppCompatActivity {
    Spinner workname, billparty;
    TextView fromdate, todate,workunit,workrate,billno,billdate;
    LinearLayout iteminsertedheader;
    EditText workqty;
    TextView itemisertedhead;
    ArrayList<HashMap<String, String>> newbillitemList;
    ListView itemslistview;
    /**
     * Assigned only in onCreate. Every item save, list reload, delete and header upload on this
     * screen uses it.
     */
    String bill_no = "";
    /**
     * Shared by both date listeners and both pickers, so each picker opens on the date last chosen
     * in either of them. After a from date is picked, the to picker starts on that day.
     */
    final Calendar myCalendar= Calendar.getInstance();
    /**
     * Used by both upload requests: a 10 second timeout per attempt, with Volley's default retry
     * count and backoff multiplier.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(
            10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    );
    /**
     * Writes the picked day into myCalendar and shows it as day/month/two-digit year with the US
     * locale. That pattern differs from the dd-MM-yyyy bill date, and the text is sent to the
     * server as shown.
     */
    DatePickerDialog.OnDateSetListener fromdatelistener= new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, m);
            myCalendar.set(Calendar.DAY_OF_MONTH, d);
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            fromdate.setText(sdf.format(myCalendar.getTime()));
        }
    };
    /**
     * Same as the from listener but fills todate. It also moves myCalendar, so reopening the from
     * picker starts on the to date.
     */
    DatePickerDialog.OnDateSetListener todatelistener= new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, m);
            myCalendar.set(Calendar.DAY_OF_MONTH, d);
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            todate.setText(sdf.format(myCalendar.getTime()));
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__bill);
        workname=findViewById(R.id.billworkname);
        billparty=findViewById(R.id.billpartyname);
        billdate=findViewById(R.id.billdate);
        billno=findViewById(R.id.billno);
        fromdate=findViewById(R.id.fromdate);
        workunit=findViewById(R.id.billworkunit);
        workrate=findViewById(R.id.billworkrate);
        todate=findViewById(R.id.todate);
        workqty=findViewById(R.id.workqty);
        itemslistview=findViewById(R.id.itemslist);
        itemisertedhead=findViewById(R.id.inserteditemhead);
        iteminsertedheader=findViewById(R.id.inserteditemheader);
        newbillitemList=new ArrayList<HashMap<String, String>>();
        // The dialog is shown asynchronously, and onCreate goes on with the rest of the setup
        // behind it.
        checkwork();
        DbHandler dbHandler = new DbHandler(this);
        // The bill date is today in the device locale with a four-digit year. submitnewbillentry
        // reads it back from this TextView as the header date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        billdate.setText(currentDateandTime);
        Random rand =new Random();
        // Reads the credentials stored at login. A missing site gives an empty prefix, so the
        // number becomes "_" followed by the random part.
        SharedPreferences prefs = this.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String bsite= prefs.getString("site", "");
        // Site prefix (its first six characters, or the whole of a shorter name) plus a random
        // number from 0 to 999999, not zero-padded, e.g. site "Riverside" and 4821 give
        // "Rivers_4821". Uniqueness is not checked.
        bill_no=bsite.substring(0,Math.min(6,bsite.length()))+"_"+rand.nextInt(1000000);
        billno.setText(bill_no);
        // Party labels come straight from a local table. If that table is empty, getSelectedItem
        // returns null, which submitnewbillentry checks before use.
        List<String> labels = dbHandler.getAllBillPartyLabels();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        billparty.setAdapter(dataAdapter);
        List<String> labelswork = dbHandler.getAllWorkLabels();
        ArrayAdapter<String> dataAdapterwork = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelswork);
        // Drop down layout style - list view with radio button
        dataAdapterwork.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        workname.setAdapter(dataAdapterwork);
        // A Spinner also reports its initial selection once its adapter has items, so rate and
        // unit are filled before the user taps anything.
        workname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DbHandler dbHandler = new DbHandler(New_Bill.this);
                SQLiteDatabase db = dbHandler.getReadableDatabase();
                // Looks the work up by its label and reads the first row: column 0 as the rate and
                // column 1 as the unit. The rate text is later parsed as a float to price items.
                Cursor cursor= dbHandler.readWorkDetailFLDB(workname.getSelectedItem().toString(), db);
                cursor.moveToFirst();
                String rate=cursor.getString(0);
                String unit=cursor.getString(1);
                cursor.close();
                dbHandler.close();
                workunit.setText(unit);
                workrate.setText(rate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * The picker opens on myCalendar's date and allows only the span from three calendar months
     * before now up to now. Both bounds come from one Calendar, so they share the current time of
     * day.
     */
    public void showfromdatedialog(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, fromdatelistener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        long dd2=c.getTime().getTime();
        c.add(Calendar.MONTH, -3);
        long dd1=c.getTime().getTime();
        datePickerDialog.getDatePicker().setMinDate(dd1);
        datePickerDialog.getDatePicker().setMaxDate(dd2);
        datePickerDialog.show();
    }
    /**
     * Refuses to open until a from date is shown. The allowed span is the same three-month window
     * the from picker uses, computed before the check.
     */
    public void showtodatedialog(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, todatelistener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        long dd2=c.getTime().getTime();
        c.add(Calendar.MONTH, -3);
        if(fromdate.getText().toString().equals("")){
            Toast.makeText(this, "Select From Date First!", Toast.LENGTH_SHORT).show();
        }else {
            long dd1=c.getTime().getTime();
            datePickerDialog.getDatePicker().setMinDate(dd1);
            datePickerDialog.getDatePicker().setMaxDate(dd2);
            datePickerDialog.show();
        }
    }
    /**
     * Prices one item and stores it locally under bill_no. Nothing is sent to the server here.
     */
    public void submitnewbillitem(View view) {
        SharedPreferences prefs = this.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String Site_id = prefs.getString("site_id", "");
        String workname1=workname.getSelectedItem().toString().trim();
        String workunit1=workunit.getText().toString().trim();
        String workrate1=workrate.getText().toString();
        String workqty1=workqty.getText().toString();
        // The amount is rate times quantity as a float: rate "250" and quantity "3.5" give 875.0,
        // passed on as the text "875.0". An empty or non-numeric quantity or rate makes parseFloat
        // throw, so those cases reach the catch block.
        try {
            Float qty=Float.parseFloat(workqty1);
            Float rate=Float.parseFloat(workrate1);
            Float amount=rate*qty;
            if(workqty1.isEmpty()){
                Toast.makeText(this, "Please Enter Valid QTY", Toast.LENGTH_SHORT).show();
            }else {
                addnewbillitemtolocalstorage(workname1,workunit1,workrate1,workqty1,amount.toString(),bill_no,Site_id,Dbcontract.SYNC_STATUS_FAILED);
            }
        }catch (Exception e){
            // An empty quantity gets the short message. Any other parse failure shows the
            // exception text, such as the NumberFormatException for a quantity of "abc".
            if(workqty1.isEmpty()){
                Toast.makeText(this, "Please Enter Valid QTY", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Checks in order that a party is selected, both dates are set and at least one item is
     * listed. Only then does it hand the header to addnewbillentry, with the failed status as the
     * value kept if the upload does not succeed.
     */
    public void submitnewbillentry(View view) {
        SharedPreferences prefs = this.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String Site_id = prefs.getString("site_id", "");
        String uname = prefs.getString("uname", "");
        // The party list is empty until a bill party is added or synced.
        if(billparty.getSelectedItem() == null){
            Toast.makeText(this, "Please Select Bill Party!", Toast.LENGTH_SHORT).show();
            return;
        }
        String party_name=billparty.getSelectedItem().toString().trim();
        String Bill_date=billdate.getText().toString().trim();
        String Fromdate=fromdate.getText().toString().trim();
        String Todate=todate.getText().toString().trim();
        if(Fromdate.isEmpty() || Todate.isEmpty()){
            Toast.makeText(this, "Please Select Valid Date Range", Toast.LENGTH_SHORT).show();
        }else {
            if(newbillitemList.isEmpty()){
                Toast.makeText(this, "Add Atleast One Item To Bill!", Toast.LENGTH_SHORT).show();
            }else {
                addnewbillentry(party_name,bill_no,Bill_date,Fromdate,Todate,uname,Site_id,Dbcontract.SYNC_STATUS_FAILED);
            }
        }

    }
    /**
     * Saves one item row and clears the quantity box. For the failed status that every caller here
     * passes, it also reloads all items of bill_no from the database and rebinds the list. The
     * adapter maps the keys name, unit, rate, qty and amount to row views. deleteitem indexes into
     * newbillitemList, so the field and the adapter must always be replaced together.
     */
    private void addnewbillitemtolocalstorage(String wname,String wunit,String wrate,String wqty,String wamount,String wbillno,String wsite_id,int sync_status){
        DbHandler dbhandler=new DbHandler(this);
        SQLiteDatabase db=dbhandler.getWritableDatabase();
        dbhandler.saveNewBillItems(wname,wunit,wrate,wqty,wamount,wbillno,wsite_id,sync_status,db);
        workqty.setText("");
        if (sync_status == Dbcontract.SYNC_STATUS_FAILED) {
            iteminsertedheader.setVisibility(View.VISIBLE);
            itemisertedhead.setVisibility(View.VISIBLE);
            newbillitemList=dbhandler.getNewBillItems(bill_no);
            dbhandler.close();
            SimpleAdapter adapter = new SimpleAdapter(New_Bill.this, newbillitemList,
                    R.layout.new_item_list_row, new String[]{"name","unit", "rate", "qty", "amount"}, new int[]{R.id.itemname,
                    R.id.itemunit, R.id.itemrate,R.id.itemqty,R.id.itemamount});
            itemslistview.setAdapter(adapter);
            Toast.makeText(New_Bill.this, "New Item Added.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uploads the bill header when online and otherwise saves it locally with the passed status,
     * then opens Bills. The progress dialog is shown only on the network path and is dismissed by
     * whichever callback runs.
     */
    private void addnewbillentry(String Partyname,String Billno,String Billdate,String Fromdate,String Todate,String uname,String Site_id,int sync_status){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading, please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Uploading Bill");
        DbHandler dbhandler=new DbHandler(this);
        SQLiteDatabase db=dbhandler.getWritableDatabase();
        if(isNetworkConnected()){
            progressDialog.show();
            StringRequest nwreq;
            // Volley delivers both listeners on the main thread, so the toasts and database calls
            // in them run on the UI thread.
            nwreq=new StringRequest(Request.Method.POST, "https://sitesapi.example/appfiles/files/insertbilldata.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        // Any body other than "Failed" is taken as the server's bill number. The
                        // local header is stored with status 0 under the local number Billno,
                        // then renamed to the server's number.
                        if(!response.equals("Failed")){
                            Toast.makeText(New_Bill.this, "Bill Added Successfully.", Toast.LENGTH_SHORT).show();
                            // The rename runs before the item upload, which reads items by the
                            // local number. An exception in any step skips the later steps and is
                            // only printed.
                            dbhandler.insertbillentry(Partyname,Billno,Billdate,Fromdate,Todate,uname,Site_id,Dbcontract.SYNC_STATUS_OK,db);
                            dbhandler.updateBillLdb(Billno,response,Dbcontract.SYNC_STATUS_OK,db);
                            addnewbillitementrytoserver(Billno,response);
                        }else {
                            dbhandler.insertbillentry(Partyname,Billno,Billdate,Fromdate,Todate,uname,Site_id,sync_status,db);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the header is kept locally with the passed
                    // status and the screen stays open.
                    progressDialog.dismiss();
                    dbhandler.insertbillentry(Partyname,Billno,Billdate,Fromdate,Todate,uname,Site_id,sync_status,db);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sends the field bill_no, which equals the Billno argument because the only
                    // caller passes that field.
                    Map<String, String> params = new HashMap<>();
                    params.put("site_id", Site_id);
                    params.put("party", Partyname);
                    params.put("billno", bill_no);
                    params.put("billdate", Billdate);
                    params.put("fromdate", Fromdate);
                    params.put("todate", Todate);
                    params.put("uname", uname);
                    return params;
                }
            };
            nwreq.setRetryPolicy(mRetryPolicy);
            DbSingleton.getInstance(this).addToRequestQue(nwreq);
        }else {
            dbhandler.insertbillentry(Partyname,Billno,Billdate,Fromdate,Todate,uname,Site_id,sync_status,db);
            Toast.makeText(this, "Bill Added To Local Database. Internet Connection Needed.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,Bills.class));
        }
    }
    /**
     * Posts each locally stored item of oldbillno as its own request tagged with newbillno, then
     * opens Bills at once without waiting for replies. All requests share one progress dialog, so
     * the first reply of any kind dismisses it.
     */
    private void addnewbillitementrytoserver(String oldbillno,String newbillno){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Uploading Bill");
        progressDialog.setMessage("Uploading Bill Items, please wait...");
        DbHandler dbhandler=new DbHandler(this);
        SQLiteDatabase db=dbhandler.getWritableDatabase();
        if(isNetworkConnected()){
            progressDialog.show();
            // Items are read by the local number because they are still stored under it until an
            // "OK" reply renames them. An empty list sends nothing and only opens Bills.
            ArrayList<HashMap<String, String>> newbillitemListupload=dbhandler.getNewBillItems(oldbillno);
            for(int i=0;i<newbillitemListupload.size();i++){
                // A fresh local on each pass of the loop, so each request's getParams captures its
                // own item map.
                HashMap<String, String> billitemdetails = newbillitemListupload.get(i);
                StringRequest nwreq;
                nwreq=new StringRequest(Request.Method.POST, "https://sitesapi.example/appfiles/files/insertbillitems.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Only the exact body "OK" counts as success and renames the local
                            // item rows from the old number to the new one. Any other reply
                            // changes nothing and shows no message.
                            if(response.equals("OK")){
                                Toast.makeText(New_Bill.this, "Bill Item Added Successfully.", Toast.LENGTH_SHORT).show();
                                dbhandler.updateBillItemsLdb(oldbillno,newbillno,db);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(New_Bill.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", billitemdetails.get("name"));
                        params.put("unit", billitemdetails.get("unit"));
                        params.put("rate", billitemdetails.get("rate"));
                        params.put("quantity", billitemdetails.get("qty"));
                        params.put("amount", billitemdetails.get("amount"));
                        params.put("billno", newbillno);
                        return params;
                    }
                };
                nwreq.setRetryPolicy(mRetryPolicy);
                DbSingleton.getInstance(this).addToRequestQue(nwreq);
            }
            startActivity(new Intent(New_Bill.this,Bills.class));
        }else {
            Toast.makeText(this, "Connect To Internet.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline. A
     * network that exists but is not connected also gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * row is a view inside a list row, so its parent is the row itself, and getPositionForView
     * maps it to an index in newbillitemList. The item is deleted by its "id" value and the list
     * is reloaded for bill_no, so positions stay in step with the database.
     */
    public void deleteitem(View row) {
        int itemPosition = itemslistview.getPositionForView((View)row.getParent());
        HashMap<String, String> item = newbillitemList.get(itemPosition);
        String id=item.get("id");
        String name=item.get("name");
        DbHandler dbhandler=new DbHandler(this);
        SQLiteDatabase db=dbhandler.getWritableDatabase();
        dbhandler.deletebillitemsfldbwithid(db,id);
        newbillitemList=dbhandler.getNewBillItems(bill_no);
        SimpleAdapter adapter = new SimpleAdapter(New_Bill.this, newbillitemList,
                R.layout.new_item_list_row, new String[]{"name","unit", "rate","qty", "amount"}, new int[]{R.id.itemname,
                R.id.itemunit, R.id.itemrate,R.id.itemqty,R.id.itemamount});
        itemslistview.setAdapter(adapter);
        Toast.makeText(New_Bill.this, name+" is removed!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Counts the site's works in the local database. With none, it shows a dialog that back or
     * outside taps cannot dismiss, and its only button opens Entry as the sole activity of a new
     * task.
     */
    public void checkwork() {
        DbHandler dbhandler=new DbHandler(this);
        if(dbhandler.getworknumber()==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your Site Does Not Have Any Work To Create Bill.").setTitle("Oops!");
            // This second setMessage replaces the first, so the dialog reads "Click OK To Go Back"
            // under the title "Oops!".
            builder.setMessage("Click OK To Go Back")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent myintent = new Intent(New_Bill.this, Entry.class);
                            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(myintent);
                        }
                    });
            //Creating dialog box
            AlertDialog alert = builder.create();
            //Setting the title manually
            alert.setTitle("Oops!");
            alert.show();
        }
    }
}
