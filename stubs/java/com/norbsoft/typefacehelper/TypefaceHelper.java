// Stand-in for norbsoft's TypefaceHelper (not served by any registry here): only the members the app calls.
package com.norbsoft.typefacehelper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TypefaceHelper {
    private static Typeface typeface;

    private TypefaceHelper() {
    }

    /** Sets the typeface that typeface(...) applies; once, from the Application. */
    public static void init(Typeface face) {
        typeface = face;
    }

    public static void typeface(Activity activity) {
        typeface(activity.getWindow().getDecorView());
    }

    /** Applies the typeface to every TextView in the tree, keeping each view's style (bold, italic). */
    public static void typeface(View view) {
        if (typeface == null) {
            throw new IllegalStateException("TypefaceHelper.init() was not called");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Typeface old = text.getTypeface();
            text.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                typeface(group.getChildAt(i));
            }
        }
    }
}
