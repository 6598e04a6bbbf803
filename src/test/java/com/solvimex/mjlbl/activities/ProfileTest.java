/*
 * Covers a signed-in user's Profile, EditProfile and Selfie screens, each reached by tapping a
 * tile on Home. signedIn fills SessionManager with the fields Login leaves behind. The tests then
 * read those fields back on screen, or change them through EditProfile and check AccountApi's
 * stored users and attendance. Every camera step follows one pattern: take the EXTRA_OUTPUT uri
 * from the capture intent, write a JPEG with photo() at that file name under external storage,
 * then deliver RESULT_OK.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.AccountApi;

/** Profile, edit profile and the selfie attendance of a signed-in user, from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test gets the current application through
     * this initialiser.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Every test below reads or changes data on the server that TestSupport starts.
        TestSupport.startServer();
    }

    /** The session that Login leaves for a seed user. */
    private SessionManager signedIn(String id, String name, String phone, String division, String district, String upazila,
                                    String photo, String cover) {
        SessionManager session = new SessionManager(app);
        session.CreateLoginSession(id);
        session.CreateName(name);
        session.CreateEmail(name.split(" ")[0].toLowerCase() + "@example.com");
        session.CreateLocation("House 5, Road 2");
        session.CreateMobileNumber(phone);
        session.CreateDivision(division);
        session.CreateDistrict(district);
        session.CreateUpazila(upazila);
        session.CreateProfilePhoto(photo);
        session.CreateCoverPhoto(cover);
        return session;
    }

    private static Intent fromHome(String tile) {
        // Builds a new Home for each call; AccountTest.tile taps the named tile, and the intent
        // that tap started is returned so the target screen can be built from it.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AccountTest.tile(home, tile);
        return shadowOf(home).getNextStartedActivity();
    }

    /** A real JPEG, as a camera writes it. */
    private static void photo(File file) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // The left 32 columns get one colour and the right 32 another.
                image.setRGB(x, y, x < 32 ? 0x3366CC : 0xCC6633);
            }
        }
        // ImageIO.write returns false when no writer handles "jpg", so the assert makes a missing
        // encoder fail here instead of later.
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses an entry of the BottomSheet that is showing. */
    private static void sheet(int itemId) {
        // Treats the most recent dialog as the sheet, so it must be called right after the tap
        // that opened the sheet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // Matches entries by MenuItem id, not by position, and fails the test if no entry has that
        // id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // A null view is passed; the grid's item click listener still receives the
                // position and the adapter's id.
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no sheet entry " + itemId);
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body; an HTTP error makes openStream throw, which fails the
        // test.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Signs in account 2 with profile and cover images, then waits until Glide has put a
     * GlideDrawable into both image views.
     */
    @Test
    public void profileShowsTheSessionAndItsEditIconOpensEditProfile() {
        signedIn("2", "Karim Traders", "01811000002", "Dhaka", "Gazipur", "Tongi", "profile_rahim.png", "cover_rahim.png");
        Profile profile = Robolectric.buildActivity(Profile.class, fromHome("Profile")).setup().get();
        ImageView photo = profile.findViewById(R.id.profile_imgPhoto);
        ImageView cover = profile.findViewById(R.id.profile_imgCover);
        // Advances the main looper by 100 ms first so that posts delayed during setup run before
        // the polling starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.idleUntil("the photos", () -> photo.getDrawable() instanceof GlideDrawable && cover.getDrawable() instanceof GlideDrawable);
        assertEquals("Karim Traders", text(profile, R.id.profile_txtName));
        assertEquals("01811000002", text(profile, R.id.profile_txtPhone));
        assertEquals("karim@example.com", text(profile, R.id.profile_txtEmail));
        assertEquals("Gazipur", text(profile, R.id.profile_district));
        assertEquals("Tongi", text(profile, R.id.profile_upazila));
        profile.findViewById(R.id.profile_imgEdit).performClick();
        assertEquals(EditProfile.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Changes the name, then captures a new cover, with one failed attempt first while storage is
     * missing. The save must store the name and a new cover photo name, keep the profile photo,
     * and keep upazila_id "111" for Dhanmondi.
     */
    @Test
    public void editProfileSavesTheFieldsAndACameraCoverThatProfileThenShows() throws Exception {
        SessionManager session = signedIn("1", "Rahim Uddin", "01711000001", "Dhaka", "Dhaka", "Dhanmondi",
                "profile_rahim.png", "cover_rahim.png");
        ActivityController<Profile> profileScreen = Robolectric.buildActivity(Profile.class, fromHome("Profile")).setup();
        profileScreen.get().findViewById(R.id.profile_imgEdit).performClick();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, shadowOf(profileScreen.get()).getNextStartedActivity()).setup().get();
        // Waits for the stored upazila to be selected.
        TestSupport.idleUntil("the stored upazila", () -> "Dhanmondi".equals(((Spinner) edit.findViewById(R.id.user_upazila)).getSelectedItem()));
        // Then waits another half second of wall time for the list loads to settle before the name
        // is edited and saved.
        long settled = System.currentTimeMillis() + 500;
        TestSupport.idleUntil("the lists to settle", () -> System.currentTimeMillis() > settled);

        ((TextView) edit.findViewById(R.id.edit_edtName)).setText("Rahim Uddin Khan");
        // With no storage to hold the photo, the user is told so.
        File storage = Environment.getExternalStorageDirectory();
        // The directory must be empty for delete to succeed. Without it the form cannot create the
        // photo file and shows error_tryagain as a toast.
        assertTrue(storage.delete());
        edit.findViewById(R.id.coverChange).performClick();
        sheet(R.id.upload);
        assertEquals(app.getString(R.string.error_tryagain), ShadowToast.getTextOfLatestToast());
        // The directory is recreated and the recorded toasts are cleared, so the null check below
        // sees only toasts from the successful capture.
        assertTrue(storage.mkdir());
        ShadowToast.reset();

        edit.findViewById(R.id.coverChange).performClick();
        sheet(R.id.upload);
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
        // No data intent is given, so the form has to use the file it named.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        ((MaterialRippleLayout) edit.findViewById(R.id.edit_rippleSubmit)).getChildAt(0).performClick();
        // The save is asynchronous; the edit screen finishing marks it as done.
        TestSupport.idleUntil("the saved profile", edit::isFinishing);

        // Keeps the last user with id 1; if none exists, stored stays null and the next getString
        // throws.
        JSONObject stored = null;
        for (JSONObject user : AccountApi.users) {
            if (user.getInt("id") == 1) {
                stored = user;
            }
        }
        assertEquals("Rahim Uddin Khan", stored.getString("full_name"));
        assertEquals("111", stored.getString("upazila_id"));
        // The uploaded cover gets a new name, the session is updated to that same name, and the
        // server serves bytes for it under URLs.img_url + "users/".
        assertNotEquals("cover_rahim.png", stored.getString("cover_photo"));
        assertEquals("profile_rahim.png", stored.getString("photo"));
        assertEquals(stored.getString("cover_photo"), session.GetCoverPhotoFromSharedPreferences());
        assertTrue(fetch(URLs.img_url + "users/" + session.GetCoverPhotoFromSharedPreferences()).length > 0);

        // The Profile screen built before the edit must show the new name after a pause and
        // resume, so Profile has to read the session again on resume.
        profileScreen.pause().resume();
        assertEquals("Rahim Uddin Khan", text(profileScreen.get(), R.id.profile_txtName));
    }

    /**
     * Submits Selfie three times. With location off, the expected title is "Location services is
     * not active!". With a position but no photo, the expected message is "Please take your
     * picture!". With both, the screen goes to Home and an attendance row for user 3 is stored.
     */
    @Test
    public void selfieNeedsAPositionAndAPhotoThenSavesTheAttendance() throws Exception {
        // The profile and cover photo names are left empty.
        signedIn("3", "Selina Akter", "01911000003", "Chattogram", "Chattogram", "Pahartali", "", "");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are off, so no source of position is active.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Selfie selfie = Robolectric.buildActivity(Selfie.class, fromHome("Selfie Attendance")).setup().get();

        selfie.findViewById(R.id.selfie_btnSubmit).performClick();
        assertEquals("Location services is not active!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3569);
        here.setLongitude(91.7832);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turns GPS on with a known position; the stored attendance must carry exactly these
        // coordinates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        selfie.findViewById(R.id.selfie_btnSubmit).performClick();
        assertEquals("Please take your picture!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        selfie.findViewById(R.id.selfie_imgCamera).performClick();
        Intent capture = shadowOf(selfie).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme()); // through the app's FileProvider, as its other cameras
        photo(new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()));
        shadowOf(selfie).receiveResult(capture, Activity.RESULT_OK, null);
        // With a position and a photo, the submit sends the attendance and the screen finishes.
        selfie.findViewById(R.id.selfie_btnSubmit).performClick();
        TestSupport.idleUntil("Home", selfie::isFinishing);

        assertEquals(Home.class.getName(), shadowOf(selfie).getNextStartedActivity().getComponent().getClassName());
        // The newest attendance row is the last entry in the list; the coordinates are compared as
        // doubles within 1e-9.
        JSONObject saved = AccountApi.attendance.get(AccountApi.attendance.size() - 1);
        assertEquals("3", saved.getString("user_id"));
        assertEquals(22.3569, saved.getDouble("latitude"), 1e-9);
        assertEquals(91.7832, saved.getDouble("longitude"), 1e-9);
    }
}
