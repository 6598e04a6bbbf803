/*
 * Hosts the navigation drawer and a set of tiles that mirror its entries; a drawer pick and a tile
 * tap both pass the item id to DrawerItemClick. onResume sets the login and logout entries from
 * SessionManager and then rebuilds the tiles, so the tiles follow the session each time the screen
 * returns.
 */
package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.MenuUtils;

/** The app's root: the drawer, and the same entries as tiles on the screen. */
public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    LinearLayout tiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        tiles = findViewById(R.id.home_tiles);
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks entry 0 as current in the shared MenuUtils, matching the check set on item 0
        // below.
        MenuUtils.getInstance().setCurrent(0);
        Menu menu = navigationView.getMenu();
        boolean loggedIn = new SessionManager(this).IsLoggedIn();
        MenuItem login = menu.findItem(R.id.nav_login);
        MenuItem logout = menu.findItem(R.id.nav_logout);
        // The null checks allow a menu that lacks either entry.
        if (login != null) login.setVisible(!loggedIn);
        if (logout != null) logout.setVisible(loggedIn);
        menu.getItem(0).setChecked(true);
        showTiles(menu);
    }

    /** One tile for each visible drawer entry but Home itself. */
    private void showTiles(Menu menu) {
        // The tiles are cleared first because onResume runs on every return; without this each
        // resume would add another set.
        tiles.removeAllViews();
        // Starts at 1 to skip the first entry; hidden entries, such as login while signed in, get
        // no tile.
        for (int i = 1; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            // Inflated without attaching, so the tile takes the container's layout params and is
            // added explicitly below.
            TextView tile = (TextView) LayoutInflater.from(this).inflate(R.layout.home_tile, tiles, false);
            tile.setText(item.getTitle());
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final, so each listener keeps its own entry.
                    new DrawerItemClick(Home.this, item.getItemId()).OnItemClick();
                }
            });
            tiles.addView(tile);
        }
        // The font is applied again because these views are created after onCreate's call.
        TypefaceHelper.typeface(tiles);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        new DrawerItemClick(this, item.getItemId()).OnItemClick();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
