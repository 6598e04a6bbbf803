/*
 * Drives the app under Robolectric from its launcher entry, through the intro pager, into Home. On
 * the way it checks that the intro has six pages, and that stepping past the last page starts Home
 * and finishes the intro. It then checks that Home lists the appointment entry fourth in its
 * drawer menu and shows Lubricants as its first tile.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPagesThroughTheIntroToHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the launcher intent also checks the manifest's launcher entry;
        // getLaunchIntentForPackage returns null when there is none, so the next line would then
        // throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(first, launch).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // The assertions below expect the first five clicks to move from page 0 to page 5, and the
        // sixth click, on the last page, to start Home instead of moving further.
        for (int i = 0; i < 6; i++) {
            intro.findViewById(R.id.intro_btnNext).performClick();
        }
        assertEquals(5, pager.getCurrentItem());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_appointment, nav.getMenu().getItem(3).getItemId());
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        assertEquals("Lubricants", ((TextView) tiles.getChildAt(0)).getText().toString());
    }
}
