/*
 * Shows emergency contact pages in a swipeable pager, with a tab strip above it whose tabs use
 * custom icon-and-text views, plus a back arrow and a torch toggle. getSOSMenuItems builds the
 * five titles and icons. It is called once by the pager adapter for the page count and titles, and
 * once here to build the tab views, so the two lists match by index. setupWithViewPager must run
 * before TabItemInjector, because the injector fills tabs that already exist. The torch is
 * released in onPause, onDestroy and onLowMemory.
 */
package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.fragments.SOSFragment;
import com.solvimex.mjlbl.fragments.StaticSOS;
import com.solvimex.mjlbl.model.TabLayoutItem;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class SOSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_default_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This is the imgTorch field declared further down the class; cameraFlash and
        // cameraRelease update its icon.
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Creates one tab per page from getCount and getPageTitle; the tabs the injector fills
        // below come from this call.
        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLayout.getMeasuredHeight();
        // Pushes the tabs down by 72dp, but only if their layout params carry margins; on a screen
        // with density 2.0 that is 144px.
        setMargins(tabLayout, 0, dpToPx(72), 0, 0);


        TabItemInjector tabItemInjector = new TabItemInjector(tabLayout);
        List<TabLayoutItem> tabLayoutItemList = getSOSMenuItems();
        tabItemInjector.addAll(tabLayoutItemList);

        TypefaceHelper.typeface(this);
    }

    /**
     * The order here fixes the tab positions that getItem's switch relies on, such as Hospital at
     * 2 and Police Station at 3.
     */
    private List<TabLayoutItem> getSOSMenuItems() {

        List<TabLayoutItem> icons = new ArrayList<>();

        icons.add(new TabLayoutItem("On Call Mechanics", R.drawable.on_call_mechanics));
        icons.add(new TabLayoutItem("National Help Desk", R.drawable.help_999));
        icons.add(new TabLayoutItem("Hospital", R.drawable.local_hospital));
        icons.add(new TabLayoutItem("Police Station", R.drawable.police_station));
        icons.add(new TabLayoutItem("MJL Call Center", R.drawable.mobil_call_center));

        return icons;
    }

    /**
     * counter is the next tab index to fill, so items are placed in list order starting at tab 0.
     */
    private class TabItemInjector{

        private TabLayout tabLayout;
        private int counter;

        TabItemInjector(TabLayout adaptedTabLayout) {
            this.tabLayout = adaptedTabLayout;
            counter = 0;
        }

        private void addItem(TabLayoutItem tabLayoutItem) {

            LinearLayout tabButton = (LinearLayout) LayoutInflater.from(SOSActivity.this).inflate(R.layout.tab_img, null);


            TextView textView = tabButton.findViewById(R.id.text);
            textView.setText(tabLayoutItem.getTitle());

            ImageView imageView = tabButton.findViewById(R.id.icon);
            imageView.setImageResource(tabLayoutItem.getDrawable());

            // The list must not have more entries than the layout has tabs, or getTabAt returns
            // null for the extra index; both sides have five here.
            tabLayout.getTabAt(counter).setCustomView(tabButton);

            counter++;
        }

        void addAll(List<TabLayoutItem> tabLayoutItemList) {
            for (TabLayoutItem item : tabLayoutItemList) {
                addItem(item);
            }
        }
    }

    /**
     * Multiplies dp by the display density and truncates to int; for example, 72dp at density 2.75
     * gives 198px.
     */
    private int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Views whose layout params do not support margins are left unchanged, with no error.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true shows an empty options menu.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    ImageView imgTorch;

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The adapter builds its own list when it is constructed; its size of five sets getCount.
         */
        private List<TabLayoutItem> items = getSOSMenuItems();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Positions 0, 1 and 4 map to StaticSOS indices 0, 1 and 2. Positions 2 and 3 get
            // SOSFragment with their item and a place name; for example, position 2 gets
            // items.get(2) and "Hospital". The default branch only runs for positions above 4,
            // which a count of five never produces.
            switch (position) {
                case 0:
                    return StaticSOS.getInstance(0);
                case 1:
                    return StaticSOS.getInstance(1);
                case 2:
                    return SOSFragment.getInstance(items.get(position),"Hospital");
                case 3:
                    return SOSFragment.getInstance(items.get(position),"Police Station");
                case 4:
                    return StaticSOS.getInstance(2);
                default:
                    return SOSFragment.getInstance(items.get(position),"");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }
    }

    private void cameraFlash(){
        CameraUtils.getInstance().flash(this);
        if(CameraUtils.getInstance().getFlashStatus()) imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        else imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    private void cameraRelease(){
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The torch is released after super.onDestroy, and the icon is reset to off as well.
        cameraRelease();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraRelease();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // A low-memory callback also releases the camera and resets the icon.
        cameraRelease();
    }
}
