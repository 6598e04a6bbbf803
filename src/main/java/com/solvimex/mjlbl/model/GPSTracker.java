/*
 * Registers for GPS and network updates when constructed and keeps the newest fix in one field.
 * getLatitude and getLongitude read that field, and onLocationChanged replaces it and forwards it
 * to the optional listener. canGetLocation() runs the registration again, which refreshes the
 * provider flag; closeDialog only reads the flags, so call canGetLocation() before it.
 * stopUsingGPS removes the registration until the next canGetLocation().
 */
package com.solvimex.mjlbl.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from the GPS or the network provider: the last known fix at once, then
 * updates while it is in use.
 */
public class GPSTracker implements LocationListener {
    /**
     * This is 60000 ms, one minute, between updates; the platform reads this interval in
     * milliseconds and the distance below in metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    public interface OnLocationUpdate {
        void onChange(Location location);
    }

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    /**
     * Set when at least one of the two providers was enabled at the last getLocation run, and
     * reset to false at the start of each run.
     */
    private boolean canGetLocation = false;
    private OnLocationUpdate onLocationUpdate;
    /**
     * Kept so that showSettingsAlert can skip a second alert and closeDialog can dismiss this one.
     */
    private AlertDialog settingsDialog;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * GPS is tried before network, and the fix is only filled while it is empty. So it comes from
     * the first enabled provider that has a last known position, and an existing fix is not
     * replaced here. Without the location permission, a SecurityException ends the loop and is
     * only printed.
     */
    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /** True when a provider is on and a position is known; the providers are read again each time. */
    public boolean canGetLocation() {
        getLocation();
        return canGetLocation && location != null;
    }

    /**
     * Returns 0 when no fix is known, which looks the same as a real latitude of 0, so check
     * canGetLocation() first.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void setOnLocationUpdate(OnLocationUpdate onLocationUpdate) {
        this.onLocationUpdate = onLocationUpdate;
    }

    /** Asks the user to turn location on, offering the settings screen; an alert already showing stays the one. */
    public void showSettingsAlert() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            return;
        }
        settingsDialog = new AlertDialog.Builder(mContext)
                .setTitle("Location services is not active!")
                .setMessage("Please enable Location Services and GPS!")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Dismisses the alert once a location can be had. */
    public void closeDialog() {
        if (settingsDialog != null && settingsDialog.isShowing() && canGetLocation && location != null) {
            settingsDialog.dismiss();
        }
    }

    /**
     * The field is updated before the listener runs, so any getter the listener calls already
     * returns this fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (onLocationUpdate != null) {
            onLocationUpdate.onChange(location);
        }
    }

    /**
     * Left empty; only position changes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
