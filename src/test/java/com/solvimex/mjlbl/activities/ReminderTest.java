/*
 * Tests the Reminder list, the AddReminder form and AlarmService notifications against the local
 * DB_Carlife database and Robolectric's AlarmManager and NotificationManager. The before-method
 * signs in rem-user-1, stores a reminder for rem-user-2 and opens Reminder from Home. add()
 * creates a reminder through the form and then pauses and resumes the list; stored() reads
 * rem-user-1's rows straight from the database. The tests fire scheduled alarms themselves and run
 * the service each alarm started, so they can see what gets posted.
 */
package com.solvimex.mjlbl.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.database.DB_Carlife;
import com.solvimex.mjlbl.model.AlarmService;
import com.solvimex.mjlbl.model.AppointmentService;
import com.solvimex.mjlbl.model.ReminderInfo;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    /**
     * The application's AlarmManager shadow, taken once per test; its scheduled list is what the
     * tests count.
     */
    private ShadowAlarmManager alarms;
    /**
     * The controller is kept, not just the activity, so the tests can pause and resume the list
     * screen.
     */
    private ActivityController<Reminder> screen;

    @Before
    public void signInAndOpenReminders() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        new SessionManager(app).CreateLoginSession("rem-user-1");
        // another user's reminder on the same phone
        DB_Carlife db = new DB_Carlife(app);
        // This reminder for rem-user-2 sits in the same database; the row counts below expect the
        // list to leave it out.
        db.insertReminder(new ReminderInfo("", "rem-user-2", "2099-01-01", "10:00:00", "Someone else's", "1"));
        db.close();
        screen = Robolectric.buildActivity(Reminder.class, Screens.fromHome(app, "Reminder")).setup();
    }

    /**
     * A reminder two days in the past is refused and leaves no row, alarm or list entry. Two
     * future reminders each get an alarm, and firing one posts its message.
     */
    @Test
    public void addsRemindersInTheFutureOnlyAndNotifiesWhenTheAlarmFires() {
        // At -1 days the form must stay open, which add() checks by asserting it is not finishing.
        add(2, null, -1);
        assertEquals(0, stored().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, rows().size());

        add(5, null, 1);
        add(6, "Renew the route permit", 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        List<View> rows = rows();
        assertEquals(2, rows.size());
        // Type 5 stores the preset message "Car Wash Reminder", and type 6 stores the typed text.
        assertEquals("Car Wash Reminder", text(rows.get(0), R.id.reminder_txtMessage));
        assertEquals("Renew the route permit", text(rows.get(1), R.id.reminder_txtMessage));
        // The text is a day count optionally followed by hours and minutes, as in "1 Days 23 Hours
        // 45 Minutes Remaining" or "2 Days Remaining".
        assertTrue(text(rows.get(1), R.id.reminder_txtRemaining).matches("\\d+ Days (\\d+ Hours )?(\\d+ Minutes )?Remaining"));

        // Alarm 1, the second scheduled, is the route permit reminder. Firing it starts a service
        // whose intent is given to a built AlarmService, which must post one notification with
        // that reminder's message.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(1);
        alarms.fireAlarm(alarm);
        Intent fired = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Renew the route permit", shadowOf(posted.get(0)).getContentText().toString());
    }

    /**
     * Switching the first row off cancels its alarm (2 becomes 1), shows "Alarm Off" and stores
     * active "0". Switching it back on reschedules the alarm (back to 2) and stores "1".
     */
    @Test
    public void aRowsSwitchCancelsAndResetsItsAlarm() {
        add(1, null, 1);
        add(3, null, 3);
        List<View> rows = rows();
        Switch first = rows.get(0).findViewById(R.id.reminder_switchReminder);
        assertTrue(first.isChecked());

        first.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Alarm Off", text(rows.get(0), R.id.reminder_txtRemaining));
        assertEquals("0", stored().get(0).getActive());
        first.performClick();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals("1", stored().get(0).getActive());
    }

    @Test
    public void aDeletedReminderNeverNotifiesAndAnEditedOneNotifiesAtItsNewTimeWithItsNewText() {
        add(1, null, 1);
        add(3, null, 3);
        rows().get(1).findViewById(R.id.reminder_imgDelete).performClick();
        // Confirms the deletion in the dialog; idling lets the list update run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, stored().size());
        assertEquals(1, rows().size());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Tapping a row opens AddReminder with the stored id as the "id" extra, and the form shows
        // the stored date.
        rows().get(0).performClick();
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(stored().get(0).getId(), edit.getStringExtra("id"));
        AddReminder form = Robolectric.buildActivity(AddReminder.class, edit).setup().get();
        assertEquals(stored().get(0).getDate(), ((TextView) form.findViewById(R.id.add_txtDate)).getText().toString());
        setTime(form, 17, 45);
        ((Spinner) form.findViewById(R.id.add_spnrMessage)).setSelection(4, false);
        shadowOf(getMainLooper()).idle();
        form.findViewById(R.id.add_btnSet).performClick();
        assertTrue(form.isFinishing());
        assertEquals("Vehicle Insurance Fee Reminder", stored().get(0).getMessage());

        // There is still only one alarm, so the edit replaced the old alarm instead of adding one.
        // It fires at 17:45 local time, and the notification carries the new text.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        alarms.fireAlarm(alarm);
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Vehicle Insurance Fee Reminder", shadowOf(posted.get(0)).getContentText().toString());
    }

    /**
     * The edit does not pick a type again, so the message typed at creation with type 6 must
     * survive while the time changes to 17:45:00.
     */
    @Test
    public void anEditedReminderKeepsItsOwnMessageWhenNoTypeIsChosenAgain() {
        add(6, "Renew the route permit", 2);
        rows().get(0).performClick();
        AddReminder form = Robolectric.buildActivity(AddReminder.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        setTime(form, 17, 45);
        form.findViewById(R.id.add_btnSet).performClick();
        assertTrue(form.isFinishing());
        assertEquals("Renew the route permit|17:45:00", stored().get(0).getMessage() + "|" + stored().get(0).getTime());
    }

    /**
     * Opening Reminder from the drawer gives a second list screen. Deleting the only reminder
     * there must leave the first screen empty when it resumes.
     */
    @Test
    public void aReminderDeletedOnTheDrawersReminderScreenLeavesThisListOnReturn() {
        add(3, null, 1);
        ((NavigationView) screen.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reminder, 0);
        // Paused, as the first screen is while the second one covers it.
        screen.pause();
        Reminder other = Robolectric.buildActivity(Reminder.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        Screens.rows(other.findViewById(R.id.reminder_recyclerList)).get(0).findViewById(R.id.reminder_imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        screen.resume();
        // the rows on show, before any new layout
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.reminder_recyclerList)).getChildCount());
    }

    /**
     * A reminder notification and an appointment notification built from the same id string must
     * not replace each other, so two notifications remain.
     */
    @Test
    public void aRemindersAndAnAppointmentsNotificationsWithTheSameIdBothStay() {
        add(5, null, 1);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent reminder = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlarmService.class, reminder).create().startCommand(0, 1);
        // the alarm an accepted appointment of the same id sets (MyAppointments)
        Intent appointment = new Intent(app, AppointmentService.class).putExtra("id", reminder.getStringExtra("id"));
        Robolectric.buildService(AppointmentService.class, appointment).create().startCommand(0, 1);
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /**
     * Adds a reminder through the add button: spinner item type (6 writes one's own message), the
     * date days from today (negative: in the past) at 09:30.
     */
    private void add(int type, String own, int days) {
        // Starts through the list's add button and checks that the intent it started targets
        // AddReminder.
        screen.get().findViewById(R.id.main_AddReminder).performClick();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AddReminder.class.getName(), intent.getComponent().getClassName());
        AddReminder form = Robolectric.buildActivity(AddReminder.class, intent).setup().get();
        ((Spinner) form.findViewById(R.id.add_spnrMessage)).setSelection(type, false);
        // Idles so the spinner delivers its selection before any message of the user's own is
        // typed.
        shadowOf(getMainLooper()).idle();
        if (own != null) {
            ((EditText) form.findViewById(R.id.add_edtMessage)).setText(own);
        }
        Calendar when = Calendar.getInstance();
        // days may be negative; Calendar.add rolls the month and year over, so -1 on the 1st gives
        // the last day of the previous month.
        when.add(Calendar.DAY_OF_MONTH, days);
        form.findViewById(R.id.add_cardDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // The date dialog's confirm button has the id date_set, the same id setTime uses in the
        // time dialog.
        dialog.findViewById(R.id.date_set).performClick();
        setTime(form, 9, 30);
        form.findViewById(R.id.add_btnSet).performClick();
        // Only future dates finish the form: 1 to 6 days finish it and -1 leaves it open; with
        // days 0 the assert would expect the form to stay open.
        assertEquals(days > 0, form.isFinishing());
        // Pausing and resuming the list screen makes it reload, so rows() sees the new entry.
        screen.pause().resume();
    }

    private static void setTime(AddReminder form, int hour, int minute) {
        // Opens the time dialog, sets the hour and minute on its picker, and confirms with the
        // dialog's date_set button.
        form.findViewById(R.id.add_cardTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(minute);
        dialog.findViewById(R.id.date_set).performClick();
    }

    private List<View> rows() {
        return Screens.rows(screen.get().findViewById(R.id.reminder_recyclerList));
    }

    private List<ReminderInfo> stored() {
        // Opens and closes its own DB_Carlife on each call and returns only rem-user-1's
        // reminders.
        DB_Carlife db = new DB_Carlife(app);
        List<ReminderInfo> mine = db.getReminder("rem-user-1");
        db.close();
        return mine;
    }

    private static String text(View row, int id) {
        return Screens.text(row, id);
    }
}
