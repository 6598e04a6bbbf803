/*
 * Checks the My Workshops screen for two accounts. A user with no workshops sees the empty layout.
 * Account "2" sees its two records, opens one in WorkshopDetails, deletes the other, and reaches
 * EnlistLocator and Reminder through the add button and the drawer. The steps run in order in a
 * single test, so the later steps depend on the delete having removed record 102.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.WorkshopApi;

@RunWith(RobolectricTestRunner.class)
public class MyWorkshopTest {

    @Test
    public void listsTheUsersWorkshopsOpensDeletesAndAddsOne() {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(app);
        session.CreateLoginSession("mw-user-none");
        MyWorkshop empty = Robolectric.buildActivity(MyWorkshop.class, Screens.fromHome(app, "My Workshops")).setup().get();
        // Waits for the empty layout rather than a zero row count, because the list already has
        // zero rows before any answer arrives.
        TestSupport.idleUntil("the empty list", () -> empty.findViewById(R.id.empty_layoutEmpty).getVisibility() == View.VISIBLE);

        // account 2 enlisted two workshops (stubs/data/workshops.json)
        session.CreateLoginSession("2");
        MyWorkshop screen = Robolectric.buildActivity(MyWorkshop.class, Screens.fromHome(app, "My Workshops")).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_recyclerWorkshop);
        // Waits for both of account 2's workshops to appear.
        TestSupport.idleUntil("my workshops", () -> Screens.rows(list).size() == 2);
        List<View> rows = Screens.rows(list);
        // Row 0 is workshop 101, Karim Auto Care, and row 1 is 102; row 1's phone is shown with a
        // "Contact: " prefix.
        assertEquals("Karim Auto Care", Screens.text(rows.get(0), R.id.workshop_txtName));
        assertEquals("Contact: 01811000002", Screens.text(rows.get(1), R.id.workshop_txtPhone));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layoutEmpty).getVisibility());

        // The row's appointment button opens WorkshopDetails with the workshop id in the "id"
        // extra.
        rows.get(0).findViewById(R.id.workshop_btnAppointment).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkshopDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("id"));

        // Deleting row 1 must remove record 102 on the server and its row from the list, leaving
        // Karim Auto Care in row 0.
        rows.get(1).findViewById(R.id.workshop_imgDelete).performClick();
        TestSupport.idleUntil("the delete", () -> Screens.rows(list).size() == 1);
        assertNull(WorkshopApi.find("102"));
        assertEquals("Karim Auto Care", Screens.text(Screens.rows(list).get(0), R.id.workshop_txtName));

        // The add button opens the enlistment form.
        screen.findViewById(R.id.my_AddWorkshop).performClick();
        assertEquals(EnlistLocator.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reminder, 0);
        assertEquals(Reminder.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
