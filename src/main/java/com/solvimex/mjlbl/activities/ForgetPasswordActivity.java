/*
 * Collects an email or phone number and POSTs it as email_or_phone to URLs.FORGET_PASSWORD. When
 * the JSON reply has status true, it opens ForgetPasswordOTPActivity with the entered text as
 * phone_number. The OTP screen is started with request code 98, and its result code and data are
 * passed up via setResult before this screen finishes. The caller thus receives the OTP screen's
 * outcome directly. Empty input never reaches the network; it only sets a field error.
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
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.utils.ToolbarHelper;
import com.solvimex.mjlbl.utils.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText emailOrPhoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);

        this.emailOrPhoneEditText = findViewById(R.id.emailOrPhoneEditText);

        ToolbarHelper.setupToolbar(this, "Password Assistance");
    }

    public void continueButtonPressed(View view) {
        // TextUtils.isEmpty rejects only zero-length text, so input made only of spaces is still
        // sent.
        if (!TextUtils.isEmpty(this.emailOrPhoneEditText.getText())) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Sending OTP....");
            dialog.show();
            // Non-cancelable, so only the response or error callback can close the dialog.
            dialog.setCancelable(false);

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.FORGET_PASSWORD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cancelled before parsing, so a malformed reply still leaves the dialog
                    // closed.
                    dialog.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-boolean status throws JSONException and falls to the
                        // Snackbar below. The server message is toasted in both branches, but only
                        // the true branch moves on.
                        if (jsonObject.getBoolean("status")) {
                            Toast toast = Toast.makeText(ForgetPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordOTPActivity.class);
                            // Forwards the raw text under phone_number whether the user typed a
                            // phone number or an email.
                            intent.putExtra("phone_number", emailOrPhoneEditText.getText().toString());
                            startActivityForResult(intent, 98);
                        }
                        else {
                            Toast toast = Toast.makeText(ForgetPasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(findViewById(R.id.activity_forget), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    Snackbar.make(findViewById(R.id.activity_forget), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                    dialog.cancel();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("email_or_phone", emailOrPhoneEditText.getText().toString());
                    return params;
                }
            };

            // First attempt times out after 15000 ms, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }
        else {
            this.emailOrPhoneEditText.setError("Please provide email or phone number");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 98 is handled. Any result from the OTP screen, including a cancel, is
        // forwarded unchanged and closes this screen too.
        if (requestCode == 98) {
            setResult(resultCode, data);
            finish();
        }
    }
}
