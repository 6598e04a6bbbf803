/*
 * Resets a forgotten password in two server calls that share one progress dialog. resetPassword
 * validates the three fields, then send posts to the verification address; only a "status" true
 * answer there leads to a post of the same parameters to the reset address, and only that second
 * success returns the result and finishes. A false status, a body that is not JSON or a network
 * error at either step cancels the dialog and shows a message, leaving the screen open for another
 * try.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
 * Takes the code sent for the account of the extra "phone_number" (a phone number or an e-mail)
 * and a new password. The server checks the code, then sets the password; the result (RESULT_OK
 * with "phone_number") goes back through ForgetPasswordActivity to its caller.
 */
public class ForgetPasswordOTPActivity extends AppCompatActivity {
    EditText otpEditText, newPasswordEditText, confirmPasswordEditText;
    /**
     * Read once from the Intent, sent as "email_or_phone" in both requests and handed back in the
     * result.
     */
    String emailOrPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_otp);

        emailOrPhone = getIntent().getStringExtra("phone_number");
        otpEditText = findViewById(R.id.otpEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        ToolbarHelper.setupToolbar(this, "Reset Password");
    }

    /**
     * Every check runs even after one fails, so all bad fields are marked together. The password
     * length is counted in characters.
     */
    public boolean isValid() {
        boolean valid = true;
        if (TextUtils.isEmpty(otpEditText.getText())) {
            otpEditText.setError("Please enter the code");
            valid = false;
        }
        if (newPasswordEditText.getText().length() < 4) {
            newPasswordEditText.setError("Please provide a minimum 4 digit password");
            valid = false;
        }
        // Compared as plain strings; an empty confirmation matches only an empty password, which
        // the length check already rejects.
        if (!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
            confirmPasswordEditText.setError("Passwords did not match");
            valid = false;
        }
        return valid;
    }

    /** Checks the code first; only a code the server accepts goes on to the new password. */
    public void resetPassword(View view) {
        if (!isValid()) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Verifying....");
        dialog.show();
        // Not cancelable, so the dialog stays until one of the send callbacks cancels it.
        dialog.setCancelable(false);

        send(URLs.FORGET_PASSWORD_OTP_VERIFY, dialog, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject verified) {
                // The same dialog carries over to the second request; only its message changes.
                dialog.setMessage("Saving your new password....");
                send(URLs.password_reset, dialog, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reset) {
                        dialog.cancel();
                        Intent data = new Intent();
                        data.putExtra("phone_number", emailOrPhone);
                        // The caller gets RESULT_OK and the account; a failure sends no result
                        // because the activity stays open.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    /** POSTs the account, the code and the new password; a "status" true answer goes to onOk. */
    private void send(String url, final ProgressDialog dialog, final Response.Listener<JSONObject> onOk) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getBoolean throws when "status" is missing or not a boolean, which lands in
                    // the catch with the generic message.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        onOk.onResponse(jsonObject);
                    } else {
                        dialog.cancel();
                        // The server's own "message" is shown, centered; if it is missing, the
                        // JSONException catch shows the generic message instead.
                        Toast toast = Toast.makeText(ForgetPasswordOTPActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                    Snackbar.make(findViewById(R.id.activity_otp), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dialog.cancel();
                Snackbar.make(findViewById(R.id.activity_otp), "Error! Please try again", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The values are read from the fields each time Volley builds a request body, not
                // captured when resetPassword starts.
                Map<String, String> params = new HashMap<>();
                params.put("email_or_phone", emailOrPhone);
                params.put("otp", otpEditText.getText().toString());
                params.put("password", newPasswordEditText.getText().toString());
                return params;
            }
        };
        // Each attempt times out after 15,000 ms, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call makes its own Volley queue.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
