/*
 * Runs the sign-up screen for a phone number handed over in the launching intent. On start it asks
 * the server whether that number is already registered and closes the screen if it is; otherwise
 * it loads divisions. Picking a division loads its districts, and picking a district loads its
 * upazilas. Each list is fetched by POST and held in a name list and an id list that share
 * indexes. The signup button copies the form into fields, validates them, then posts the
 * registration. On success it stores the returned id and the profile in SessionManager and opens
 * Home on a cleared task.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class Signup extends AppCompatActivity {

    EditText edtName,edtEmail,edtMobile,edtPassword,edtConfirm,edtAddress;
    TextView txtSignin;
    Button btnSignup;
    ProgressDialog dialog; Snackbar snackbar;

    /**
     * Plain-text copies of the form, filled by GetValues and then read by ValidateForm, the
     * register request parameters and the session save, so GetValues must run before either.
     */
    String fullName = "",email = "", mobile = "",password = "",confirm = "",address = "";
    /**
     * Phone number from the intent with "+88" removed; it is used in place of the mobile field's
     * text for both the number check and registration.
     */
    private String number;
    ConnectivityHandler handler; ArrayAdapter<String> divisionAdapter,districtAdapter, upazilaAdapter;
    /**
     * Each name list pairs with the id list of the same level by index, and index 0 holds a
     * "Select ..." placeholder with id 0 once the server has filled the list.
     */
    List<String> vDivisionList,vDistrictList,vUpazilaList; List<Integer> vDivisionIdList, vDistrictIdList,vUpazilaIdList;
    Spinner sp_division, sp_district, sp_upazila;
    /**
     * Display names of the current choices, saved into the session on successful signup; an empty
     * string means no choice.
     */
    String sDivision = "", sDistrict = "" , sUpazila = "";
    /**
     * Server ids of the current choices, sent with the registration; 0 means nothing is chosen,
     * which ValidateForm rejects for division and district but not for upazila.
     */
    int division = 0, district = 0, upazila = 0;

    @Override
    protected void onDestroy() {
        // Releases the shared CameraUtils instance before the activity is torn down.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Binds the views and builds the three spinners, each with an adapter over its name list and a
     * selection listener. The lists start empty and are filled later by the network callbacks.
     * This must run before checkNumber and the click handlers, since they all use these views and
     * lists.
     */
    void Initialize(){

        edtName = findViewById(R.id.signup_edtName);
        edtEmail = findViewById(R.id.signup_edtEmail);
        edtMobile = findViewById(R.id.signup_edtMobile);
        // With TYPE_NULL the mobile field brings up no soft keyboard, and it shows the number
        // taken from the intent.
        edtMobile.setInputType(InputType.TYPE_NULL);
        edtMobile.setText(number);
        edtPassword = findViewById(R.id.signup_edtPassword);
        edtConfirm = findViewById(R.id.signup_edtConfirm);
        edtAddress = findViewById(R.id.signup_edtAddress);
        txtSignin = findViewById(R.id.signup_txtSignin);
        btnSignup = findViewById(R.id.signup_btnSignup);

        sp_division = findViewById(R.id.user_division);
        vDivisionList = new ArrayList<>();
        vDivisionIdList = new ArrayList<>();
        divisionAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vDivisionList);
        divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_division.setAdapter(divisionAdapter);
        // Any item whose text contains "Select" counts as no choice; otherwise the position
        // indexes both the name list and the id list.
        sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                if (!selectedItemText.contains("Select")){
                    // The connection is checked before a district fetch starts; without it the
                    // stored choice is left as it was and a dialog is shown.
                    if (handler.isConnectedToInternet()){
                        sDivision = vDivisionList.get(position);
                        division = vDivisionIdList.get(position);
                        // Districts are loaded for the chosen id. The upazila id is reset and its
                        // spinner emptied and disabled, so an upazila from the previous division
                        // cannot be submitted.
                        getDistricts(vDivisionIdList.get(position));
                        upazila = 0;
                        upazilaAdapter.clear();
                        sp_upazila.setEnabled(false);
                    }else{
                        handler.ShowNoConnectionDialog();
                    }
                }else{
                    // Choosing the placeholder clears the division but leaves the district and
                    // upazila lists as loaded.
                    sDivision = "";
                    division = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        sp_district = findViewById(R.id.user_district);
        vDistrictList = new ArrayList<>();
        vDistrictIdList = new ArrayList<>();
        districtAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vDistrictList);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_district.setAdapter(districtAdapter);
        // Picking a real district stores its name and id and loads that district's upazilas;
        // picking the placeholder clears the district choice only.
        sp_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                if (!selectedItemText.contains("Select")){
                    sDistrict = vDistrictList.get(position);
                    district = vDistrictIdList.get(position);
                    getUpazilas(vDistrictIdList.get(position));
                }else{
                    sDistrict = "";
                    district = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        sp_upazila = findViewById(R.id.user_upazila);
        vUpazilaList = new ArrayList<>();
        vUpazilaIdList = new ArrayList<>();
        upazilaAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_signup, vUpazilaList);
        upazilaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_upazila.setAdapter(upazilaAdapter);
        // Upazila selection only records the name and id; choosing the placeholder sets the id
        // back to 0, so that no upazila id is sent with the registration.
        sp_upazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                if (!selectedItemText.contains("Select")){
                    sUpazila = vUpazilaList.get(position);
                    upazila = vUpazilaIdList.get(position);
                }else{
                    sUpazila = "";
                    upazila = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

    }

    /**
     * Fetches every division with an empty POST body. It is called only from checkNumber, once the
     * number is known to be unregistered.
     */
    private void getDivisions(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.division_list,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Mobil Division", "onResponse: "+response);

                        try {

                            //converting response to json object
                            JSONObject jsonObject = new JSONObject(response);

                            // Only a true status rebuilds the lists; with a false status the
                            // earlier entries stay, and parse exceptions are printed and
                            // swallowed.
                            if(jsonObject.getBoolean("status")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Both lists are cleared and re-seeded with the placeholder at
                                // index 0 and id 0, keeping the two lists aligned before the
                                // server entries are appended.
                                vDivisionList.clear();
                                vDivisionList.add("Select Division");
                                vDivisionIdList.clear();
                                vDivisionIdList.add(0);
                                // Each element gives its "value" as the displayed name and its
                                // "key" as the id. For example, data [{key:3,value:"A"}] yields
                                // names ["Select Division","A"] and ids [0,3].
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String name = obj.getString("value");
                                    int id = obj.getInt("key");
                                    vDivisionList.add(name);
                                    vDivisionIdList.add(id);
                                }

                                // The adapter reads vDivisionList directly, so it must be told the
                                // list changed before the spinner shows the new entries.
                                divisionAdapter.notifyDataSetChanged();

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            // Division list requests send no form fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //creating parameters for the post request
                HashMap<String, String> parameters = new HashMap<>();
                //returning parameters
                return parameters;
            }
        };

        //adding the string request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Loads the districts of division id div, which is appended to the URL path, for example
     * district_list + "/3". It refills the district spinner the same way divisions are filled.
     */
    private void getDistricts(final int div){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.district_list + "/" + div,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Get Districts", "onResponse: "+response);

                        try {

                            //converting response to json object
                            JSONObject jsonObject = new JSONObject(response);

                            if(jsonObject.getBoolean("status")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The placeholder entry again takes index 0 so that the positions
                                // seen by the district listener line up with vDistrictIdList.
                                vDistrictList.clear();
                                vDistrictList.add("Select District");
                                vDistrictIdList.clear();
                                vDistrictIdList.add(0);
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String name = obj.getString("value");
                                    int id = obj.getInt("key");
                                    vDistrictList.add(name);
                                    vDistrictIdList.add(id);
                                }

                                districtAdapter.notifyDataSetChanged();

                                if (vDistrictList.size() > 0){
                                    sp_district.setEnabled(true);
                                }else{
                                    sp_district.setEnabled(false);
                                }
                                // Selecting position 0 after a refill shows the placeholder, so a
                                // district from an earlier division does not stay on screen.
                                sp_district.setSelection(0);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //creating parameters for the post request
                HashMap<String, String> parameters = new HashMap<>();
                //returning parameters
                return parameters;
            }
        };

        //adding the string request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Loads the upazilas for districtId. The id is sent both in the URL path and as the
     * district_id form field.
     */
    private void getUpazilas(final int districtId){
        // The response is handled like the district response: the lists are rebuilt with a
        // placeholder, the spinner is enabled and the selection is reset to the placeholder.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.upazila_list + "/" + districtId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Get Upazilas", "onResponse: "+response);

                        try {

                            //converting response to json object
                            JSONObject jsonObject = new JSONObject(response);

                            if(jsonObject.getBoolean("status")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                vUpazilaList.clear();
                                vUpazilaList.add("Select Upazila");
                                vUpazilaIdList.clear();
                                vUpazilaIdList.add(0);
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String name = obj.getString("value");
                                    int id = obj.getInt("key");
                                    vUpazilaList.add(name);
                                    vUpazilaIdList.add(id);
                                }

                                upazilaAdapter.notifyDataSetChanged();

                                if (vUpazilaList.size() > 0){
                                    sp_upazila.setEnabled(true);
                                }else{
                                    sp_upazila.setEnabled(false);
                                }
                                // This resets the visible choice to the placeholder after every
                                // reload of the upazila list.
                                sp_upazila.setSelection(0);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //creating parameters for the post request
                HashMap<String, String> parameters = new HashMap<>();

                //Adding parameters request
                parameters.put("district_id", String.valueOf(districtId));


                //returning parameters
                return parameters;
            }
        };

        //adding the string request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Copies the current form text into fields. The mobile value comes from the intent number
     * rather than the locked mobile field.
     */
    void GetValues(){

        fullName = edtName.getText().toString();
        email = edtEmail.getText().toString();
        mobile = number;
        password = edtPassword.getText().toString();
        confirm = edtConfirm.getText().toString();
        address = edtAddress.getText().toString();

    }

    /**
     * Runs every check without stopping at the first failure, so several fields can show errors at
     * once. Each failure calls requestFocus, so the last failing field in this order ends up with
     * focus. Returns true only if no check failed.
     */
    public boolean ValidateForm(){

        boolean valid = true;

        if(fullName.length() == 0){
            edtName.setError("Please provide full name");
            edtName.requestFocus();
            valid = false;
        }

        // Email is optional: an empty value passes, and only a non-empty value must match the
        // email pattern.
        if(email.length() != 0){
            if(!IsValidEmail(email))
            {
                edtEmail.setError("Please provide a valid email");
                edtEmail.requestFocus();
                valid = false;
            }
        }

        // An empty password also fails the length check below, so its error message replaces this
        // one.
        if(password.length() == 0){
            edtPassword.setError("Please provide a password");
            edtPassword.requestFocus();
            valid = false;
        }

        // Needs at least 4 characters of any kind; for example "abc" (length 3) fails and "abcd"
        // passes.
        if(password.length() < 4){
            edtPassword.setError("Please provide a minimum 4 digit password");
            edtPassword.requestFocus();
            valid = false;
        }

        if(confirm.length() == 0){
            edtConfirm.setError("Please confirm your password");
            edtConfirm.requestFocus();
            valid = false;
        }

        // This compare also fails when only the password is filled in, so an empty confirm field
        // ends up showing the mismatch message.
        if(!confirm.equals(password)){
            edtConfirm.setError("Passwords did not match");
            edtConfirm.requestFocus();
            valid = false;
        }

        if(mobile.length() == 0){
            edtMobile.setError("Mobile number can not be empty");
            edtMobile.requestFocus();
            valid = false;
        }

        // matches() must cover the whole string, so a value passes only as "01" followed by
        // exactly nine digits, which is 11 characters.
        if(!mobile.matches("01[0-9]{9}") || mobile.length() != 11){
            edtMobile.setError("Please provide 11 digit valid mobile number");
            edtMobile.requestFocus();
            valid = false;
        }


        if(address.length() == 0){
            edtAddress.setError("Address can not be empty");
            edtAddress.requestFocus();
            valid = false;
        }

        // Spinner choices are reported with a toast because a spinner shows no inline error;
        // upazila is not checked.
        if(division == 0){
            Toast.makeText(this, "Please Select Division", Toast.LENGTH_SHORT).show();
            sp_division.requestFocus();
            valid = false;
        }

        if(district == 0){
            Toast.makeText(this, "Please Select District", Toast.LENGTH_SHORT).show();
            sp_district.requestFocus();
            valid = false;
        }

        return valid;

    }

    /**
     * Returns false for null; otherwise the whole sequence must match Android's built-in email
     * address pattern.
     */
    boolean IsValidEmail(CharSequence target) {
        if (target == null)
        {
            return false;
        }
        else
        {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Sets up the layout and status bar, reads the number, builds the views, then wires the
     * buttons. It starts the registration check only when a connection is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        StatusBarCompat.translucentStatusBar(this);

        // The launching intent must carry a "number" extra. For example "+8801" followed by nine
        // digits becomes "01" followed by the same nine digits, which passes the mobile check.
        number = getIntent().getStringExtra("number").replace("+88","");
        handler = new ConnectivityHandler(Signup.this);

        // This must come after the number is read, because Initialize writes it into the mobile
        // field.
        Initialize();

        txtSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Signup.this, Login.class);
                startActivity(intent);

            }
        });

        // Signup reads and validates the form first, then checks the connection. Invalid input
        // stops before any network call.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetValues();

                if(!ValidateForm()){
                    return;
                }

                if(handler.isConnectedToInternet()){
                    ActionSignUp();
                }else{
                    handler.ShowNoConnectionDialog();
                }

            }
        });

        TypefaceHelper.typeface(this);
        // Nothing is loaded into the spinners until checkNumber reports that the number is free.
        // Without a connection at start-up the division list stays empty.
        if(handler.isConnectedToInternet()){
            checkNumber();
        }else{
            handler.ShowNoConnectionDialog();
        }

    }

    /**
     * Shows a blocking progress dialog and posts the phone number to the number-check endpoint. A
     * true status means the number is taken; a false status leads on to loading divisions.
     */
    void checkNumber(){

        // The dialog cannot be cancelled by touch or back, so it stays up until one of the two
        // callbacks dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.number_check, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                try {
                    // The dialog is dismissed before parsing, so a malformed response still takes
                    // it down.
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    // A registered number shows a toast and closes this screen; the user lands on
                    // whatever activity is below it.
                    if(jsonObject.getBoolean("status")){
                        Toast.makeText(Signup.this, "Number Already Registered! Please Login...", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        // The connection is checked again because time has passed since onCreate.
                        if(handler.isConnectedToInternet()){
                            getDivisions();
                        }else{
                            handler.ShowNoConnectionDialog();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A network failure in the number check shows a generic snackbar and leaves the
            // division list unloaded.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Signup Error!", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("phone", number);

                System.out.println(params);
                return params;
            }
        };

        // Allows 20000 ms per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);


    }

    /**
     * Posts the validated form to the register endpoint behind a blocking progress dialog. A true
     * status means the account was created.
     */
    void ActionSignUp(){

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.register, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                try {
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    if(jsonObject.getBoolean("status")){

                        // The new account's id is read from data.id; a missing field throws
                        // JSONException, which is only printed, and no session is created.
                        JSONObject data_object = jsonObject.getJSONObject("data");
                        String id = data_object.getString("id");

                        // The id and profile values saved here come from the fields and choices
                        // used for this request.
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        sessionManager.CreateLoginSession(id);
                        sessionManager.CreateEmail(email);
                        sessionManager.CreateName(fullName);
                        sessionManager.CreateLocation(address);
                        sessionManager.CreateMobileNumber(mobile);
                        sessionManager.CreateDivision(sDivision);
                        sessionManager.CreateDistrict(sDistrict);
                        sessionManager.CreateUpazila(sUpazila);

                        Intent intent = new Intent(Signup.this, Home.class);
                        // NEW_TASK with CLEAR_TASK starts Home as the root of a fresh task, so
                        // back cannot return to sign-up or login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                        snackbar = Snackbar.make(findViewById(R.id.activity_signup), "You have successfully signed up", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                        snackbar.show();

                    }else{
                        // A false status shows a failure snackbar and keeps the form, so the user
                        // can edit it and submit again.
                        snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Signup Failed!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                        snackbar.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Signup Error!", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            // Builds the register form body from the fields GetValues filled. Ids are sent as
            // decimal strings.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("full_name", fullName);
                params.put("email", email);
                params.put("phone", mobile);
                params.put("password", password);
                // The confirmation field is sent with the password value, which ValidateForm has
                // already required to equal confirm.
                params.put("retype_password", password);
                params.put("address", address);
                params.put("division_id", String.valueOf(division));
                params.put("division_district_id", String.valueOf(district));
                // The upazila id is left out entirely when none is chosen, instead of being sent
                // as 0.
                if(upazila != 0) params.put("division_district_upazila_id", String.valueOf(upazila));

                return params;
            }

        };

        // The same 20000 ms timeout and default retry policy as the number check apply to
        // registration.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);


    }

}
