/*
 * Opens the SOS screen from Home's tile and checks its five helpline tabs: the fourth tab's custom
 * label, the tab strip's top margin, and that tapping a named row on a tab starts a dial intent to
 * that row's number. dial shows a tab and lets the main looper run so the pager builds the page.
 * It then finds the row through page and SearchLocatorTest.find, clicks it and returns the number
 * from the started intent.
 */
package com.solvimex.mjlbl.activities;

import static com.solvimex.mjlbl.activities.SearchLocatorTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvimex.mjlbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SOSActivityTest {

    /** The view of the tab's page (FragmentPagerAdapter tags its fragments by pager id and position). */
    static View page(SOSActivity screen, int tab) {
        // findFragmentByTag gives null for a page the pager has not created yet, and getView would
        // then throw, so callers show the tab first.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab).getView();
    }

    /** Shows the tab's page and taps the helpline row with this name; the dial it starts. */
    static String dial(SOSActivity screen, int tab, String name) {
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(tab);
        // Running the main looper lets the pager create and lay out the page just selected before
        // it is searched.
        shadowOf(getMainLooper()).idle();
        TextView row = find(page(screen, tab), name);
        ((View) row.getParent().getParent()).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void tabsListHelplinesAndATapDials() {
        SOSActivity screen = SearchLocatorTest.fromHome("SOS", SOSActivity.class).get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Police Station", ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.text)).getText().toString());
        float density = screen.getResources().getDisplayMetrics().density;
        // 72 dp converted to pixels and truncated to int, so at density 1.5 the margin must be
        // 108.
        assertEquals((int) (72 * density), ((ViewGroup.MarginLayoutParams) tabs.getLayoutParams()).topMargin);

        assertEquals("tel:999", dial(screen, 1, "National Emergency Service"));
        assertEquals("tel:01711000402", dial(screen, 3, "Gulshan Police Desk"));
        assertEquals("tel:01711000202", dial(screen, 4, "Lubricant Advice Line"));
        // each tab lists its own helplines only
        assertNull(find(page(screen, 3), "National Emergency Service"));
    }
}
