/*
 * Shows the signed-in customer's reminders as a vertical list, with a back arrow, a torch toggle,
 * a navigation drawer and a button that opens AddReminder. The list comes from DB_Carlife,
 * filtered by the customer id that SessionManager returns. It is read once in onCreate and again
 * in each onResume, and each read gets a new ReminderAdapter. The torch goes through the shared
 * CameraUtils instance and is released in onPause and onDestroy.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.ReminderAdapter;
import com.solvimex.mjlbl.database.DB_Carlife;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.model.ReminderInfo;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class Reminder extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Toolbar torch icon; cameraFlash and cameraRelease swap its drawable to match the torch
     * state.
     */
    ImageView imgTorch;
    RecyclerView recyclerReminder;
    FloatingActionButton fbAdd;
    /**
     * Holds the most recent database result; each read replaces the reference rather than filling
     * the old list.
     */
    ArrayList<ReminderInfo> reminderList;
    ReminderAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Looks views up in the inflated layout, so it must run after setContentView; the empty list
     * it creates is replaced by the database read in onCreate.
     */
    void Initialize(){
        imgTorch=findViewById(R.id.toolbar_imgTorch);
        recyclerReminder=findViewById(R.id.reminder_recyclerList);
        fbAdd=findViewById(R.id.main_AddReminder);
        reminderList=new ArrayList<>();
    }

    /**
     * Calls flash on the shared CameraUtils instance, then sets the icon from getFlashStatus, so
     * the image shows whatever state CameraUtils reports after the call.
     */
    private void cameraFlash(){
        CameraUtils.getInstance().flash(this);
        if(CameraUtils.getInstance().getFlashStatus()) imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        else imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /**
     * Shows the off icon after release without asking CameraUtils for the status.
     */
    private void cameraRelease(){
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Supplies the customer id that limits the reminders read below.
        SessionManager sessionManager=new SessionManager(getApplicationContext());

        Initialize();
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        layoutManager=new LinearLayoutManager(this);
        recyclerReminder.setLayoutManager(layoutManager);
        // Lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerReminder.setHasFixedSize(true);
        DB_Carlife db_carlife=new DB_Carlife(this);
        reminderList=db_carlife.getReminder(sessionManager.GetCustomerIdFromSharedPreferences());
        // The database helper is closed as soon as the list has been read; it is not kept open
        // between reads.
        db_carlife.close();
        // With no reminders, no adapter is attached here, so the list stays blank until onResume
        // finds some.
        if (reminderList.size()>0){
            adapter=new ReminderAdapter(this,reminderList);
            recyclerReminder.setAdapter(adapter);
        }

        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Reminder.this,AddReminder.class);
                startActivity(intent);
            }
        });

        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onDestroy() {
        // The torch is released before the activity is torn down, so the camera is not left held
        // after this screen ends.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground and resets the icon to off.
        cameraRelease();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume so that a reminder saved in AddReminder shows up on
        // return. An attached adapter is replaced even by an empty list, as its old list is cleared.
        reminderList.clear();
        SessionManager sessionManager=new SessionManager(getApplicationContext());
        DB_Carlife db_carlife=new DB_Carlife(this);
        reminderList=db_carlife.getReminder(sessionManager.GetCustomerIdFromSharedPreferences());
        db_carlife.close();
         // Example: the first resume after an empty onCreate has size 0 and a null adapter, so
         // nothing is attached; after one reminder is added, size 1 creates and attaches an
         // adapter.
         if (reminderList.size()>0 || adapter!=null){
             adapter=new ReminderAdapter(this,reminderList);
             recyclerReminder.setAdapter(adapter);
         }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // DrawerItemClick acts on the chosen menu id; afterwards the drawer is closed, and
        // returning true marks the item as selected.
        DrawerItemClick drawerItemClick = new DrawerItemClick(Reminder.this, id);
        drawerItemClick.OnItemClick();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
