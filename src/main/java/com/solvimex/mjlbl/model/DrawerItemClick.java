/*
 * Maps a drawer menu item id to the screen it opens. OnItemClick switches on the id given at
 * construction. Every case but logout goes through open, which first passes the item's index in
 * the drawer menu to MenuUtils.setCurrent and then starts the intent from the stored activity. An
 * id with no case does nothing.
 */
package com.solvimex.mjlbl.model;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.Appointments;
import com.solvimex.mjlbl.activities.AutomotiveProducts;
import com.solvimex.mjlbl.activities.BuyNow;
import com.solvimex.mjlbl.activities.Calculator;
import com.solvimex.mjlbl.activities.Campaigns;
import com.solvimex.mjlbl.activities.CarCareTips;
import com.solvimex.mjlbl.activities.EnlistLocator;
import com.solvimex.mjlbl.activities.FindOil;
import com.solvimex.mjlbl.activities.History;
import com.solvimex.mjlbl.activities.Home;
import com.solvimex.mjlbl.activities.Login;
import com.solvimex.mjlbl.activities.MyAppointments;
import com.solvimex.mjlbl.activities.MyWorkshop;
import com.solvimex.mjlbl.activities.Profile;
import com.solvimex.mjlbl.activities.Reminder;
import com.solvimex.mjlbl.activities.SOSActivity;
import com.solvimex.mjlbl.activities.SearchLocator;
import com.solvimex.mjlbl.activities.Selfie;
import com.solvimex.mjlbl.activities.ServiceHome;
import com.solvimex.mjlbl.activities.WebActivity;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.MenuUtils;
import com.solvimex.mjlbl.utils.URLs;

/** The drawer's router: starts the screen of a menu entry and records the entry's position. */
public class DrawerItemClick {
    /**
     * Used both as the Context for intents and to inflate the menu when finding the index.
     */
    private final Activity activity;
    private final int menuItemId;

    public DrawerItemClick(Activity activity, int menuItemId) {
        this.activity = activity;
        this.menuItemId = menuItemId;
    }

    public void OnItemClick() {
        switch (menuItemId) {
            case R.id.nav_home:
                // CLEAR_TOP returns to an existing Home in the back stack, finishing the screens
                // above it, rather than stacking a new one.
                open(new Intent(activity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.nav_calculator: {
                open(new Intent(activity, Calculator.class));
                break;
            }
            case R.id.nav_find_oil: {
                open(new Intent(activity, FindOil.class));
                break;
            }
            case R.id.nav_buy: {
                open(new Intent(activity, BuyNow.class));
                break;
            }
            case R.id.nav_locator: {
                open(new Intent(activity, SearchLocator.class));
                break;
            }
            case R.id.nav_sos: {
                open(new Intent(activity, SOSActivity.class));
                break;
            }
            case R.id.nav_products: {
                open(new Intent(activity, AutomotiveProducts.class));
                break;
            }
            case R.id.nav_hot_deals: {
                open(new Intent(activity, Campaigns.class));
                break;
            }
            case R.id.nav_tips: {
                open(new Intent(activity, CarCareTips.class));
                break;
            }
            case R.id.nav_terms: {
                // The three web pages share WebActivity, which reads the "link" and "title" extras
                // set here.
                open(new Intent(activity, WebActivity.class).putExtra("link", URLs.term).putExtra("title", "Terms and Conditions"));
                break;
            }
            case R.id.nav_about: {
                open(new Intent(activity, WebActivity.class).putExtra("link", URLs.about).putExtra("title", "About Us"));
                break;
            }
            case R.id.nav_privacy: {
                open(new Intent(activity, WebActivity.class).putExtra("link", URLs.privacy).putExtra("title", "Privacy Policy"));
                break;
            }
            case R.id.nav_login: {
                // No session check is made here; any id reaching the switch is opened whether or
                // not a user is logged in.
                open(new Intent(activity, Login.class));
                break;
            }
            case R.id.nav_logout: {
                // Logout does not go through open, so no screen is started and the recorded
                // position is left unchanged here.
                new SessionManager(activity).LogoutCustomer();
                break;
            }
            case R.id.nav_profile: {
                open(new Intent(activity, Profile.class));
                break;
            }
            case R.id.nav_selfie: {
                open(new Intent(activity, Selfie.class));
                break;
            }
            case R.id.nav_reminder: {
                open(new Intent(activity, Reminder.class));
                break;
            }
            case R.id.nav_my_workshop: {
                open(new Intent(activity, MyWorkshop.class));
                break;
            }
            case R.id.nav_enlist: {
                open(new Intent(activity, EnlistLocator.class));
                break;
            }
            case R.id.nav_appointment: {
                open(new Intent(activity, Appointments.class));
                break;
            }
            case R.id.nav_my_appointments: {
                open(new Intent(activity, MyAppointments.class));
                break;
            }
            case R.id.nav_service: {
                open(new Intent(activity, ServiceHome.class));
                break;
            }
            case R.id.nav_history: {
                open(new Intent(activity, History.class));
                break;
            }
        }
    }

    private void open(Intent intent) {
        MenuUtils.getInstance().setCurrent(position());
        activity.startActivity(intent);
    }

    /** The entry's index in the drawer menu. */
    private int position() {
        // A PopupMenu over a throwaway View supplies an empty Menu to inflate into, so the
        // drawer's menu resource is inflated again on each click instead of reading the live
        // drawer.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(R.menu.activity_home_drawer, menu);
        // Only the top-level items are scanned, in inflation order; e.g. if the id belongs to the
        // third item, 2 is returned.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == menuItemId) {
                return i;
            }
        }
        // An id not found at the top level falls back to 0, the same index as the first item.
        return 0;
    }
}
