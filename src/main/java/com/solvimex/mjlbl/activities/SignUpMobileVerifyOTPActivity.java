/*
 * Checks the code typed for a phone number. verifyOTP posts the number and code to the server. On
 * a true status it opens Signup with the number under the extra "number" and finishes. Otherwise
 * it shows the server's message in a centred toast, or a Snackbar on a parse or network failure.
 * verifyOTP's View parameter gives it the signature of a click handler declared in a layout.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.ToolbarHelper;
import com.solvimex.mjlbl.utils.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the code sent to the number of the extra "phone_number", has the server check it, and
 * opens the registration form for that number (extra "number").
 */
public class SignUpMobileVerifyOTPActivity extends AppCompatActivity {
    EditText otpEditText;
    /**
     * Read once from the extra. It is used in the prompt, in the request and as the extra passed
     * on to Signup.
     */
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_mobile_verify_otp);

        phoneNumber = getIntent().getStringExtra("phone_number");
        otpEditText = findViewById(R.id.otpEditText);
        ((TextView) findViewById(R.id.otp_txtNumber)).setText("Enter the code sent to " + phoneNumber);
        ToolbarHelper.setupToolbar(this, "Verify Mobile Number");

        otpEditText.requestFocus();
    }

    public void verifyOTP(View view) {
        // Only emptiness is checked. Any non-empty text, of any length, is sent as typed without
        // trimming.
        if (TextUtils.isEmpty(otpEditText.getText())) {
            otpEditText.setError("Please enter the code");
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying....");
        // Made non-cancelable right after showing, so only the listeners close it, through cancel.
        progressDialog.show();
        progressDialog.setCancelable(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.SIGNUP_VERIFY_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cancelled before parsing, so the dialog closes on every response,
                        // including ones that fail to parse.
                        progressDialog.cancel();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                Intent intent = new Intent(SignUpMobileVerifyOTPActivity.this, Signup.class);
                                intent.putExtra("number", phoneNumber);
                                startActivity(intent);
                                // Finishing removes the code screen, so Back from Signup does not
                                // return to it.
                                finish();
                            } else {
                                Toast toast = Toast.makeText(SignUpMobileVerifyOTPActivity.this, object.getString("message"), Toast.LENGTH_SHORT);
                                // A false status needs a "message" key. Without one, the catch
                                // below shows the Snackbar.
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached on a body that is not JSON or that lacks "status". The
                            // dialog was already cancelled above.
                            Snackbar.make(findViewById(R.id.activity_otp), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Snackbar.make(findViewById(R.id.activity_otp), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                        // Cancelled after the Snackbar is shown, so the dialog closes on network
                        // errors too.
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone_number", phoneNumber);
                // Read at send time, so the code sent is whatever the field holds when Volley
                // builds the body.
                params.put("otp", otpEditText.getText().toString());
                return params;
            }
        };
        // Allows 15 seconds per attempt, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created for each verification.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
