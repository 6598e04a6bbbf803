/*
 * Sets up a screen with a back-arrow toolbar, a navigation drawer, a torch toggle, a footer ad
 * image and four spinners for vehicle, model, year and CC. Each spinner starts with one prompt
 * entry. onCreate inflates the layout, calls Initialize to bind views and seed the lists, and then
 * attaches listeners and adapters. The torch state is held by the shared CameraUtils singleton and
 * mirrored in the toolbar icon. The camera is released on every pause and again on destroy. Drawer
 * selections are handed to DrawerItemClick, and the drawer closes after each one.
 */
package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.SpinnerAdapter;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FindOil extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ImageView imgTorch, imgAd;
    Spinner spnrVehicle, spnrModel, spnrYear, spnrCC;
    /**
     * Each list backs one spinner through its own adapter. After Initialize, each list holds only
     * its prompt string at index 0.
     */
    List<String> vehicleList, modelList, yearList, ccList;
    SpinnerAdapter vehicleAdapter, modelAdapter, yearAdapter, ccAdapter;

    /**
     * Must run after setContentView so findViewById can resolve views. It must also run before the
     * adapters are built in onCreate, because they wrap these lists.
     */
    void Initialize() {
        this.imgTorch = findViewById(R.id.toolbar_imgTorch);
        this.spnrVehicle = findViewById(R.id.find_spnrVehicle);
        this.spnrModel = findViewById(R.id.find_spnrModel);
        this.spnrYear = findViewById(R.id.find_spnrYear);
        this.spnrCC = findViewById(R.id.find_spnrCC);
        this.imgAd = findViewById(R.id.footer_imgAd);

        this.vehicleList = new ArrayList<>();
        this.vehicleList.add("Select Vehicle");

        this.modelList = new ArrayList<>();
        this.modelList.add("Select Car Model");

        this.yearList = new ArrayList<>();
        this.yearList.add("Select Year");

        this.ccList = new ArrayList<>();
        this.ccList.add("Select CC");
    }

    @Override
    protected void onDestroy() {
        // Releases the shared camera before the activity is torn down.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Asks CameraUtils to change the flash, then reads getFlashStatus to pick the icon. The icon
     * therefore follows whatever state the helper reports rather than assuming a toggle.
     */
    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this,R.drawable.ic_torchon));
        } else {
            this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Resets the icon to off together with the release, so the icon never shows on for a released
     * camera.
     */
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_oil);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this,R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Has to come before the torch listener and adapter setup below, because those dereference
        // imgTorch and the lists.
        this.Initialize();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // Load Advertisement Image
        Picasso.with(this)
                .load(R.drawable.ad)
                .into(imgAd, new com.squareup.picasso.Callback() {
                    // The ad is shown only after Picasso loads it. On error the view's visibility
                    // is left unchanged.
                    @Override
                    public void onSuccess() {
                        imgAd.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });


        // Each spinner gets a separate adapter over its own list, so the four prompts stay
        // independent.
        this.vehicleAdapter = new SpinnerAdapter(this, this.vehicleList);
        this.spnrVehicle.setAdapter(vehicleAdapter);

        this.modelAdapter = new SpinnerAdapter(this, this.modelList);
        this.spnrModel.setAdapter(modelAdapter);

        this.yearAdapter = new SpinnerAdapter(this, this.yearList);
        this.spnrYear.setAdapter(yearAdapter);

        this.ccAdapter = new SpinnerAdapter(this, this.ccList);
        this.spnrCC.setAdapter(ccAdapter);

        // Runs last, after every view above has been set up.
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera and resets the icon each time the screen pauses.
        cameraRelease();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it leave
        // the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The selected item id is handed to DrawerItemClick, which performs the action for that
        // id.
        DrawerItemClick drawerItemClick = new DrawerItemClick(this, id);
        drawerItemClick.OnItemClick();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true tells NavigationView the selection was handled.
        return true;
    }
}
