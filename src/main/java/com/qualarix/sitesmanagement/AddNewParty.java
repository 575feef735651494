package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for adding an expense party (name, address, optional PAN) for the current site.
 */
public class AddNewParty extends AppCompatActivity {
    EditText party_name, party_add, party_pan;
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000, //time to try before timeout
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewparty);

        party_name = findViewById(R.id.party_name);
        party_add = findViewById(R.id.party_add);
        party_pan = findViewById(R.id.party_pan);

    }
    public boolean isNetworkConnected()
    {
        //to check is device is connected to internet or not
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if(nInfo != null && nInfo.isConnected()) {
            return true;
        } else
            return false;
    }

    /**
     * Inputs are trimmed. Name is checked first, then address, and only the first missing field
     * gets an error.
     */
    public void submitPartyDetails(View view){

        final String name = party_name.getText().toString().trim();
        final String address = party_add.getText().toString().trim();
        final String pan_no = party_pan.getText().toString().trim();

        //get Site id
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);
        final String site_id = sharedPreferences.getString("site_id", "");

        //check parameters
        String pan_ = pan_no;
        // An empty PAN is stored and sent as "N/A".
        if (pan_no.isEmpty()) pan_ = "N/A";

        if (name.isEmpty()) {
            party_name.setError("Enter Party Name!");
        } else if(address.isEmpty()){
            party_add.setError("Please Enter Party's Address!");
        }
        else{
            addnewparty(name, address, pan_, site_id);
        }
    }

    /**
     * When online, the party is first written locally with sync_status 0. A -1 from
     * saveExpensePartiesTldb is treated as a duplicate: the fields are cleared and no request is
     * sent. If the server does not take the party, that row is written again with sync_status 1.
     */
    public void addnewparty(final String name, final String address, final String pan_no, final String site_id) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading, please wait...");

        /* check if network is available or not */
        if (isNetworkConnected()){
            progressDialog.show();

            //create database handler
            DbHandler db = new DbHandler(this);
            long myid = db.saveExpensePartiesTldb(name,address,pan_no,site_id,Dbcontract.SYNC_STATUS_OK, db.getWritableDatabase());
            db.close();

            //If name is already present
            if (myid == -1) {
                progressDialog.dismiss();
                Toast.makeText(this, "Same Party Already Exists!", Toast.LENGTH_SHORT).show();
                party_name.setText("");
                party_add.setText("");
                party_pan.setText("");

                //if new party added
            } else {
                //server url
                String url = "https://builders.example/appfiles/files/insertexpenseparties.php";

                //submit party name, address and pan to server
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                try {
                                    // Only an exact "OK" body counts as success. Anything else
                                    // replaces the row saved above with one of sync_status 1.
                                    if (response.equals("OK")){

                                        Toast.makeText(AddNewParty.this, "Party Added Successfully.",
                                                Toast.LENGTH_SHORT).show();
                                        //open entry page
                                        Intent i = new Intent(AddNewParty.this, Entry.class);
                                        startActivity(i);
                                        //else not added in server
                                    }else {
                                        //if not added in db then add it in localstorage
                                        db.getWritableDatabase().delete("expense_parties", "name = ?", new String[]{name});
                                        db.close();
                                        addnewpartytolocalstorage(name,address,pan_no,site_id,Dbcontract.SYNC_STATUS_FAILED);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                db.getWritableDatabase().delete("expense_parties", "name = ?", new String[]{name});
                                db.close();
                                addnewpartytolocalstorage(name,address,pan_no,site_id,Dbcontract.SYNC_STATUS_FAILED);
                            }
                        }) {
                    //post data as parameters
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> params = new HashMap<String, String>();

                        params.put("name", name);
                        params.put("address", address);
                        params.put("pan_no", pan_no);
                        params.put("site_id", site_id);

                        return params;

                    }

                }; //volley request END

                stringRequest.setRetryPolicy(mRetryPolicy);

                //add the requested url to que
                DbSingleton.getInstance(this).addToRequestQue(stringRequest);

            }

            //if not connected to internet
        } else {
            addnewpartytolocalstorage(name,address,pan_no,site_id,Dbcontract.SYNC_STATUS_FAILED);
        }
    }

    /**
     * Writes the party with the given sync_status (1 means it still needs uploading). A -1 result
     * is reported as a duplicate. In every case the fields are cleared and the Entry screen is
     * opened.
     */
    private void addnewpartytolocalstorage(String name, String address, String pan_no,
                                           String site_id, int sync_status) {

        //create database handler
        DbHandler db = new DbHandler(this);
        long myid = db.saveExpensePartiesTldb(name,address,pan_no,site_id,sync_status, db.getWritableDatabase());

        //If name is already present
        if (myid == -1) {
            Toast.makeText(this, "Same Party Already Exists!", Toast.LENGTH_SHORT).show();
        }else{
            if(sync_status == Dbcontract.SYNC_STATUS_FAILED){
                Toast.makeText(this, "New Party Added To Local Storage. " +
                        "Internet Connection Needed.", Toast.LENGTH_SHORT).show();
            }
        }
        //close connection
        db.close();

        party_name.setText("");
        party_add.setText("");
        party_pan.setText("");


        //open entry page
        Intent i = new Intent(AddNewParty.this, Entry.class);
        startActivity(i);
    }
}
