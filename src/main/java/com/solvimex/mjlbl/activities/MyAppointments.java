/*
 * Shows the appointments of the user whose customer id SessionManager stores, and offers a button
 * that opens the Appointments screen to book another. onCreate binds the views through Initialize
 * and wires the toolbar, drawer, ad image, torch and add button. It then posts a single request,
 * but only if ConnectivityHandler reports a connection; otherwise it shows that class's
 * no-connection dialog. The Volley listeners run on the main thread, fill appointmentList, and
 * hand it to a new RecyclerAppointmentAdapter. The torch icon follows the shared CameraUtils flash
 * state and is reset to off whenever the activity pauses.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.RecyclerAppointmentAdapter;
import com.solvimex.mjlbl.model.AppointmentInfo;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointments extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerAppointment;
    Snackbar snackbar;
    /**
     * Only ActionGetAppointment appends to this list. It is created in Initialize, so it exists
     * before any response can arrive, and the adapter is given this same list object.
     */
    ArrayList<AppointmentInfo> appointmentList;
    FloatingActionButton fbAdd;
    /**
     * imgTorch shows ic_torchon while CameraUtils reports the flash on, and ic_torchoff otherwise.
     */
    ImageView imgAd, imgTorch;

    @Override
    protected void onDestroy() {
        // Drops the camera held by the shared CameraUtils instance when this screen is destroyed.
        // onPause has normally released it already by this point.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Must run after setContentView and before any listener or layout manager is attached, because
     * onCreate uses every field set here right afterwards.
     */
    void Initialize() {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgAd = findViewById(R.id.footer_imgAd);
        fbAdd = findViewById(R.id.my_AddAppointment);
        recyclerAppointment = findViewById(R.id.my_recyclerAppointment);
        appointmentList = new ArrayList<>();
    }

    private void cameraFlash() {
        // The status is read only after flash returns, so the icon shows whatever state flash left
        // the torch in.
        CameraUtils.getInstance().flash(MyAppointments.this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyAppointments.this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyAppointments.this, R.drawable.ic_torchoff));
        }
    }

    private void cameraRelease() {
        // Release does not query the status; the icon is forced to ic_torchoff to match.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyAppointments.this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointments);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        tb.setNavigationIcon(ActivityCompat.getDrawable(MyAppointments.this, R.drawable.ic_arrow_back));

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the toolbar arrow through onBackPressed, so an open drawer is closed
                // before the activity is left.
                onBackPressed();
            }
        });

        // Binds the fields used below. If it ran later, imgAd, imgTorch and fbAdd would still be
        // null when their listeners are set.
        Initialize();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // imgAd is made visible only in the success callback. If loading fails, it keeps the
        // visibility the layout gives it.
        Picasso.with(MyAppointments.this).load(R.drawable.ad).into(imgAd, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                imgAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
            }
        });

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the booking screen. This list is fetched only in onCreate, so it is not
                // reloaded when the user comes back.
                Intent i = new Intent(MyAppointments.this, Appointments.class);
                startActivity(i);
            }
        });

        layoutManager = new LinearLayoutManager(MyAppointments.this);
        recyclerAppointment.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relaying out itself.
        recyclerAppointment.setHasFixedSize(true);


        ConnectivityHandler connectivityHandler = new ConnectivityHandler(MyAppointments.this);
        // Without a connection no request is made, so the list stays empty and the empty-state
        // view is not revealed.
        if (connectivityHandler.isConnectedToInternet()) {
            ActionGetAppointment();
        } else {
            connectivityHandler.ShowNoConnectionDialog();
        }

        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause turns the torch off whenever the activity pauses, and the icon
        // resets to off.
        cameraRelease();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void ActionGetAppointment()
    {
        // The endpoint is the base address from the api string resource with the appointment path
        // appended.
        String url = getResources().getString(R.string.api)+"carlife_api/my_appointment";
        final ProgressDialog pDialog = new ProgressDialog(MyAppointments.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user. Each listener below dismisses it, so the
        // screen stays blocked until the request either succeeds or fails.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed as the first step in the try, so a JSONException from
                // parsing still leaves it closed. That exception is only printed, and no message
                // reaches the user.
                try {
                    //converting response to json object
                    pDialog.dismiss();
                    Log.d("Response:","Response: "+response);
                    JSONObject res = new JSONObject(response);
                    // getBoolean throws if "success" is missing or not a boolean, which lands in
                    // the catch below.
                    if(res.getBoolean("success"))
                    {
                        JSONArray jsonArray = res.getJSONArray("my_appointment_dtls");
                        // Example: an array of two objects appends two AppointmentInfo entries,
                        // and the adapter then shows two rows. getString throws on any missing key
                        // and ends the loop there; entries already appended stay in the list, but
                        // no adapter is set.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            //Added to model
                            String id = jsonObject.getString("id");
                            String workshop_id = jsonObject.getString("workshop_id");
                            String workshop_owner_id = jsonObject.getString("workshop_owner_id");
                            String appointment_user_id = jsonObject.getString("appointment_user_id");
                            String appointment_datetime = jsonObject.getString("appointment_datetime");
                            String appointment_text = jsonObject.getString("appointment_text");
                            String appointment_accept_reject = jsonObject.getString("appointment_accept_reject");
                            String deny_reason = jsonObject.getString("deny_reason");

                            String workshop_name = jsonObject.getString("workshop_name");
                            String name = jsonObject.getString("name");
                            String appointment_photo = jsonObject.getString("appointment_photo");

                            // Every argument is a String, so the compiler cannot catch a swapped
                            // pair. Keep this order matched to the constructor's parameters.
                            AppointmentInfo pojo = new AppointmentInfo(id, workshop_id, workshop_owner_id, appointment_user_id,
                                    appointment_datetime, appointment_text, appointment_accept_reject,
                                    deny_reason, workshop_name, name, appointment_photo);
                            appointmentList.add(pojo);
                        }
                        // The adapter is built once the loop has finished, over the whole list,
                        // and replaces any adapter set earlier.
                        RecyclerAppointmentAdapter adapter  = new RecyclerAppointmentAdapter(MyAppointments.this, appointmentList);
                        recyclerAppointment.setAdapter(adapter);
                    }
                    else
                    {
                        snackbar = Snackbar.make(findViewById(R.id.activity_my_appointments),"You have no appointments!",Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAppointments.this, R.color.colorPrimary));
                        snackbar.show();

                        // Reveals the empty-state view alongside the snackbar. Nothing in this
                        // activity hides it again.
                        findViewById(R.id.empty_layoutEmpty).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error HTTP statuses end here. appointmentList is left
                // untouched, and the user only sees a retry prompt; nothing is resent
                // automatically.
                error.printStackTrace();
                pDialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_my_appointments),"Please try again!",Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAppointments.this, R.color.colorPrimary));
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the POST body, so the customer id is read
                // from shared preferences at send time, not when the request object is created.
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                Map<String, String> params = new HashMap<>();
                params.put("user_id", sessionManager.GetCustomerIdFromSharedPreferences());
                return params;
            }
        };

        //creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open start drawer first, and leaves the activity only when the drawer is
        // already shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // DrawerItemClick decides what the chosen item id does. Returning true marks the item as
        // handled and shows it as selected.
        new DrawerItemClick(MyAppointments.this,id).OnItemClick();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
