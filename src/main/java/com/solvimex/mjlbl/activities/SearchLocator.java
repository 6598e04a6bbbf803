/*
 * Shows stores near the device, found from a GPS fix, and lets the user search the same store
 * endpoint by shop name (typed or spoken) or by a division, district and area picked from chained
 * spinners. onCreate binds the views, builds the tab pager over the shared storeList and requests
 * the division list; onResume then calls refreshList, which posts the current coordinates. Every
 * store response clears and refills the one storeList instance that FragmentAdapter also holds,
 * then notifies the pager. Choosing a division fetches its districts and choosing a district
 * fetches its areas, and the chosen ids land in fields that actionAdvancedSearch reads when it
 * builds its request body.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.SpinnerAdapter;
import com.solvimex.mjlbl.fragments.NearestLocatorMap;
import com.solvimex.mjlbl.fragments.NearestStoreLocatorList;
import com.solvimex.mjlbl.fragments.NearestWorkshopsList;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.GPSTracker;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocator extends AppCompatActivity{

    EditText edtSearch;
    FragmentAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    TabLayout tabLayout;
    /**
     * Coordinates copied from the tracker in refreshList. They are posted as lat and lng, and
     * FragmentAdapter reads them when it creates a page. A value of zero on either axis counts as
     * no fix.
     */
    double latitude, longitude;
    private GPSTracker gps;
    /**
     * Stops onResume from requesting again once a fix has been read. It is cleared only when GPS
     * is unavailable, so coming back from the location settings screen triggers another attempt.
     */
    private boolean isAlreadyCalled;
    Snackbar snackbar;
    ImageView imgTorch;
    ImageView imgArrow;
    RelativeLayout layoutAdvance;
    /**
     * Tracks whether the advanced-search panel is expanded, so the toggle in layoutAdvance knows
     * which state to switch to. The collapse callback and the search button both set it back to
     * false.
     */
    boolean isOpen;
    SlidingUpPanelLayout slidingLayout;
    Button btnSearch;
    Spinner spnrDivision, spnrDistrict, spnrThana;
    SpinnerAdapter divisionAdapter, districtAdapter, thanaAdapter;
    /**
     * Display names for the three spinners. Initialize puts a prompt at index 0 of each list, and
     * the server entries are appended after it.
     */
    List<String> divisionList, districtList, thanaList;
    /**
     * Server keys kept in step with the name lists, so index i here is the key of name i. Index 0
     * holds "0" to match the prompt; for example, names ["Select Division", "A"] and ids ["0",
     * "7"] give id "7" when position 1 is chosen.
     */
    List<String> divisionIdList, districtIdList, thanaIdList;
    ImageView imgSpeak;
    /**
     * Request code that onActivityResult matches to recognise the speech-recognizer result.
     */
    final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * storeList is the same list object passed to FragmentAdapter. Responses clear and refill it
     * in place instead of replacing it, so the adapter's reference stays valid.
     */
    ArrayList<LocatorInfo> storeList, workshopList;
    String userId = "";
    /**
     * district and thana hold the selected server keys taken from the id lists, not display names.
     * They are empty when the prompt entry is selected and are sent as-is by actionAdvancedSearch.
     */
    String district = "", thana = "", districtId = "", thanaId = "";
    String searchName = "";
    /**
     * division holds the selected division key. ActionGetDistrict appends it to the district URL,
     * and actionAdvancedSearch posts it as division_id.
     */
    String division = "", divisionId = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraUtils.getInstance().release();
        gps.stopUsingGPS();
    }

    /**
     * Must run after setContentView because it looks up views in the inflated layout, and before
     * onCreate attaches listeners to those views. It also seeds each spinner list with its prompt
     * and each id list with "0", so the lists stay index-aligned once server data is appended.
     */
    void Initialize(){
        // Starts false so the first onResume requests nearby stores.
        isAlreadyCalled = false;
        tabLayout = findViewById(R.id.tabs);
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        slidingLayout = findViewById(R.id.search_panelAdvance);
        layoutAdvance = findViewById(R.id.search_layoutAdvance);
        btnSearch = findViewById(R.id.advance_btnSearch);
        edtSearch = findViewById(R.id.search_edtSearch);
        imgArrow = findViewById(R.id.search_imgArrow);
        imgSpeak = findViewById(R.id.search_imgSpeak);
        spnrDivision = findViewById(R.id.advance_spnrDiv);
        spnrDistrict = findViewById(R.id.advance_spnrCity);
        spnrThana = findViewById(R.id.advance_spnrArea);

        // The lists are created here, before the spinner adapters and the pager adapter in
        // onCreate wrap them. Those adapters see later edits only because they hold these same
        // instances.
        divisionList = new ArrayList<>();
        divisionList.add("Select Division");
        districtList = new ArrayList<>();
        districtList.add("Select District");
        thanaList = new ArrayList<>();
        thanaList.add("Select Area");
        divisionIdList = new ArrayList<>();
        divisionIdList.add("0");
        districtIdList = new ArrayList<>();
        districtIdList.add("0");
        thanaIdList = new ArrayList<>();
        thanaIdList.add("0");
        storeList = new ArrayList<>();
        workshopList = new ArrayList<>();
    }

    /**
     * Calls flash on the shared CameraUtils instance, then sets the icon from getFlashStatus. The
     * icon therefore shows whatever state the torch ends up in, not the state it was assumed to
     * switch to.
     */
    private void cameraFlash(){
        CameraUtils.getInstance().flash(SearchLocator.this);

        if(CameraUtils.getInstance().getFlashStatus()){
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        }else{
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Called from onPause. After release the icon is forced to the off drawable, so it matches the
     * released camera when the activity returns.
     */
    private void cameraRelease(){
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /**
     * Reads a fix only when the tracker reports that location can be obtained. Otherwise it shows
     * the tracker's settings alert and clears isAlreadyCalled, so the next onResume tries again.
     */
    private void refreshList(){
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            // Set before the zero check and the connectivity check. A zero fix or missing
            // connection therefore does not cause a retry on a later onResume.
            isAlreadyCalled = true;

            // A zero coordinate on either axis is treated as no fix (west and south of 0 they are
            // negative). No request is sent and the user is told the location could not be found.
            if(latitude != 0 && longitude != 0) {
                // Connectivity is checked before each request. When offline, the handler's dialog
                // is shown and no request is queued.
                ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);

                if(con.isConnectedToInternet())
                    actionGetStoreLocator();
                else
                    con.ShowNoConnectionDialog();

            }
            else {
                // Every snackbar is anchored to the root view activity_search_panel and given the
                // primary colour as its background.
                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Could not get your location!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }
        else {
            // Cleared so that returning from the settings screen opened just below runs
            // refreshList again.
            isAlreadyCalled = false;
            gps.showSettingsAlert();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before Initialize and the toolbar lookup, because
        // findViewById only searches the content view.
        setContentView(R.layout.activity_search_panel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon acts as a back button that goes through the normal back
        // handling.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Called before any listener is attached, because the setOnClickListener calls below would
        // fail on views that have not yet been looked up.
        Initialize();
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        imgSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechInput();
            }
        });

        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), storeList, workshopList);

        // The pager adapter was built just above from the lists Initialize created. Later
        // responses notify it through mViewPager.getAdapter().
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Tabs are taken from the adapter's getCount and getPageTitle, which gives a single
        // "Stores" tab.
        tabLayout.setupWithViewPager(mViewPager);

        // Initialize GPS to fetch location
        gps = new GPSTracker(this);
        // The update callback is empty, so later movement does not change the list. Results change
        // only when refreshList, a shop-name search or an advanced search runs.
        gps.setOnLocationUpdate(new GPSTracker.OnLocationUpdate() {
            @Override
            public void onChange(Location location) {

            }
        });

        // Handles the advanced-search panel. The slide callback makes it visible and the collapse
        // callback hides it entirely, so a drag-collapse ends in the same state as the toggle.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Needed because onPanelCollapsed sets the panel to GONE, and it would stay
                // invisible the next time it slides.
                panel.setVisibility(View.VISIBLE);
                Log.d("response", "response slide");
            }

            @Override
            public void onPanelCollapsed(View panel) {
                isOpen = false;
                panel.setVisibility(View.GONE);
                // Moving to HIDDEN after a collapse keeps the panel off screen until layoutAdvance
                // expands it again.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                Log.d("response", "response collapse");
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.d("response", "response expand");
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d("response", "response anchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d("response", "response hidden");
            }
        });

        // Switches the panel between HIDDEN and EXPANDED, using isOpen as the current state.
        layoutAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOpen){
                    isOpen = false;
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }else {
                    isOpen = true;
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        // Each spinner adapter wraps its list object directly, so the clear, add and
        // notifyDataSetChanged calls in the fetch methods refresh the spinner.
        divisionAdapter = new SpinnerAdapter(SearchLocator.this, divisionList);
        spnrDivision.setAdapter(divisionAdapter);

        districtAdapter = new SpinnerAdapter(SearchLocator.this, districtList);
        spnrDistrict.setAdapter(districtAdapter);

        thanaAdapter = new SpinnerAdapter(SearchLocator.this, thanaList);
        spnrThana.setAdapter(thanaAdapter);

        // Runs a shop-name search only for the keyboard's search action. Blank or whitespace-only
        // text is ignored, but the untrimmed text is what gets sent.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    String search = edtSearch.getText().toString();
                    // Matching the empty pattern succeeds only when the trimmed text has no
                    // characters at all.
                    if(!search.trim().matches("")){
                        ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);

                        if(con.isConnectedToInternet())
                            actionSearchStoreLocator(search);
                        else
                            con.ShowNoConnectionDialog();
                    }
                }
                // Returning false leaves the action unconsumed, so the input method's default
                // handling still runs.
                return false;
            }
        });

        // Checking internet
        ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);

        // Divisions are requested once, during creation. If the device is offline at that moment,
        // only the dialog is shown and nothing here retries.
        if(con.isConnectedToInternet())
            ActionGetDivision();
        else
            con.ShowNoConnectionDialog();

        // Hides the panel and then runs the advanced search with the current division, district
        // and thana keys. When offline it does nothing, with no dialog.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOpen = false;
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);

                if(con.isConnectedToInternet())
                    actionAdvancedSearch();
            }
        });

        // FontTypeFace
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with isAlreadyCalled, this limits nearby-store requests to the first resume,
        // plus later resumes only while GPS stays unavailable.
        if(!isAlreadyCalled)
            refreshList();
        // Runs on every resume, after any refreshList call.
        gps.closeDialog();
    }

    /**
     * Posts the current coordinates to the store endpoint behind a modal progress dialog that
     * can't be dismissed by the user. Both the success and error listeners dismiss it. On success,
     * the entries in data become LocatorInfo objects in storeList and the pager is notified.
     */
    void actionGetStoreLocator()
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.store_locator,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first inside the try, so it closes even when
                        // parsing then throws.
                        try {
                            pd.dismiss();
                            // Cleared before parsing. A response with status false therefore
                            // leaves the list empty, and a parse error partway through leaves only
                            // the entries read before it.
                            storeList.clear();
                            Log.d("Response:", "Response: " + response);
                            // The expected body is {status, data:[{id, shop_name, address,
                            // latitude, longitude, mobile, business_category:{title}}]}. A missing
                            // key makes getString or getJSONObject throw JSONException, which goes
                            // to the catch below.
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String id = object.getString("id"); String name = object.getString("shop_name");
                                    String address = object.getString("address"); String latitude = object.getString("latitude");
                                    String longitude = object.getString("longitude"); String phone = object.getString("mobile");
                                    JSONObject businessObj = object.getJSONObject("business_category");
                                    String category = businessObj.getString("title");

                                    // The sixth constructor argument is always an empty string on
                                    // this path, and the business category title goes last.
                                    LocatorInfo info = new LocatorInfo(id, name, address, latitude, longitude, "", phone, category);
                                    storeList.add(info);
                                }

                                // Notifies through the pager, not a field, so the adapter's
                                // getItemPosition decides how the existing pages react.
                                mViewPager.getAdapter().notifyDataSetChanged();
                            }
                            else
                            {
                                // The list was already cleared, so this notify passes an empty
                                // result to the pager before the message appears.
                                mViewPager.getAdapter().notifyDataSetChanged();
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "No store near you!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse error the pager is still notified, so it reflects
                            // however much of storeList was filled before the failure.
                            mViewPager.getAdapter().notifyDataSetChanged();
                            Toast.makeText(SearchLocator.this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure does not touch storeList, so results from the
                        // previous request stay on screen.
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));
                System.out.println(params);
                return params;
            }
        };
        // All requests go through the app's shared Volley queue, and responses arrive back on the
        // main thread.
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    /**
     * Requests the division list with an empty form body. Each data entry's value is appended to
     * divisionList and its key to divisionIdList, after the prompt. Entries are appended without
     * clearing first, so this relies on being called once per activity.
     */
    void ActionGetDivision()
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.division_list,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String name = object.getString("value");
                                    String id = object.getString("key");
                                    divisionList.add(name);
                                    divisionIdList.add(id);
                                }

                                divisionAdapter.notifyDataSetChanged();

                                // The selection listener is attached only after the division data
                                // has arrived, so the spinner reacts to choices only once real
                                // entries exist.
                                spnrDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Child 0 of the spinner is the view showing the current
                                        // selection. It can be null before layout, which is why it
                                        // is checked before being recoloured.
                                        TextView view1 = (TextView)adapterView.getChildAt(0);
                                        if(view1 != null && !String.valueOf(spnrDivision.getSelectedItem()).contains("Select Division"))
                                            view1.setTextColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));

                                        // The prompt is recognised by its text, not its position,
                                        // so any entry whose name contains "Select Division" is
                                        // treated as no choice.
                                        if (!String.valueOf(spnrDivision.getSelectedItem()).contains("Select Division"))
                                        {
                                            // Position i indexes the id list that is aligned with
                                            // the names. For example, choosing position 2 of
                                            // ["Select Division", "A", "B"] with ids ["0", "4",
                                            // "9"] stores "9".
                                            division = divisionIdList.get(i);
                                            ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);
                                            if(con.isConnectedToInternet())
                                                ActionGetDistrict();
                                        }
                                        else
                                        {
                                            // Returning to the prompt clears every chosen key
                                            // below the division. The district and area name lists
                                            // are reset to their prompts, and their id lists are
                                            // emptied.
                                            division = "";
                                            divisionId = "";
                                            district = "";
                                            districtId = "";
                                            thana = "";
                                            thanaId = "";
                                            districtList.clear();
                                            districtIdList.clear();
                                            districtList.add("Select District");
                                            districtAdapter.notifyDataSetChanged();
                                            thanaList.clear();
                                            thanaIdList.clear();
                                            thanaList.add("Select Area");
                                            thanaAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                            else
                            {
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged. The dialog was already dismissed and
                            // the spinner keeps whatever entries were appended before the failure.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    /**
     * Resets the district list to its prompt and "0" before sending, so districts from the
     * previously chosen division disappear at once. The request URL ends in the division key; for
     * example, division "9" requests district_list + "/9".
     */
    void ActionGetDistrict()
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        districtList.clear();
        districtIdList.clear();
        districtList.add("Select District");
        districtIdList.add("0");
        districtAdapter.notifyDataSetChanged();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.district_list + "/" + division,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String name = object.getString("value");
                                    String id = object.getString("key");
                                    districtList.add(name);
                                    districtIdList.add(id);
                                }

                                districtAdapter.notifyDataSetChanged();

                                // Installing a new listener replaces the one set by the previous
                                // district load, so only one handler is active at a time.
                                spnrDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        TextView view1 = (TextView)adapterView.getChildAt(0);
                                        if(view1 != null && !String.valueOf(spnrDistrict.getSelectedItem()).contains("Select District"))
                                            view1.setTextColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));

                                        if (!String.valueOf(spnrDistrict.getSelectedItem()).contains("Select District"))
                                        {
                                            // Stores the district key from the aligned id list.
                                            // ActionGetThana then appends it to the area URL, and
                                            // the advanced search posts it as
                                            // division_district_id.
                                            district = districtIdList.get(i);
                                            System.out.println(district+":::"+districtList.get(i));
                                            ConnectivityHandler con = new ConnectivityHandler(SearchLocator.this);
                                            if(con.isConnectedToInternet())
                                                ActionGetThana();
                                        }
                                        else
                                        {
                                            // Choosing the district prompt clears both district
                                            // and area selections and empties the area lists apart
                                            // from the name prompt.
                                            district = "";
                                            districtId = "";
                                            thana = "";
                                            thanaId = "";
                                            thanaList.clear();
                                            thanaIdList.clear();
                                            thanaList.add("Select Area");
                                            thanaAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                            else
                            {
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    /**
     * Follows the same steps as ActionGetDistrict one level down. It resets the area lists to the
     * prompt and "0", then requests upazila_list + "/" + district and appends each key and value
     * pair.
     */
    void ActionGetThana()
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        thanaList.clear();
        thanaList.add("Select Area");
        thanaIdList.clear();
        thanaIdList.add("0");
        thanaAdapter.notifyDataSetChanged();

        System.out.println(URLs.upazila_list + "/" + district);
        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.upazila_list + "/" + district,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String name = object.getString("value");
                                    String id = object.getString("key");
                                    thanaList.add(name);
                                    thanaIdList.add(id);
                                }

                                thanaAdapter.notifyDataSetChanged();

                                // Selecting an area only records its key and starts no request.
                                // The area is used only when the advanced search button is
                                // pressed.
                                spnrThana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        TextView view1 = (TextView)adapterView.getChildAt(0);
                                        if(view1 != null && !String.valueOf(spnrThana.getSelectedItem()).contains("Select Area"))
                                            view1.setTextColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));

                                        if (!String.valueOf(spnrThana.getSelectedItem()).contains("Select Area"))
                                        {
                                            // thana receives the upazila key that
                                            // actionAdvancedSearch posts as
                                            // division_district_upazila_id.
                                            thana = thanaIdList.get(i);
                                        }
                                        else
                                        {
                                            thana = "";
                                            thanaId = "";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                            else
                            {
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    /**
     * Uses the same store endpoint and the same parsing as actionGetStoreLocator, but filters by
     * region keys instead of coordinates. Here a parse error is only logged: no notify and no
     * message.
     */
    void actionAdvancedSearch()
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.store_locator,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            // Cleared before parsing, so a status of false shows an empty list
                            // followed by the "No Store found!" message.
                            storeList.clear();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String id = object.getString("id"); String name = object.getString("shop_name");
                                    String address = object.getString("address"); String latitude = object.getString("latitude");
                                    String longitude = object.getString("longitude"); String phone = object.getString("mobile");
                                    JSONObject businessCategory = object.getJSONObject("business_category");
                                    String category = businessCategory.getString("title");

                                    LocatorInfo info = new LocatorInfo(id, name, address, latitude, longitude, "", phone, category);
                                    storeList.add(info);
                                }

                                mViewPager.getAdapter().notifyDataSetChanged();
                            }
                            else
                            {
                                mViewPager.getAdapter().notifyDataSetChanged();
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "No Store found!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Keys that were never chosen go out as empty strings. For example, with only a
                // division chosen the body is division_id=9, division_district_id= and
                // division_district_upazila_id=.
                params.put("division_id", division);
                params.put("division_district_id", district);
                params.put("division_district_upazila_id", thana);
                System.out.println(params);
                return params;
            }
        };
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    /**
     * Searches the store endpoint by shop_name. This path also reads contact_person and uses the
     * nine-argument LocatorInfo constructor. Every response branch hides the keyboard, but the
     * network error branch does not.
     */
    void actionSearchStoreLocator(final String search)
    {
        final ProgressDialog pd = new ProgressDialog(SearchLocator.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();

        StringRequest str_req = new StringRequest(Request.Method.POST, URLs.store_locator,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            storeList.clear();
                            Log.d("Response:", "Response: " + response);
                            JSONObject json = new JSONObject(response);

                            if (json.getBoolean("status"))
                            {
                                JSONArray dataObj = json.getJSONArray("data");

                                for (int m = 0; m < dataObj.length(); m++)
                                {
                                    JSONObject object = dataObj.getJSONObject(m);
                                    String id = object.getString("id"); String name = object.getString("shop_name");
                                    String address = object.getString("address"); String latitude = object.getString("latitude");
                                    String longitude = object.getString("longitude"); String phone = object.getString("mobile");
                                    // contact_person is read only on this path. If it is absent,
                                    // getString throws and the catch shows "Error Occurred!" with
                                    // storeList already cleared.
                                    String contactPerson = object.getString("contact_person");
                                    JSONObject businessCategory = object.getJSONObject("business_category");
                                    String category = businessCategory.getString("title");

                                    LocatorInfo info = new LocatorInfo(id, name, address, latitude, longitude, "", phone, contactPerson, category);
                                    storeList.add(info);
                                }

                                // The keyboard is hidden before notifying, so the results are not
                                // covered by the input method.
                                hideKeyboard();
                                mViewPager.getAdapter().notifyDataSetChanged();
                            }
                            else
                            {
                                hideKeyboard();
                                mViewPager.getAdapter().notifyDataSetChanged();
                                snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "No stores found!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideKeyboard();
                            snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Error Occurred!", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        pd.dismiss();
                        snackbar = Snackbar.make(findViewById(R.id.activity_search_panel), "Please try again!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchLocator.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // search is the text as the user typed it, with no trimming; the trim in the
                // editor listener only decides whether to search.
                params.put("shop_name", search);
                System.out.println(params);
                return params;
            }
        };
        VolleySingleton.getInstance(SearchLocator.this).addToRequestQueue(str_req);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is released whenever the activity leaves the foreground, and cameraRelease
        // also resets the icon.
        cameraRelease();
    }

    /**
     * Inner, non-static pager adapter, so getItem can read the activity's latitude and longitude
     * at the moment a page is created. The constructor's list arguments replace the field
     * initialisers, so the adapter shares the activity's list objects.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        ArrayList<LocatorInfo> storeList = new ArrayList<>();
        ArrayList<LocatorInfo> workshopList;

        public FragmentAdapter(FragmentManager fm, ArrayList<LocatorInfo> storeList, ArrayList<LocatorInfo> workshopList) {
            super(fm);
            this.storeList = storeList;
            this.workshopList = new ArrayList<>();
            this.workshopList = workshopList;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    return NearestStoreLocatorList.getInstance(storeList, latitude, longitude);
                case 1:
                    return NearestWorkshopsList.getInstance(workshopList, latitude, longitude);
                case 2:
                    NearestLocatorMap fragment = new NearestLocatorMap();
                    Bundle bundle = new Bundle();
                    // Putting storeList into the Bundle requires LocatorInfo to be Parcelable. The
                    // map fragment reads it under the key "arraylist".
                    bundle.putParcelableArrayList("arraylist", storeList);
                    bundle.putDouble("latitude", latitude);
                    bundle.putDouble("longitude", longitude);
                    fragment.setArguments(bundle);
                    return fragment;
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Stores";
            }
            return null;
        }
    }

    /**
     * Starts the system speech recognizer in free-form mode with the device's default locale. The
     * result comes back to onActivityResult under REQ_CODE_SPEECH_INPUT. If no app can handle the
     * intent, a toast says speech input is not supported.
     */
    private void SpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognizer returns a result code other than RESULT_OK, and data can
                // be null, so both are checked before the results are read.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    edtSearch.setText(result.get(0));
                    edtSearch.setSelection(edtSearch.getText().length());
                }
                break;
            }

        }
    }

    /**
     * Closes the soft keyboard through the focused view's window token. The search response
     * handlers call it so the keyboard opened for typing closes when results arrive.
     */
    private void hideKeyboard() {
        // Only hide the keyboard if some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
