/*
 * Saves a new bill party, made of a name, a PAN and bank details, for the site stored in
 * preferences, and tries to send it to the server. submitBillPartyDetails validates and normalises
 * the form, then addnewbillparty checks connectivity. Offline, the party goes straight to the
 * local table with the failed sync flag. Online, it is saved locally first, so a duplicate name is
 * caught before any request, and then POSTed through the shared Volley queue. A rejected or failed
 * upload deletes that row and stores it again through addnewbillpartytolocalstorage, which clears
 * the form and opens Entry.
 */
package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;
import com.qualarix.sitesmanagement.dbmanager.Dbcontract;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import java.util.HashMap;
import java.util.Map;

public class AddNewBillParty extends AppCompatActivity {
    EditText party_name;
    EditText panno;
    EditText bankac;
    EditText bankifsc;
    EditText bankname;
    /**
     * Each attempt may take 10 seconds before it times out; the retry count and backoff are
     * Volley's defaults.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10*1000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_bill_party);

        party_name = findViewById(R.id.bill_party_name);
        panno = findViewById(R.id.bill_party_pan);
        bankac = findViewById(R.id.bill_party_bank);
        bankifsc = findViewById(R.id.bill_party_ifsc);
        bankname = findViewById(R.id.bill_party_bankname);
    }

    /**
     * Only the name is required. A blank PAN becomes "N/A", and the three bank fields are kept or
     * dropped together. For example, an account number and IFSC with an empty bank name turns all
     * three into "N/A", so no row holds partial bank details.
     */
    public void submitBillPartyDetails(View view) {
        String name = party_name.getText().toString().trim();
        String pan_no = panno.getText().toString().trim();
        String bank_ac = bankac.getText().toString().trim();
        String ifsc = bankifsc.getText().toString().trim();
        String bank_name = bankname.getText().toString().trim();
        if(pan_no.isEmpty()){
            pan_no = "N/A";
        }
        if(bank_ac.isEmpty() || ifsc.isEmpty() || bank_name.isEmpty()){
            bank_ac = "N/A";
            ifsc = "N/A";
            bank_name = "N/A";
        }
        // The site id is read from the "credentials" preferences and falls back to "" if none is
        // stored; it is sent as is.
        SharedPreferences shared = getSharedPreferences("credentials", MODE_PRIVATE);
        String site_id = shared.getString("site_id", "");
        // Without a name the field shows an error and nothing is saved or sent.
        if(name.isEmpty()){
            party_name.setError("Please Enter Party Name!");
        }else {
            addnewbillparty(name, pan_no, bank_ac, ifsc, bank_name, site_id);
        }
    }

    public void addnewbillparty(final String name, final String pan_no, final String bank_ac, final String ifsc, final String bank_name, final String site_id) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading, please wait...");
        // The dialog is shown only on the online path; the offline branch saves at once without
        // it.
        if(isNetworkConnected()) {
            progressDialog.show();
            DbHandler dbHandler = new DbHandler(this);
            // The local row is written with flag 0 before the request is sent. A result of -1 is
            // taken as a duplicate and stops the upload. If the server does not take the party,
            // the row is written again with flag 1.
            long success = dbHandler.saveBillsPartiesTldb(name, pan_no, bank_ac, ifsc, bank_name, site_id, Dbcontract.SYNC_STATUS_OK, dbHandler.getWritableDatabase());
            dbHandler.close();
            // The server is contacted only when the local insert succeeded.
            if(success != -1) {
                StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://sitesapp.example/appfiles/files/insertbillparties.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                try {
                                    // Only an exact "OK" body counts as success. Anything else,
                                    // including extra whitespace, replaces the row saved above
                                    // with one of flag 1.
                                    if (response.equals("OK")) {
                                        Toast.makeText(AddNewBillParty.this, "Party Added Successfully.", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(AddNewBillParty.this, Entry.class);
                                        startActivity(intent);
                                    }else{
                                        // The delete matches on name alone, so every local
                                        // bills_party row with this name is removed before the row
                                        // is saved again with the failed flag.
                                        dbHandler.getWritableDatabase().delete("bills_party", "name = ?", new String[]{name});
                                        dbHandler.close();
                                        addnewbillpartytolocalstorage(name, pan_no, bank_ac, ifsc, bank_name, site_id, Dbcontract.SYNC_STATUS_FAILED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Called on a network error or timeout once all retries are spent; the
                        // local row is replaced just as for a non-"OK" reply.
                        dbHandler.getWritableDatabase().delete("bills_party", "name = ?", new String[]{name});
                        dbHandler.close();
                        addnewbillpartytolocalstorage(name, pan_no, bank_ac, ifsc, bank_name, site_id, Dbcontract.SYNC_STATUS_FAILED);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", name);
                        params.put("pan_no", pan_no);
                        params.put("bank_ac", bank_ac);
                        params.put("ifsc", ifsc);
                        params.put("bankname", bank_name);
                        params.put("site_id", site_id);
                        return params;
                    }
                };
                stringRequest.setRetryPolicy(mRetryPolicy);
                // The request runs on the queue held by DbSingleton; Volley delivers both
                // callbacks later on the main thread.
                DbSingleton.getInstance(this).addToRequestQue(stringRequest);
            } else {
                // On a duplicate the form is cleared and the user stays on this screen instead of
                // going to Entry.
                progressDialog.dismiss();
                Toast.makeText(this, "Same Party Already Exists!", Toast.LENGTH_SHORT).show();
                party_name.setText("");
                panno.setText("");
                bankname.setText("");
                bankac.setText("");
                bankifsc.setText("");
            }
        }else{
            addnewbillpartytolocalstorage(name, pan_no, bank_ac, ifsc, bank_name, site_id, Dbcontract.SYNC_STATUS_FAILED);
        }
    }

    /**
     * Saves the party with the given flag and opens Entry whatever the result. A result of -1 is
     * reported as a duplicate; the offline notice shows only for the failed flag.
     */
    private void addnewbillpartytolocalstorage(String name, String pan_no, String bank_ac, String ifsc, String bank_name, String site_id, int sync_status){
        DbHandler dbHandler = new DbHandler(this);
        long success = dbHandler.saveBillsPartiesTldb(name, pan_no, bank_ac, ifsc, bank_name, site_id, sync_status, dbHandler.getWritableDatabase());
        if(success == -1){
            Toast.makeText(this, "Same Party Already Exists!", Toast.LENGTH_SHORT).show();
        }else{
            if(sync_status == Dbcontract.SYNC_STATUS_FAILED) {
                Toast.makeText(this, "New Party Added To Local Storage. Internet Connection Needed.", Toast.LENGTH_SHORT).show();
            }
        }
        dbHandler.close();
        party_name.setText("");
        panno.setText("");
        bankname.setText("");
        bankac.setText("");
        bankifsc.setText("");
        Intent intent = new Intent(AddNewBillParty.this, Entry.class);
        startActivity(intent);
    }

    /**
     * With no active network, or one that is not connected, the method returns false and callers
     * take the offline path.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }
}
