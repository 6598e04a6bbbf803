/*
 * Styles and wires up app toolbars through a lazily created single instance. apply reads the
 * toolbar's private title TextView by reflection and sets its text appearance with the call that
 * fits the API level, or hands the style to the toolbar when no title view exists yet.
 * setupToolbar is static: it finds the toolbar by id, sets a white title, installs it as the
 * support action bar and makes its navigation button act as Back.
 */
package com.solvimex.mjlbl.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvimex.mjlbl.R;

import java.lang.reflect.Field;

public class ToolbarHelper {
    private static ToolbarHelper mInstance;

    private ToolbarHelper() {
    }

    public static ToolbarHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ToolbarHelper();
        }
        return mInstance;
    }

    /**
     * Reads the field "mTitleTextView" by reflection; if the field is absent or cannot be read, it
     * returns null, which apply treats as no title view.
     */
    private TextView getTitle(Toolbar mToolBar) {
        TextView title = null;
        try {
            Field f = mToolBar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            title = (TextView) f.get(mToolBar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return title;
    }

    @SuppressWarnings("deprecation")
    public void apply(Context context, Toolbar mToolBar, int style) {
        if (getTitle(mToolBar) == null) {
            // No title view yet: the toolbar styles the one it makes when a title is set.
            mToolBar.setTitleTextAppearance(context, style);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            getTitle(mToolBar).setTextAppearance(context, style);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getTitle(mToolBar).setTextAppearance(style);
        }
    }

    /**
     * The activity's layout must contain R.id.toolbar.
     */
    public static void setupToolbar(final AppCompatActivity activity, String title) {
        final Toolbar toolBar = activity.findViewById(R.id.toolbar);
        toolBar.setTitleTextColor(activity.getResources().getColor(R.color.color_white));
        toolBar.setTitle(title);
        // setSupportActionBar must come before getSupportActionBar on the next line, which needs
        // an installed action bar to enable the Up button.
        activity.setSupportActionBar(toolBar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }
}
