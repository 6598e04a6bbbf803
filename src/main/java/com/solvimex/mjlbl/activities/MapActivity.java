/*
 * Lets the user choose a start point and an end point on a map, then returns the driving distance
 * between them to the activity that opened it. The start comes from the device location, the
 * my-location button or a place search. The end comes from a place search or a tap on the map. The
 * chosen coordinates live in shared latitude and longitude fields. A place search or the location
 * button asks the map view for the map again, so onMapReady redraws the markers; a map tap redraws
 * them directly. Once both points are set, GetDistance queries the Distance Matrix web service,
 * and tapping Done returns the parsed distance text in the result intent.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.GPSTracker;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as the map's ready callback, so onMapReady runs after every
 * getMapAsync call, not just the first one.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback
{
    MapView mapView;
    /**
     * Holds the start and end of the current route. onMapReady clears the list before each redraw,
     * then adds the start at index 0 and the destination at index 1.
     */
    ArrayList<LatLng> markerPoints;
    ImageView imgMyLocation;
    TextView edtSource;
    TextView edtDestination;
    TextView txtDone;
    Snackbar snackbar;

    /**
     * These stay 0.0 until set by GPS, autocomplete or a map tap. onMapReady draws the route only
     * when all four are set, that is not zero; west and south of 0 they are negative.
     */
    Double myLat=0.0;
    Double myLng=0.0;
    Double destLat=0.0;
    Double destLng=0.0;
    /**
     * This is emptied when a new distance is fetched and set when its Distance Matrix response is
     * parsed. Done returns a result only when it is non-empty.
     */
    String distance="";

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. onCreate
     * calls it before attaching any listener that uses these views.
     */
    void Initialize()
    {
        mapView=findViewById(R.id.map_mapView);
        imgMyLocation=findViewById(R.id.map_imgMyLocation);
        edtSource=findViewById(R.id.map_edtSource);
        edtDestination=findViewById(R.id.map_edtDestination);
        txtDone=findViewById(R.id.toolbar_txtDone);

        markerPoints=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_activity_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        Initialize();

        //Get Current Location
        GPSTracker gps = new GPSTracker(MapActivity.this);
        // With a location available, the start field is filled at once. Without one, myLat and
        // myLng stay 0.0, so onMapReady centres on 0,0 and draws no route until a start is chosen.
        if(gps.canGetLocation())
        {
            myLat = gps.getLatitude();
            myLng = gps.getLongitude();

            // GetAddress returns an empty string when no address is found, so the field can end up
            // blank even with valid coordinates.
            edtSource.setText(GetAddress(myLat,myLng));
        }
        else
        {
            gps.showSettingsAlert();
        }

        try
        {
            // The map view must receive onCreate with the saved state before getMapAsync is
            // called. The lifecycle overrides below forward each later activity event to it.
            MapsInitializer.initialize(this);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
        catch (InflateException e)
        {
            Log.e("error","Inflate exception");
        }
        catch (Resources.NotFoundException e1)
        {
            Log.e("error","Resources Not Found Exception");
        }

        edtSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(MapActivity.this);
                    // onActivityResult takes a result with this request code as the source.
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                }
                catch (GooglePlayServicesRepairableException |GooglePlayServicesNotAvailableException e)
                {
                    // TODO: Handle the error.
                }
            }
        });

        edtDestination.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(MapActivity.this);
                    // Request code 2 marks a destination pick in onActivityResult, while
                    // PLACE_AUTOCOMPLETE_REQUEST_CODE marks a start pick.
                    startActivityForResult(intent,2);
                }
                catch (GooglePlayServicesRepairableException |GooglePlayServicesNotAvailableException e)
                {
                    // TODO: Handle the error.
                }
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // distance is non-empty only after a Distance Matrix reply has been parsed, so
                // Done returns nothing until a route has been measured. The caller reads the value
                // under the key "distance".
                if(distance.length()>0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("distance", distance);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    snackbar = Snackbar.make(findViewById(R.id.activity_map), "Please select your destination address", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        });

        imgMyLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-reads the location on demand and replaces the start. getMapAsync then makes
                // onMapReady recentre and, if a destination is already set, fetch the distance
                // again.
                GPSTracker gpsTracker = new GPSTracker(MapActivity.this);
                if(gpsTracker.canGetLocation())
                {
                    myLat = gpsTracker.getLatitude();
                    myLng = gpsTracker.getLongitude();

                    edtSource.setText(GetAddress(myLat,myLng));

                    try
                    {
                        mapView.getMapAsync(MapActivity.this);
                    }
                    catch (InflateException e)
                    {
                        Log.e("error","Inflate exception");
                    }
                    catch (Resources.NotFoundException e1)
                    {
                        Log.e("error","Resources Not Found Exception");
                    }
                }
                else
                {
                    // Shows this activity's own dialog rather than the tracker's.
                    showSettingsAlert();
                }
            }
        });

        TypefaceHelper.typeface(this);
    }

    /**
     * Offers to open the system location settings screen. No location is read when the user comes
     * back, so they have to press the my-location button again to pick up the new location.
     */
    public void showSettingsAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Location services is not active!");
        // Setting Dialog Message
        alertDialog.setMessage("Please enable Location Services and GPS!");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                try
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 matches neither autocomplete request code handled in
                    // onActivityResult.
                    startActivityForResult(intent,0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // MapView needs pause, resume, destroy, save-state and low-memory events forwarded from
        // the activity. Without them the map does not draw or release its resources correctly.
        mapView.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Always recentres on the start point. Markers are redrawn and the distance is measured only
     * when all four coordinates are non-zero. The tap listener is installed again on every call.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap)
    {
        // The my-location layer needs at least one of the two location permissions. When neither
        // is granted, the map works without it. No permission is requested here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            googleMap.setMyLocationEnabled(true);
        }

        // Zoom 14 is a street-level view. If no start point is set, this centres on 0,0.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLat, myLng), 14));

        //Draw route
        if(myLat!=0 && myLng!=0 && destLat!=0 && destLng!=0)
        {
            // Clearing the map and the list first guarantees that the start ends up at index 0 and
            // the destination at index 1.
            googleMap.clear();
            markerPoints.clear();

            MarkerOptions myLocation = new MarkerOptions();
            markerPoints.add(new LatLng(myLat, myLng));
            myLocation.position(new LatLng(myLat, myLng));
            myLocation.title("My Position");
            googleMap.addMarker(myLocation);

            // Already two locations
            if (markerPoints.size() > 1)
            {
                markerPoints.remove(1);
            }

            // Adding new item to the ArrayList
            LatLng latLng = new LatLng(destLat, destLng);
            markerPoints.add(latLng);

            // Creating MarkerOptions
            MarkerOptions options = new MarkerOptions();

            // Setting the position of the marker
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin));
            googleMap.addMarker(options);

            // This second camera move replaces the earlier one, so the view ends on the
            // destination, not the start.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(destLat,destLng), 14));
            Marker locationMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(destLat,destLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin)));
            locationMarker.hideInfoWindow();

            //calculate distance
            GetDistance();
        }

        //On map click
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            // A tap sets the destination and redraws the map directly, without calling
            // getMapAsync. The start marker is placed at whatever myLat and myLng currently hold.
            @Override
            public void onMapClick(LatLng latLng)
            {
                destLat = latLng.latitude;
                destLng = latLng.longitude;

                // The destination field becomes empty when the geocoder finds no address for the
                // tapped point.
                edtDestination.setText(GetAddress(destLat, destLng));

                // Removes every marker, including the previous destination, before both points are
                // added again.
                googleMap.clear();

                MarkerOptions myLocation = new MarkerOptions();
                markerPoints.add(new LatLng(myLat, myLng));
                myLocation.position(new LatLng(myLat, myLng));
                myLocation.title("My Position");
                googleMap.addMarker(myLocation);

                // Already two locations
                if (markerPoints.size() > 1)
                {
                    markerPoints.remove(1);
                }

                // Adding new item to the ArrayList
                LatLng latLng1 = new LatLng(destLat, destLng);
                markerPoints.add(latLng1);

                // Creating MarkerOptions
                MarkerOptions options = new MarkerOptions();

                // Setting the position of the marker
                options.position(latLng1);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin));
                googleMap.addMarker(options);

                Marker locationMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(destLat,destLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin)));
                locationMarker.hideInfoWindow();

                //get distance
                GetDistance();
            }
        });
    }

    /**
     * Empties distance first, so Done refuses to return until this reply arrives. Builds a
     * Distance Matrix query for one origin and one destination in driving mode and sends it
     * through the shared Volley queue. Example: start 23.8,90.4 and end 23.7,90.4 produce
     * origins=23.8,90.4&destinations=23.7,90.4.
     */
    void GetDistance()
    {
        distance="";
        // Double.toString always uses a dot as the decimal separator, whatever the locale, so the
        // coordinates stay valid in the URL.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="+myLat+","+myLng+"&destinations="+destLat+","+destLng+"&mode=driving&language=en-US";

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by the user, so it closes only through the success or
        // error listener below.
        dialog.setCancelable(false);
        dialog.show();

        // Sent as POST with an empty parameter map; every input travels in the URL query string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // Dismissed before parsing, so the dialog also closes when the reply is
                    // malformed.
                    dialog.dismiss();
                    Log.d("Response:", "Response: " + response);
                    JSONObject jsonObject=new JSONObject(response);
                    // One origin and one destination give one row with one element. If "distance"
                    // is absent, a JSONException is logged and the distance stays empty.
                    JSONObject row = jsonObject.getJSONArray("rows").getJSONObject(0);
                    JSONArray elements = row.getJSONArray("elements");
                    JSONObject distanceObj = elements.getJSONObject(0).getJSONObject("distance");
                    // This is the distance with its unit attached, such as "12.3 km" or "850 m".
                    // MilageCalculator parses both forms.
                    distance = distanceObj.getString("text");

                    snackbar = Snackbar.make(findViewById(R.id.activity_map), "distance " + distance, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                    snackbar.show();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or HTTP failure, distance stays empty because GetDistance cleared
                // it before sending.
                error.printStackTrace();
                dialog.dismiss();

                snackbar=Snackbar.make(findViewById(R.id.activity_map),"Please try again!",Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the first address line of the single best match. Returns an empty string when the
     * geocoder finds nothing or throws IOException, for example with no network or no geocoder
     * backend on the device.
     */
    String GetAddress(double latitude,double longitude)
    {
        String addr="";

        Geocoder geocoder=new Geocoder(this, Locale.getDefault());
        try
        {
            List<Address> addresses=geocoder.getFromLocation(latitude,longitude,1);
            // No address is found for points such as open water
            if(addresses!=null && !addresses.isEmpty())
            {
                addr=addresses.get(0).getAddressLine(0);
                Log.d("MapActivity",addr);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return addr;
    }

    //getPlace
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Both place searches return here: PLACE_AUTOCOMPLETE_REQUEST_CODE replaces the start and 2
     * replaces the destination. Only RESULT_OK changes any state. A cancelled search redraws
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // Retrieve the data by using getPlace() method.
            Place place = PlaceAutocomplete.getPlace(this, data);
            Log.i("MapActivity", "Place: " + place.getName());

            if(requestCode==PLACE_AUTOCOMPLETE_REQUEST_CODE)
            {
                edtSource.setText(place.getName());
                myLat = place.getLatLng().latitude;
                myLng = place.getLatLng().longitude;
            }
            else if(requestCode==2)
            {
                edtDestination.setText(place.getName());
                destLat=place.getLatLng().latitude;
                destLng=place.getLatLng().longitude;
            }

            try
            {
                // Redraws markers and, if both points are set, refetches the distance.
                mapView.getMapAsync(this);
            }
            catch (InflateException e)
            {
                Log.e("error","Inflate exception");
            }
            catch (Resources.NotFoundException e1)
            {
                Log.e("error","Resources Not Found Exception");
            }
        }
        else if (resultCode == PlaceAutocomplete.RESULT_ERROR)
        {
            Status status = PlaceAutocomplete.getStatus(this, data);
            Log.i("MapActivity", status.getStatusMessage());
        }
    }
}
