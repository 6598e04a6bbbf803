/*
 * Lets the signed-in user edit their profile. onCreate fills the form from SessionManager, loads
 * the division list and wires the photo and submit buttons. Picking a division fetches its
 * districts, and picking a district fetches its upazilas; each response refills a pair of name and
 * id lists that back a spinner. Gallery or camera photos come back through onActivityResult, which
 * sets the shared bitmap and byte fields that ActionEdit's multipart request later uploads. On a
 * successful save the new values and returned photo names go back into SessionManager and the
 * activity finishes.
 */
package com.solvimex.mjlbl.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.ImageResizer;
import com.solvimex.mjlbl.model.VolleyMultipartRequest;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera held by CameraUtils for the toolbar torch is released in onPause and again in
 * onDestroy, so leaving the screen or launching the camera app turns the torch off.
 */
public class EditProfile extends AppCompatActivity {

    /**
     * GetValues copies the EditTexts into these fields. ValidateForm, ActionEdit's getParams and
     * the session write after saving all read the fields rather than the views, so GetValues must
     * run first. id is the customer id from the session and is sent as user_id.
     */
    String id = "", name = "", address = "", email = "", phone = "";
    /**
     * An empty newPassword means no password change: ValidateForm lets it through and getParams
     * leaves out the password field.
     */
    String oldPassword = "", newPassword = "";

    // To capture image using camera.
    private String coverCaptured = "";
    /**
     * File path of the temporary file that captureImages hands to the camera for a profile photo;
     * result code 400 reads the photo back from this path. Cover captures use coverCaptured in the
     * same way with code 200.
     */
    private String profileCaptured;

    MaterialRippleLayout layoutSubmit;
    EditText edtName, edtAddress, edtEmail, edtPhone;
    EditText edtOldPassword, edtNewPassword;

    ImageView imgCover, imgProfile;
    Snackbar snackbar;

    // Selected cover and profile images
    Bitmap coverBitmap, profileBitmap;
    /**
     * The encoded bytes that are actually uploaded. They are set in onActivityResult together with
     * the matching bitmap, and getByteData checks the bitmap for null but sends these arrays.
     * Gallery picks are stored as JPEG at quality 80, camera profile photos as JPEG at 100, and
     * camera cover photos as PNG.
     */
    byte[] coverData , profileData;

    /**
     * Permission request codes that onRequestPermissionsResult branches on. They are separate from
     * the activity request codes 100 to 400 used for picking and capturing photos.
     */
    static final int GALLARY_PERMISSIONS_REQUEST = 2;
    static final int CAMERA_PERMISSIONS_REQUEST = 1;

    /**
     * Built with the activity context in onCreate. The three list loaders read the saved division,
     * district and upazila names from it to preselect the spinners once each list arrives.
     */
    private SessionManager sessionManager;

    /**
     * Parallel lists: position i in a name list pairs with position i in its id list, and position
     * 0 is always the "Select ..." placeholder with id 0. For example, data [{key 3, value "X"}]
     * gives names ["Select Division", "X"] and ids [0, 3].
     */
    List<Integer> vDivisionIdList, vDistrictIdList, vUpazilaIdList;
    List<String> vDivisionList, vDistrictList, vUpazilaList;
    /**
     * Each adapter wraps its name list directly, so the loaders change the list and then call
     * notifyDataSetChanged to refresh the spinner.
     */
    ArrayAdapter<String> divisionAdapter, districtAdapter, upazilaAdapter;
    Spinner sp_division, sp_district, sp_upazila;

    /**
     * Toolbar icon that toggles the camera flash through the CameraUtils singleton; its image
     * shows the on or off state.
     */
    ImageView imgTorch;
    /**
     * Created in onCreate before Initialize, because the division spinner listener calls it to
     * check connectivity before fetching districts.
     */
    ConnectivityHandler handler;

    /**
     * Selected ids, where 0 means nothing chosen. ValidateForm rejects 0 for division and district
     * but not for upazila, so upazila can be sent as "0".
     */
    int division = 0, district = 0, upazila = 0;
    /**
     * Display names of the current selections. They are cleared to "" when a placeholder is chosen
     * and saved to the session after a successful update.
     */
    String sDivision = "", sDistrict = "", sUpazila = "";

    @Override
    protected void onDestroy() {
        // Frees the camera that the torch toggle may still hold before the activity is torn down.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Binds every view and attaches the three cascading spinner listeners. It must run after
     * setContentView and after handler is created, since the division listener uses handler as
     * soon as a selection fires.
     */
    void Initialize() {
        //Initialize Camera
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        //Initialize
        edtName = findViewById(R.id.edit_edtName);
        edtAddress = findViewById(R.id.edit_edtAddress);
        edtEmail = findViewById(R.id.edit_edtEmail);
        edtPhone = findViewById(R.id.edit_edtPhone);
        edtOldPassword = findViewById(R.id.edit_edtOldPassword);
        // Only a new password is collected; the old-password field is hidden.
        edtOldPassword.setVisibility(View.GONE);
        edtNewPassword = findViewById(R.id.edit_edtNewPassword);
        imgCover = findViewById(R.id.edit_imgCover);
        imgProfile = findViewById(R.id.edit_imgProfile);
        layoutSubmit = findViewById(R.id.edit_rippleSubmit);

        // With input type TYPE_NULL the soft keyboard does not open for this field, so the phone
        // normally stays the number prefilled from the session.
        edtPhone.setInputType(InputType.TYPE_NULL);

        sp_division = findViewById(R.id.user_division);
        vDivisionList = new ArrayList<>();
        vDivisionIdList = new ArrayList<>();

        divisionAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vDivisionList);
        divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_division.setAdapter(divisionAdapter);

        sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any label containing "Select" counts as the placeholder. This substring test,
                // not the position, decides whether a real division was chosen.
                sDivision = (String) adapterView.getItemAtPosition(i);

                if (!sDivision.contains("Select")) {
                    if (handler.isConnectedToInternet()) {
                        // Position i maps straight into the id list. With names ["Select
                        // Division", "X"] and ids [0, 3], choosing i = 1 sets division to 3 and
                        // requests the districts of division 3.
                        division = vDivisionIdList.get(i);
                        getDistricts(vDivisionIdList.get(i));
                        // Clearing through the adapter empties vUpazilaList and disables the
                        // upazila spinner, so no upazila from the previous division stays visible
                        // until getUpazilas refills it. The district list is replaced when the
                        // getDistricts response arrives.
                        upazila = 0;
                        upazilaAdapter.clear();
                        sp_upazila.setEnabled(false);
                    } else {
                        // When offline the dialog is shown and division keeps its previous value.
                        handler.ShowNoConnectionDialog();
                    }
                } else {
                    division = 0;
                    sDivision = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_district = findViewById(R.id.user_district);
        vDistrictList = new ArrayList<>();
        vDistrictIdList = new ArrayList<>();

        districtAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vDistrictList);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_district.setAdapter(districtAdapter);

        sp_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the division listener, this one starts the upazila request without a
                // connectivity check.
                sDistrict = (String) adapterView.getItemAtPosition(i);

                if (!sDistrict.contains("Select")) {
                    // The same index-to-id lookup as for divisions: the district at position i
                    // gets vDistrictIdList.get(i), and placeholder position 0 maps to 0.
                    district = vDistrictIdList.get(i);
                    getUpazilas(vDistrictIdList.get(i));
                } else {
                    district = 0;
                    sDistrict = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_upazila = findViewById(R.id.user_upazila);
        vUpazilaList = new ArrayList<>();
        vUpazilaIdList = new ArrayList<>();

        upazilaAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vUpazilaList);
        upazilaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_upazila.setAdapter(upazilaAdapter);

        sp_upazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sUpazila = (String) adapterView.getItemAtPosition(i);

                if (!sUpazila.contains("Select")) {
                    // Choosing an upazila only records its id; nothing further is fetched.
                    upazila = vUpazilaIdList.get(i);
                } else {
                    upazila = 0;
                    sUpazila = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Toggles the flash first, then reads the new status to pick the icon, so the icon follows the
     * state CameraUtils reports after the toggle.
     */
    private void cameraFlash(){
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Called from onPause. The icon is reset to off every time, whatever state the torch was in.
     */
    private void cameraRelease(){
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /**
     * Snapshots the current text of each field. Values are not trimmed, so input made only of
     * spaces passes the empty-length checks in ValidateForm.
     */
    void GetValues() {
        name = edtName.getText().toString();
        address = edtAddress.getText().toString();
        email = edtEmail.getText().toString();
        phone = edtPhone.getText().toString();
        newPassword = edtNewPassword.getText().toString();
    }

    /**
     * Runs every check without stopping at the first failure, so each bad field gets its own
     * error. Each failing field also calls requestFocus, so focus ends on the last failing field
     * in the order checked. Problems with the spinners are shown as toasts instead.
     */
    public boolean ValidateForm() {
        boolean valid = true;
        //Name empty and length Validation
        if (name.length() == 0) {
            edtName.setError("Name can not be empty");
            edtName.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtName.requestFocus();
            valid = false;
        }

        //Address empty and length Validation
        if (address.length() == 0) {
            edtAddress.setError("Address can not be empty");
            edtAddress.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtAddress.requestFocus();
            valid = false;
        }

        //Email empty and length Validation
        if (email.length() == 0) {
            edtEmail.setError("Email can not be empty");
            edtEmail.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtEmail.requestFocus();
            valid = false;
        }

        //Email valid format validation
        if (!IsValidEmail(email)) {
            edtEmail.setError("E-mail is not valid");
            edtEmail.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtEmail.requestFocus();
            valid = false;
        }

        //Phone empty and length Validation
        if (phone.length() == 0) {
            edtPhone.setError("Phone number can not be empty");
            edtPhone.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtPhone.requestFocus();
            valid = false;
        }

        //Phone valid format validation
        if (!phone.matches("01[0-9]{9}") || (phone.length() != 11)) {
            edtPhone.setError("Please provide 11 digit valid mobile number");
            edtPhone.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtPhone.requestFocus();
            valid = false;
        }

        //New Password empty and length Validation
        if (newPassword.length()!= 0 && newPassword.length() < 4) {
            edtNewPassword.setError("Please provide a minimum 4 digit new password");
            edtNewPassword.setHintTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            edtNewPassword.requestFocus();
            valid = false;
        }

        // Division Validation
        if (division == 0) {
            Toast.makeText(this, "Please Select Division", Toast.LENGTH_SHORT).show();
            sp_division.requestFocus();
            valid = false;
        }

        // District Validation
        if (district == 0) {
            Toast.makeText(this, "Please Select District", Toast.LENGTH_SHORT).show();
            sp_district.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * A null target returns false before the Android Patterns email matcher runs; otherwise the
     * whole string must match the pattern.
     */
    boolean IsValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The order matters: handler and sessionManager are created before Initialize, whose listeners
     * use them, and getDivisions runs last, once the adapters exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_edit_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Drawable upArrow = ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back arrow behaves like the system back button.
                onBackPressed();
            }
        });

        sessionManager = new SessionManager(this);
        handler = new ConnectivityHandler(this);

        //Initialize all the components and controls
        Initialize();

        // Camera Flash
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // Starts the permission chain: storage is requested first, and the camera is asked for
        // only after storage is granted.
        getPermissionToGallary();

        // This local SessionManager uses the application context and hides the field of the same
        // name for the rest of onCreate.
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        id = sessionManager.GetCustomerIdFromSharedPreferences();

        // Name, address and phone are filled only when a saved value exists; email below is set
        // whatever its saved value is.
        if (!sessionManager.GetNameFromSharedPreferences().equals("")) {
            edtName.setText(sessionManager.GetNameFromSharedPreferences());
        }

        if (!sessionManager.GetLocationFromSharedPreferences().equals("")) {
            edtAddress.setText(sessionManager.GetLocationFromSharedPreferences());
        }

        if (!sessionManager.GetMobileNumberFromSharedPreferences().equals("")) {
            edtPhone.setText(sessionManager.GetMobileNumberFromSharedPreferences());
        }

        // The saved profile file name is appended to the image base URL plus "users/". The image
        // is cropped to a circle, and blank_profile is shown if loading fails.
        Glide.with(this)
                .load(URLs.img_url + "users/" + sessionManager.GetProfilePhotoFromSharedPreferences())
                .bitmapTransform(new CropCircleTransformation(this))
                .error(R.drawable.blank_profile)
                .into(imgProfile);

        // The cover is shown at 650 by 395, the same size used later when a new cover is
        // previewed.
        Glide.with(this)
                .load(URLs.img_url + "users/" + sessionManager.GetCoverPhotoFromSharedPreferences())
                .error(R.drawable.cover)
                .override(650, 395)
                .into(imgCover);

        edtEmail.setText(sessionManager.GetEmailFromSharedPreferences());

        // Handle click event of Add Cover Photo button
        findViewById(R.id.coverChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakeCoverPhoto();
            }
        });

        // Handle click event of Add Profile Photo button
        findViewById(R.id.profileChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakeProfilePhoto();
            }
        });

        // Submit runs in order: copy the fields, validate, check connectivity, then send. A failed
        // validation leaves the errors showing and sends nothing.
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetValues();
                if (ValidateForm()) {
                    ConnectivityHandler handler = new ConnectivityHandler(EditProfile.this);
                    if (handler.isConnectedToInternet()) {
                        ActionEdit();
                    } else {
                        handler.ShowNoConnectionDialog();
                    }
                }
            }
        });

        // Use TypeFaceHelper here
        TypefaceHelper.typeface(this);

        // Divisions load only when online. Otherwise the spinner stays empty, division stays 0,
        // and the form cannot pass validation.
        if (handler.isConnectedToInternet()) {
            getDivisions();
        } else {
            handler.ShowNoConnectionDialog();
        }
    }

    //===================================================Division & Cascade======================================================================================//

    private void getDivisions() {
        // POSTs with no parameters. A response of the form {status, data: [{key, value}]} is
        // turned into the name and id lists, with the placeholder at position 0.
        StringRequest request = new StringRequest(Request.Method.POST, URLs.division_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Mobil Division", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("status")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        // Both lists are cleared before being refilled, so a repeat call does not
                        // duplicate entries, and their positions stay paired.
                        vDivisionList.clear();
                        vDivisionList.add("Select Division");
                        vDivisionIdList.clear();
                        vDivisionIdList.add(0);

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject divisionJsonObject = dataArray.getJSONObject(i);

                            String divisionName = divisionJsonObject.getString("value");
                            int divisionId = divisionJsonObject.getInt("key");

                            vDivisionList.add(divisionName);
                            System.out.println(divisionName);
                            vDivisionIdList.add(divisionId);
                        }

                        // The adapter holds vDivisionList itself, so it only needs a notify after
                        // the list changes.
                        divisionAdapter.notifyDataSetChanged();

                        // Restores the saved division by its name. setSelection changes the
                        // position, which normally fires the division listener, and that listener
                        // fetches districts; this is how the saved district and upazila are
                        // restored one level after another.
                        if (!sessionManager.GetDivisionFromSharedPreferences().equals("")) {
                            if (vDivisionList.contains(sessionManager.GetDivisionFromSharedPreferences())) {
                                System.out.println("Division Exists!");
                                int divisionPosition = vDivisionList.indexOf(sessionManager.GetDivisionFromSharedPreferences());
                                sp_division.setSelection(divisionPosition);
                                division = vDivisionIdList.get(divisionPosition);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The division id is sent both in the URL path and as the division_id form field. The response
     * has the same shape as the division list.
     */
    private void getDistricts(final int div) {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.district_list + "/" + div, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Get Districts", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("status")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        // The placeholder goes back in at index 0 with id 0 each time, keeping
                        // positions aligned with vDistrictIdList.
                        vDistrictList.clear();
                        vDistrictList.add("Select District");

                        vDistrictIdList.clear();
                        vDistrictIdList.add(0);

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject districtJsonObject = dataArray.getJSONObject(i);

                            String districtName = districtJsonObject.getString("value");
                            int districtId = districtJsonObject.getInt("key");

                            vDistrictList.add(districtName);
                            vDistrictIdList.add(districtId);
                        }

                        districtAdapter.notifyDataSetChanged();

                        if (vDistrictList.size() > 0) {
                            sp_district.setEnabled(true);
                        } else {
                            sp_district.setEnabled(false);
                        }

                        // The saved district is selected only if its name appears in the new list.
                        // Otherwise the spinner goes to the placeholder, so after the user
                        // switches division the old saved district usually does not match.
                        if (!sessionManager.GetDistrictFromSharedPreferences().equals("")) {
                            if (vDistrictList.contains(sessionManager.GetDistrictFromSharedPreferences())) {
                                System.out.println("District Exists!");
                                int districtPosition = vDistrictList.indexOf(sessionManager.GetDistrictFromSharedPreferences());
                                sp_district.setSelection(districtPosition);
                                // The id is set here directly as well, so district is correct even
                                // before the listener runs for the new position.
                                district = vDistrictIdList.get(districtPosition);
                            } else {
                                sp_district.setSelection(0);
                            }
                        } else {
                            sp_district.setSelection(0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("division_id", String.valueOf(div));
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The district id is placed in the URL path and also sent as a form field. The response is
     * parsed into the upazila lists in the same way as districts.
     */
    private void getUpazilas(final int districtId) {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.upazila_list + "/" + districtId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Get Upazilas", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("status")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        // The list is refilled with the placeholder first so that position 0
                        // always maps to id 0.
                        vUpazilaList.clear();
                        vUpazilaList.add("Select Upazila");

                        vUpazilaIdList.clear();
                        vUpazilaIdList.add(0);

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject upazilaJsonObject = dataArray.getJSONObject(i);

                            String upazilaName = upazilaJsonObject.getString("value");
                            int upazilaId = upazilaJsonObject.getInt("key");

                            vUpazilaList.add(upazilaName);
                            vUpazilaIdList.add(upazilaId);
                        }

                        upazilaAdapter.notifyDataSetChanged();

                        if (vUpazilaList.size() > 0) {
                            sp_upazila.setEnabled(true);
                        } else {
                            sp_upazila.setEnabled(false);
                        }

                        // As with districts, the saved upazila name is selected when present;
                        // otherwise the placeholder at position 0 is shown.
                        if (!sessionManager.GetUpazilaFromSharedPreferences().equals("")) {
                            if (vUpazilaList.contains(sessionManager.GetUpazilaFromSharedPreferences())) {
                                System.out.println("Upazila Exists!");
                                int upazilaPosition = vUpazilaList.indexOf(sessionManager.GetUpazilaFromSharedPreferences());
                                sp_upazila.setSelection(upazilaPosition);
                                upazila = vUpazilaIdList.get(upazilaPosition);
                            } else {
                                sp_upazila.setSelection(0);
                            }
                        } else {
                            sp_upazila.setSelection(0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("division_id", String.valueOf(districtId));
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    //=========================================================================================================================================================//

    @Override
    protected void onPause() {
        // Starting the gallery or camera pauses this activity, so the camera held for the torch is
        // released here and the torch icon reset.
        super.onPause();
        cameraRelease();
    }

    @Override
    protected void onResume() {
        // Nothing is restored on resume; the torch stays off until it is tapped again.
        super.onResume();

    }

    /**
     * Request codes come from the photo menus: 100 is a gallery cover, 200 a camera cover, 300 a
     * gallery profile photo and 400 a camera profile photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                //If request code is for choosing cover photo
                if (requestCode == 100) {
                    Cursor cursor = null;
                    try {
                        // The picked content URI is resolved to a file path through the MediaStore
                        // DATA column. The path is needed both for decoding and for reading EXIF.
                        Uri selectedImageUri = data.getData();
                        String[] projection = { MediaStore.Images.Media.DATA };

                        cursor = getContentResolver().query(selectedImageUri, projection, null, null,null);
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndex(projection[0]);
                        String picturePath = cursor.getString(column_index);

                        // The file is decoded, re-encoded as JPEG at quality 100, then decoded
                        // again; coverBitmap comes from those re-encoded bytes.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.decodeFile(picturePath).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        ByteArrayOutputStream streamB = new ByteArrayOutputStream();
                        coverBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        // Orientation is read from the original file's EXIF, since the decoded
                        // bitmap does not carry it. When the tag is missing it counts as normal.
                        ExifInterface exif = new ExifInterface(cursor.getString(column_index));
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // Scales to a width of 512 while keeping the aspect ratio. A 4000 by 3000
                        // photo gives height 3000 × 512 / 4000 = 384, so 512 by 384.
                        int height = (int) (coverBitmap.getHeight() * (512.0 / coverBitmap.getWidth()));
                        coverBitmap = Bitmap.createScaledBitmap(coverBitmap, 512, height, true);

                        // Only rotations of 90, 180 and 270 degrees are applied; any other
                        // orientation value leaves an identity matrix. Because scaling comes
                        // first, a 512 by 384 image rotated 90 degrees becomes 384 by 512.
                        Matrix matrix = new Matrix();
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                            matrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                            matrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
                            matrix.postRotate(270);
                        }

                        coverBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(), coverBitmap.getHeight(), matrix, true); // rotating bitmap

                        cursor.close();
                        // The rotated bitmap is compressed as JPEG at quality 80, and these bytes
                        // become coverData for upload.
                        coverBitmap.compress(Bitmap.CompressFormat.JPEG, 80, streamB);

                        coverData = streamB.toByteArray();
                        // The scaled bitmap is shown at once, then Glide loads the original file
                        // center-cropped to 650 by 395 and replaces it.
                        imgCover.setImageBitmap(coverBitmap);

                        final File imgFile = new  File(picturePath);
                        Glide.with(this)
                                .load(imgFile)
                                .centerCrop()
                                .override(650, 395)
                                .into(imgCover);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (cursor != null) cursor.close();
                        Toast.makeText(this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                //If request code is for capturing cover photo using camera
                else if(requestCode == 200) {

                    // The camera wrote into the file at coverCaptured. ImageResizer is asked to
                    // resize that file, and the bitmap for upload is taken back from the same
                    // path.
                    ImageResizer.getInstance().resize(coverCaptured);
                    coverBitmap = ImageResizer.getInstance().getBitmap(coverCaptured);

                    // Load with glide
                    Glide.with(this)
                            .load(coverCaptured)
                            .centerCrop()
                            .override(650, 395)
                            .into(imgCover);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // The camera cover is encoded as PNG, which is lossless, so the quality
                    // argument of 100 has no effect on it.
                    coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    coverData = bos.toByteArray();
                }
                //If request code is for choosing profile photo
                else if (requestCode == 300) {
                    Cursor cursor = null;
                    try {
                        Uri selectedImageUri = data.getData();
                        String[] projection = { MediaStore.Images.Media.DATA };

                        cursor = getContentResolver().query(selectedImageUri, projection, null, null,null);
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndex(projection[0]);
                        String picturePath = cursor.getString(column_index);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.decodeFile(picturePath).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        ByteArrayOutputStream streamB = new ByteArrayOutputStream();
                        profileBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        ExifInterface exif = new ExifInterface(cursor.getString(column_index));
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        int height = (int) (profileBitmap.getHeight() * (512.0 / profileBitmap.getWidth()));
                        profileBitmap = Bitmap.createScaledBitmap(profileBitmap, 512, height, true);

                        Matrix matrix = new Matrix();
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            matrix.postRotate(90);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            matrix.postRotate(180);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            matrix.postRotate(270);
                        }

                        profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), matrix, true); // rotating bitmap

                        cursor.close();
                        profileBitmap.compress(Bitmap.CompressFormat.JPEG, 80, streamB);

                        profileData = streamB.toByteArray();
                        // The old picture is cleared before Glide loads the circular preview of
                        // the new file.
                        imgProfile.setImageBitmap(null);

                        final File imgFile = new File(picturePath);
                        Glide.with(this)
                                .load(imgFile)
                                .bitmapTransform(new CropCircleTransformation(this))
                                .into(imgProfile);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (cursor != null) cursor.close();
                        Toast.makeText(this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                //If request code is for capturing profile photo using camera
                else if(requestCode == 400) {

                    // The captured profile photo is resized through ImageResizer, then encoded as
                    // JPEG at quality 100 for upload.
                    ImageResizer.getInstance().resize(profileCaptured);
                    profileBitmap = ImageResizer.getInstance().getBitmap(profileCaptured);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    profileData = stream.toByteArray();

                    // Load with glide
                    Glide.with(this)
                            .load(profileCaptured)
                            .bitmapTransform(new CropCircleTransformation(this))
                            .into(imgProfile);
                }
            } else if (resultCode == RESULT_CANCELED) {
                //Capture Cancelled
            } else {
                // Result codes other than OK and CANCELED show a retry toast.
                Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
            Log.d("delete", "response memory exceeds");
        }
    }

    /**
     * The progress dialog is shown until a response or an error arrives, and both listeners
     * dismiss it.
     */
    void ActionEdit() {
        // Show a Progress Dialog
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                URLs.profile_edit,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Hide the progress dialog
                        dialog.dismiss();

                        // Convert the response bytes to a string
                        String responseBody = new String(response.data);
                        Log.d("Response:", "Response: " + responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            if (jsonObject.getBoolean("status")) {
                                // Display success dialog
                                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You have successfully updated your profile!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                                snackbar.show();

                                // Storing the data to shared preference
                                String profile_photo = jsonObject.getJSONObject("data").getString("photo");
                                String cover_photo = jsonObject.getJSONObject("data").getString("cover_photo");
                                SessionManager sessionManager = new SessionManager(getApplicationContext());
                                // The saved values are the ones GetValues captured before sending,
                                // not a fresh read of the views.
                                sessionManager.CreateName(name);
                                sessionManager.CreateLocation(address);
                                sessionManager.CreateEmail(email);
                                sessionManager.CreateMobileNumber(phone);
                                sessionManager.CreateDivision(sDivision);
                                sessionManager.CreateDistrict(sDistrict);
                                sessionManager.CreateUpazila(sUpazila);
                                sessionManager.CreateProfilePhoto(profile_photo);
                                sessionManager.CreateCoverPhoto(cover_photo);

                                // Finishing returns to the previous screen, which can read the
                                // updated session values.
                                finish();
                            } else {
                                // Display update error dialog
                                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Update Error!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Hide the progress dialog
                dialog.dismiss();

                // Display a dialog if error occurs
                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "Please try again!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(EditProfile.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", id);
                params.put("full_name", name);
                params.put("address", address);
                params.put("email", email);
                params.put("phone", phone);
                params.put("division_id", String.valueOf(division));
                params.put("division_district_id", String.valueOf(district));
                params.put("division_district_upazila_id", String.valueOf(upazila));

                // If the user tries to update password
                if (!newPassword.isEmpty()) {
                    params.put("password", newPassword);
                }

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> byteData = new HashMap<>();

                // If request has cover photo
                if (coverBitmap != null) {
                    try {
                        byteData.put("cover_photo", new DataPart("cover_photo.jpg", coverData, "image/jpeg"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // If request has profile photo
                if (profileBitmap != null) {
                    try {
                        byteData.put("photo", new DataPart("profile_photo.jpg", profileData, "image/jpeg"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return byteData;
            }
        };

        // The request goes to the shared Volley queue through the base context.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    //================================================Upload Start==========================================================================//

    // To take cover photo
    public void TakeCoverPhoto() {
        // Show dialog or ActionSheet modal
        new BottomSheet.Builder(this).title("Select a option").sheet(R.menu.camera_menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Menu item gallary opens the gallery picker with request code 100, and upload
                // opens the camera with code 200.
                switch (which) {
                    case R.id.gallary:
                        // Prompt user to choose from gallery
                        Intent cover_image = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(cover_image, 100);
                        break;
                    case R.id.upload:
                        // Prompt to use camera to capture cover photo
                        captureImages(200);
                        break;
                }
            }
        }).show();
    }

    // To take profile photo
    public void TakeProfilePhoto() {
        // Show dialog or ActionSheet modal
        new BottomSheet.Builder(this).title("Select a option").sheet(R.menu.camera_menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The profile version of the same menu, using code 300 for the gallery and 400 for
                // the camera.
                switch (which) {
                    case R.id.gallary:
                        // Prompt user to choose from gallery
                        Intent profile_image = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(profile_image, 300);
                        break;
                    case R.id.upload:
                        // Prompt to use camera to capture profile photo
                        captureImages(400);
                        break;
                }
            }
        }).show();
    }

    /**
     * Creates the target file first and stores its path by request code: 200 sets coverCaptured
     * and any other code sets profileCaptured. onActivityResult then finds the photo at that path.
     * If the file cannot be created, a toast appears and the camera is not launched.
     */
    private void captureImages(int IMAGE_CAPTURE_REQUEST) {
        File f = null;
        try {
            // Get an image file name
            f = createImageFile();

            // If request code is for capture cover photo
            if (IMAGE_CAPTURE_REQUEST == 200) {
                coverCaptured = f.getPath();
            } else {
                // If request code is for capture profile photo
                profileCaptured = f.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
            return;
        }

        // FileProvider turns the file into a content URI that the camera app can write to.
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the file's directory.
        Uri photoURI = FileProvider.getUriForFile(this, "jp.wasabeef.glide.transformations.provider", f);
        if (photoURI != null) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app writes the full image into the file, which is
                // why codes 200 and 400 read from the stored path rather than from the result
                // intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // A failure to start the camera, such as no app handling the capture intent, is
                // only logged.
                startActivityForResult(takePictureIntent, IMAGE_CAPTURE_REQUEST);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // To get camera permissions
    public void getPermissionToCamera() {
        // Asks for the camera only when it is not already granted; the answer comes back in
        // onRequestPermissionsResult under CAMERA_PERMISSIONS_REQUEST.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
        }
    }

    // To get gallery permissions
    public void getPermissionToGallary() {
        // If storage is already granted, the chain goes straight on to the camera request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLARY_PERMISSIONS_REQUEST);
        } else {
            // Storage permission already granted, so ask for the camera next
            getPermissionToCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Making sure it is the result of request for CAMERA or GALLERY
        if (requestCode == CAMERA_PERMISSIONS_REQUEST) {
            // Permission denied: warn that pictures cannot be uploaded
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You will not be able to upload pictures!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                snackbar.show();
            }
        } else if (requestCode == GALLARY_PERMISSIONS_REQUEST) {
            // Granting storage triggers the camera request, so the two prompts come one after
            // another and never together.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToCamera();
            } else {
                // Permission denied: warn that pictures cannot be uploaded
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    snackbar = Snackbar.make(findViewById(R.id.activity_profile), "You will not be able to upload pictures!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        } else {
            // Request codes this activity did not send are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // method to generate the image file
    private File createImageFile() throws IOException {
        // Generate a file name
        String imageFileName = "selfie";

        // Store the photo in the external storage root directory
        File storageDir = Environment.getExternalStorageDirectory();

        // prefix for the filename, suffix, and directory
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    //=================================================Upload End===========================//
}
