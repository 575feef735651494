/*
 * Signs a user in against the backend and caches the returned profile for the other screens.
 * onCreate first shows and clears any pending message, then jumps to Entry if a uname is already
 * stored, and otherwise shows the sign-in form. The form's button calls loginprocess, which checks
 * both fields and passes them to login. login posts them through the shared DbSingleton queue,
 * stores the answer's fields plus today's date, and opens Entry. Both response paths dismiss the
 * progress dialog before they do anything else.
 */
package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.qualarix.sitesmanagement.dbmanager.Dbcontract;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher: signs a user in and keeps the user's details in the "credentials" preferences that
 * every other screen reads. A user already signed in goes straight to Entry.
 */
public class MainActivity extends AppCompatActivity {
    EditText username, password;
    /**
     * Each attempt gets a 10000 ms timeout, with Volley's default retry count and backoff
     * multiplier.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);

        // Profile.logout_process leaves a message here. It is shown once.
        String msg = sharedPreferences.getString("msg", "");
        if (!msg.isEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // commit writes synchronously, so the message is gone before the early redirect below
            // and is not shown again on the next launch.
            sharedPreferences.edit().remove("msg").commit();
        }

        // A stored uname alone counts as signed in. finish drops this screen so that Back from
        // Entry does not come back to it. The return skips setContentView, so username and
        // password stay null on this path.
        if (sharedPreferences.contains("uname")) {
            startActivity(new Intent(MainActivity.this, Entry.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
    }

    public void loginprocess(View view) {
        // Both fields are trimmed, so a value of only spaces counts as empty, and spaces around
        // the password are never sent.
        String uname = username.getText().toString().trim();
        String pass = password.getText().toString().trim();
        // The name is checked before the password, so at most one field error shows per tap.
        if (uname.isEmpty()) {
            username.setError("Please Enter User Name!");
        } else if (pass.isEmpty()) {
            password.setError("Please Enter Password!");
        } else {
            login(uname, pass);
        }
    }

    /**
     * The server answers a JSON object with the user's details, or "Failed". Anything that is not
     * such an object, and a network error, counts as a failed sign-in.
     */
    private void login(final String uname, final String pass) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Signing in, please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Dbcontract.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // "Failed" or any non-object text throws here, and a missing key
                            // throws at getString. In both cases the editor is never committed, so
                            // no partial profile is saved.
                            JSONObject jsonObject = new JSONObject(response);
                            SharedPreferences.Editor editor = getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
                            editor.putString("uname", jsonObject.getString("uname"));
                            editor.putString("site", jsonObject.getString("site"));
                            editor.putString("site_id", jsonObject.getString("site_id"));
                            editor.putString("rights", jsonObject.getString("rights"));
                            editor.putString("rank", jsonObject.getString("rank"));
                            // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device
                            // language is.
                            editor.putString("login_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                            editor.commit();
                            startActivity(new Intent(MainActivity.this, Entry.class));
                            finish();
                        } catch (JSONException e) {
                            Toast.makeText(MainActivity.this, "Login Failed! Check User Name And Password.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "Login Failed! Check Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these parameters as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uname", uname);
                params.put("password", pass);
                return params;
            }
        };

        stringRequest.setRetryPolicy(mRetryPolicy);
        // The request joins the app-wide queue. Its callbacks run on the main thread, which lets
        // them touch the dialog and views.
        DbSingleton.getInstance(this).addToRequestQue(stringRequest);
    }
}
