/*
 * Loads one store's details from the server by the id passed in the intent and fills five text
 * views with them. The connection is checked once in onCreate; without a connection the
 * no-connection dialog shows and nothing is requested, so the views keep their layout text.
 * actionGetDetails posts the id, holds the screen with a progress dialog that only the listeners
 * dismiss, and reports each failure through showMessage as a Snackbar.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A store's details, fetched by the "id" extra from store_locator_details.
 */
public class LocatorDetails extends AppCompatActivity {

    TextView txtName, txtCat, txtAddress, txtContactPerson, txtPhone;
    Snackbar snackbar;
    /**
     * Replaced in onCreate by the "id" extra before any request is built. getParams reads it when
     * the request is sent.
     */
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locator_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A custom back arrow whose click is handed to the normal Back handling.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtName = findViewById(R.id.details_txtName);
        txtCat = findViewById(R.id.details_txtCat);
        txtAddress = findViewById(R.id.details_txtAddress);
        txtContactPerson = findViewById(R.id.details_txtContactPerson);
        txtPhone = findViewById(R.id.details_txtPhone);

        id = getIntent().getStringExtra("id");

        ConnectivityHandler con = new ConnectivityHandler(LocatorDetails.this);
        // The request starts only when a connection is found here. There is no retry after the
        // dialog.
        if (con.isConnectedToInternet())
            actionGetDetails();
        else
            con.ShowNoConnectionDialog();

        TypefaceHelper.typeface(this);
    }

    void actionGetDetails()
    {
        // Not cancelable and not closed by outside touches, so it stays until one of the listeners
        // dismisses it. It is final so both listeners can reach it.
        final ProgressDialog pd = new ProgressDialog(LocatorDetails.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.store_locator_details,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed body still clears the
                            // dialog before the catch shows its message.
                            pd.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            // A missing "status" or any missing field below, such as
                            // business_category.title, throws into the catch. Fields already set
                            // before the failure keep their new text.
                            if (json.getBoolean("status"))
                            {
                                JSONObject object = json.getJSONObject("data");
                                txtName.setText(object.getString("shop_name"));
                                txtCat.setText("Business Category: " + object.getJSONObject("business_category").getString("title"));
                                txtAddress.setText("Address: " + object.getString("address"));
                                txtContactPerson.setText("Contact Person: " + object.getString("contact_person"));
                                txtPhone.setText("Contact: " + object.getString("mobile"));
                            }
                            else
                            {
                                showMessage("No store found!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage("Error Occurred!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        showMessage("Please try again!");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, sending the id as a form field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                return params;
            }
        };
        // A new queue is created for every call.
        RequestQueue requestQueue = Volley.newRequestQueue(LocatorDetails.this);
        requestQueue.add(str_req);
    }

    private void showMessage(String message) {
        // Needs a view with the id activity_locator_details in the layout to anchor the Snackbar.
        // Each message is shown in the primary colour.
        snackbar = Snackbar.make(findViewById(R.id.activity_locator_details), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LocatorDetails.this, R.color.colorPrimary));
        snackbar.show();
    }
}
