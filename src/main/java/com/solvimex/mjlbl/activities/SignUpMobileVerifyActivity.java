/*
 * Phone step of signup. It validates a 10-digit entry, sends it with a leading 0 in a POST to
 * request an OTP and, on a true status, opens SignUpMobileVerifyOTPActivity with the same number
 * and closes itself. A false status shows the server's message and keeps the user here; network or
 * parse errors show a retry Snackbar.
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

public class SignUpMobileVerifyActivity extends AppCompatActivity {
    EditText phoneNoEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_mobile_verify);

        phoneNoEditText=findViewById(R.id.phoneNoEditText);
        ToolbarHelper.setupToolbar(this, "Verify Mobile Number");

        phoneNoEditText.requestFocus();


    }

    /**
     * Checks emptiness and then an exact length of 10 characters, in that order, marking the field
     * with setError on the first failure; for example "1712345678" passes and is sent as
     * "01712345678".
     */
    public boolean isValid(){

        if (TextUtils.isEmpty(phoneNoEditText.getText())) {
            phoneNoEditText.setError("Phone No Required");
            return false;
        }

        if (phoneNoEditText.getText().toString().length()!=10) {
            phoneNoEditText.setError("Phone No must be 10 digit");
            return false;
        }

        return true;
    }

    /**
     * Takes a View so it can serve as a click handler. Invalid input gets a generic toast in
     * addition to the field error set by isValid.
     */
    public void sendOTP(View view) {


        if( isValid()){



            // The dialog is made non-cancelable so it stays until the response or error listener
            // cancels it.
            ProgressDialog progressDialog=new ProgressDialog(SignUpMobileVerifyActivity.this);
            progressDialog.setMessage("Sending OTP....");
            progressDialog.show();
            progressDialog.setCancelable(false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.SIGNUP_OTP,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Dismissed before parsing so a parse failure does not leave it
                            // showing.
                            progressDialog.cancel();

                            try {
                                JSONObject object=new JSONObject(response);

                                if(object.getBoolean("status")){
                                    // The server's message is shown for both outcomes.
                                    Toast toast = Toast.makeText(SignUpMobileVerifyActivity.this,object.getString("message"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
                                    toast.show();

                                    // The number is sent with a leading 0 prepended to the 10 entered digits
                                    Intent intent=new Intent(SignUpMobileVerifyActivity.this,SignUpMobileVerifyOTPActivity.class);
                                    intent.putExtra("phone_number","0"+phoneNoEditText.getText().toString());
                                    startActivity(intent);
                                    // finish() removes this screen, so backing out of the OTP
                                    // screen skips it.
                                    finish();


                                }else {
                                    Toast toast = Toast.makeText(SignUpMobileVerifyActivity.this,object.getString("message"), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
                                    toast.show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached when the body is not JSON or lacks a status or message
                                // field.
                                Snackbar.make(findViewById(R.id.activity_forget), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();

                            Snackbar.make(findViewById(R.id.activity_forget), "Error! Please try again", Snackbar.LENGTH_LONG).show();
                            progressDialog.cancel();

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Must match the number passed to the OTP screen, hence the same "0" prefix.
                    params.put("phone_number","0"+phoneNoEditText.getText().toString());



                    return params;
                }
            };
            // Each attempt waits up to 15000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


        }else {
            Toast.makeText(this, "Please provide valid data", Toast.LENGTH_SHORT).show();
        }


    }
}
