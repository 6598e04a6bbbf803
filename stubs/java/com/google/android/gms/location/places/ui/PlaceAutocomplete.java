// Stand-in for the legacy Google Places autocomplete (play-services-places up to 16.x, no longer served), with
// the members MapActivity calls: the intent of its picker (PlaceAutocompleteActivity), and the Place and status
// that the picker's result carries.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    /** The picker's result code when it fails. */
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LAT_LNG = "place_lat_lng";

    private PlaceAutocomplete() {
    }

    /** The picker's intent; it has one form, whatever the mode. */
    public static class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    /** The place that the picker returned. */
    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_NAME);
        final LatLng latLng = intent.getParcelableExtra(EXTRA_LAT_LNG);
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /** Success when the result holds a place, cancelled otherwise. */
    public static Status getStatus(Context context, Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_NAME) ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }
}
