/*
 * Lets a logged-in customer book or reschedule an appointment with a workshop by choosing a date
 * and time, typing a service message and optionally attaching a photo, then posting everything as
 * one multipart request. Fields can arrive prefilled through intent extras. A prefilled photo URL
 * is shown with Picasso and also downloaded in the background by GetByteArray into photolist, the
 * same list the camera result writes to. The camera path saves to a temp file whose path is kept
 * in photo; onActivityResult then decodes, scales, rotates and re-encodes it. Submitting runs
 * SetValues, then ValidateForm, rejects times not in the future, and ActionSetAppointment sends
 * the fields plus the first entry of photolist.
 */
package com.solvimex.mjlbl.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.VolleyMultipartRequest;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.MenuUtils;
import com.solvimex.mjlbl.utils.ToolbarHelper;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen used both for new bookings and for editing an existing one; the only difference is
 * whether the extras fill the fields and appointmentId.
 */
public class AddAppointment extends AppCompatActivity {

    ImageView imgTorch;
    ImageView imgEdit;
    CardView cardDate;
    CardView cardTime;
    ImageView imgPhoto;
    TextView txtName;
    TextView txtDateTitle;
    TextView txtTimeTitle;
    TextView txtAppDate;
    TextView txtAppTime;
    EditText edtMessage;
    Button btnSet;
    /**
     * Workshop id taken from the extras and sent as workshop_id; it stays empty when the activity
     * starts without extras.
     */
    String id = "";
    String name = "";
    String ownerId = "";
    String message = "";
    /**
     * The date picker writes this as yyyy-MM-dd and the time picker writes appTime as HH:mm:ss.
     * Joined with a space they form the string that the submit handler parses and getParams sends.
     */
    String appDate = "";
    String appTime = "";
    /**
     * Set only from the extras, so a screen opened for a new booking sends an empty
     * appointment_id.
     */
    String appointmentId = "";
    String image= "";
    /**
     * Starts as a bare file name and becomes the temp file's full path once captureImages creates
     * it. onActivityResult decodes from this path, and getByteData uses it as the upload's file
     * name, so a prefilled photo that is never retaken is sent under this default name.
     */
    String photo = "photo.jpg";
    /**
     * Holds encoded JPEG bytes, filled by the camera result and by GetByteArray. Only index 0 is
     * ever uploaded; a capture replaces the list's content, so the last photo taken is sent.
     */
    List<byte[]> photolist;

    /**
     * Binds every view and creates photolist. It must run after setContentView and before onCreate
     * reads the extras into these views or starts GetByteArray, which writes to photolist.
     */
    void Initialize() {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgEdit = findViewById(R.id.add_imgEdit);
        cardDate = findViewById(R.id.add_cardDate);
        cardTime = findViewById(R.id.add_cardTime);
        imgPhoto = findViewById(R.id.add_imgPhoto);
        txtName = findViewById(R.id.add_txtName);
        txtDateTitle = findViewById(R.id.add_txtDateTitle);
        txtTimeTitle = findViewById(R.id.add_txtTimeTitle);
        txtAppDate = findViewById(R.id.add_txtDate);
        txtAppTime = findViewById(R.id.add_txtTime);
        edtMessage = findViewById(R.id.add_edtMessage);
        btnSet = findViewById(R.id.add_btnAppointment);
        // GetByteArray adds to it from its background thread.
        photolist = Collections.synchronizedList(new ArrayList<byte[]>());
    }

    /**
     * Highlights the drawer item whose index MenuUtils holds. Any exception, such as a null
     * navigation view or an index out of range, is swallowed, so a problem with the drawer cannot
     * stop the screen from resuming.
     */
    private void menuSelectionUpdate() {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);
            int current = MenuUtils.getInstance().getCurrent();
            navigationView.getMenu().getItem(current).setChecked(true);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The index is stored before menuSelectionUpdate reads it back, so this screen's drawer
        // item is the one checked.
        MenuUtils.getInstance().setCurrent(3);
        menuSelectionUpdate();
    }

    @Override
    protected void onDestroy() {
        // Frees the camera that the torch button may hold; onPause does the same, so this covers a
        // destroy that happens without a pause first.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Only the message is read from a view here. Date and time are already held in fields, set
     * either by the picker dialogs or by the extras.
     */
    void SetValues() {
        message = edtMessage.getText().toString();
    }

    /**
     * Checks all three fields instead of stopping at the first failure, so each missing value gets
     * its own toast. The message hint turns red when the message is empty and back to gray once it
     * has text. Returns true only when date, time and message are all non-empty.
     */
    public boolean ValidateForm() {
        boolean valid = true;
        if (appDate.length() == 0) {
            Toast.makeText(AddAppointment.this, R.string.set_appointment_date, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (appTime.length() == 0) {
            Toast.makeText(AddAppointment.this, R.string.set_appointment_time, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (message.length() == 0) {
            Toast.makeText(AddAppointment.this, R.string.toast_required_service, Toast.LENGTH_SHORT).show();
            edtMessage.setHintTextColor(Color.RED);
            valid = false;
        } else {
            edtMessage.setHintTextColor(Color.GRAY);
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Initialize, because every findViewById there depends on
        // it.
        setContentView(R.layout.app_bar_add_appointment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarHelper.getInstance().apply(AddAppointment.this, toolbar, R.style.Toolbar_TitleText);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Initialize();
        // Starts the permission chain. Storage is requested first, and camera is requested only
        // after storage is granted, either right away or later from onRequestPermissionsResult.
        getPermissionToGallary();



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any key missing from the extras, as for a new booking, reads as empty.
            id = extras.getString(getString(R.string.intent_key_id), "");
            name = extras.getString(getString(R.string.intent_key_name), "");
            ownerId = extras.getString(getString(R.string.intent_key_ownerid), "");
            appointmentId = extras.getString(getString(R.string.intent_key_appointmentid), "");
            appDate = extras.getString(getString(R.string.intent_key_appdate), "");
            appTime = extras.getString(getString(R.string.intent_key_time), "");
            message = extras.getString(getString(R.string.intent_key_message), "");
            image = extras.getString(getString(R.string.intent_key_photo), "");
            txtAppDate.setText(appDate);
            txtAppTime.setText(appTime);
            edtMessage.setText(message);
            // For an existing photo URL the image is displayed and its bytes are fetched, so the
            // same photo is uploaded again unless a new one is taken first.
            if(image.length()>0){
                Picasso.with(AddAppointment.this).load(image).into(imgPhoto);
                imgPhoto.setBackgroundResource(R.drawable.camera_back);
                new AddAppointment.GetByteArray().execute(image);
            }

        }
        // Set outside the extras block, so without extras the name view shows an empty string.
        txtName.setText(name);

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash is toggled first and its status is read afterwards, so the icon always
                // reflects the state after the toggle.
                CameraUtils.getInstance().flash(AddAppointment.this);
                if (CameraUtils.getInstance().getFlashStatus()) {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddAppointment.this, R.drawable.ic_torchon));
                } else {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddAppointment.this, R.drawable.ic_torchoff));
                }
            }
        });

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddAppointment.this, Appointments.class);
                startActivity(intent);
            }
        });

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 100 is the request code that onActivityResult checks for before it reads the
                // captured file.
                captureImages(100);

            }
        });

        cardDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog view is inflated on every tap, so the picker always opens fresh and
                // does not keep the earlier choice.
                final View dialogView = View.inflate(AddAppointment.this, R.layout.date_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddAppointment.this).create();

                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        Calendar calendar = Calendar.getInstance();
                        // The time is zeroed because only the date parts are formatted. DatePicker
                        // months are zero-based, as Calendar's are, so a picker month of 2 and a
                        // day of 5 format as 03 and 05.
                        calendar.set(year, month, day, 0, 0, 0);
                        // Each part is formatted on its own with zero padding, which gives a
                        // fixed-width yyyy-MM-dd string that the submit handler's parse pattern
                        // accepts.
                        appDate = new SimpleDateFormat("yyyy").format(
                                calendar.getTime()) + "-" + new SimpleDateFormat("MM").format(
                                calendar.getTime()) + "-" + new SimpleDateFormat("dd").format(
                                calendar.getTime());
                        txtAppDate.setText(appDate);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        });

        cardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = View.inflate(AddAppointment.this, R.layout.time_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddAppointment.this).create();

                // The time dialog's confirm button uses the id date_set, the same as in the date
                // layout, so the time_picker layout must keep that id.
                dialogView.findViewById(R.id.date_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePicker timePicker = dialogView.findViewById(R.id.time_picker);
                        int hour = timePicker.getCurrentHour();
                        int minute = timePicker.getCurrentMinute();
                        Calendar calendar = Calendar.getInstance();
                        // Only hour and minute are used, and seconds are fixed at zero. HH is
                        // 24-hour, so picking 9:05 in the evening gives 21:05:00.
                        calendar.set(0, 0, 0, hour, minute, 0);
                        appTime = new SimpleDateFormat("HH").format(
                                calendar.getTime()) + ":" + new SimpleDateFormat("mm").format(
                                calendar.getTime()) + ":" + new SimpleDateFormat("ss").format(
                                calendar.getTime());
                        txtAppTime.setText(appTime);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The login check comes before any validation. A guest only sees the dialog, and
                // nothing typed into the form is read.
                if (new SessionManager(AddAppointment.this).IsLoggedIn()) {
                    SetValues();
                    if (ValidateForm()) {
                        // This pattern must match the strings the two pickers produce. For
                        // example, 2030-01-02 plus 08:30:00 parses into a single Date.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long date = System.currentTimeMillis();
                        Date chosenDate = null;
                        Date currentDate = null;
                        try {
                            chosenDate = simpleDateFormat.parse(appDate + " " + appTime);
                            currentDate = new Date(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only a strictly later time goes on to the request. A time equal to or
                        // earlier than now shows the past-time snackbar and sends nothing.
                        if ((chosenDate.getTime() - currentDate.getTime()) > 0) {
                            ActionSetAppointment();
                        } else {
                            Snackbar.make(v, R.string.toast_previous_time, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointment.this);
                    builder.setTitle(R.string.alert_login_title);
                    builder.setMessage(R.string.alert_please_login);
                    builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(AddAppointment.this, Login.class);
                            // The extra tells Login which flow sent the user, so it can route back
                            // to booking after sign-in.
                            intent.putExtra(getString(R.string.intent_key_action), getString(R.string.intent_value_appointment));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }


            }
        });

        // Runs last so the custom typeface reaches every view already set up in the inflated tree.
        TypefaceHelper.typeface(this);
    }

    /**
     * Creates a temp file, saves its path in photo, then passes a FileProvider content URI to the
     * camera app so it writes the full-size image into that file. If the file cannot be created, a
     * toast is shown and no camera is launched. A failure to start the camera activity is only
     * logged.
     */
    private    void captureImages(int IMAGE_CAPTURE_REQUEST) {
        Uri photoURI = null;
        File photoFile = null;
        try {
            photoFile = createImageFile();
            photo = photoFile.getPath();

        } catch (IOException ex) {
            ex.printStackTrace();
            Toast.makeText(AddAppointment.this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority string has to match the FileProvider authority registered for the app, or
        // getUriForFile throws.
        photoURI = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", photoFile);
        if (photoURI != null) {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, IMAGE_CAPTURE_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private File createImageFile() throws IOException {
        // createTempFile inserts random characters between the prefix and suffix, so every capture
        // gets a new file in the external storage root.
        return File.createTempFile("appointment", ".jpg", Environment.getExternalStorageDirectory());
    }

    /**
     * Handles only a successful result with request code 100 whose file exists. Any other
     * successful request shows an error toast, a cancelled capture is silent, and any other result
     * shows a retry toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 100) {
                    String path = photo;
                    if (new File(path).exists()) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The later inJustDecodeBounds = false takes effect, so decodeFile returns
                        // pixels. inSampleSize 2 halves each side, for example turning 4000x3000
                        // into 2000x1500.
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                        options.inTempStorage = new byte[16 * 1024];
                        Bitmap bitmapSmall = BitmapFactory.decodeFile(path, options);
                        // The image is compressed to JPEG at quality 80 and decoded again into b,
                        // which becomes the source for scaling.
                        bitmapSmall.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] bitmapdata1 = stream.toByteArray();
                        final Bitmap b = BitmapFactory.decodeByteArray(bitmapdata1, 0, bitmapdata1.length);

                        // Orientation is read from the original file, because decoded bitmaps and
                        // their recompressed bytes carry no EXIF tags.
                        ExifInterface exif = new ExifInterface(path);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // compute pixel dimension values for new display size: image width x image height
                        final int THUMBSIZE = 512;
                        int width = b.getWidth();
                        int height = b.getHeight();
                        // The height is scaled to keep the aspect ratio at a 512 px width. For
                        // 2000x1500 the result is 1500 * (512 / 2000.0) = 384, so the bitmap
                        // becomes 512x384.
                        double aspHeightToWidth = height * (THUMBSIZE / (double) width);
                        int targetHeight = (int) aspHeightToWidth;

                        // create new bitmap scaled to a standard output size
                        Bitmap bitmap = Bitmap.createScaledBitmap(b, THUMBSIZE, targetHeight, true);

                        // Only the three rotation tags change the matrix. Normal, undefined and
                        // mirrored orientations leave it as identity, so createBitmap copies the
                        // image without rotating it.
                        Matrix matrix = new Matrix();
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            matrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            matrix.postRotate(270);
                        }

                        // re-creation of bitmap using new matrix via a previous bitmap
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // The rotated 512-wide image is encoded at quality 80; these bytes are
                        // what gets uploaded.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                        // A retake replaces the earlier bytes, so the photo shown is the one uploaded.
                        photolist.clear();
                        photolist.
                                add(out.toByteArray());
                        // The preview shows the same rotated bitmap whose bytes were just stored.
                        imgPhoto.setImageBitmap(bitmap);
                        imgPhoto.setBackgroundResource(R.drawable.camera_back);
                    }
                } else {
                    Toast.makeText(AddAppointment.this, R.string.toast_error, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode != RESULT_CANCELED) {
                // Cancelling the camera shows nothing; any other non-OK result is treated as a
                // failure.
                Toast.makeText(getApplicationContext(), R.string.error_tryagain, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so decoding a very large photo needs
            // this separate catch to show a toast instead of crashing.
            Toast.makeText(this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
            Log.d("delete", "response memory exceeds");
        }


    }

    /**
     * Requests storage access with code 2 when it is missing. When storage is already granted, it
     * goes straight to the camera check, so both permissions are asked for in turn.
     */
    public void getPermissionToGallary() {
        int hasFilePermission = ContextCompat.checkSelfPermission(AddAppointment.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasFilePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(AddAppointment.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(AddAppointment.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        } else {
            getPermissionToCamera();
        }
    }

    /**
     * Requests the camera with code 3 when it is missing and does nothing when it is already
     * granted.
     */
    public void getPermissionToCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(AddAppointment.this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(AddAppointment.this,
                    Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(AddAppointment.this, new String[]{Manifest.permission.CAMERA},
                    3);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermissionToCamera();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(AddAppointment.this, R.string.error_upload_pics, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case 3:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    Toast.makeText(AddAppointment.this, R.string.toast_take_pictures, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera and resets the icon to off, so the torch does not stay lit while the
        // screen is in the background.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddAppointment.this, R.drawable.ic_torchoff));
        super.onPause();
    }

    /**
     * Posts the appointment as a multipart request and shows a progress dialog until either
     * listener hides it. On a success flag the user is taken to MyAppointments and this screen
     * finishes; otherwise a retry snackbar is shown.
     */
    void ActionSetAppointment() {
        String postUrl = getResources().getString(R.string.api) + "carlife_api/add_appointment";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, postUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    Log.d("Response:", "Response: " + response);
                    // The body is decoded with the platform default charset and parsed as JSON. A
                    // JSONException is only logged, and the dialog is still hidden afterwards.
                    String resultResponse = new String(response.data);
                    JSONObject result = new JSONObject(resultResponse);
                    if (result.getBoolean(getString(R.string.key_success))) {
                        Snackbar.make(findViewById(R.id.activity_add_appointment),
                                R.string.submission_successful, Snackbar.LENGTH_SHORT).show();
                        Intent intent = new Intent(AddAppointment.this, MyAppointments.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_add_appointment),
                                R.string.try_again, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_add_appointment),
                        R.string.error_server_busy, Snackbar.LENGTH_SHORT).show();
                pDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Reads the fields when this method runs, so it sends the values that were
                // validated on submit.
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                Map<String, String> params = new HashMap<>();
                params.put("workshop_id", id);
                params.put("workshop_owner_id", ownerId);
                // The customer id comes from the saved session, which the login check on submit
                // requires.
                params.put("appointment_user_id", sessionManager.GetCustomerIdFromSharedPreferences());
                // This is the same date and time string that the submit handler parsed and found
                // to be in the future.
                params.put("appointment_datetime", appDate + " " + appTime);
                params.put("appointment_text", message);
                // The appointment being rescheduled; empty on a new booking.
                params.put("appointment_id", appointmentId);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                try {
                    if(photolist.size()>0){
                        params.put("appointment_photo", new DataPart(photo, photolist.get(0), "image/jpeg"));
                        Log.d("get", "response " + photolist.get(0));
                    }
                } catch (Exception e) {
                }
                return params;
            }
        };
        // Sets the timeout to 40000 ms and keeps Volley's default retry count and backoff
        // multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the request to volley
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Fetches the bytes at the given URL on a background thread and appends them to photolist. It
     * has no onPostExecute, so it never touches the views.
     */
    class GetByteArray extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);

                InputStream image = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] bits = new byte[1024];
                int len;
                while ((len = image.read(bits)) != -1) {
                    output.write(bits, 0, len);
                }

                output.close();

                image.close();
                // The bytes are added only after the whole stream has been read, so a failed
                // download leaves photolist unchanged.
                photolist.add(output.toByteArray());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
