// Stand-in for the legacy Google Places `Place` (play-services-places up to 16.x, no longer served):
// a place chosen in the autocomplete picker, with the members MapActivity calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
