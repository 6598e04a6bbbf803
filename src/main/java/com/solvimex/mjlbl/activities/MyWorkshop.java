/*
 * Lists the workshops registered under the customer id that SessionManager stores, and offers a
 * button that opens EnlistLocator to add another. onCreate attaches the drawer listener, binds the
 * views through Initialize, and sets up the toolbar, torch and list. It then posts the request
 * only when ConnectivityHandler reports a connection. The response handler turns each returned
 * object into a LocatorInfo in workshopList and gives that list to a new RecyclerWorkshopAdapter.
 * Requests go through the app-wide VolleySingleton queue, and the torch icon follows the shared
 * CameraUtils flash state, resetting to off on every pause.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.RecyclerWorkshopAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkshop extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerWorkshop;
    Snackbar snackbar;
    /**
     * Filled only by ActionGetWorkshop. It is created in Initialize so that it exists before the
     * first response arrives.
     */
    ArrayList<LocatorInfo> workshopList;
    FloatingActionButton fbAdd;
    String user_id;

    ImageView imgTorch;

    /**
     * setContentView must already have run for these ids to resolve. The torch and add-button
     * listeners attached later depend on the fields set here.
     */
    void Initialize()
    {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        fbAdd = findViewById(R.id.my_AddWorkshop);
        recyclerWorkshop = findViewById(R.id.my_recyclerWorkshop);
        workshopList = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // Frees the camera held by the shared CameraUtils on destruction. onPause has normally
        // done this already.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    private void cameraFlash() {
        CameraUtils.getInstance().flash(MyWorkshop.this);
        // The icon is chosen from the status read after flash returns, so it matches the state
        // flash left behind.
        if(CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyWorkshop.this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyWorkshop.this, R.drawable.ic_torchoff));
        }
    }

    private void cameraRelease() {
        CameraUtils.getInstance().release();
        // The status is not consulted here; after a release the icon is always set to off.
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(MyWorkshop.this,R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_workshop);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        tb.setNavigationIcon(ActivityCompat.getDrawable(MyWorkshop.this, R.drawable.ic_arrow_back));

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow shares onBackPressed, so it first closes an open drawer.
                onBackPressed();
            }
        });

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        Initialize();

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the enlist screen. Workshops are fetched only in onCreate, so one added
                // there appears only once this activity is created again.
                Intent i = new Intent(MyWorkshop.this, EnlistLocator.class);
                startActivity(i);
            }
        });

        layoutManager = new LinearLayoutManager(MyWorkshop.this);
        recyclerWorkshop.setLayoutManager(layoutManager);
        recyclerWorkshop.setHasFixedSize(true);

        ConnectivityHandler connectivityHandler = new ConnectivityHandler(MyWorkshop.this);
        // With no connection, nothing is requested and the list and empty-state view stay as the
        // layout sets them.
        if (connectivityHandler.isConnectedToInternet())
        {
            ActionGetWorkshop();
        } else {
            connectivityHandler.ShowNoConnectionDialog();
        }

        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch goes off and its icon resets every time the activity pauses.
        cameraRelease();
    }

    void ActionGetWorkshop()
    {
        // The base address comes from the api string resource. This path looks workshops up by
        // user id, which matches the user_id param sent below.
        String url = getResources().getString(R.string.api)+"carlife_api/my_workshop_search_by_user_id";
        final ProgressDialog pDialog = new ProgressDialog(MyWorkshop.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCanceledOnTouchOutside(false);
        // The user cannot cancel this dialog. Both listeners dismiss it explicitly, and the
        // response listener does so before any parsing that could throw.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //converting response to json object
                    pDialog.dismiss();
                    Log.d("Response:","Response: "+response);
                    JSONObject res = new JSONObject(response);
                    // A missing "success" key throws JSONException: the dialog is already closed
                    // and the user is asked to try again.
                    if(res.getBoolean("success")) {
                        JSONArray jsonArray = res.getJSONArray("my_workshop_dtls");
                        // Example: two objects in my_workshop_dtls produce two LocatorInfo entries
                        // and two rows. A missing key in any object makes getString throw, so the
                        // loop stops, no adapter is set, and the catch shows its toast.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            //Added to model
                            String id = jsonObject.getString("id");
                            String wName = jsonObject.getString("workshop_name");
                            String wAddress = jsonObject.getString("workshop_address");
                            String userID = jsonObject.getString("user_id");
                            String lat = jsonObject.getString("latitude");
                            String lng = jsonObject.getString("longitude");
                            String contact_number = jsonObject.getString("contact_number");
                            String business_category = jsonObject.getString("business_category");

                            // The arguments are not in read order: lat and lng come before userID
                            // here. Check the constructor's parameter order before editing this
                            // call.
                            LocatorInfo pojo = new LocatorInfo(id, wName, wAddress, lat, lng, userID, contact_number, business_category);
                            workshopList.add(pojo);
                        }
                        // Built only after the loop completes, over the same list object the
                        // activity keeps.
                        RecyclerWorkshopAdapter adapter  = new RecyclerWorkshopAdapter(MyWorkshop.this, workshopList);
                        recyclerWorkshop.setAdapter(adapter);
                    }
                    else
                    {
                        snackbar = Snackbar.make(findViewById(R.id.activity_my_workshop),"No enlisted workshop!",Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWorkshop.this, R.color.colorPrimary));
                        snackbar.show();

                        // Shows the empty-state view, which nothing in this activity hides again.
                        findViewById(R.id.empty_layoutEmpty).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported with a short Toast, while a false "success" and
                    // network errors use a Snackbar.
                    Toast.makeText(MyWorkshop.this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures and error HTTP statuses. workshopList is unchanged,
                // and only the snackbar tells the user.
                error.printStackTrace();
                pDialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_my_workshop),"Please try again!",Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWorkshop.this, R.color.colorPrimary));
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Read when Volley builds the POST body, so the server receives the id stored at
                // send time.
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                Map<String, String> params = new HashMap<>();
                params.put("user_id", sessionManager.GetCustomerIdFromSharedPreferences());
                return params;
            }
        };

        //adding the string request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open start drawer absorbs the back press. Only with the drawer shut does the activity
        // finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item id is passed to DrawerItemClick to act on. Closing the drawer afterwards and
        // returning true shows the item as selected.
        new DrawerItemClick(MyWorkshop.this,id).OnItemClick();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
