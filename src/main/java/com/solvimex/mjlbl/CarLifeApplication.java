package com.solvimex.mjlbl;

import android.app.Application;
import android.graphics.Typeface;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.errortracker.GodMode;

/** Sets the app's typeface once and, at each start, resends the error logs saved while offline. */
public class CarLifeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceHelper.init(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO.ttf"));
        GodMode.getInstance().sendSavedData(this);
    }
}
