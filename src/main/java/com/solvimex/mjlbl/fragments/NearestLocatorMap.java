/*
 * Shows the locators from the fragment arguments as pins on a Google Map centred on the given
 * coordinates, with a details card for the tapped pin. onCreateView reads the arguments and starts
 * loading the map, and the map's ready callback adds the pins and click handlers. The fragment's
 * lifecycle callbacks are forwarded to the MapView. Tapping a pin fills and shows the card,
 * tapping the card or its button opens LocatorDetails for that locator, and tapping empty map
 * hides the card.
 */
package com.solvimex.mjlbl.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.LocatorDetails;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class NearestLocatorMap extends Fragment implements OnMapReadyCallback {


    /**
     * Details card for the last tapped pin; it stays hidden until a pin is tapped.
     */
    CardView viewCard;
    /**
     * Locators from the "arraylist" argument; each marker's snippet is an index into this list.
     */
    ArrayList<LocatorInfo> storeList;
    MapView mapView;

    /**
     * Map centre read from the arguments; getDouble yields 0.0 for a missing key.
     */
    Double latitude, longitude;
    TextView txtName, txtAddress, txtPhone;
    ImageView imgDelete;
    Button btnAppointment;

    public NearestLocatorMap() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_locator_map, container, false);

        viewCard = view.findViewById(R.id.card_workshop);
        imgDelete = view.findViewById(R.id.workshop_imgDelete);
        txtName = view.findViewById(R.id.workshop_txtName);
        txtAddress = view.findViewById(R.id.workshop_txtAddress);
        txtPhone = view.findViewById(R.id.workshop_txtPhone);
        btnAppointment = view.findViewById(R.id.workshop_btnAppointment);

        try {
            // Maps are initialised before the MapView is created and asked for its map.
            MapsInitializer.initialize(getActivity());

            mapView = view.findViewById(R.id.search_mapView);
            // The MapView needs onCreate with the saved state before getMapAsync; the lifecycle
            // methods below forward the rest.
            mapView.onCreate(savedInstanceState);

            // onMapReady is delivered on the main thread after this method returns, so the
            // arguments read below are set by then.
            mapView.getMapAsync(this);
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }

        // Requires arguments; the keys match those that NearestStoreLocatorList.getInstance
        // writes.
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");

        storeList = new ArrayList<>();
        // Replaces the empty list made above with the list passed in.
        storeList = getArguments().getParcelableArrayList("arraylist");

        // Applies the helper's typeface to the inflated views.
        TypefaceHelper.typeface(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Paused with the fragment; onResume resumes it and onDestroy destroys it.
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mapView != null) {
                // Lets the map keep its own state in the same bundle that onCreateView later
                // passes to mapView.onCreate.
                mapView.onSaveInstanceState(outState);
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) {
                // Lets the map release cached data when the system is low on memory.
                mapView.onLowMemory();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (InflateException e) {
            Log.e("error", "Inflate exception");
        } catch (Resources.NotFoundException e) {
            Log.e("error", "Resources Not Found Exception");
        } catch (NullPointerException e) {
            Log.e("error", "Resources Not Found Exception");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The card starts hidden each time the map becomes ready.
        viewCard.setVisibility(View.GONE);

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer is enabled only when coarse or fine location is granted;
        // setMyLocationEnabled throws a SecurityException without either.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);

        }

        // Moves the camera, with animation, to the argument coordinates at zoom level 14.
        googleMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latitude, longitude), 14.0f));

        // The marker snippet holds the list index of its locator
        for (int i = 0; i < storeList.size(); i++) {
            // Entries with an empty latitude or longitude get no pin. The index i still counts
            // them, so snippets keep matching list positions: if entry 1 is skipped, entry 2's pin
            // still carries "2".
            if (storeList.get(i).getLat().equals("") || storeList.get(i).getLng().equals(""))
                continue;

            Marker marker = googleMap
                    .addMarker(new MarkerOptions()
                            .position(
                                    new LatLng(
                                            Double.parseDouble(storeList.get(i).getLat()),
                                            Double.parseDouble(storeList.get(i).getLng())))
                            .title(storeList.get(i).getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.retailers_pin))
                            .snippet(i + ""));
            marker.hideInfoWindow();
        }


        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                viewCard.setVisibility(View.VISIBLE);

                // Reads the list position back from the snippet: a pin with snippet "3" shows
                // storeList.get(3).
                final LocatorInfo info = storeList.get(Integer.parseInt(marker.getSnippet()));

                txtName.setText("Name: " + info.getName());
                txtAddress.setText("Address: " + info.getAddress());
                txtPhone.setText("Contact: " + info.getPhone());

                Log.d("response","response "+ info.getId());

                // Each tap replaces the button and card listeners, so both always open the locator
                // of the most recent tap.
                btnAppointment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), LocatorDetails.class);
                        // LocatorDetails receives the locator's id under "id".
                        intent.putExtra("id", info.getId());
                        getActivity().startActivity(intent);
                    }
                });

                viewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), LocatorDetails.class);
                        intent.putExtra("id", info.getId());
                        getActivity().startActivity(intent);
                    }
                });

                // Returning true consumes the tap, so the map neither moves the camera to the pin
                // nor opens its info window.
                return true;

            }
        });



        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map away from a pin hides the card again.
                viewCard.setVisibility(View.GONE);
            }
        });
    }

}
