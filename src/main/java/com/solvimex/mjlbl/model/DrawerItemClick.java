package com.solvimex.mjlbl.model;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.Home;
import com.solvimex.mjlbl.utils.MenuUtils;

/** The drawer's router: starts the screen of a menu entry and records the entry's position. */
public class DrawerItemClick {
    private final Activity activity;
    private final int menuItemId;

    public DrawerItemClick(Activity activity, int menuItemId) {
        this.activity = activity;
        this.menuItemId = menuItemId;
    }

    public void OnItemClick() {
        switch (menuItemId) {
            case R.id.nav_home:
                open(new Intent(activity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.nav_appointment: {
                open(new Intent(activity, com.solvimex.mjlbl.activities.Appointments.class));
                break;
            }
            case R.id.nav_my_appointments: {
                open(new Intent(activity, com.solvimex.mjlbl.activities.MyAppointments.class));
                break;
            }
            case R.id.nav_service: {
                open(new Intent(activity, com.solvimex.mjlbl.activities.ServiceHome.class));
                break;
            }
            case R.id.nav_history: {
                open(new Intent(activity, com.solvimex.mjlbl.activities.History.class));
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
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(R.menu.activity_home_drawer, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == menuItemId) {
                return i;
            }
        }
        return 0;
    }
}
