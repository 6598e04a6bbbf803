/*
 * Signs a user in. The button reads both fields, validates them, checks the connection and posts
 * them to the sign-in URL. On a true status every profile field from the response's "data" is
 * written to SessionManager. The activity then either just finishes, when it was started for an
 * appointment, or starts Home as a new task. A refusal shows the server's message and a network
 * failure shows a Snackbar. The forgot-password screen is started for a result, so a changed
 * password can refill the phone field.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.ToolbarHelper;
import com.solvimex.mjlbl.utils.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with a phone number or e-mail and a password. The user's profile comes back with the
 * session id and is stored in the session. A screen that asked for the sign-in (the extra
 * intent_key_action) is returned to; otherwise Home opens.
 */
public class Login extends AppCompatActivity {

    /**
     * Matched in onActivityResult. It only has to differ from this activity's other request codes.
     */
    static final int FORGET_PASSWORD_REQUEST = 98;

    EditText edtPhone, edtPassword;
    Button btnLogin;
    TextView txtForget, txtSignup;
    ProgressDialog dialog; Snackbar snackbar;
    ConnectivityHandler handler;

    /**
     * Copied from the fields on each click, before ActionLogin. getParams reads them when the
     * request is sent. The phone is trimmed but the password is not, so spaces in a password are
     * kept.
     */
    String phone = "", password = "";

    /**
     * Must run after setContentView, or the lookups find no views.
     */
    void Initialize(){
        edtPhone = findViewById(R.id.login_edtPhone);
        edtPassword = findViewById(R.id.login_edtPassword);
        btnLogin = findViewById(R.id.login_btnLogin);
        txtForget = findViewById(R.id.login_txtForget);
        txtSignup = findViewById(R.id.login_txtSignup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ToolbarHelper.setupToolbar(this, "Sign In");

        handler = new ConnectivityHandler(Login.this);
        Initialize();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = edtPhone.getText().toString().trim();
                password = edtPassword.getText().toString();

                // Validation comes first, so empty fields never reach the connection check or the
                // progress dialog.
                if(!ValidateForm()){
                    return;
                }

                if(handler.isConnectedToInternet()){
                    ActionLogin();
                }else{
                    handler.ShowNoConnectionDialog();
                }
            }
        });

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, SignUpMobileVerifyActivity.class));
            }
        });

        // ForgetPasswordActivity hands back its OTP screen's result, see onActivityResult.
        txtForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Login.this, ForgetPasswordActivity.class), FORGET_PASSWORD_REQUEST);
            }
        });

        TypefaceHelper.typeface(this);
    }

    /**
     * Both checks always run, so both fields can show errors at once. With both empty, the
     * password's requestFocus runs last and keeps the focus, and the method returns false.
     */
    public boolean ValidateForm(){
        boolean valid = true;

        if(phone.length() == 0){
            edtPhone.setError("Please provide your phone number or e-mail");
            edtPhone.requestFocus();
            valid = false;
        }

        if(password.length() == 0){
            edtPassword.setError("Please provide your password");
            edtPassword.requestFocus();
            valid = false;
        }

        return valid;
    }

    void ActionLogin(){

        // Kept in a field so both listeners can dismiss it. It cannot be cancelled by the user.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.signin, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                try {
                    // Dismissed before parsing, so the dialog closes even if the body is not valid
                    // JSON.
                    dialog.dismiss();

                    Log.d("Response:", "Response: " + Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    // A missing "status" throws into the catch, which only logs, so the user sees
                    // no message.
                    if(jsonObject.getBoolean("status")){

                        JSONObject data = jsonObject.getJSONObject("data");

                        // Every key read here must exist. getString throws on a missing one and
                        // the catch only logs it, so values saved before it stay in the session
                        // while no toast or navigation follows.
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        sessionManager.CreateLoginSession(data.getString("id"));
                        sessionManager.CreateName(data.getString("full_name"));
                        sessionManager.CreateEmail(data.getString("email"));
                        sessionManager.CreateLocation(data.getString("address"));
                        sessionManager.CreateMobileNumber(data.getString("phone"));
                        sessionManager.CreateDivision(data.getString("division"));
                        sessionManager.CreateDistrict(data.getString("district"));
                        sessionManager.CreateUpazila(data.getString("upazila"));
                        sessionManager.CreateProfilePhoto(data.getString("photo"));
                        sessionManager.CreateCoverPhoto(data.getString("cover_photo"));
                        sessionManager.CreateUserType(data.getString("user_type"));

                        Toast.makeText(Login.this, "Welcome " + data.getString("full_name"), Toast.LENGTH_SHORT).show();

                        // The screen that asked for the sign-in is still below this one.
                        if(getString(R.string.intent_value_appointment).equals(getIntent().getStringExtra(getString(R.string.intent_key_action)))){
                            finish();
                            return;
                        }

                        Intent intent = new Intent(Login.this, Home.class);
                        // Starting Home in a new task and clearing the old one removes Login and
                        // everything below it from the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    }else{
                        // A false status needs a "message" key. Without it the catch only logs the
                        // failure.
                        Toast.makeText(Login.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
                snackbar = Snackbar.make(findViewById(R.id.activity_login), "Sign in Error! Please try again", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(Login.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email_or_phone", phone);
                params.put("password", password);
                return params;
            }
        };

        // Allows 20 seconds per attempt, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new queue is created for each sign-in.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new password was set: the account's phone or e-mail is filled in for the sign-in.
        if (requestCode == FORGET_PASSWORD_REQUEST && resultCode == RESULT_OK && data != null) {
            edtPhone.setText(data.getStringExtra("phone_number"));
            // The old password is cleared and the focus moved there, ready for the new password.
            edtPassword.setText("");
            edtPassword.requestFocus();
            Toast.makeText(this, "Password changed! Please sign in with your new password", Toast.LENGTH_LONG).show();
        }
    }
}
