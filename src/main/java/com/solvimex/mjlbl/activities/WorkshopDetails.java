/*
 * Loads one workshop from the backend and turns its details into two actions. onCreate wires the
 * views and button handlers, then ActionGetDetails posts the id only when a connection is found.
 * Its reply fills the text views and the name and owner id fields that both handlers read when
 * tapped. The handlers therefore send whatever the fields hold at tap time, which are the
 * empty-string defaults until a successful reply arrives.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A workshop's details, fetched by the extra "id". Its button books an appointment with it by
 * starting AddAppointment with the workshop and its owner, and no appointment values yet. Its owner
 * also gets Edit when it is opened from My workshops (the extra "editable"), which lists enlistments.
 */
public class WorkshopDetails extends AppCompatActivity {
    TextView txtName, txtAddress, txtPhone, txtServices;
    Button btnAppointment, btnEdit;
    /**
     * Start as empty strings, not null, so the extras put by the handlers and the "id" form field
     * are never null; id stays "" when the launching intent has no "id" extra.
     */
    String id = "", name = "", ownerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtName = findViewById(R.id.workshop_details_txtName);
        txtAddress = findViewById(R.id.workshop_details_txtAddress);
        txtPhone = findViewById(R.id.workshop_details_txtPhone);
        txtServices = findViewById(R.id.workshop_details_txtServices);
        btnAppointment = findViewById(R.id.workshop_details_btnAppointment);
        btnEdit = findViewById(R.id.workshop_details_btnEdit);

        Bundle extras = getIntent().getExtras();
        // getExtras() is null when the intent carries no extras at all, so both checks are needed
        // before reading the string.
        if (extras != null && extras.getString("id") != null) {
            id = extras.getString("id");
        }

        // A new booking carries the workshop alone; AddAppointment reads the other keys as empty.
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkshopDetails.this, AddAppointment.class);
                intent.putExtra(getString(R.string.intent_key_id), id);
                intent.putExtra(getString(R.string.intent_key_name), name);
                intent.putExtra(getString(R.string.intent_key_ownerid), ownerId);
                startActivity(intent);
            }
        });

        // The owner edits the enlistment in EnlistLocator's edit mode.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WorkshopDetails.this, EnlistLocator.class).putExtra("id", id));
            }
        });

        // Offline, no request is sent and the details stay empty; the dialog only informs, with no
        // retry.
        ConnectivityHandler connectivityHandler = new ConnectivityHandler(this);
        if (connectivityHandler.isConnectedToInternet()) {
            ActionGetDetails();
        } else {
            connectivityHandler.ShowNoConnectionDialog();
        }

        TypefaceHelper.typeface(this);
    }

    /** Posts the id; the button is enabled once the workshop and its owner are known. */
    void ActionGetDetails() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        // Not cancelable, so the screen stays blocked until one of the two listeners dismisses it;
        // each listener dismisses it first.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URLs.appointment_workshop_details, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply whose "status" is false shows the not-found message and leaves every
                    // field and button as it was.
                    if (jsonObject.getBoolean("status")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Saved to the fields before display so the appointment handler sends the
                        // loaded values; e.g. data {"name":"A","owner_id":"7"} gives
                        // AddAppointment the name "A" and owner id "7".
                        name = data.getString("name");
                        ownerId = data.getString("owner_id");
                        txtName.setText(name);
                        txtAddress.setText("Address: " + data.getString("address"));
                        txtPhone.setText("Contact: " + data.getString("phone"));
                        txtServices.setText("Services: " + data.getString("services"));
                        btnAppointment.setEnabled(true);
                        // Edit appears only when both hold: the launcher set "editable" true, and
                        // the workshop's owner_id equals the customer id stored in the session; an
                        // owner match alone, reached from another screen, does not show it.
                        if (getIntent().getBooleanExtra("editable", false) && ownerId.equals(new SessionManager(WorkshopDetails.this).GetCustomerIdFromSharedPreferences())) {
                            btnEdit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.activity_workshop_details), "No workshop found!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                // Any Volley failure only shows a retry hint; nothing is requested again
                // automatically.
                Snackbar.make(findViewById(R.id.activity_workshop_details), "Please try again!", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }
}
