/*
 * Shows the data-entry screen: a grid of up to five add buttons, each opened only when the user's
 * stored rights contain the right letter, and a bottom bar that switches to the other main
 * screens. Each time the screen is created it also syncs with the web server through the request
 * queue reached via DbSingleton. Push methods read local SQLite rows marked unsent, post them, and
 * on an accepted reply clear the mark or delete the row. Refresh methods run a delete first, then
 * refill the tables from JSON arrays fetched over GET. All methods read the site id and rights
 * from the "credentials" preferences and share one retry policy and one progress dialog.
 */
package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;
import com.qualarix.sitesmanagement.dbmanager.Dbcontract;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no database state of its own: each sync method builds a new DbHandler and database handle,
 * and its reply callbacks hold on to that handle after the method has returned.
 */
public class Entry extends AppCompatActivity {

    GridView grid;
    /**
     * Replaced by a new dialog on every syncdata call. It is dismissed only in the two callbacks
     * of updatecompleteMaterialData.
     */
    ProgressDialog progressDialog;

    LinearLayout addnewpartylayout;

    /**
     * One policy object is set on every request in this class. It gives each attempt a 10 second
     * timeout and takes Volley's default retry count and backoff multiplier.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        // The bottom bar is the screen-to-screen navigation. Each target screen is started as a
        // new activity instead of swapping content inside this one.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Marked before the listener below is attached, so this call starts no activity.
        bottomNavigationView.setSelectedItemId(R.id.entry);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every known id returns true, so the bar shows that item as selected. The entry
                // id does nothing more because this screen is already showing. Any other id
                // returns false and the selection stays where it was.
                switch (item.getItemId()) {
                    case R.id.profile:
                        startActivity(new Intent(getApplicationContext(),Profile.class));
                        // A zero enter and exit animation makes each switch look like a tab change
                        // rather than a new screen sliding in.
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.entry:
                        return true;
                    case R.id.expense:
                        startActivity(new Intent(getApplicationContext(),Expenses.class));
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.bills:
                        startActivity(new Intent(getApplicationContext(),Bills.class));
                        overridePendingTransition(0,0);
                        return true;
                    case R.id.material:
                        startActivity(new Intent(getApplicationContext(),Materials.class));
                        overridePendingTransition(0,0);
                        return true;
                }
                return false;
            }
        });

        grid = findViewById(R.id.gridbuttons);
        addnewpartylayout = findViewById(R.id.addnewpartylayout);

        // A missing key reads as an empty string, so a user with no stored rights gets "" and is
        // handled by the checks below without any null test.
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);

        // Rights are letters joined by "&". Trim removes spaces only at the two ends. For example,
        // "E&M" splits to ["E","M"], but "E & M" splits to ["E "," M"], and neither piece matches
        // a letter check below.
        String rights = sharedPreferences.getString("rights","");
        rights = rights.trim();
        // Splitting an empty string gives one empty element. The user then sees all five buttons,
        // but every click ends in a refusal toast.
        String[] rightsarr = rights.split("&");

        // Only the exact value "r" hides the grid. "r&E" is not equal to "r", so it still gets the
        // buttons, and it can open the expense forms because "E" is in the split array.
        if(rights.equals("r")){
            Toast.makeText(Entry.this,"You are not Authorized to add any data.",Toast.LENGTH_LONG).show();
        }else{
            // The position of each name is the position the click handler tests. Reordering this
            // array or the icons array without changing the handler opens the wrong form.
            String[] names = {"Add New Expense Party","Add New Expense","Add New Billing Party","Add New Bill","Add New Material Entry"};
            int[] icons = {R.drawable.ic_baseline_group_add_24,R.drawable.ic_baseline_score_24,R.drawable.ic_baseline_group_add_24,R.drawable.ic_baseline_post_add_24,R.drawable.ic_baseline_vertical_split_24};

            // Both arrays are handed over in the order the click handler relies on. They must stay
            // the same length.
            CustomGridButtons customGridButtons = new CustomGridButtons(Entry.this,names,icons);

            grid.setAdapter(customGridButtons);

        }


        // Attached even when no adapter was set. A grid with no adapter has no items, so this
        // listener then never fires.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 and 1 need the letter "E", positions 2 and 3 need "B", and position
                // 4 needs "M". ArrayUtils.contains compares whole elements, so "EB" as one element
                // matches neither letter. Positions above 4 are ignored.
                if(position == 0){
                    //Add new Party
                    if(ArrayUtils.contains(rightsarr, "E")){
                        Intent i = new Intent(Entry.this,AddNewParty.class);
                        startActivity(i);
                    }else{
                        Toast.makeText(Entry.this,"You Are Not Authorized To Add Any Expense Data.",Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 1){
                    //Add New Expense
                    if(ArrayUtils.contains(rightsarr, "E")){
                        Intent i = new Intent(Entry.this,AddNewExpense.class);
                        startActivity(i);
                    }else{
                        Toast.makeText(Entry.this,"You Are Not Authorized To Add Any Expense Data.",Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 2){
                    //Add new Bill Party
                    if(ArrayUtils.contains(rightsarr, "B")){
                        Intent i = new Intent(Entry.this,AddNewBillParty.class);
                        startActivity(i);
                    }else{
                        Toast.makeText(Entry.this,"You Are Not Authorized To Add Any Bill Data.",Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 3){
                    //Add new Bill
                    if(ArrayUtils.contains(rightsarr, "B")){
                        Intent i = new Intent(Entry.this,New_Bill.class);
                        startActivity(i);
                    }else{
                        Toast.makeText(Entry.this,"You Are Not Authorized To Add Any Bill Data.",Toast.LENGTH_SHORT).show();
                    }
                }else if(position == 4){
                    //Add New Material Entry
                    if(ArrayUtils.contains(rightsarr, "M")){
                        Intent i = new Intent(Entry.this,AddNewMaterialEntry.class);
                        startActivity(i);
                    }else{
                        Toast.makeText(Entry.this,"You Are Not Authorized To Add Any Material Data.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Runs on every onCreate, so each new instance of this screen queues the full push and
        // refresh set again.
        syncdata();
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity and the activities below it in the task that share its affinity,
        // so back leaves the app's stack instead of returning to the previous screen.
        finishAffinity();
        finish();
    }

    public void syncdata(){

        // Built before the connection check but shown only when online. Offline, nothing is queued
        // and the user gets no message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching Data, please wait...");

        // Only tests for an active link. A reachable network with the server down still queues
        // every request, and each one ends in its error listener.
        if(isNetworkConnected()){
            progressDialog.show();

            // All of these calls only queue requests and return, and the replies come back later
            // in any order. The push methods run first: each one reads its pending rows and copies
            // the values into its requests before it returns. Each update method below empties
            // its local table at once, before its own reply arrives, but keeps the rows still
            // marked sync_status 1; a push removes or clears those only when the server takes them.
            syncmaterialsentry();
            syncbillparty();
            syncnewbillentry();
            syncExpenseData();
            updatecompletepartiesdata();
            // The head, work, materials, suppliers and units refreshes call a DbHandler delete
            // method with no sync filter passed. None of these lists has a push method in this
            // class.
            updatecompleteheaddata();
            updatecompleteworkdata();
            updatecompleteMaterialsdata();
            updatecompleteSuppliersdata();
            updatecompleteUnitsdata();
            updatecompletebillpartiesdata();
            updatecompletenewbilldata();
            updatecompleteExpensedata();
            // Queued last, but Volley runs requests concurrently. Its reply dismisses the dialog
            // whether or not the other fetches have finished.
            updatecompleteMaterialData();
        }
    }

    /**
     * Runs two passes. The first sends expense parties whose sync_status is 1 and clears the flag
     * when the server confirms. The second sends expenses and deletes each local row once the
     * server confirms it, so a failed upload is sent again on the next sync.
     */
    public void syncExpenseData(){

        // The writable handle is needed because the party reply updates rows and the expense reply
        // deletes rows through this same handle after the method has returned.
        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        Cursor cursor = dbHandler.readExpensePartiesFldb(bf);

        // With an empty table, moveToFirst returns false and the loop body never runs. The cursor
        // is still closed below.
        if(cursor.moveToFirst()) {
            do {
                int status_sync = cursor.getInt(cursor.getColumnIndex("sync_status"));
                // Column values are copied into effectively final locals because the anonymous
                // request reads them later, after the cursor has moved on and been closed.
                if (status_sync == Dbcontract.SYNC_STATUS_FAILED) {
                    String Name = cursor.getString(cursor.getColumnIndex("name"));
                    String Address = cursor.getString(cursor.getColumnIndex("address"));
                    String Pan_No = cursor.getString(cursor.getColumnIndex("pan_no"));
                    String Site_id = cursor.getString(cursor.getColumnIndex("site_id"));

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/files/insertexpenseparties.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // The reply must equal "OK" exactly. A body such as "OK"
                                    // followed by a newline leaves the flag set, and the party is
                                    // posted again on the next sync.
                                    if (s.equals("OK")) {
                                        Toast.makeText(Entry.this, Name + " Send To Db", Toast.LENGTH_SHORT).show();
                                        // The flag is changed by party name, not by row id, so the
                                        // name is what identifies the row in this update.
                                        dbHandler.updateExpensePartiesLdb(Name, Dbcontract.SYNC_STATUS_OK, bf);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                // A network failure leaves the flag unchanged. This is what makes
                                // the party come up again on the next pass.
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            // These keys are the form field names of the POST body. Changing one
                            // changes what the server receives.
                            params.put("name", Name);
                            params.put("address", Address);
                            params.put("pan_no", Pan_No);
                            params.put("site_id", Site_id);
                            return params;
                        }
                    };

                    stringRequest.setRetryPolicy(mRetryPolicy);
                    DbSingleton.getInstance(this).addToRequestQue(stringRequest);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Expenses are read through the same handle after the party cursor has closed. Both passes
        // only queue requests, so neither waits on the other's replies.
        Cursor cursor1 = dbHandler.readExpenseFldb(bf);

        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);

        // Expenses are sent with the site id from preferences. Parties above are sent with the
        // site_id stored in their own row.
        String site_id = sharedPreferences.getString("site_id","");

        if(cursor1.moveToFirst()) {
            do {

                int status_sync = cursor1.getInt(cursor1.getColumnIndex("sync_status"));
                if(status_sync == Dbcontract.SYNC_STATUS_FAILED){

                    String Party = cursor1.getString(cursor1.getColumnIndex("party"));
                    String Head = cursor1.getString(cursor1.getColumnIndex("head"));
                    String PARTICULAR = cursor1.getString(cursor1.getColumnIndex("particular"));
                    String AMOUNT = cursor1.getString(cursor1.getColumnIndex("amount"));
                    String REMARK = cursor1.getString(cursor1.getColumnIndex("remark"));
                    String UNAME = cursor1.getString(cursor1.getColumnIndex("uname"));
                    String DATE = cursor1.getString(cursor1.getColumnIndex("datetime"));
                    String imagePath = cursor1.getString(cursor1.getColumnIndex("image"));
                    // The row id is captured so that the reply deletes exactly this row, even if
                    // other expenses have the same values.
                    String Id = cursor1.getString(cursor1.getColumnIndex("id"));

                    // A stored path of "N/A" marks an expense without a photo and is passed on
                    // unchanged. Otherwise the photo is decoded and encoded now, on the main
                    // thread, before the request is queued.
                    String imageString = imagePath.equals("N/A") ? "N/A" : getImageString(imagePath);


                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/insertexpenses.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if(response.equals("OK")){
                                        Toast.makeText(Entry.this,"Data Synced",Toast.LENGTH_SHORT).show();
                                        // On acceptance the local row is removed. The synced copy
                                        // returns through updatecompleteExpensedata on a later
                                        // fetch.
                                        bf.delete("expenses", "id = ?", new String[]{Id});
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("party", Party);
                            map.put("head", Head);
                            map.put("particular", PARTICULAR);
                            map.put("amount", AMOUNT);
                            map.put("remark", REMARK);
                            map.put("image", imageString);
                            map.put("uname", UNAME);
                            // The local column is "datetime" but the server field is "date". Both
                            // the site id and the date travel with each expense.
                            map.put("date", DATE);
                            map.put("site_id",site_id);

                            return map;
                        }
                    };

                    stringRequest.setRetryPolicy(mRetryPolicy);
                    DbSingleton.getInstance(this).addToRequestQue(stringRequest);
                }
            } while (cursor1.moveToNext());
        }
        cursor1.close();

    }

    /**
     * Returns "N/A" when the file cannot be decoded, because decodeFile then gives null and the
     * exception is swallowed. The photo is decoded at about 1.2 million pixels at most, as the
     * forms do, so a full-size camera photo does not run out of memory. Quality 5 of 100 keeps the
     * upload small at a heavy loss of detail. Base64 turns every 3 bytes into 4 characters, so a
     * 30,000 byte JPEG becomes 40,000 characters. DEFAULT also adds line breaks.
     */
    private String getImageString(String path){
        String encodedImage = "N/A";
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size into options and allocates no pixels. This is
            // what lets the sample size be picked before loading the full image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
            // The ratio is the square root of pixels over 1,200,000, rounded up. For example, 4000
            // by 3000 gives 12,000,000 / 1,200,000 = 10, whose square root 3.16 rounds up to 4, so
            // the decode is 1000 by 750. A 1000 by 1000 photo gives 0.91, which rounds up to 1, so
            // it is decoded at full size.
            options.inSampleSize = (int) Math.ceil(Math.sqrt(options.outWidth * (double) options.outHeight / 1200000));
            options.inJustDecodeBounds = false;
            // The second decode uses the same path with the computed sample size and returns the
            // reduced bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            byte imageBytes[] = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {
        }

        return encodedImage;
    }

    public void syncmaterialsentry(){
        DbHandler dbHandler = new DbHandler(this);
        // The reply deletes through this handle. getReadableDatabase normally returns the same
        // writable database and falls back to read-only only when it cannot be opened for writing.
        SQLiteDatabase bf = dbHandler.getReadableDatabase();

        Cursor cursor = dbHandler.readMaterialsEntryFldb(bf);
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);

        String site_id = sharedPreferences.getString("site_id","");

        // Same pattern as the expense pass: flagged rows only, with each value copied before the
        // cursor moves.
        if(cursor.moveToFirst()){
            do {
                int sync_status = cursor.getInt(cursor.getColumnIndex("sync_status"));
                if(sync_status == Dbcontract.SYNC_STATUS_FAILED){

                    String Supplier = cursor.getString(cursor.getColumnIndex("supplier"));
                    String Material = cursor.getString(cursor.getColumnIndex("material"));
                    String Unit = cursor.getString(cursor.getColumnIndex("unit"));
                    String Qty = cursor.getString(cursor.getColumnIndex("qty"));
                    String Vehical = cursor.getString(cursor.getColumnIndex("vehical"));
                    String Uname = cursor.getString(cursor.getColumnIndex("uname"));
                    String Date = cursor.getString(cursor.getColumnIndex("datetime"));


                    String imagePath = cursor.getString(cursor.getColumnIndex("image"));
                    String Id = cursor.getString(cursor.getColumnIndex("id"));

                    // A photo that cannot be read becomes "N/A" here as well, so the material
                    // entry is still sent, just without an image.
                    String imageString = imagePath.equals("N/A") ? "N/A" : getImageString(imagePath);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/insertmaterials.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    if(response.equals("OK")){
                                        Toast.makeText(Entry.this,"Data Synced",Toast.LENGTH_LONG).show();
                                        // The local entry is removed by id on "OK". A failure or
                                        // any other reply keeps it flagged for the next sync.
                                        bf.delete("material_entry", "id = ?", new String[]{Id});
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Unlike the expense pushes, a failure here is shown to the
                                    // user. The row stays flagged.
                                    Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("supplier",Supplier);
                            params.put("material",Material);
                            params.put("unit",Unit);
                            params.put("qty",Qty);
                            params.put("vehical",Vehical);
                            params.put("image",imageString);
                            params.put("site_id",site_id);
                            params.put("uname",Uname);
                            params.put("date",Date);

                            return params;
                        }
                    };

                    stringRequest.setRetryPolicy(mRetryPolicy);
                    DbSingleton.getInstance(this).addToRequestQue(stringRequest);

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Sends bill parties whose sync_status is 1. Like the expense party push, it relies on the flag
     * being cleared when the server replies "OK".
     */
    public void syncbillparty(){

        // Bill parties are posted from a readable handle, and the flag update in the reply goes
        // through that same handle.
        DbHandler bd = new DbHandler(Entry.this);

        SQLiteDatabase bf = bd.getReadableDatabase();
        Cursor cursor = bd.readBillsPartiesFldb(bf);

        if(cursor.moveToFirst()){
            do {

                int status_sync = cursor.getInt(cursor.getColumnIndex("sync_status"));
                if(status_sync == Dbcontract.SYNC_STATUS_FAILED){
                    String Name = cursor.getString(cursor.getColumnIndex("name"));
                    String Pan_No = cursor.getString(cursor.getColumnIndex("pan_no"));
                    String Bank_ac = cursor.getString(cursor.getColumnIndex("bank_ac"));
                    String bank_ifsc = cursor.getString(cursor.getColumnIndex("ifsc"));
                    String bank_name = cursor.getString(cursor.getColumnIndex("bankname"));
                    // The site id comes from the row, as in the expense party push, not from
                    // preferences.
                    String Site_id = cursor.getString(cursor.getColumnIndex("site_id"));

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/files/insertbillparties.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if(s.equals("OK")){
                                Toast.makeText(Entry.this,Name+" Send To Db",Toast.LENGTH_SHORT).show();
                                // Cleared by name, as for expense parties. Rows sharing that name
                                // are matched by the name alone.
                                bd.updateBillsPartiesLdb(Name,Dbcontract.SYNC_STATUS_OK,bf);
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Silent on failure, so an unsent bill party stays flagged without telling
                        // the user.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("name",Name);
                            params.put("pan_no",Pan_No);
                            params.put("bank_ac",Bank_ac);
                            // The bank details are sent under the same keys as the local columns,
                            // except that they arrive here as separate locals.
                            params.put("ifsc",bank_ifsc);
                            params.put("bankname",bank_name);
                            params.put("site_id",Site_id);
                            return params;
                        }
                    };


                    stringRequest.setRetryPolicy(mRetryPolicy);
                    DbSingleton.getInstance(this).addToRequestQue(stringRequest);


                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Sends each bill whose sync_status is 1. A reply other than "Failed" removes the local bill
     * and its items, which come back under the server's number, and triggers the upload of the
     * items.
     */
    public void syncnewbillentry(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);

        // Read once before the loop. Every bill in this pass is posted under the same site.
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase bf = dbHandler.getReadableDatabase();
        Cursor cursor = dbHandler.readNewBillEntryFldb(bf);

        if(cursor.moveToFirst()){
            do {

                int Sync_status = cursor.getInt(cursor.getColumnIndex("sync_status"));
                if(Sync_status == Dbcontract.SYNC_STATUS_FAILED){

                    String Party = cursor.getString(cursor.getColumnIndex("party"));
                    // The locally stored bill number keys both the items read below and the
                    // deletes in the reply.
                    String Bill_no = cursor.getString(cursor.getColumnIndex("billno"));
                    String Billdate = cursor.getString(cursor.getColumnIndex("date"));
                    String Fromdate = cursor.getString(cursor.getColumnIndex("fromdate"));
                    String Todate = cursor.getString(cursor.getColumnIndex("todate"));
                    String Uname = cursor.getString(cursor.getColumnIndex("uname"));
                    // Read now, like the other pushes: updatecompletebillitemdata empties the
                    // local items before this bill's reply may arrive.
                    ArrayList<HashMap<String,String>> Items = dbHandler.getNewBillItems(Bill_no);

                    // Only the bill header is posted here. Its items go out one by one after the
                    // server returns a number.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/files/insertbilldata.php",
                            new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The server answers with the new bill number unless it failed
                            if(!response.equals("Failed")){
                                // Both tables are cleared by the local number before the items are
                                // posted. For example, local bill "12" accepted as "57" loses all
                                // its "12" rows here, and the items go out as "57".
                                bf.delete("new_bills_entry", "billno = ?", new String[]{Bill_no});
                                bf.delete("new_bills_item_entry", "billno = ?", new String[]{Bill_no});

                                // Items read under the locally stored bill number are sent
                                // with the number the server returned.
                                updatenewbillitementrytoserver(Items,response);
                            }

                        }
                    },
                            new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure nothing is deleted, so the bill and its items stay local
                            // and are tried again next time.
                            Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("site_id",site_id);
                            params.put("party",Party);
                            params.put("billno",Bill_no);
                            params.put("billdate",Billdate);
                            params.put("fromdate",Fromdate);
                            params.put("todate",Todate);
                            params.put("uname",Uname);
                            return params;
                        }
                    };

                    stringRequest.setRetryPolicy(mRetryPolicy);
                    DbSingleton.getInstance(this).addToRequestQue(stringRequest);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    private void updatenewbillitementrytoserver(ArrayList<HashMap<String,String>> arrayList,String newBillNo){

        // Checked again because this runs inside a reply, possibly long after syncdata's own
        // check.
        boolean isNetworkOn = isNetworkConnected();

        if(isNetworkOn){

            // One POST per item. With an empty list no request is queued, but Expenses is still
            // opened below.
            for (int i = 0;i < arrayList.size();i++){

                HashMap<String,String> items = arrayList.get(i);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sites-api.example/appfiles/files/insertbillitems.php",
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply other than "OK" only skips the toast. Nothing is written locally
                        // either way.
                        try {
                            if(response.equals("OK")) {
                                Toast.makeText(Entry.this,"Bill Item Added Successfully.",Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> hashMap = new HashMap<String, String>();
                        // Map keys come from getNewBillItems. The local "qty" is sent as
                        // "quantity".
                        hashMap.put("name",items.get("name"));
                        hashMap.put("unit",items.get("unit"));
                        hashMap.put("rate",items.get("rate"));
                        hashMap.put("quantity",items.get("qty"));
                        hashMap.put("amount",items.get("amount"));
                        // Every item of this bill carries the server's number, not the one it was
                        // stored under.
                        hashMap.put("billno",newBillNo);
                        return hashMap;
                    }
                };

                stringRequest.setRetryPolicy(mRetryPolicy);
                DbSingleton.getInstance(this).addToRequestQue(stringRequest);
            }

            // Opens Expenses as soon as the item requests are queued, without waiting for their
            // replies. Each accepted bill asks for it, but only one is kept on top.
            Intent i = new Intent(this,Expenses.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);

        }else{
            // Offline, only a toast is shown and no item request is queued.
            Toast.makeText(this,"Connect To Internet.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The synced parties are removed before the fetch; those still to send stay. If the request
     * fails or the body is not a JSON array, only those remain until the next successful sync.
     */
    public void updatecompletepartiesdata(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler bd = new DbHandler(this);

        SQLiteDatabase bf = bd.getWritableDatabase();

        // Only rows with sync_status "0" are removed, and this happens before the request is even
        // queued.
        bf.delete("expense_parties", "sync_status = ?", new String[]{"0"});

        // The site id is appended without URL encoding. An empty id gives a URL ending in "id=".
        String url = "https://sites-api.example/appfiles/files/getexpenseparties.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array. An object or plain text throws JSONException,
                    // which is caught and shown as a toast.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String Name = jsonObject.getString("name");
                        String Address = jsonObject.getString("address");
                        String Pan_No = jsonObject.getString("pan_no");

                        // A missing key in one element throws and stops the loop. For example, if
                        // the third element lacks "pan_no", only the first two are saved. Each
                        // saved party gets this site's id and the synced status.
                        bd.saveExpensePartiesTldb(Name, Address, Pan_No, site_id, Dbcontract.SYNC_STATUS_OK, bf);
                    }
                    // Shown once per successful refresh, so a single sync can show this toast many
                    // times.
                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();
                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    /**
     * The synced bills are removed first; bills still to send stay. Each bill in the reply is
     * stored and then its items are fetched by the server's bill number.
     */
    public void updatecompletenewbilldata(){


        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Bill headers are cleared here, and their items are cleared by the first
        // updatecompletebillitemdata call made from the reply.
        bf.delete("new_bills_entry", "sync_status = ?", new String[]{"0"});

        // Filtered by site through the query string, like the expense parties fetch.
        String url = "https://sites-api.example/appfiles/files/getnewbillentry.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String Party = jsonObject.getString("partyname");
                        String Bill_no = jsonObject.getString("bill_no");
                        String Bill_date = jsonObject.getString("billdate");
                        String Fromdate = jsonObject.getString("fromdate");
                        String Todate = jsonObject.getString("todate");
                        String Uname = jsonObject.getString("uname");
                        // The server's "status" field is passed to syncbillentry separately from
                        // the local sync flag, so the two are stored as different values.
                        String Sync_status = jsonObject.getString("status");

                        dbHandler.syncbillentry(Party,Bill_date,Bill_no,Fromdate,Todate,Uname,site_id,Dbcontract.SYNC_STATUS_OK,Sync_status,bf);

                        // Called once per bill while this loop runs. Each call clears the local
                        // items of all but the unsent bills when it is made, not when its own
                        // reply arrives.
                        updatecompletebillitemdata(Bill_no);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        // The bill list is queued last among the bill requests in syncdata, but its item fetches
        // are only queued once this reply arrives.
        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    /**
     * Replaces the synced local expenses with the server's list for this site, stored with sync
     * status 0. Expenses still to send stay.
     */
    public void updatecompleteExpensedata(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");


        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Unsent expenses stay so that syncExpenseData can still delete them when the server
        // accepts them.
        bf.delete("expenses", "sync_status = ?", new String[]{"0"});

        String url = "https://sites-api.example/appfiles/files/getallexpense.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The server keys differ from the push keys: "party_name" here against
                        // "party", and "create_datetime" against "date".
                        String Party = jsonObject.getString("party_name");
                        String Head = jsonObject.getString("head");
                        String Particular = jsonObject.getString("particular");
                        String Amount = jsonObject.getString("amount");
                        String Remark = jsonObject.getString("remark");
                        String Sync_status = jsonObject.getString("status");
                        String Uname = jsonObject.getString("uname");
                        String Datetime = jsonObject.getString("create_datetime");

                        // Rows are stored with the synced flag, so the next syncExpenseData pass
                        // skips them.
                        dbHandler.syncExpenseData(Party, Head, Particular, Amount, Remark, Uname, Datetime, Dbcontract.SYNC_STATUS_OK, Sync_status, bf);

                    }
                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public void updatecompleteMaterialData(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");


        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Unsent material entries are kept, as with expenses, for syncmaterialsentry to delete on
        // acceptance.
        bf.delete("material_entry", "sync_status = ?", new String[]{"0"});

        String url = "https://sites-api.example/appfiles/files/getallmaterialsentry.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so even a reply that fails to parse closes the dialog.
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String Supplier = jsonObject.getString("supplier");
                        String Material = jsonObject.getString("material");
                        String Unit = jsonObject.getString("unit");
                        String Qty = jsonObject.getString("qty");
                        String Vehical = jsonObject.getString("vehical");
                        String Sync_status = jsonObject.getString("status");
                        String Uname = jsonObject.getString("uname");
                        String Datetime = jsonObject.getString("create_datetime");

                        // The server status and the local synced flag are passed as separate
                        // arguments, as in the expense refresh.
                        dbHandler.syncMaterialsEntryData(Supplier, Material, Unit, Qty, Vehical, Uname, Datetime, Dbcontract.SYNC_STATUS_OK, Sync_status, bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also dismisses the dialog, so a failed material fetch does not
                // leave it open.
                progressDialog.dismiss();
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);
    }

    public void updatecompletebillitemdata(String billno){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Removes items of every bill not flagged "1". For example, with bills A (1) and B (0) and
        // items for A, B and C, the items of B and C go and those of A stay.
        bf.delete("new_bills_item_entry", "billno NOT IN (SELECT billno FROM new_bills_entry WHERE sync_status = ?)", new String[]{"1"});
        // Only the bill number filters this fetch. No site id is sent.
        String url = "https://sites-api.example/appfiles/files/getnewbillitem.php?billno="+billno;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String unit = jsonObject.getString("unit");
                        String rate = jsonObject.getString("rate");
                        String qty = jsonObject.getString("qty");
                        String amount = jsonObject.getString("amount");
                        // The bill number is taken from each item, not from the parameter, so
                        // items are stored under the number the server gives them.
                        String bill_no = jsonObject.getString("bill_no");
                        // Each item is stored with this site's id from preferences and the synced
                        // flag.
                        dbHandler.saveNewBillItems(name,unit,rate,qty,amount,bill_no,site_id,Dbcontract.SYNC_STATUS_OK,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);
    }

    public void updatecompletebillpartiesdata(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");
        DbHandler dbHandler = new DbHandler(this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Only synced bill parties are removed. Unsent ones wait for syncbillparty.
        bf.delete("bills_party", "sync_status = ?", new String[]{"0"});

        // This URL carries no site id, so every party returned is stored under the current site's
        // id.
        String url = "https://sites-api.example/appfiles/files/getbillparties.php";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        // The server key is "panno", while the push sends "pan_no".
                        String panno = jsonObject.getString("panno");
                        String bankac = jsonObject.getString("bank_ac");
                        String ifsc = jsonObject.getString("ifsc");
                        String bankname = jsonObject.getString("bankname");

                        dbHandler.saveBillsPartiesTldb(name,panno,bankac,ifsc,bankname,site_id,Dbcontract.SYNC_STATUS_OK,bf);

                    }
                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public void updatecompleteworkdata(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // The delete runs before the request is queued. If the fetch fails, the work list stays as
        // deleteBillsWorkLdb left it until the next successful sync.
        dbHandler.deleteBillsWorkLdb(bf);

        // Work items are fetched per site. Rate comes back as a string and is stored that way.
        String url = "https://sites-api.example/appfiles/files/getbillwork.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String unit = jsonObject.getString("unit");
                        String rate = jsonObject.getString("rate");

                        dbHandler.saveBillsWorkTldb(name,unit,rate,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);


    }

    public void updatecompleteheaddata(){

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Expense heads have no unsent rows in this class, so the delete call takes no sync
        // filter.
        dbHandler.deleteExpenseHeadLdb(bf);

        // Heads are fetched without a site id, so every site gets the same list.
        String url = "https://sites-api.example/appfiles/files/getexpensehead.php";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        dbHandler.saveExpenseHeadTldb(name,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public void updatecompleteMaterialsdata(){

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Runs before the fetch is queued. A failed fetch leaves whatever the delete left behind.
        dbHandler.deleteMaterialsLdb(bf);

        // Materials are a shared list with no site filter in the URL.
        String url = "https://sites-api.example/appfiles/files/getmaterials.php";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        dbHandler.saveMaterialsTldb(name,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public void updatecompleteSuppliersdata(){

        SharedPreferences sharedPreferences = getSharedPreferences("credentials",Context.MODE_PRIVATE);
        String site_id = sharedPreferences.getString("site_id","");

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Runs before the request is queued, like the other lookup refreshes.
        dbHandler.deleteMaterialsSuppliersLdb(bf);

        // Suppliers, unlike materials and units, are fetched per site through the query string.
        String url = "https://sites-api.example/appfiles/files/getsuppliers.php?id="+site_id;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        dbHandler.saveSuppliersTldb(name,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public void updatecompleteUnitsdata(){

        DbHandler dbHandler = new DbHandler(Entry.this);
        SQLiteDatabase bf = dbHandler.getWritableDatabase();
        // Runs before the request is queued. On failure, units stay as this call left them until
        // the next sync.
        dbHandler.deleteMaterialsUnitsLdb(bf);

        // Units are fetched without a site id, the same for every site.
        String url = "https://sites-api.example/appfiles/files/getunits.php";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        dbHandler.saveUnitsTldb(name,bf);
                    }

                    Toast.makeText(Entry.this,"Data Updated Successfully!",Toast.LENGTH_SHORT).show();

                }catch (JSONException e){
                    Toast.makeText(Entry.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Entry.this,error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(mRetryPolicy);
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns null when there is no default network, which the check treats as offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True means a link is up, not that the server can be reached. Timeouts are left to the
        // retry policy.
        return ni != null && ni.isConnected();
    }

}
