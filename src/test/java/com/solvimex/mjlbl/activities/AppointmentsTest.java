/*
 * Exercises workshop search, booking, the customer's and the owner's appointment lists,
 * appointment details and history. Each activity is built under Robolectric from the intent the
 * previous screen started. Most test data is put on the server with the HTTP helpers book and
 * decide, which post to the same API base the app reaches, and results are read back through list
 * and state. The h2000dp qualifier gives a tall screen, so the RecyclerView lays out several rows
 * and row can find them by position. Per-run user ids built from System.nanoTime keep one run's
 * appointments out of another's lists.
 */
package com.solvimex.mjlbl.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.adapters.RecyclerAppointmentAdapter;
import com.solvimex.mjlbl.model.AppointmentService;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppointmentsTest {
    /**
     * Base URL for every helper request; post appends the endpoint name to it.
     */
    private static final String API = "https://portal.lubeshop.example/carlife/carlife_api/";

    @Before
    public void setUp() {
        // Runs before every test, so each test gets a started server and FileProvider roots
        // cleared for its new files folder.
        TestSupport.startServer();
    }

    @Test
    public void serviceHomeFromHomeOpensAppointmentsAndDialsTheHelpline() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The Service tile starts ServiceHome. Its first image opens Appointments, and its second
        // starts a dial intent for the helpline number.
        tile(home, "Service").performClick();
        Intent service = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceHome.class.getName(), service.getComponent().getClassName());
        ServiceHome sh = Robolectric.buildActivity(ServiceHome.class, service).setup().get();
        sh.findViewById(R.id.img1).performClick();
        assertEquals(Appointments.class.getName(), shadowOf(sh).getNextStartedActivity().getComponent().getClassName());
        sh.findViewById(R.id.img2).performClick();
        Intent dial = shadowOf(sh).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
    }

    @Test
    public void findAWorkshopByVehicleDistrictAndAreaThenBookFromItsDetails() {
        Appointments ap = Robolectric.buildActivity(Appointments.class).setup().get();
        // Search with no workshop chosen must start nothing.
        ap.findViewById(R.id.appointments_btnSearch).performClick();
        assertNull("no workshop chosen: search does nothing", shadowOf(ap).getNextStartedActivity());

        // pick waits until its label is offered, so each choice lets the next spinner's list load
        // first: vehicle, district, thana, workshop.
        pick(ap.findViewById(R.id.appointments_spnrVehicle), "Car");
        Spinner district = ap.findViewById(R.id.appointments_spnrDistrict);
        pick(district, "Dhaka");
        assertEquals(3, district.getCount()); // placeholder, Chattogram, Dhaka: districts with car workshops
        Spinner workshop = ap.findViewById(R.id.appointments_spnrWorkshop);
        // The thana narrows the workshop list; the filtered list has Dhanmondi Car Clinic at
        // position 1.
        pick(ap.findViewById(R.id.appointments_spnrThana), "Dhanmondi");
        pick(workshop, "Rahim Auto Care");
        assertEquals("Dhanmondi Car Clinic", workshop.getItemAtPosition(1));
        ap.findViewById(R.id.appointments_btnSearch).performClick();
        Intent details = shadowOf(ap).getNextStartedActivity();
        assertEquals(WorkshopDetails.class.getName(), details.getComponent().getClassName());
        // The details intent carries the chosen workshop's id as a string extra.
        assertEquals("1", details.getStringExtra("id"));

        Intent book = bookFromDetails(details);
        assertEquals(AddAppointment.class.getName(), book.getComponent().getClassName());
        assertEquals("Rahim Auto Care", book.getStringExtra("name"));
        assertEquals("1", book.getStringExtra("ownerId"));
        assertNull("a new booking carries the workshop alone", book.getStringExtra("date"));

        ((NavigationView) ap.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_appointments, 0);
        // The drawer's My Appointments item starts MyAppointments.
        assertEquals(MyAppointments.class.getName(), shadowOf(ap).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookingAsksToSignInRefusesAPastTimeThenSendsTheAppointmentWithItsPhoto() throws Exception {
        // Storage and camera permissions are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AddAppointment is built from what WorkshopDetails' book button starts for workshop 1, so
        // it arrives with that workshop's name and ids.
        AddAppointment aa = Robolectric.buildActivity(AddAppointment.class,
                bookFromDetails(new Intent().putExtra("id", "1"))).setup().get();
        assertEquals("Rahim Auto Care", text(aa, R.id.add_txtName));
        ((EditText) aa.findViewById(R.id.add_edtMessage)).setText("Oil change and brake check");
        setDate(aa, 1);
        setTime(aa, 10, 30);
        // With no session, booking shows a dialog. Its positive button must start Login with the
        // appointment action extra.
        aa.findViewById(R.id.add_btnAppointment).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent login = shadowOf(aa).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("appointment", login.getStringExtra(aa.getString(R.string.intent_key_action)));

        // A fresh user id per run keeps earlier bookings out of this user's list, which must hold
        // exactly one appointment at the end.
        String user = "b" + System.nanoTime();
        new SessionManager(aa).CreateLoginSession(user);
        // Yesterday at 10:30 is refused. The message is found among the window's TextViews, not
        // among toasts.
        setDate(aa, -1);
        aa.findViewById(R.id.add_btnAppointment).performClick();
        TestSupport.idleUntil("the past-time message", () -> shows(aa, aa.getString(R.string.toast_previous_time)));

        // no storage for the photo: a message, no camera
        File storage = Environment.getExternalStorageDirectory(), away = new File(storage + ".away");
        // The external storage folder is renamed away for the one click and renamed back straight
        // after, so later captures can write there. A failed rename fails the test.
        assertTrue(storage.renameTo(away));
        aa.findViewById(R.id.add_imgPhoto).performClick();
        assertTrue(away.renameTo(storage));
        // Without storage the click starts no camera and shows the try-again toast.
        assertNull(shadowOf(aa).getNextStartedActivity());
        assertEquals(aa.getString(R.string.error_tryagain), ShadowToast.getTextOfLatestToast());

        // a retaken photo is the one sent
        capture(aa, 64, 48);
        // The second capture, 48x64 instead of 64x48, must replace the first photo instead of
        // adding one. The list stays at one entry, and its bytes differ.
        byte[] first = aa.photolist.get(0);
        capture(aa, 48, 64);
        assertEquals(1, aa.photolist.size());
        assertFalse(Arrays.equals(first, aa.photolist.get(0)));

        // Back to tomorrow, now signed in and with a photo, the booking goes through and
        // MyAppointments starts.
        setDate(aa, 1);
        aa.findViewById(R.id.add_btnAppointment).performClick();
        TestSupport.idleUntil("MyAppointments", () -> shadowOf(aa).peekNextStartedActivity() != null);
        assertEquals(MyAppointments.class.getName(), shadowOf(aa).getNextStartedActivity().getComponent().getClassName());
        JSONArray mine = list(user);
        assertEquals(1, mine.length());
        JSONObject a = mine.getJSONObject(0);
        assertEquals("1", a.getString("workshop_id"));
        assertEquals("1", a.getString("workshop_owner_id"));
        // The stored datetime joins the date day(1) gives with the picked 10:30 and 00 seconds.
        assertEquals(day(1) + " 10:30:00", a.getString("appointment_datetime"));
        assertEquals("Oil change and brake check", a.getString("appointment_text"));
        // A new appointment is stored with state 0, the state the list shows as Pending.
        assertEquals("0", a.getString("appointment_accept_reject"));
        // The photo URL in the stored appointment must serve exactly the bytes of the last
        // capture.
        try (InputStream in = new URL(a.getString("appointment_photo")).openStream()) {
            assertArrayEquals(aa.photolist.get(0), in.readAllBytes());
        }
    }

    /**
     * Taps the photo and takes the camera intent. It then writes a black JPEG of the given size to
     * the path held in aa.photo and returns RESULT_OK as a camera would, after which photolist
     * holds that photo.
     */
    private static void capture(AddAppointment aa, int width, int height) throws Exception {
        aa.findViewById(R.id.add_imgPhoto).performClick();
        Intent camera = shadowOf(aa).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(aa.photo));
        shadowOf(aa).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void customerSeesEachStateAndReadsTheReason() throws Exception {
        String user = "c" + System.nanoTime();
        // Three bookings for one user: one left pending, one set to state 1 and one set to state 2
        // with a reason. The rows come out in that order.
        book("1", "1", user, day(1) + " 12:30:00", "Wheel alignment", null);
        decide(book("6", "1", user, day(2) + " 09:00:00", "Suspension", null), "1", "");
        decide(book("6", "1", user, day(3) + " 15:00:00", "Oil change", null), "2", "Closed that day");
        MyAppointments ma = myAppointments(user);
        RecyclerView rv = ma.findViewById(R.id.my_recyclerAppointment);
        assertEquals(3, rv.getAdapter().getItemCount());
        View p = row(rv, 0), ok = row(rv, 1), no = row(rv, 2);
        assertEquals("Rahim Auto Care appointment request is pending", text(p, R.id.appointment_txtTitle));
        // 12:30:00 appears as 12:30 PM at the end of the time text.
        assertTrue(text(p, R.id.appointment_txtTime).endsWith("12:30 PM"));
        assertEquals("Pending", text(p, R.id.appointment_btnStatus));
        assertEquals("Accepted", text(ok, R.id.appointment_btnStatus));
        assertEquals("Pahartali Auto Works has rejected your appointment request", text(no, R.id.appointment_txtTitle));
        // A pending row for the customer shows neither the reason button nor the owner's controls.
        assertEquals(View.GONE, p.findViewById(R.id.appointment_btnReason).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.appointment_layoutOwner).getVisibility());
        no.findViewById(R.id.appointment_btnReason).performClick();
        // The rejected row's reason button opens a dialog whose reason field holds the stored
        // text.
        assertEquals("Closed that day", text(ShadowDialog.getLatestDialog().findViewById(R.id.deny_edtReason)));

        // Tapping the workshop card opens AppointmentDetails. For a pending request it reads
        // Request Pending and hides the reject ripple.
        p.findViewById(R.id.card_workshop).performClick();
        AppointmentDetails ad = Robolectric.buildActivity(AppointmentDetails.class,
                shadowOf(ma).getNextStartedActivity()).setup().get();
        assertEquals("Request Pending", text(ad, R.id.appointment_details_txtAccept));
        assertEquals(View.GONE, ad.findViewById(R.id.appointment_details_rippleReject).getVisibility());

        // A user with no appointments gets the empty layout once the answer arrives.
        MyAppointments none = myAppointments("n" + System.nanoTime());
        TestSupport.idleUntil("the empty list", () -> none.findViewById(R.id.empty_layoutEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRescheduledAppointmentIsOneRequestAtItsNewTimePendingAgain() throws Exception {
        String user = "r" + System.nanoTime();
        // Booked and then rejected, so its row offers Reschedule, which starts AddAppointment with
        // this appointment's id.
        String id = book("2", "2", user, day(1) + " 12:30:00", "Wheel alignment", null);
        decide(id, "2", "Closed that day");
        MyAppointments ma = myAppointments(user);
        row(ma.findViewById(R.id.my_recyclerAppointment), 0).findViewById(R.id.appointment_btnReschedule).performClick();
        Intent again = shadowOf(ma).getNextStartedActivity();
        assertEquals(id, again.getStringExtra("appointmentId"));
        AddAppointment aa = Robolectric.buildActivity(AddAppointment.class, again).setup().get();
        // The form comes filled from the stored appointment, with its date and message.
        assertEquals(day(1), text(aa, R.id.add_txtDate));
        assertEquals("Wheel alignment", text(aa, R.id.add_edtMessage));
        setDate(aa, 4);
        setTime(aa, 16, 15);
        // Saving must change the same appointment: the list still holds one entry with the same
        // id, the new date and time, and state back at 0.
        aa.findViewById(R.id.add_btnAppointment).performClick();
        TestSupport.idleUntil("MyAppointments", () -> shadowOf(aa).peekNextStartedActivity() != null);
        JSONArray mine = list(user);
        assertEquals(1, mine.length());
        assertEquals(id, mine.getJSONObject(0).getString("id"));
        assertEquals(day(4) + " 16:15:00", mine.getJSONObject(0).getString("appointment_datetime"));
        assertEquals("0", mine.getJSONObject(0).getString("appointment_accept_reject"));
    }

    @Test
    public void ownerAcceptsWithAnAlarmThatNotifiesAndRejectsOnlyWithAReason() throws Exception {
        // User 3 owns the workshops booked here. The first request comes from user 1, whose name
        // appears in the owner's row title; the second comes from a fresh user.
        String first = book("4", "3", "1", day(1) + " 10:00:00", "Chain and brakes", null);
        String second = book("5", "3", "o" + System.nanoTime(), day(2) + " 11:00:00", "Greasing", null);
        MyAppointments ma = myAppointments("3");
        RecyclerView rv = ma.findViewById(R.id.my_recyclerAppointment);
        assertEquals("Rahim Uddin has sent you an appointment request", text(row(rv, 0), R.id.appointment_txtTitle));
        // Signed in as the owner, the row hides the customer's layout.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.appointment_layoutCustomer).getVisibility());
        row(rv, 0).findViewById(R.id.appointment_btnAccept).performClick();
        // Accept finishes MyAppointments once the server answers. The appointment is then stored
        // with state 1, and an alarm is set.
        TestSupport.idleUntil("the accept", () -> ma.isFinishing());
        assertEquals("1", state("3", first).getString("appointment_accept_reject"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ma.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Parsed in the default time zone, as day() formats it, so the value matches the alarm's
        // trigger time in milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day(1) + " 10:00:00").getTime(), alarm.triggerAtTime);
        // The alarm's PendingIntent starts AppointmentService. Starting it by hand posts a
        // notification tagged appointments, with the appointment id as its number.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppointmentService.class.getName(), fire.getComponent().getClassName());
        Robolectric.buildService(AppointmentService.class, fire).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("appointments", Integer.parseInt(first));
        assertEquals("Service appointment", n.extras.getString(Notification.EXTRA_TITLE));

        // A fresh list shows the accepted request in the first row.
        MyAppointments again = myAppointments("3");
        RecyclerView list = again.findViewById(R.id.my_recyclerAppointment);
        assertTrue(text(row(list, 0), R.id.appointment_txtTitle).endsWith("request has been accepted"));
        // the accepted request's row, bound again to the pending one as on scrolling
        RecyclerAppointmentAdapter.MyViewHolder recycled = (RecyclerAppointmentAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        ((RecyclerAppointmentAdapter) list.getAdapter()).onBindViewHolder(recycled, 1);
        // After a holder that showed the accepted row is bound to position 1, the Reject button
        // must read Reject and be enabled again.
        View r = recycled.itemView;
        assertEquals("Reject", text(r, R.id.appointment_btnReject));
        assertTrue(r.findViewById(R.id.appointment_btnReject).isEnabled());
        r.findViewById(R.id.appointment_btnReject).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // An empty reason sets an error on the field and keeps the dialog open. Once text is
        // given, submit stores state 2 with that reason and finishes the list.
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        assertEquals("Please provide deny reason", ((EditText) reason.findViewById(R.id.deny_edtReason)).getError().toString());
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.deny_edtReason)).setText("Fully booked");
        reason.findViewById(R.id.deny_btnSubmit).performClick();
        TestSupport.idleUntil("the reject", () -> again.isFinishing());
        JSONObject rejected = state("3", second);
        assertEquals("2", rejected.getString("appointment_accept_reject"));
        assertEquals("Fully booked", rejected.getString("deny_reason"));
    }

    @Test
    public void detailsShowThePhotoFullScreenAndAcceptThere() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // An 80x60 JPEG is booked as the photo, and owner 2 then opens it through the row's
        // details button.
        String id = book("3", "2", "d" + System.nanoTime(), day(3) + " 09:15:00", "Diagnostics", jpeg.toByteArray());
        MyAppointments ma = myAppointments("2");
        row(ma.findViewById(R.id.my_recyclerAppointment), 0).findViewById(R.id.appointment_btnDetails).performClick();
        AppointmentDetails ad = Robolectric.buildActivity(AppointmentDetails.class,
                shadowOf(ma).getNextStartedActivity()).setup().get();
        assertEquals("Diagnostics", text(ad, R.id.appointment_details_txtService));
        // Only the time part of the stored datetime is shown in the time field.
        assertEquals("09:15:00", text(ad, R.id.appointment_details_txtTime));
        // The progress wheel is hidden once the photo has been delivered, and await moves the
        // looper clock so that the delivery can happen.
        await("the photo", () -> ad.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        ad.findViewById(R.id.appointment_details_imgPhoto).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // Runs the posted work before the pager's adapter is read; the full-screen dialog holds
        // one page for the one photo.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.pager)).getAdapter().getCount());
        zoom.findViewById(R.id.btnClose).performClick();
        assertFalse(zoom.isShowing());

        ad.findViewById(R.id.appointment_details_txtAccept).performClick(); // the ripple hands its clicks to its child
        // Accepting from the details screen stores state 1, sets an alarm and starts
        // MyAppointments.
        TestSupport.idleUntil("the accept", () -> ad.isFinishing());
        assertEquals("1", state("2", id).getString("appointment_accept_reject"));
        assertNotNull(shadowOf((AlarmManager) ad.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(MyAppointments.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyFromHomeListsItsEntriesNewestFirstAndSignsOut() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The session is written after Home is set up but before the History tile is tapped.
        new SessionManager(home).CreateLoginSession("h1");
        tile(home, "History").performClick();
        History h = Robolectric.buildActivity(History.class, shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout body = h.findViewById(R.id.history_layoutBody);
        // Exactly three rows are expected; the first and the last are checked.
        TestSupport.idleUntil("the history rows", () -> body.getChildCount() == 3);
        assertEquals("Rajshahi", text(body.getChildAt(0), R.id.custom_task_txtTotal));
        assertEquals("1", text(body.getChildAt(2), R.id.custom_task_txtDate));
        // The logout image ends the session.
        h.findViewById(R.id.history_imgLogout).performClick();
        assertFalse(new SessionManager(h).IsLoggedIn());
    }

    // ---- helpers

    /** Waits with the looper clock moving on: Picasso batches its answers 200 ms later by that clock. */
    private static void await(String what, BooleanSupplier cond) {
        TestSupport.idleUntil(what, () -> {
            // Each check first moves the looper clock on by 250 ms, so every pass lets one batch
            // be delivered.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return cond.getAsBoolean();
        });
    }

    /**
     * Unlike AccountTest.tile, this returns the tile without clicking it, and throws
     * AssertionError when no text matches.
     */
    private static View tile(Home home, String title) {
        ViewGroup tiles = home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (title.contentEquals(((TextView) tiles.getChildAt(i)).getText())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** WorkshopDetails for the intent's workshop, loaded, and what its book button starts. */
    private static Intent bookFromDetails(Intent details) {
        WorkshopDetails wd = Robolectric.buildActivity(WorkshopDetails.class, details).setup().get();
        // The book button counts as ready once it is enabled, after the workshop's details have
        // loaded.
        TestSupport.idleUntil("the workshop", () -> wd.findViewById(R.id.workshop_details_btnAppointment).isEnabled());
        wd.findViewById(R.id.workshop_details_btnAppointment).performClick();
        return shadowOf(wd).getNextStartedActivity();
    }

    private static void pick(Spinner spinner, String label) {
        // The label must be offered at a position above 0, so the first entry is never picked.
        TestSupport.idleUntil(label, () -> position(spinner, label) > 0);
        // the one-argument form would also call the listener at once under Robolectric, then again on layout
        spinner.setSelection(position(spinner, label), false);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the first position whose item equals label, or -1 when none does. Items are compared
     * with String.equals, so non-string items never match.
     */
    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The date fromToday days from now, in local time, as yyyy-MM-dd; -1 gives yesterday.
     * Calendar.add rolls over month and year ends.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Opens the date dialog, sets the picker to the day that day(fromToday) names and confirms it.
     * The month stays 0-based, as both Calendar and DatePicker count it.
     */
    private static void setDate(AddAppointment aa, int fromToday) {
        aa.findViewById(R.id.add_cardDate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.date_set).performClick();
    }

    /**
     * The hour is set in 24-hour form. The time dialog's confirm button also has the id date_set.
     */
    private static void setTime(AddAppointment aa, int hour, int minute) {
        aa.findViewById(R.id.add_cardTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
        d.findViewById(R.id.date_set).performClick();
    }

    private static MyAppointments myAppointments(String user) {
        // Signs in as the user by writing the session only, then builds MyAppointments, which
        // loads that user's list.
        new SessionManager(RuntimeEnvironment.getApplication()).CreateLoginSession(user);
        return Robolectric.buildActivity(MyAppointments.class).setup().get();
    }

    private static View row(RecyclerView rv, int i) {
        // Waits until the adapter is set and the holder at position i has been laid out. A row
        // outside the laid-out area never gets a holder, and the wait then ends with the time-out.
        TestSupport.idleUntil("row " + i, () -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Whether a TextView on the screen shows the text (a snackbar's, say). */
    private static boolean shows(Activity a, String s) {
        return shows(a.getWindow().getDecorView(), s);
    }

    /**
     * Depth-first over the hierarchy. It matches any TextView, Buttons and EditTexts included,
     * whose text equals s exactly.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the stand-in server, over HTTPS as the app reaches it

    /** Books an appointment as AddAppointment does (multipart); returns its id. */
    private static String book(String workshop, String owner, String user, String when, String text, byte[] photo) throws Exception {
        // Each part opens with -- and the boundary, and the body ends with the boundary followed
        // by --, as multipart/form-data requires. The boundary is built from the clock.
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"workshop_id", workshop}, {"workshop_owner_id", owner}, {"appointment_user_id", user},
                {"appointment_datetime", when}, {"appointment_text", text}};
        // Field values are written as raw UTF-8 text, each followed by CRLF.
        for (String[] f : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The photo part is added only when bytes are given, as p.jpg of type image/jpeg.
        if (photo != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"appointment_photo\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(photo);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The answer carries the new appointment's id, which the tests use to find, decide or
        // compare it.
        return post("add_appointment", "multipart/form-data; boundary=" + boundary, body.toByteArray()).getString("id");
    }

    private static void decide(String id, String state, String reason) throws Exception {
        // Only spaces in the reason are turned into +; no other characters are encoded.
        post("accept_reject_appointment", "application/x-www-form-urlencoded",
                ("id=" + id + "&appointment_accept_reject=" + state + "&deny_reason=" + reason.replace(' ', '+')).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONArray list(String user) throws Exception {
        // The same endpoint serves customer and owner ids, returning that user's appointments in
        // my_appointment_dtls.
        return post("my_appointment", "application/x-www-form-urlencoded", ("user_id=" + user).getBytes(StandardCharsets.UTF_8))
                .getJSONArray("my_appointment_dtls");
    }

    /**
     * Looks the appointment up by id in that user's list, so it must be booked by or addressed to
     * that user. Throws AssertionError when it is absent.
     */
    private static JSONObject state(String user, String id) throws Exception {
        JSONArray all = list(user);
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("id"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no appointment " + id);
    }

    private static JSONObject post(String endpoint, String type, byte[] body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. The \A delimiter makes Scanner return
        // the whole answer as one token, which is parsed as one JSON object. A non-2xx answer
        // makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(API + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
