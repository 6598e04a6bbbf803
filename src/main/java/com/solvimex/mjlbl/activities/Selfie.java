/*
 * Takes a selfie with the device camera and posts it, with the user id and the current GPS
 * coordinates, as a multipart POST to the "saveLoginInfo" endpoint. Tapping the camera image
 * starts a chain of permission checks: camera, then read storage, then write storage. Each step
 * either moves straight to the next or asks for the permission and resumes in
 * onRequestPermissionsResult. The chain ends in a camera intent that writes to a fixed file on
 * external storage. onActivityResult compresses that file, shows it and appends its JPEG bytes to
 * bytelist. Submit needs a location fix, a captured bitmap and a connection; on success the
 * server's datetime goes to SessionManager and Home opens.
 */
package com.solvimex.mjlbl.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.GPSTracker;
import com.solvimex.mjlbl.model.ImageCompresser;
import com.solvimex.mjlbl.model.VolleyMultipartRequest;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * The only state shared across the flow is in the fields: camera and submit handlers fill them,
 * and the request's getParams and getByteData read them when Volley builds the body.
 */
public class Selfie extends AppCompatActivity {

    TextView txtTitle, txtInstruction, txtDate;
    ImageView imgCamera;
    Button btnSubmit;
    /**
     * The same name is used for the camera output path, for the delete after a successful upload
     * and as the filename of the multipart part.
     */
    String fileName = "selfi.jpg";
    /**
     * Request code matched in onActivityResult to recognise the camera's return.
     */
    static final int IMAGE_CAPTURE = 100;
    /**
     * Stays null until a capture decodes, and the submit handler refuses to upload while it is
     * null.
     */
    Bitmap myBitmap;
    AlertDialog dialog;
    /**
     * Every successful capture appends here and nothing removes entries, so retaking the photo
     * grows the list.
     */
    List<byte[]> bytelist;
    boolean getData = false;
    String userId, dateTime;
    /**
     * Read on submit just before the request is queued, and read again by getParams when the body
     * is built.
     */
    double latitude, longitude;

    /**
     * Must run after setContentView so the view lookups resolve. It also starts bytelist empty.
     */
    void Initialize() {
        txtTitle = findViewById(R.id.selfie_txtTitle);
        txtInstruction = findViewById(R.id.selfie_txtInstruction);
        txtDate = findViewById(R.id.selfie_txtDate);
        imgCamera = findViewById(R.id.selfie_imgCamera);
        btnSubmit = findViewById(R.id.selfie_btnSubmit);
        bytelist = new ArrayList<byte[]>();
    }

    /**
     * Depends on Initialize having assigned all four views.
     */
    void SetTypeFace() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HELVTICA.ttf");
        txtTitle.setTypeface(tf);
        txtInstruction.setTypeface(tf);
        txtDate.setTypeface(tf);
        btnSubmit.setTypeface(tf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        StatusBarCompat.translucentStatusBar(Selfie.this);
        Initialize();
        SetTypeFace();

        // Asked for on entry so the GPSTracker built at submit time can get a fix.
        getPermissionToLocation();

        SessionManager sm = new SessionManager(getApplicationContext());
        userId = sm.GetCustomerIdFromSharedPreferences();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The date shown is when the screen opened, not when the selfie is sent; the stored
        // attendance time comes from the server's reply instead.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy, HH:mm:ss", Locale.getDefault());
        dateTime = df.format(c.getTime());
        txtDate.setText(dateTime);

        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getPermissionToCamera();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GPSTracker gps = new GPSTracker(Selfie.this);
                // Without a fix the user is sent to location settings and nothing is uploaded.
                if (gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                    Log.d("Response: ", "Response> "+latitude+" "+longitude);
                    if (myBitmap != null) {
                        ConnectivityHandler ch = new ConnectivityHandler(Selfie.this);
                        // Only when connected is the request sent; otherwise the connection dialog
                        // is shown and nothing is queued.
                        if (ch.isConnectedToInternet()) {
                            ActionSubmitSelfie();
                        }
                        else ch.ShowNoConnectionDialog();

                    } else {
                        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO.ttf");
                        SweetAlertDialog sDialog = new SweetAlertDialog(Selfie.this, SweetAlertDialog.ERROR_TYPE);
                        sDialog.setTitleText("Oops...");
                        sDialog.setContentText("Please take your picture!");
                        sDialog.setTextTypeface(face);
                        sDialog.setConfirmButtonBackground("#0d84c8");
                        sDialog.setTextColor("#737373");
                        sDialog.show();
                    }
                }else{
                    gps.showSettingsAlert();
                }
            }
        });
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes straight to the file given as EXTRA_OUTPUT, so the result intent's
        // data is not read.
        if (requestCode == IMAGE_CAPTURE) {
            try {
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
                    // The file may be missing if the camera app saved nothing, in which case the
                    // screen stays unchanged.
                    if (file.exists()) {
                        String path = "/"+fileName;
                        // The path given to ImageCompresser is only "/" plus the file name,
                        // without the storage root; the bitmap is decoded from the path it
                        // returns.
                        String filepath=new ImageCompresser(path).compressImage();
                        myBitmap = BitmapFactory.decodeFile(filepath);
                        imgCamera.setImageBitmap(myBitmap);
                        imgCamera.setBackgroundResource(R.drawable.camera_back);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Re-encodes the decoded bitmap at quality 100, so the uploaded bytes come
                        // from the compressed image, not the raw camera file.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        bytelist.add(stream.toByteArray());
                    }

                } else if (resultCode != RESULT_CANCELED) {
                    ErrorDialog();
                }
            } catch (Exception e) {
                ErrorDialog();
            }
        }
    }

    /**
     * Shows a progress dialog, queues a multipart POST and wires the dialog's cancel to the
     * request. The response handlers close the dialog and either finish into Home or show the
     * error dialog.
     */
    void ActionSubmitSelfie() {
        String view_url = getResources().getString(R.string.api) + "saveLoginInfo";
        final ProgressDialog processDialog = new ProgressDialog(this);
        processDialog.setMessage("Please wait...");
        // Back can cancel the dialog but an outside touch cannot; the cancel listener set after
        // queuing then cancels the request.
        processDialog.setCancelable(true);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.show();
        final VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, view_url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        processDialog.dismiss();
                        // Decodes the body with the platform default charset before parsing it as
                        // JSON.
                        String resultResponse = new String(response.data);
                        Log.d("Response:", "Response: " + resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            // A false "success" shows the error dialog. Unparseable JSON only
                            // prints the stack trace, and since the progress dialog is already
                            // closed the user sees no message.
                            if (result.getBoolean("success")) {

                                String datetime = result.getString("datetime");

                                // Deleted only after the server accepts the upload, so a failed
                                // submit keeps the photo for a retry.
                                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
                                if (file.exists()) {
                                    file.delete();
                                }

                                SessionManager sm = new SessionManager(getApplicationContext());
                                sm.CreateAttendance(datetime);

                                Intent intent = new Intent(Selfie.this, Home.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so Back from
                                // Home does not return to the selfie.
                                finish();

                            } else {
                                ErrorDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        processDialog.dismiss();
                        ErrorDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude",  String.valueOf(longitude));
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                Log.d("bytesize", "response " + bytelist.size());
                for (int i = 0; i < bytelist.size(); i++) {
                    try {
                        params.put("file_name", new DataPart(fileName, bytelist.get(i), "image/jpeg"));
                        Log.d("byte", "response " + bytelist.get(i) + " "+i);
                    } catch (Exception e) {
                    }
                }
                return params;
            }
        };

        // The request is queued before the cancel listener is set; both happen on the main thread
        // before any response callback can run.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
        processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("Response:", "Response: cancel");
                multipartRequest.cancel();
            }
        });
    }

    /**
     * Shared by the capture and upload paths, so its wording is generic.
     */
    public void ErrorDialog() {
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO.ttf");
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sDialog.setTitleText("Oops...");
        sDialog.setContentText("Please try again!");
        sDialog.setTextTypeface(face);

        sDialog.setConfirmButtonBackground("#0d84c8");
        sDialog.setTextColor("#737373");

        sDialog.show();
    }

    /*---------------------permission purpose-----------------------------*/

    public void getPermissionToCamera() {
        // Request code 1 resumes in case 1 of onRequestPermissionsResult. When granted, it moves
        // straight on to the storage checks.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            getPermissionToReadStorage();
        }
    }

    public void getPermissionToReadStorage() {
        // Request code 2; granted or accepted leads to the write-storage check.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        } else {
            getPermissionToWriteStorage();
        }
    }

    public void getPermissionToWriteStorage() {
        // Request code 3; granted leads to launching the camera.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        } else {
            // Duplicated in case 3 of onRequestPermissionsResult. A change to the path or intent
            // must be made in both places. The camera writes to the file through the app's
            // FileProvider.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
            Uri fileUri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", new File(path));
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(i, IMAGE_CAPTURE);
        }
    }

    public void getPermissionToLocation() {
        // Asks only when neither coarse nor fine location is granted; either one alone is enough
        // to skip the request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 continue the camera chain one step at a time. Code 4 only reports a denial.
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToReadStorage();
                } else {

                    // The rationale check is false after a permanent denial, so the toast appears
                    // then rather than on every refusal.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToWriteStorage();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Read Storage permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
                    Uri fileUri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", new File(path));
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(i, IMAGE_CAPTURE);
                } else {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Write Storage permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 4:
                // Either location permission being granted is enough, so nothing further happens
                // in that branch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Codes other than 1 to 4 go to the superclass, e.g. requests made by fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
