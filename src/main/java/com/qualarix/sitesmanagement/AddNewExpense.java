/*
 * Records a site expense: a party and head picked from locally stored lists, a particular, an
 * amount, an optional remark and an optional camera photo. onCreate fills both spinners from the
 * local database. chosseexpenseimage hands the camera a file and remembers its path in imagepath,
 * and onActivityResult checks that the photo decodes, then shows it. submitExpenseDetails
 * validates the form and stamps today's date. addnewexpense then POSTs the record, with the photo
 * as a shrunken Base64 JPEG, or goes offline. Every outcome ends in addnewexpensetolocalstorage,
 * which writes the row with a synced or failed flag and moves on to Expenses.
 */
package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualarix.sitesmanagement.dbmanager.DbHandler;
import com.qualarix.sitesmanagement.dbmanager.Dbcontract;
import com.qualarix.sitesmanagement.dbmanager.DbSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddNewExpense extends AppCompatActivity {
    Spinner partyspinner;
    Spinner headspinner;
    ImageView imageView;
    /**
     * "N/A" marks that no photo is attached. The camera flow sets the file path here, and a failed
     * capture or a saved expense resets it.
     */
    String imagepath = "N/A";
    /**
     * Content URI for the photo file given to the camera app; onActivityResult treats null as a
     * failed capture.
     */
    private Uri imageToUploadUri;
    /**
     * Request code passed to the camera intent and matched in onActivityResult.
     */
    private static final int CAMERA_PHOTO = 111;
    String TAG = "CameraError";
    EditText expense_particular;
    EditText expense_amount;
    EditText expense_remark;
    private static final int PERMISSION_REQUEST_CODE = 110;

    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10*1000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_expense);

        partyspinner = findViewById(R.id.expenseparty);
        headspinner = findViewById(R.id.expensehead);
        imageView = findViewById(R.id.expenseimage);
        expense_particular = findViewById(R.id.expenseparticular);
        expense_amount = findViewById(R.id.expenseamount);
        expense_remark = findViewById(R.id.expenseremark);
        // Both spinners are filled once here, so items added elsewhere appear only after the
        // screen is recreated.
        loadHeadSpinnerData();
        loadPartySpinnerData();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    /**
     * The date is taken from the device clock as yyyy-MM-dd, for example "2024-03-07" style. The
     * checks run in order, so only the first missing field, particular before amount, gets an
     * error. The amount is checked only for being non-empty, not for being a number.
     */
    public void submitExpenseDetails(View view) {
        // Both lists are empty until a party is added and the heads are synced.
        if (partyspinner.getSelectedItem() == null || headspinner.getSelectedItem() == null) {
            Toast.makeText(this, "Please Select Party And Head!", Toast.LENGTH_SHORT).show();
            return;
        }
        String party = partyspinner.getSelectedItem().toString().trim();
        String head = headspinner.getSelectedItem().toString().trim();
        String particular = expense_particular.getText().toString().trim();
        String amount = expense_amount.getText().toString().trim();
        String remark = expense_remark.getText().toString().trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = sdf.format(new Date());
        if(remark.isEmpty()){
            remark = "N/A";
        }
        if(particular.isEmpty()){
            expense_particular.setError("Please Enter Expense Particular");
        }else if(amount.isEmpty()){
            expense_amount.setError("Please Enter Expense Amount!");
        }else{
            addnewexpense(party, head, particular, amount, remark, imagepath, formattedDate);
        }
    }

    /**
     * Unlike bill parties, nothing is written locally before the request; the row is saved only
     * once the outcome is known, as synced on "OK" and failed otherwise. Site id and user name
     * come from the "credentials" preferences, defaulting to "".
     */
    public void addnewexpense(final String party, final String head, final String particular, final String amount, final String remark, final String image, final String date) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading, please wait...");
        progressDialog.setCancelable(false);
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", MODE_PRIVATE);
        final String site_id = sharedPreferences.getString("site_id", "");
        final String uname = sharedPreferences.getString("uname","");

        if(isNetworkConnected()) {
            progressDialog.show();
            String imagestring = "N/A";
            // The photo is read and encoded only when a path is set; if encoding fails the request
            // still goes out with "N/A".
            if(!image.equals("N/A")){
                imagestring = getImageString(image);
            }
            final String finalImagestring = imagestring;
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://sitesapp.example/appfiles/insertexpenses.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            // Only an exact "OK" body counts as success; any other text still
                            // saves the expense locally, with the failed flag.
                            if (response.equals("OK")) {
                                Toast.makeText(AddNewExpense.this,"Uploaded Successful",Toast.LENGTH_LONG).show();
                                addnewexpensetolocalstorage(party, head, particular, amount, remark, image, uname, date, Dbcontract.SYNC_STATUS_OK);
                            } else {
                                Toast.makeText(AddNewExpense.this, "Some error occurred!", Toast.LENGTH_LONG).show();
                                addnewexpensetolocalstorage(party, head, particular, amount, remark, image, uname, date, Dbcontract.SYNC_STATUS_FAILED);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // A network error or timeout after the retries stores the expense with the
                    // failed flag.
                    addnewexpensetolocalstorage(party, head, particular, amount, remark, image, uname, date, Dbcontract.SYNC_STATUS_FAILED);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("party", party);
                    params.put("head", head);
                    params.put("particular", particular);
                    params.put("amount", amount);
                    params.put("remark", remark);
                    params.put("image", finalImagestring);
                    params.put("site_id", site_id);
                    params.put("uname", uname);
                    params.put("date", date);
                    return params;
                }
            };
            // The same 10-second timeout with Volley's default retries and backoff applies to the
            // upload.
            stringRequest.setRetryPolicy(mRetryPolicy);
            DbSingleton.getInstance(this).addToRequestQue(stringRequest);
        }else{
            addnewexpensetolocalstorage(party, head, particular, amount, remark, image, uname, date, Dbcontract.SYNC_STATUS_FAILED);
        }
    }

    /**
     * Decodes the photo at about 1.2 million pixels, as for the preview, compresses it as JPEG at
     * quality 5 of 100 and encodes it with Base64.DEFAULT, which wraps lines every 76 characters.
     * Any failure, including an unreadable file, yields "N/A".
     */
    private String getImageString(String imagepath) {
        String s = "N/A";
        try {
            Bitmap bitmap = getBitmap(imagepath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            byte[] imageBytes = baos.toByteArray();
            s = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Stores the expense with the given flag, clears the form and photo, and opens Expenses
     * whatever the result. The toast shows only for flag 1.
     */
    private void addnewexpensetolocalstorage(String party, String head, String particular, String amount, String remark, String image, String uname, String date, int sync_status){
        DbHandler dbHandler = new DbHandler(AddNewExpense.this);
        // The local row keeps the photo's file path, not the Base64 text sent to the server.
        dbHandler.insertExpenseData(party, head, particular, amount, remark, image, uname, date, sync_status, dbHandler.getWritableDatabase());
        dbHandler.close();
        expense_particular.setText("");
        expense_amount.setText("");
        expense_remark.setText("");
        imageView.setImageDrawable(null);
        imagepath = "N/A";
        if(sync_status == Dbcontract.SYNC_STATUS_FAILED){
            Toast.makeText(AddNewExpense.this,"New Excepense Added To Local Storage. Internet Connection Needed.",Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(AddNewExpense.this, Expenses.class);
        startActivity(intent);
    }


    /**
     * Party names come from the local store in the order getAllPartiesLabels returns them; an
     * empty list leaves nothing to select, which submitExpenseDetails rejects.
     */
    private void loadPartySpinnerData() {
        // database handler
        DbHandler db = new DbHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllPartiesLabels();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        partyspinner.setAdapter(dataAdapter);
    }

    /**
     * Heads are loaded the same way from getAllHeadLabels.
     */
    private void loadHeadSpinnerData() {
        // database handler
        DbHandler db = new DbHandler(getApplicationContext());

        // Spinner Drop down elements
        List<String> lables = db.getAllHeadLabels();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        headspinner.setAdapter(dataAdapter);
    }

    /**
     * The photo's path is recorded before the camera runs, so onActivityResult and the upload read
     * from that file. FileProvider resolves the authority package name plus ".provider", which
     * must be declared for getUriForFile to succeed.
     */
    public void chosseexpenseimage(View view) {
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the time of the capture, so no earlier photo's file is reused.
        String fname = "Image-" + System.currentTimeMillis() + ".JPEG";
        File direct = new File(Environment.getExternalStorageDirectory() + "/DCIM/Suvidha");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fname);
        imagepath = file.getAbsolutePath();
        imageToUploadUri = FileProvider.getUriForFile(this, getPackageName()+".provider", file);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
        startActivityForResult(camera_intent, CAMERA_PHOTO);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture whose file decodes keeps imagepath; otherwise it goes back to
        // "N/A" so no broken path is uploaded.
        if(requestCode == CAMERA_PHOTO && resultCode == RESULT_OK) {
            if(imageToUploadUri != null){
                // Signals that the content at the photo URI has changed.
                getContentResolver().notifyChange(imageToUploadUri, null);
                Bitmap reducedSizeBitmap = getBitmap(imagepath);
                if(reducedSizeBitmap != null){
                    imageView.setImageBitmap(reducedSizeBitmap);
                }else{
                    Toast.makeText(this,"Error while capturing Image",Toast.LENGTH_LONG).show();
                    imagepath = "N/A";
                }
            }else{
                Toast.makeText(this,"Error while capturing Image",Toast.LENGTH_LONG).show();
                imagepath = "N/A";
            }
        }else if(requestCode == CAMERA_PHOTO && resultCode != RESULT_OK){
            Toast.makeText(this,"Camera Not Working",Toast.LENGTH_SHORT).show();
            // No photo was written to imagepath.
            imagepath = "N/A";
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Returns the photo at about 1.2 million pixels or fewer, or null on an I/O error. A first
     * pass reads only the dimensions, a second decodes with a power-of-two sample size, and a
     * final resize keeps the aspect ratio.
     */
    private Bitmap getBitmap(String path) {
        Uri uri = Uri.fromFile(new File(path));
        InputStream in;
        try {
            final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
            in = getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With bounds-only decoding no bitmap is built, only outWidth and outHeight; the spent
            // stream is closed and the file reopened for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // The scale rises until width times height divided by scale squared fits. For
            // 4000x3000, which is 12 million pixels, it ends at 4 (750,000 pixels).
            while( (o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
                scale++;
            }

            Bitmap b = null;
            in = getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Stepping back one, from 4 to 3, keeps the decoded image above the target. The
                // decoder rounds a sample size of 3 down to 2, giving 2000x1500.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                // The target height keeps width/height fixed while width times height equals 1.2
                // million. For 2000x1500, y = sqrt(1,200,000 / 1.333) ≈ 948.7 and x ≈ 1264.9, so
                // the result is 1264x948.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                // Frees the larger decoded bitmap's pixels once the scaled copy exists.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Images already within 1.2 million pixels are decoded at full size, for example
                // 1000x1000.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();

            return b;
        } catch (IOException e) {
            return null;
        }
    }
}
