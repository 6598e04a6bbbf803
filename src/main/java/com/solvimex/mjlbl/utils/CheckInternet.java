/*
 * Reports whether an active network exists: a null active NetworkInfo means offline, and any
 * exception while asking counts as online.
 */
package com.solvimex.mjlbl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternet {

    public static boolean isNetworkConnected(Context context){
        try {
            ConnectivityManager cm =(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info == null)return false;
            else return true;
        } catch (Exception e) {
            return true;
        }
    }
}
