/*
 * Lets the user narrow down a workshop through four chained spinners (vehicle type, district, area
 * and workshop) and then opens that workshop's details screen. Picking a vehicle posts its
 * category id to fetch districts. Each successful load installs the next spinner's listener, and
 * that listener's pick posts the chosen keys to fetch the following list. Every name list keeps a
 * placeholder at index 0 while its id list does not, so spinner position i maps to id index i - 1.
 * The selection fields are cleared whenever an earlier level changes, and they are read by the
 * requests and the Search button.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.SpinnerAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.AdLoader;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.MenuUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the cascading workshop search and also handles navigation drawer item clicks.
 */
public class Appointments extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * The four cascading spinners. The vehicle spinner is wired in onCreate; each of the others
     * gets its item listener only after its own list has loaded.
     */
    Spinner spnrVehicle, spnrDistrict, spnrThana, spnrWorkshop;
    Button btnSearch;
    Snackbar snackbar;
    ImageView imgAd, imgTorch;

    /**
     * Display-name lists each start with a placeholder entry at index 0, while the matching id
     * lists hold only server keys. After a load, the names list is therefore exactly one entry
     * longer than its id list.
     */
    List<String> vehicleList, districtList, thanaList, workshopList,
            districtIdList, thanaIdList, workshopIdList;
    SpinnerAdapter vehicleAdapter, districtAdapter, thanaAdapter, workshopAdapter;

    /**
     * Current selections sent as request parameters, where an empty string means nothing is chosen
     * at that level. vehicle, district and thana carry keys, and workshopId is what the Search
     * button checks and passes on.
     */
    String vehicle = "", district = "", thana = "", workshop = "",
            districtId = "", thanaId = "", workshopId = "";
    /**
     * Maps the vehicle spinner position to the category id that is posted. Position 0 is the
     * placeholder and never reaches this table, so "Bus & Truck" at position 1 sends "1".
     */
    private static final String[] Ids = {"0","1","2","3"};

    @Override
    protected void onDestroy() {
        // Releases the shared camera so the torch is not held after the activity is gone.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Binds the views and seeds every name list with its placeholder. It must run after
     * setContentView, since the lookups need the inflated layout, and before onCreate builds the
     * adapters on these lists.
     */
    void Initialize(){

        imgTorch = findViewById(R.id.toolbar_imgTorch);

        spnrVehicle = findViewById(R.id.appointments_spnrVehicle);
        spnrDistrict = findViewById(R.id.appointments_spnrDistrict);
        spnrThana = findViewById(R.id.appointments_spnrThana);
        spnrWorkshop = findViewById(R.id.appointments_spnrWorkshop);

        btnSearch = findViewById(R.id.appointments_btnSearch);

        imgAd = findViewById(R.id.footer_imgAd);

        vehicleList = new ArrayList<>();
        vehicleList.add("Select Vehicle");

        districtList = new ArrayList<>();
        districtList.add("Select District");
        thanaList = new ArrayList<>();
        thanaList.add("Select Area");
        workshopList = new ArrayList<>();
        workshopList.add("Select Workshop");

        // The id lists start empty because the placeholders have no key.
        districtIdList = new ArrayList<>();
        thanaIdList = new ArrayList<>();
        workshopIdList = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon acts as Back and goes through onBackPressed, so an open
        // drawer is closed first instead of leaving the screen.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this,R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Appointments.this.onBackPressed();
            }
        });


        // Must come before the listener and adapter setup below, which use the views and lists it
        // assigns.
        Initialize();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        AdLoader adLoader = new AdLoader();
        adLoader.loadAd(this, imgAd.getId());

        // The vehicle choices are fixed here rather than fetched. Their order must match Ids,
        // because position i is sent as Ids[i].
        vehicleList.add("Bus & Truck");
        vehicleList.add("Car");
        vehicleList.add("Motorcycle");

        vehicleAdapter = new SpinnerAdapter(this,vehicleList);
        spnrVehicle.setAdapter(vehicleAdapter);

        districtAdapter = new SpinnerAdapter(this,districtList);
        spnrDistrict.setAdapter(districtAdapter);
        thanaAdapter = new SpinnerAdapter(this,thanaList);
        spnrThana.setAdapter(thanaAdapter);
        workshopAdapter = new SpinnerAdapter(this,workshopList);
        spnrWorkshop.setAdapter(workshopAdapter);

        spnrVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner's first child is the view showing the current choice. It is
                // recolored once a real vehicle is picked and left unchanged for the placeholder.
                TextView textView = (TextView) adapterView.getChildAt(0);
                if (textView != null && !String.valueOf(spnrVehicle.getSelectedItem()).contains("Select Vehicle")) {
                    textView.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                }

                // Any change of vehicle invalidates every later level, so all picks are cleared
                // and each list is reset to just its placeholder before a new district list is
                // requested.
                vehicle = "";
                district = ""; districtId = "";
                thana = ""; workshop = ""; thanaId = ""; workshopId = "";
                districtList.clear(); districtIdList.clear();
                thanaList.clear(); thanaIdList.clear();
                workshopList.clear(); workshopIdList.clear();
                districtList.add("Select District");
                thanaList.add("Select Area");
                workshopList.add("Select Workshop");

                districtAdapter.notifyDataSetChanged();
                thanaAdapter.notifyDataSetChanged();
                workshopAdapter.notifyDataSetChanged();

                // Only a real vehicle triggers a district fetch. Without a connection a dialog is
                // shown, and the later spinners keep only their placeholders.
                if (!String.valueOf(spnrVehicle.getSelectedItem()).contains("Select Vehicle")) {
                    vehicle = Ids[i];
                    ConnectivityHandler connectivityHandler = new ConnectivityHandler(Appointments.this);
                    if (connectivityHandler.isConnectedToInternet()) {
                        ActionGetDistrict();
                    }else {
                        connectivityHandler.ShowNoConnectionDialog();
                    }
                }else {
                    vehicle = "";
                    district = ""; districtId = "";
                    thana = ""; workshop = ""; thanaId = ""; workshopId = "";
                    districtList.clear(); districtIdList.clear();
                    thanaList.clear(); thanaIdList.clear();
                    workshopList.clear(); workshopIdList.clear();
                    districtList.add("Select District");
                    thanaList.add("Select Area");
                    workshopList.add("Select Workshop");

                    districtAdapter.notifyDataSetChanged();
                    thanaAdapter.notifyDataSetChanged();
                    workshopAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens the details screen only once a workshop with a key is chosen; while
                // workshopId is empty the click does nothing. The key travels under the "id"
                // extra.
                if (workshopId.length() > 0) {
                    Intent intent = new Intent(Appointments.this, WorkshopDetails.class);
                    intent.putExtra("id", workshopId);
                    startActivity(intent);
                }
            }
        });

        TypefaceHelper.typeface(this);
    }

    //region material drawer
    private void menuSelectionUpdate() {
        // Checks the drawer item at the index MenuUtils reports as current. Any exception, for
        // example an index outside the menu, is swallowed and leaves the checked state as it was.
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);

            int current = MenuUtils.getInstance().getCurrent();
            navigationView.getMenu().getItem(current).setChecked(true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer highlight is set again whenever the user comes back
        // to this screen.
        menuSelectionUpdate();
    }

    //endregion

    //region torch
    private void cameraFlash(){
        // flash is called first and the status is read afterwards, so the icon shows the state
        // left by this call.
        CameraUtils.getInstance().flash(this);
        if(CameraUtils.getInstance().getFlashStatus()){
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        }
        else{
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }
    /**
     * Releases the camera and forces the off icon, so the icon cannot show the torch as on once
     * the camera has been let go.
     */
    private void cameraRelease(){
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }
    //endregion

    @Override
    protected void onPause() {
        // Because of this release, leaving the foreground always turns the torch off and resets
        // its icon.
        cameraRelease();
        super.onPause();
    }

    /**
     * Fetches the districts for the chosen vehicle and appends them after the placeholder. The
     * caller has already reset the district, area and workshop lists, so this method only adds
     * entries. On success it also installs the district listener that drives the next level.
     */
    void ActionGetDistrict(){
        // The dialog cannot be cancelled by an outside touch or by Back, which keeps the spinners
        // out of reach until the response or error listener dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        String url = URLs.appointment_district_list;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The dialog is dismissed before parsing, so a malformed body still closes it.
                    // A JSONException is only printed, and no message is shown.
                    dialog.dismiss();
                    Log.d("Response:", "Response: " + s);

                    JSONObject jsonObject = new JSONObject(s);
                    // Expects an object with a boolean "status" and a "data" array of {"key",
                    // "value"} items. value is the display name and key the id; both are appended
                    // in the same step, so their indexes stay paired.
                    if(jsonObject.getBoolean("status")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            String itemData = object.getString("value");
                            districtList.add(itemData);
                            districtIdList.add(object.getString("key"));
                        }

                        districtAdapter.notifyDataSetChanged();

                        // This listener is registered again on every successful load and replaces
                        // the previous one. It reads the shared lists when a selection happens,
                        // not when it is created.
                        spnrDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // The shown choice is styled even when it is the placeholder,
                                // unlike on the vehicle spinner.
                                TextView textView = (TextView) adapterView.getChildAt(0);
                                if (textView != null) {
                                    textView.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    textView.setTextSize(15);
                                }
                                // Changing district resets area and workshop. district itself is
                                // cleared here and set again below only if a real district is
                                // chosen.
                                district = ""; districtId = "";
                                thana = ""; workshop = ""; thanaId = ""; workshopId = "";
                                thanaList.clear(); thanaIdList.clear();
                                workshopList.clear(); workshopIdList.clear();
                                thanaList.add("Select Area");
                                workshopList.add("Select Workshop");

                                thanaAdapter.notifyDataSetChanged();
                                workshopAdapter.notifyDataSetChanged();

                                // With districtList ["Select District", "X", "Y"] and
                                // districtIdList [k1, k2], picking "Y" gives i = 2, so district =
                                // districtIdList.get(1) = k2.
                                if (!String.valueOf(spnrDistrict.getSelectedItem()).contains("Select District")) {
                                    // position 0 is the "Select District" placeholder
                                    district = districtIdList.get(i - 1);
                                    // At this level no dialog is shown when offline; the area list
                                    // simply stays at its placeholder.
                                    ConnectivityHandler connectivityHandler = new ConnectivityHandler(Appointments.this);
                                    if (connectivityHandler.isConnectedToInternet()) {
                                        ActionGetThana();
                                    }
                                }else {
                                    district = ""; districtId = "";
                                    thana = ""; workshop = ""; thanaId = ""; workshopId = "";
                                    thanaList.clear(); thanaIdList.clear();
                                    workshopList.clear(); workshopIdList.clear();
                                    thanaList.add("Select Area");
                                    workshopList.add("Select Workshop");

                                    thanaAdapter.notifyDataSetChanged();
                                    workshopAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    else{
                        // A false status leaves only the placeholder in the district list and
                        // shows this message instead.
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No district found!", Snackbar.LENGTH_LONG);
                        View snack_view = snackbar.getView();
                        snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error dismisses the dialog and asks the user to retry. The
                // later lists stay at the placeholders left by the reset.
                volleyError.printStackTrace();
                dialog.dismiss();
                snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                View snack_view = snackbar.getView();
                snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the request sends the
                // value vehicle holds at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("product_category_id",vehicle);
                return params;
            }
        };
        // The request joins the app-wide queue from VolleySingleton. Volley delivers its callbacks
        // on the main thread, which is where these lists and adapters are changed.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches the areas for the chosen district. The district listener has already cleared
     * thanaIdList before calling this method.
     */
    void ActionGetThana(){
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        // The area and workshop name lists are cut back to their placeholders before posting, so
        // stale entries cannot be picked while the request is in flight.
        thanaList.clear(); thanaList.add("Select Area"); thanaAdapter.notifyDataSetChanged();
        workshopList.clear(); workshopIdList.clear(); workshopList.add("Select Workshop"); workshopAdapter.notifyDataSetChanged();

        String url = URLs.appointment_thana_list;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    dialog.dismiss();
                    Log.d("Response:", "Response: " + s);

                    JSONObject jsonObject = new JSONObject(s);
                    // Same response shape as the district list: each value becomes a name and each
                    // key an id, appended together so their indexes stay paired.
                    if(jsonObject.getBoolean("status")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            String itemData = object.getString("value");
                            thanaList.add(itemData);
                            thanaIdList.add(object.getString("key"));
                        }

                        thanaAdapter.notifyDataSetChanged();

                        // Installed again on every successful area load. A real area sets thana
                        // and requests workshops, while the placeholder clears only the workshop
                        // level.
                        spnrThana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                TextView textView = (TextView) adapterView.getChildAt(0);
                                if (textView != null) {
                                    textView.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    textView.setTextSize(15);
                                }

                                // This listener does not clear thana before the test. A real pick
                                // overwrites it, and only the placeholder empties it.
                                if (!String.valueOf(spnrThana.getSelectedItem()).contains("Select Area")) {
                                    // With thanaList ["Select Area", "P"] and thanaIdList [k],
                                    // picking "P" gives i = 1, so thana = k.
                                    thana = thanaIdList.get(i -1);
                                    ConnectivityHandler connectivityHandler = new ConnectivityHandler(Appointments.this);
                                    if (connectivityHandler.isConnectedToInternet()) {
                                        ActionGetWorkshop();
                                    }
                                }else {
                                    thana = ""; thanaId = "";
                                    workshop = ""; workshopId = "";
                                    workshopList.clear(); workshopIdList.clear();
                                    workshopList.add("Select Workshop");

                                    workshopAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    else{
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No area found!", Snackbar.LENGTH_LONG);
                        View snack_view = snackbar.getView();
                        snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dialog.dismiss();
                snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                View snack_view = snackbar.getView();
                snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The district key is posted, and the map is also printed to standard output.
                params.put("division_district_id",district);
                System.out.println(params);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches the workshops that match all three earlier picks. Their keys fill workshopIdList,
     * which the workshop listener reads to set workshopId for Search.
     */
    void ActionGetWorkshop(){
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        // Clears the old workshops so that none can be picked, or searched, while the new list loads.
        workshop = ""; workshopId = "";
        workshopList.clear(); workshopIdList.clear();
        workshopList.add("Select Workshop");
        workshopAdapter.notifyDataSetChanged();

        String url = URLs.appointment_workshop_list;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    dialog.dismiss();
                    Log.d("Response:", "Response: " + s);

                    JSONObject jsonObject = new JSONObject(s);
                    // Each item's key goes into workshopIdList and its value into workshopList.
                    // Both sit after the placeholder, which keeps the offset of one between
                    // position and id index.
                    if(jsonObject.getBoolean("status")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            String ids = object.getString("key");
                            String itemData = object.getString("value");
                            workshopIdList.add(ids);
                            workshopList.add(itemData);
                        }

                        workshopAdapter.notifyDataSetChanged();

                        // Replaced on every successful workshop load. It sets both the name and
                        // the key of the chosen workshop.
                        spnrWorkshop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                TextView textView = (TextView) adapterView.getChildAt(0);
                                if (textView != null) {
                                    textView.setTextColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                                    textView.setTextSize(15);
                                }

                                if (!String.valueOf(spnrWorkshop.getSelectedItem()).contains("Select Workshop")) {
                                    // workshop keeps the display name, while workshopId holds the
                                    // key that the Search button passes on.
                                    workshop = String.valueOf(spnrWorkshop.getSelectedItem());
                                    // The key is found by the spinner position, so two workshops
                                    // that share a name keep their own keys. With workshopList
                                    // ["Select Workshop", "A", "B"], picking "B" gives position 2,
                                    // so index 1 and workshopIdList.get(1).
                                    int index = i - 1;
                                    // The placeholder gives -1, which leaves workshopId unchanged.
                                    if (index > -1) {
                                        workshopId = workshopIdList.get(index);
                                    }
                                }else {
                                    // Going back to the placeholder empties workshopId, so Search
                                    // does nothing until another workshop is picked.
                                    workshop = ""; workshopId = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    else{
                        // A false status leaves only the placeholder in the workshop list, so
                        // Search stays inactive.
                        snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "No workshop found!", Snackbar.LENGTH_LONG);
                        View snack_view = snackbar.getView();
                        snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dialog.dismiss();
                snackbar = Snackbar.make(findViewById(R.id.activity_appointments), "Please try again!", Snackbar.LENGTH_LONG);
                View snack_view = snackbar.getView();
                snack_view.setBackgroundColor(ContextCompat.getColor(Appointments.this, R.color.colorPrimary));
                snackbar.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // All three levels are read when the body is built. An empty string is sent for
                // any level that is not chosen.
                Map<String, String> params = new HashMap<>();
                params.put("product_category_id",vehicle);
                params.put("division_district_id",district);
                params.put("division_district_upazila_id",thana);
                System.out.println(params);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The item id goes to DrawerItemClick, which carries out the action. The drawer is then
        // closed, and true is returned so the item counts as handled.
        DrawerItemClick drawerItemClick = new DrawerItemClick(this, id);
        drawerItemClick.OnItemClick();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
