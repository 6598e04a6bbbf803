package com.solvimex.mjlbl.model;

import android.app.AlertDialog;
import android.content.Context;

import com.solvimex.mjlbl.utils.CheckInternet;

/** Connectivity check with the dialog that tells the user there is none. */
public class ConnectivityHandler {
    private final Context context;

    public ConnectivityHandler(Context context) {
        this.context = context;
    }

    public boolean isConnectedToInternet() {
        return CheckInternet.isNetworkConnected(context);
    }

    /** Needs an Activity context. */
    public void ShowNoConnectionDialog() {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
