package com.solvimex.mjlbl.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the reminder, workshop, enlisting, shop and locator tests share: Home's tiles and a list's rows. */
final class Screens {
    private Screens() {
    }

    /** Taps Home's tile of that title and returns the intent it starts. */
    static Intent fromHome(Context context, String title) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(title)) {
                tiles.getChildAt(i).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The rows a list shows, laid out on a phone-sized screen. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
