/*
 * Builds a text block describing the device from android.os.Build, served from one lazily created
 * shared instance; onDestroy clears it so the next getInstance call creates a new one.
 */
package com.solvimex.mjlbl.errortracker;

import android.os.Build;

public class DeviceInfo {
    private static DeviceInfo mInstance = null;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }

    public void onDestroy() {
        mInstance = null;
    }

    public String get() {
        String data = "Device Model: " + Build.MODEL;
        data += "\nDevice API: " + Build.VERSION.SDK_INT;
        data += "\nDevice: " + Build.DEVICE;
        data += "\nProduct: " + Build.PRODUCT + "\n\n";
        return data;
    }
}
