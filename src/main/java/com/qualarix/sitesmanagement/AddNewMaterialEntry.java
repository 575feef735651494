/*
 * Records a material delivery for the current site and sends it to the server, with a local copy
 * kept either way. On create, the three spinners are filled from local database labels. A dash
 * mask is attached to the vehicle field. The camera button stores the photo's file path in
 * imagepath, and onActivityResult either keeps that path or resets it. Submit validates the form,
 * then addnewmaterial posts it as form fields with the photo as Base64 JPEG. The outcome picks the
 * sync status that addnewmaterialtolocalstorage saves before it resets the form and opens the
 * Materials list.
 */
package com.qualarix.sitesmanagement;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.volley.Request;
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

public class AddNewMaterialEntry extends AppCompatActivity {
    ImageView imageView;
    private Uri imageToUploadUri;
    Spinner materialSpinner,supplierSpinner, unitSpinner;
    EditText materialqty, materialvehical;
    /**
     * Either an absolute photo file path or the sentinel "N/A" for no photo. addnewmaterial
     * compares against "N/A" to decide whether to encode an image, so the sentinel must stay
     * exactly this string.
     */
    String imagepath = "N/A";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult so that only
     * camera results touch imagepath.
     */
    private static final int CAMERA_PHOTO = 111;
    /**
     * A 10,000 ms initial timeout with Volley's default retry count and backoff multiplier,
     * applied to the upload request.
     */
    RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_material_entry);
        materialSpinner = findViewById(R.id.materialname);
        supplierSpinner = findViewById(R.id.materialsupplier);
        unitSpinner = findViewById(R.id.unitname);
        materialqty = findViewById(R.id.materialqty);
        materialvehical = findViewById(R.id.materialvehical);
        imageView = findViewById(R.id.materialimage);
        loadMaterialSpinnerData();
        loadSupplierSpinnerData();
        loadUnitSpinnerData();

        materialvehical.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The check is on the whole text length, so a dash is added only when a typed
            // character brings the length to exactly 2, 5 or 8. The append itself re-enters this
            // method at length 3, 6 or 9, which matches nothing, so it cannot loop. Typing AB12CD
            // gives AB-12-CD- after the sixth character.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A dash follows the 2nd, 5th and 8th character as they are typed, not deleted.
                if (i2 > i1 && charSequence.length() == 2)
                    materialvehical.append("-");
                if (i2 > i1 && charSequence.length() == 5)
                    materialvehical.append("-");
                if (i2 > i1 && charSequence.length() == 8)
                    materialvehical.append("-");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * The three loaders follow one pattern, each with its own DbHandler. If a label list is empty,
     * the spinner has no selected item, and submitMaterialsDetails rejects the form.
     */
    private void loadMaterialSpinnerData() {
        //create database handler
        DbHandler db = new DbHandler(getApplicationContext());
        List<String> labels = db.getAllMaterialsLabels();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        materialSpinner.setAdapter(dataAdapter);

    }

    private void loadSupplierSpinnerData() {
        //create database handler
        DbHandler db = new DbHandler(getApplicationContext());
        List<String> labels = db.getAllSupplierLabels();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        supplierSpinner.setAdapter(dataAdapter);

    }

    private void loadUnitSpinnerData() {
        //create database handler
        DbHandler db = new DbHandler(getApplicationContext());
        List<String> labels = db.getAllUnitLabels();
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        unitSpinner.setAdapter(dataAdapter);

    }

    public void submitMaterialsDetails(View view){
        // The lists are empty until they are synced.
        if (supplierSpinner.getSelectedItem() == null || materialSpinner.getSelectedItem() == null
                || unitSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Please Select Supplier, Material And Unit!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Spinner items are the label strings, so toString sends the visible text, not an id.
        String supplier = supplierSpinner.getSelectedItem().toString();
        String material = materialSpinner.getSelectedItem().toString();
        String unit = unitSpinner.getSelectedItem().toString();
        String qty = materialqty.getText().toString();
        String vehical = materialvehical.getText().toString();

        //Get current date yyyy-MM-dd
        String my_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Vehicle is optional and stored as "N/A" when blank, but quantity is required.
        if (vehical.isEmpty()) vehical = "N/A";
        // On an empty quantity the error is shown on the field and nothing is saved or sent.
        if (qty.isEmpty()) {
            materialqty.setError("Please Enter Material Quantity!");
        } else {
            addnewmaterial(supplier,material,unit,qty,vehical,
                    imagepath,my_date);
        }
    }

    /**
     * Reports only whether an active network says it is connected. A server that cannot be reached
     * still goes through the request's error listener.
     */
    public boolean isNetworkConnected()
    {
        //to check is device is connected to internet or not
        //this method requires connectivitymanager
        ConnectivityManager cm=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo=cm.getActiveNetworkInfo();

        if(nInfo !=null && nInfo.isConnected()) {
            return  true;
        }
        else
            return false;
    }

    /**
     * The image argument is a file path. The server receives its Base64 encoding, while the local
     * row keeps the path itself.
     */
    public void addnewmaterial(final String supplier, final String material, final String unit,
                               final String qty, final String vehical, final String image,
                               final String date) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading, please wait...");
        progressDialog.setCancelable(false);

        // Site id and user name come from the "credentials" preferences and become empty strings
        // if they are absent.
        SharedPreferences sharedPreferences = getSharedPreferences("credentials", Context.MODE_PRIVATE);
        final String site_id = sharedPreferences.getString("site_id", "");
        final String uname = sharedPreferences.getString("uname", "");

        if(isNetworkConnected()){
            progressDialog.show();

            // The photo is encoded once, before the request is built, so getParams only reads a
            // final string. A failed encoding still sends "N/A".
            final String imageString;
            if (!image.equals("N/A")){
                imageString = getImageString(image);
            }else
                imageString = "N/A";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://builders.example/appfiles/insertmaterials.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // Only an exact "OK" body counts as success. Any other body is saved with the
                    // failed status.
                    if (response.equals("OK")){
                        Toast.makeText(AddNewMaterialEntry.this, "Uploaded Successful", Toast.LENGTH_LONG).show();
                        addnewmaterialtolocalstorage(supplier,material,unit,qty,vehical,image,
                                uname,date, Dbcontract.SYNC_STATUS_OK);
                    }else {
                        Toast.makeText(AddNewMaterialEntry.this, "Some error occurred!", Toast.LENGTH_LONG).show();
                        addnewmaterialtolocalstorage(supplier,material,unit,qty,vehical,image,
                                uname,date, Dbcontract.SYNC_STATUS_FAILED);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and network errors, after the retry policy runs out, also save the
                    // row as failed. The "Internet Connection Needed" toast then comes from
                    // addnewmaterialtolocalstorage.
                    progressDialog.dismiss();
                    addnewmaterialtolocalstorage(supplier,material,unit,qty,vehical,image,
                            uname,date, Dbcontract.SYNC_STATUS_FAILED);
                }
            }){
                // Volley sends these fields as a form-encoded POST body.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("supplier", supplier);
                    params.put("material", material);
                    params.put("unit", unit);
                    params.put("qty", qty);
                    params.put("vehical", vehical);
                    params.put("image", imageString);
                    params.put("site_id", site_id);
                    params.put("uname", uname);
                    params.put("date", date);

                    return params;
                }
            };

            stringRequest.setRetryPolicy(mRetryPolicy);
            // The request goes on the shared queue held by DbSingleton.
            DbSingleton.getInstance(this).addToRequestQue(stringRequest);

        }else {
            /*add in database*/
            addnewmaterialtolocalstorage(supplier,material,unit,qty,vehical,image,
                    uname,date, Dbcontract.SYNC_STATUS_FAILED);

        }

    }

    /**
     * Returns "N/A" on any failure. getBitmap decodes the photo at about 1.2 million pixels and
     * yields null for a missing file, so compress throws, and the catch swallows it.
     */
    private String getImageString(String image) {
        String imageString = "N/A";

        try {
            //load pic if it is captured
            Bitmap myBitmap = getBitmap(image);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Quality 5 out of 100 makes the JPEG very small, at a visible cost in detail.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 5, byteArrayOutputStream);

            byte[] imageBytes = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT inserts line breaks into the encoded text.
            imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }catch (Exception e){
        }

        return imageString;

    }


    /**
     * Saves the row, clears the quantity and vehicle fields and the photo (the spinners keep their
     * selection), then opens the Materials list.
     */
    private void addnewmaterialtolocalstorage(String supplier, String material, String unit,
                                               String qty, String vehical, String image,
                                               String uname, String date, int sync_status) {

        //create database handler
        DbHandler db = new DbHandler(this);

        //insert material details in local sqlite storage
        db.insertMaterialsEntryData(supplier,material,unit,qty,vehical,image,uname,date, sync_status,
                 db.getWritableDatabase());

        //close connection
        db.close();

        //Reset all EditText/Input fields
        materialvehical.setText("");
        // Only the quantity, vehicle and photo are reset. The spinners keep their selection.
        materialqty.setText("");
        imageView.setImageDrawable(null);
        imagepath = "N/A";

        // A successful upload has already shown its own toast in onResponse.
        if(sync_status == Dbcontract.SYNC_STATUS_FAILED){
            Toast.makeText(this, "New Material Added To Local Storage. " +
                    "Internet Connection Needed.", Toast.LENGTH_SHORT).show();
        }

        //view all new Entered Data from the sql
        Intent i = new Intent(this, Materials.class);
        // This activity is not finished, so going back returns to the emptied form.
        startActivity(i);
    }

    /**
     * imagepath is assigned before the camera returns. onActivityResult resets it to "N/A" if the
     * capture fails or is cancelled, or no preview can be decoded.
     */
    public void chossematerialimage(View view){
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by the time of the capture, so no earlier photo's file is reused.
        String imageName = "MaterialImage-"+ System.currentTimeMillis()+".JPEG";
        // The folder is created on first use.
        File dir=new File(Environment.getExternalStorageDirectory()+"/DCIM/Suvidha");
        if(!dir.exists())
            dir.mkdirs();
        File file=new File(dir,imageName);
        imagepath = file.getAbsolutePath();
        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        Uri outputFileUri=FileProvider.getUriForFile(this,
                getPackageName()+".provider", file);
        it.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
        // Kept so onActivityResult can confirm that a capture was started.
        imageToUploadUri = outputFileUri;

        //start camera intent
        startActivityForResult(it,CAMERA_PHOTO);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_PHOTO && resultCode == RESULT_OK) {
            if (imageToUploadUri != null) {
                // Tells any observers of the URI that the file now has content.
                getContentResolver().notifyChange(imageToUploadUri, null);
                // The same decoder is used for the preview and for the later upload.
                Bitmap reducedSizeBitmap = getBitmap(imagepath);
                if(reducedSizeBitmap != null){
                    imageView.setImageBitmap(reducedSizeBitmap);
                }else{
                    Toast.makeText(this, "Error while capturing Image",
                            Toast.LENGTH_LONG).show();
                    imagepath = "N/A";
                }
            } else {
                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG)
                        .show();
                imagepath = "N/A";
            }
        } else if (requestCode == CAMERA_PHOTO) {
            imagepath = "N/A";
            imageView.setImageDrawable(null);
        }
    }

    private Bitmap getBitmap(String path) {

        // A missing file makes openInputStream throw FileNotFoundException, an IOException, so the
        // method returns null.
        Uri uri = Uri.fromFile(new File(path));
        InputStream in = null;
        try {
            final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
            in = getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the width and height into o, without decoding any pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            // The first decode used up the stream, so it is closed here and opened again below.
            in.close();


            // Finds the smallest integer scale for which the pixel count divided by the scale
            // squared fits the cap. For 4000x3000 (12,000,000 pixels), scale 3 still gives
            // 1,333,333, so the loop stops at 4 with 750,000. If the file is not an image, the
            // bounds come back as -1 by -1, the product is 1, and scale stays 1.
            int scale = 1;
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    IMAGE_MAX_SIZE) {
                scale++;
            }

            Bitmap b = null;
            in = getContentResolver().openInputStream(uri);
            // For the 4000x3000 case, scale drops back to 3. The decoder rounds inSampleSize down
            // to a power of two, so it decodes at 2000x1500.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();

                // Solves for a height y whose area at the same aspect ratio equals the cap. For
                // 2000x1500 the ratio is 1.333, so y = sqrt(900,000), about 948.7. Then x is about
                // 1264.9, and the casts give a 1264x948 bitmap of about 1,198,000 pixels.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b,
                        (int) x, (int) y, true);
                // The intermediate bitmap is freed right away, since only the scaled copy is
                // returned.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // The image is already within the cap and is decoded at full size.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();

            return b;
        } catch (IOException e) {
            return null;
        }
    }

}
