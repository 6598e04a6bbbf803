/*
 * Shows the automotive product categories and sends each tile to a product screen. The car, bus
 * and truck, and motorcycle tiles open ProductList with a "type" label and an "id" string, and the
 * industrial tile opens IndustrialProducts with no extras. The toolbar torch works through the
 * CameraUtils instance from getInstance, and pausing the screen releases it and resets its icon.
 * Drawer item clicks go to DrawerItemClick, and each resume re-checks the drawer entry that
 * MenuUtils records.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.AdLoader;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.MenuUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class AutomotiveProducts extends AppCompatActivity
                                    implements NavigationView.OnNavigationItemSelectedListener{

    LinearLayout imgCar;
    LinearLayout imgBus;
    LinearLayout imgBike;
    LinearLayout industrial;
    ImageView imgTorch;
    ImageView imgAd;

    /**
     * Binds the view fields; it must run after setContentView, or every lookup returns null and
     * the listeners set in onCreate fail.
     */
    void Initialize()
    {
        imgTorch= findViewById(R.id.toolbar_imgTorch);
        imgCar=findViewById(R.id.products_imgCar);
        imgBus=findViewById(R.id.products_imgBus);
        imgBike=findViewById(R.id.products_imgBike);
        industrial=findViewById(R.id.products_industrial);
        imgAd= findViewById(R.id.footer_imgAd);
    }

    @Override
    protected void onDestroy() {
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
    /**
     * getItem takes a menu position, not an item id, so an out-of-range value from MenuUtils
     * throws; that exception is ignored and the drawer stays as it was.
     */
    private void menuSelectionUpdate() {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);
            int currentSelection = MenuUtils.getInstance().getCurrent();
            navigationView.getMenu().getItem(currentSelection).setChecked(true);
        } catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuSelectionUpdate();
    }
    /**
     * Asks getFlashStatus after calling flash, so the icon follows the state CameraUtils reports
     * rather than assuming each tap toggles it.
     */
    private void cameraFlash(){

        CameraUtils cameraUtils = CameraUtils.getInstance();
        cameraUtils.flash(this);
        if(CameraUtils.getInstance().getFlashStatus()){

            imgTorch.setImageDrawable(ActivityCompat.getDrawable(AutomotiveProducts.this,R.drawable.ic_torchon));
        }
        else{

            imgTorch.setImageDrawable(ActivityCompat.getDrawable(AutomotiveProducts.this,R.drawable.ic_torchoff));
        }
    }
    /**
     * Resets the icon to off together with the release, so the icon matches a freed torch.
     */
    private void cameraRelease(){

        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(AutomotiveProducts.this,R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automotive_products);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The arrow calls onBackPressed rather than finish, so like the back key it first closes
        // an open drawer.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(AutomotiveProducts.this,R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SessionManager sessionManager = new SessionManager(getApplicationContext());

        Initialize();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraFlash();
            }
        });

        AdLoader adLoader=new AdLoader();
        // Passes the ad view's id, not the view, so AdLoader looks the target up itself.
        adLoader.loadAd(AutomotiveProducts.this,imgAd.getId());

        imgCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car sends id "1", Bus & Truck "2" and Motorcycle "3", the same ids BuyNow sends
                // for its first three tabs.
                Intent intent = new Intent(AutomotiveProducts.this, ProductList.class);
                intent.putExtra("type","Car");
                intent.putExtra("id","1");

                startActivity(intent);
            }
        });
        imgBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AutomotiveProducts.this, ProductList.class);
                intent.putExtra("type","Bus & Truck");
                intent.putExtra("id","2");
                startActivity(intent);
            }
        });
        imgBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AutomotiveProducts.this, ProductList.class);
                intent.putExtra("type","Motorcycle");
                intent.putExtra("id","3");
                startActivity(intent);
            }
        });
        industrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AutomotiveProducts.this, IndustrialProducts.class);
                startActivity(intent);
            }
        });
        TypefaceHelper.typeface(this);
    }
    @Override
    protected void onPause() {
        // Leaving the screen turns the torch off, so the light is not left on in the background.
        cameraRelease();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it; a second back leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // DrawerItemClick acts on the tapped id with this activity as context; the drawer is then
        // closed, and returning true marks the item as selected.
        DrawerItemClick drawerItemClick = new DrawerItemClick(this, id);
        drawerItemClick.OnItemClick();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
