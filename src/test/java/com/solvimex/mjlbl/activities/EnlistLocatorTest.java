/*
 * Drives the workshop enlistment form under Robolectric and checks what WorkshopApi holds
 * afterwards. Before each test, the server is started through TestSupport, camera, storage and
 * location permissions are granted, and a GPS position is planted. The first test creates a new
 * enlistment and then finds it in MyWorkshop. The second test reaches the form through
 * WorkshopDetails' Edit button for account "2" and checks that submitting changes record 101 in
 * place. The spinner lists arrive asynchronously, so each step that depends on a list first waits
 * with TestSupport.idleUntil.
 */
package com.solvimex.mjlbl.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Objects;

import javax.imageio.ImageIO;

import standin.Server;
import standin.WorkshopApi;

@RunWith(RobolectricTestRunner.class)
public class EnlistLocatorTest {
    /**
     * Set in startServerAndPhone before each test; every permission grant, planted position and
     * SessionManager in the tests uses this one Application.
     */
    private Application app;

    @Before
    public void startServerAndPhone() {
        // Spinners select as on a phone: the listener hears the choice once, from the layout that shows it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the form can open the camera, read the photo files and get a
        // position without a permission prompt that the test would have to answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = app.getSystemService(LocationManager.class);
        // The provider is enabled and given a last known position; the first test expects exactly
        // these coordinates, 23.8913 and 90.4021, in the stored record.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.8913);
        here.setLongitude(90.4021);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Cleared after each test so the real spinner selection mode does not stay set for other
        // test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Walks a whole enlistment: cascaded spinners, text fields and two product checkboxes, then
     * three photo taps with slot 1 taken twice. A submit with a ten-digit number is rejected, and
     * a second submit is accepted; its stored JSON, resized photos and thank-you dialog are
     * checked, and the test ends with the new row in MyWorkshop.
     */
    @Test
    public void enlistsAWorkshopWithItsPlacePhotosAndPositionAndMyWorkshopsShowsIt() throws Exception {
        // The user has no stored workshop beforehand, so mine("enl-user-1") can only find what
        // this test submits.
        new SessionManager(app).CreateLoginSession("enl-user-1");
        EnlistLocator form = Robolectric.buildActivity(EnlistLocator.class,
                Screens.fromHome(app, "Enlist Store or Workshop")).setup().get();
        Spinner district = form.findViewById(R.id.form_spnrDistrict);
        Spinner thana = form.findViewById(R.id.form_spnrThana);
        Spinner postCode = form.findViewById(R.id.form_spnrPostCode);
        // Waits for the district list to load with four entries; the waits below show that
        // position 1 is Dhaka and position 2 is Gazipur.
        TestSupport.idleUntil("districts", () -> district.getCount() == 4);
        // Position 2 of the category spinner is the choice the assertion below expects as
        // business_category "Workshop".
        select(form.findViewById(R.id.form_spnrBusinessCategory), 2);
        // Picking Dhaka and then Gazipur checks that the thana list is reloaded for the latest
        // district.
        select(district, 1);
        TestSupport.idleUntil("Dhaka's thanas", () -> thana.getCount() == 3);
        select(district, 2);
        // Checks item 1 rather than only the count, because both districts give three thanas and a
        // count alone cannot tell the lists apart.
        TestSupport.idleUntil("Gazipur's thanas", () -> thana.getCount() > 1 && "Tongi".equals(thana.getItemAtPosition(1)));
        assertEquals(3, thana.getCount());
        // Kaliakair and then Tongi checks the same for post codes: Kaliakair gives 2 entries and
        // Tongi 3, and position 2 of Tongi's list is expected to be submitted as post_code_id
        // 1711.
        select(thana, 2);
        TestSupport.idleUntil("Kaliakair's post codes", () -> postCode.getCount() == 2);
        select(thana, 1);
        TestSupport.idleUntil("Tongi's post codes", () -> postCode.getCount() == 3);
        select(postCode, 2);

        type(form, R.id.form_edtContactPerson, "Selim Reza");
        type(form, R.id.form_edtMarketName, "Selim Motors");
        type(form, R.id.form_edtMarketAddress, "Cherag Ali, Tongi");
        // Ten digits, so the first submit below must reject this number.
        type(form, R.id.form_edtContactNumber, "0171234567");
        ((CheckBox) form.findViewById(R.id.form_chkLubricant)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.form_chkMobilDelvacMX)).setChecked(true);
        // Slot 1 is photographed twice, at 400x300 and then 300x600, and slot 2 is skipped; the
        // stored record must keep the second shot and leave market_photo_2 empty.
        takePhoto(form, R.id.form_imgPhoto1, 400, 300);
        takePhoto(form, R.id.form_imgPhoto1, 300, 600);
        takePhoto(form, R.id.form_imgPhoto3, 640, 480);

        // The rejected submit puts an error on the number field and sends nothing, so the server
        // has no record for the user yet.
        form.findViewById(R.id.form_btnSubmit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.form_edtContactNumber)).getError());
        assertNull(mine("enl-user-1"));

        // Eleven digits, which the form accepts.
        type(form, R.id.form_edtContactNumber, "01712345678");
        form.findViewById(R.id.form_btnSubmit).performClick();
        // The submit is asynchronous, so the test waits until the server holds a record for this
        // user.
        TestSupport.idleUntil("the enlistment", () -> mine("enl-user-1") != null);
        JSONObject sent = mine("enl-user-1");
        // All ten values are joined with "|" so one assertion shows every mismatch at once. The
        // empty value between Lubricant and Mobil Delvac MX is the unchecked tire box, and the
        // last two values are the position planted in the before-method.
        assertEquals("Workshop|Gazipur|Tongi|1711|01712345678|Lubricant||Mobil Delvac MX|23.8913|90.4021",
                String.join("|", sent.getString("business_category"), sent.getString("district_id"),
                        sent.getString("thana_id"), sent.getString("post_code_id"),
                        sent.getString("contact_person_or_business_number"), sent.getString("retail_types_lubricant"),
                        sent.getString("retail_types_tire"), sent.getString("mobil_products_mobil_delvac_mx"),
                        sent.getString("latitude"), sent.getString("longitude")));
        assertEquals("", sent.getString("market_photo_2"));
        // Both heights fit a resize to 512 pixels wide: the 300x600 shot in slot 1 becomes 600 ×
        // 512/300 = 1024 high, and the 640x480 shot in slot 3 becomes 480 × 512/640 = 384 high.
        BufferedImage photo1 = ImageIO.read(new ByteArrayInputStream(uploaded(sent, 1)));
        assertEquals(1024, photo1.getHeight());
        assertEquals(384, ImageIO.read(new ByteArrayInputStream(uploaded(sent, 3))).getHeight());

        // After the upload a SweetAlertDialog is shown; its positive button starts EnlistLocator
        // again for another entry.
        TestSupport.idleUntil("the thanks", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof SweetAlertDialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(EnlistLocator.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // A new MyWorkshop opened from Home must list exactly one row for this user, named after
        // the market name typed above.
        MyWorkshop list = Robolectric.buildActivity(MyWorkshop.class, Screens.fromHome(app, "My Workshops")).setup().get();
        TestSupport.idleUntil("my workshops", () -> Screens.rows(list.findViewById(R.id.my_recyclerWorkshop)).size() == 1);
        assertEquals("Selim Motors", Screens.text(Screens.rows(list.findViewById(R.id.my_recyclerWorkshop)).get(0), R.id.workshop_txtName));
    }

    /**
     * Workshop 101 belongs to account "2". Edit must stay hidden for another user, and for the
     * owner who arrives with only the id; it may appear only when the details are opened from a My
     * Workshops row.
     */
    @Test
    public void theOwnerEditsAnEnlistmentFromItsDetailsAndTheOneRecordChanges() {
        // The same intent is used for both visits below, so the signed-in user is the only thing
        // that differs between them.
        Intent details = new Intent(app, WorkshopDetails.class).putExtra("id", "101");
        new SessionManager(app).CreateLoginSession("enl-user-other");
        WorkshopDetails notMine = Robolectric.buildActivity(WorkshopDetails.class, details).setup().get();
        // The appointment button becomes enabled once the workshop has loaded, so the test uses it
        // as the point at which Edit's visibility is settled.
        TestSupport.idleUntil("the workshop", () -> notMine.findViewById(R.id.workshop_details_btnAppointment).isEnabled());
        assertEquals(View.GONE, notMine.findViewById(R.id.workshop_details_btnEdit).getVisibility());

        // the owner gets Edit only from My workshops, not from the locator's or Appointments' rows
        new SessionManager(app).CreateLoginSession("2");
        WorkshopDetails elsewhere = Robolectric.buildActivity(WorkshopDetails.class, details).setup().get();
        TestSupport.idleUntil("the workshop", () -> elsewhere.findViewById(R.id.workshop_details_btnAppointment).isEnabled());
        assertEquals(View.GONE, elsewhere.findViewById(R.id.workshop_details_btnEdit).getVisibility());
        MyWorkshop list = Robolectric.buildActivity(MyWorkshop.class, Screens.fromHome(app, "My Workshops")).setup().get();
        TestSupport.idleUntil("my workshops", () -> !Screens.rows(list.findViewById(R.id.my_recyclerWorkshop)).isEmpty());
        Screens.rows(list.findViewById(R.id.my_recyclerWorkshop)).get(0).performClick();
        // Built from the intent the My Workshops row started, carrying whatever that list puts in
        // it.
        WorkshopDetails mine = Robolectric.buildActivity(WorkshopDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil("Edit", () -> mine.findViewById(R.id.workshop_details_btnEdit).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.workshop_details_btnEdit).performClick();
        // Built from the intent Edit started, so the form opens already filled with record 101's
        // values.
        EnlistLocator form = Robolectric.buildActivity(EnlistLocator.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        Spinner postCode = form.findViewById(R.id.form_spnrPostCode);
        // Waits only for the post code, the end of the district-thana-post-code chain, and then
        // reads the other fields without waiting.
        TestSupport.idleUntil("the stored post code", () -> "1209".equals(postCode.getSelectedItem()));
        assertEquals("Karim Auto Care", ((EditText) form.findViewById(R.id.form_edtMarketName)).getText().toString());
        assertEquals("Workshop", ((Spinner) form.findViewById(R.id.form_spnrBusinessCategory)).getSelectedItem());
        assertEquals("Dhanmondi", ((Spinner) form.findViewById(R.id.form_spnrThana)).getSelectedItem());
        assertTrue(((CheckBox) form.findViewById(R.id.form_chkMobilBrakeFluidDot4)).isChecked());

        // Counted before the submit so the test can show the edit changed record 101 rather than
        // adding a new record.
        int enlisted = WorkshopApi.workshops.size();
        type(form, R.id.form_edtMarketAddress, "House 14, Road 7, Dhanmondi");
        // sent from south of the equator, a fix with a negative latitude
        Location south = new Location(LocationManager.GPS_PROVIDER);
        south.setLatitude(-6.2088);
        south.setLongitude(106.8456);
        // The position is replaced after the form has opened, so the stored latitude must be read
        // at submit time; it must come out as "-6.2088", with its sign kept.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, south);
        form.findViewById(R.id.form_btnSubmit).performClick();
        // Waits on the address because it is the one field typed in this test.
        TestSupport.idleUntil("the edit", () -> "House 14, Road 7, Dhanmondi".equals(WorkshopApi.find("101").optString("market_address")));
        assertEquals(enlisted, WorkshopApi.workshops.size());
        assertEquals("1209", WorkshopApi.find("101").optString("post_code_id"));
        assertEquals("-6.2088", WorkshopApi.find("101").optString("latitude"));
    }

    /** The camera app writes a real JPEG where the form asked for it. */
    private static void takePhoto(Activity form, int box, int width, int height) throws Exception {
        // Tapping a photo box starts the camera for a result. The same intent also appears among
        // the plain started activities, so it is taken off there as well; later
        // getNextStartedActivity calls then see only the screens opened afterwards.
        form.findViewById(box).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The form tells the camera where to write through EXTRA_OUTPUT; the last path segment of
        // that uri is used as the file name under external storage.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes through the app's FileProvider, as its other screens' cameras do
        assertEquals("content", out.getScheme());
        // Writes a blank RGB JPEG of the given width and height; these sizes are the inputs to the
        // resize checks in the first test.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()));
        // The result carries no data intent, so the form has to take the photo from the file it
        // named.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Picks an item as a finger would: one selection event, when the spinner lays out. */
    private static void select(Spinner spinner, int position) {
        // Selects without animation; idling the main looper lets the spinner lay out and deliver
        // its one selection event.
        spinner.setSelection(position, false);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events or keyboard involved; TextWatchers on the field
     * still fire.
     */
    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** The stored enlistment of that user, or null. */
    private static JSONObject mine(String user) {
        // Returns the first record whose user_id equals the given user. optString gives "" when a
        // record has no user_id, so such records never match a real id.
        for (JSONObject w : WorkshopApi.workshops) {
            if (w.optString("user_id").equals(user)) {
                return w;
            }
        }
        return null;
    }

    /** The photo the server keeps for that slot, as the app loads it back. */
    private static byte[] uploaded(JSONObject workshop, int n) throws Exception {
        // Looks the record up again by id instead of using the object passed in; requireNonNull
        // fails the test if the record is gone.
        String name = Objects.requireNonNull(WorkshopApi.find(workshop.getString("id"))).getString("market_photo_" + n);
        // The URL is built from Server.HOST and the file name stored in market_photo_n, so the
        // bytes are fetched the way the app loads them back.
        java.net.URL photo = new java.net.URL("https://" + Server.HOST + "/images-customizer/my-image/workshops/" + name);
        try (java.io.InputStream in = photo.openStream()) {
            return in.readAllBytes();
        }
    }
}
