/*
 * Drives the store locator from Home's tile under Robolectric. It covers the location-off alert
 * and its settings button, a nearby search listing stores nearest first, dialing and opening a
 * store, a search from a southern fix, search by name, advanced search by division and district,
 * and voice input. Helpers find a TextView by exact text in a view tree and lay out the result
 * list at 1080 by 1920 so its rows exist. Others read store names top down, count the location
 * alerts showing and climb from a name to its row. SOSActivityTest reuses fromHome and find.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchLocatorTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted to the application before any screen is built, so
        // every test starts from the granted state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Home's tile of the entry, tapped; the screen it starts. */
    static <T extends Activity> ActivityController<T> fromHome(String tile, Class<T> screen) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // A missing tile makes find return null, and performClick on it then fails the test with a
        // NullPointerException.
        find(home.findViewById(R.id.home_tiles), tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Checks the tile led to the expected class before building it, so a wrong tile fails here
        // rather than later on a missing view.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from Home's own intent, so any extras Home adds reach it; setup runs
        // create through resume and makes it visible.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The TextView on screen that shows exactly this text, or null. */
    static TextView find(View v, String text) {
        // Depth first: the view itself, then each child in order, returning the first exact match;
        // text that only contains the wanted text does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in the subtree matches; callers use this for absence checks, and shows
        // turns it into a boolean.
        return null;
    }

    static boolean shows(Activity a, String text) {
        // Searches from the window's decor view, so views shown in a separate dialog window are
        // not found this way.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** The result list, laid out tall enough to hold every row (the default screen shows one or two). */
    static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.search_recyclerWorkshop);
        // Screens without the result list get null back instead of a layout call on null.
        if (list != null) {
            Screens.rows(list);
        }
        return list;
    }

    /** The store names the result list shows, top down. */
    static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(a);
        // An absent list and a list with no children both give an empty result, which the no-match
        // assertion compares against.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.workshop_txtName)).getText().toString());
        }
        return names;
    }

    /** The "location is off" alerts showing. */
    static long locationAlerts() {
        // Counts only dialogs still showing that carry this exact title, so a dismissed alert no
        // longer counts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && "Location services is not active!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    static View row(Activity a, String name) {
        View row = find(list(a), name);
        assertNotNull(name, row);
        // The name's TextView sits three levels below the row view that takes the click and holds
        // the row's buttons.
        return (View) row.getParent().getParent().getParent();
    }

    @Test
    public void nearbyStoresNearestFirstDialAndOpenDetails() {
        // location off: the alert stays and offers the settings; back with it still off, one alert
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network providers off, opening the screen must show exactly one alert.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<SearchLocator> controller = fromHome("Store Locator", SearchLocator.class);
        SearchLocator screen = controller.get();
        assertEquals(1, locationAlerts());
        // The positive button leads to the system location settings, as the next assertion checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Two returns with location still off, as when the user comes back from settings; the
        // count staying at 1 means a resume does not stack a second alert.
        controller.pause().resume().pause().resume();
        assertEquals(1, locationAlerts());

        // turned on, then back: no alert, and the stores near the new fix
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.7900);
        here.setLongitude(90.4000);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The resume after GPS is on makes the screen read the new fix; the count of 0 shows the
        // earlier alert is gone.
        controller.pause().resume();
        assertEquals(0, locationAlerts());
        // Waits until all four stores have loaded before checking their order, nearest to the fix
        // first.
        TestSupport.idleUntil("nearby stores", () -> names(screen).size() == 4);
        assertEquals(Arrays.asList("Gulshan Auto Lubes", "Mirpur Car Care", "Dhanmondi Lube Point", "Tongi Lube House"), names(screen));

        View gulshan = row(screen, "Gulshan Auto Lubes");
        assertEquals("Contact: 01711000002", ((TextView) gulshan.findViewById(R.id.workshop_txtPhone)).getText().toString());
        // The call button dials the number shown in the row, without its "Contact: " prefix.
        gulshan.findViewById(R.id.workshop_btnCall).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01711000002", dial.getDataString());

        // A tap on the row body opens WorkshopDetails with the store's id passed as a string
        // extra.
        row(screen, "Mirpur Car Care").performClick();
        Intent workshop = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkshopDetails.class.getName(), workshop.getComponent().getClassName());
        assertEquals("3", workshop.getStringExtra("id"));

        // The appointment button on the same row opens LocatorDetails instead of WorkshopDetails.
        gulshan.findViewById(R.id.workshop_btnAppointment).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocatorDetails.class.getName(), details.getComponent().getClassName());
        LocatorDetails store = Robolectric.buildActivity(LocatorDetails.class, details).setup().get();
        // The details load after setup, so the test waits for the store's name before reading the
        // contact fields.
        TestSupport.idleUntil("store details", () -> shows(store, "Gulshan Auto Lubes"));
        assertEquals("Contact Person: Nasrin Akter", ((TextView) store.findViewById(R.id.details_txtContactPerson)).getText().toString());
        assertEquals("Contact: 01711000002", ((TextView) store.findViewById(R.id.details_txtPhone)).getText().toString());
    }

    @Test
    public void southOfTheEquatorTheFixIsSearchedFrom() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location jakarta = new Location(LocationManager.GPS_PROVIDER);
        jakarta.setLatitude(-6.2088);
        jakarta.setLongitude(106.8456);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, jakarta);
        SearchLocator screen = fromHome("Store Locator", SearchLocator.class).get();
        // With a fix at negative latitude the screen must still search from it, and here the
        // answer is the empty-result message rather than a list.
        TestSupport.idleUntil("the answer", () -> shows(screen, "No store near you!"));
    }

    @Test
    public void searchByNameAndNoMatchEmptiesTheList() {
        SearchLocator screen = fromHome("Store Locator", SearchLocator.class).get();
        EditText box = screen.findViewById(R.id.search_edtSearch);

        box.setText("oil");
        // Sending IME_ACTION_SEARCH to the box runs the search, as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil("matches", () -> names(screen).size() == 2);
        assertEquals(Arrays.asList("Sonargaon Oil Centre", "Boalia Motor Oil"), names(screen));

        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the message first makes the next check see the cleared list, not the two
        // earlier matches.
        TestSupport.idleUntil("no match", () -> shows(screen, "No stores found!"));
        assertEquals(new ArrayList<String>(), names(screen));
    }

    @Test
    public void advancedSearchByDivisionAndDistrict() {
        SearchLocator screen = fromHome("Store Locator", SearchLocator.class).get();
        // Opens the advanced panel, whose three spinners chain: the division picks the districts,
        // and the district picks the upazilas.
        screen.findViewById(R.id.search_layoutAdvance).performClick();
        Spinner division = screen.findViewById(R.id.advance_spnrDiv);
        Spinner district = screen.findViewById(R.id.advance_spnrCity);
        Spinner area = screen.findViewById(R.id.advance_spnrArea);
        // Each wait polls until the spinner's adapter holds four entries.
        TestSupport.idleUntil("divisions", () -> division.getCount() == 4);
        // setSelection(int) is shadowed to call the listener at once, and the layout calls it again: a second fetch
        division.setSelection(1, false);
        TestSupport.idleUntil("districts", () -> district.getCount() == 4);
        assertEquals("Gazipur", district.getItemAtPosition(2));
        district.setSelection(1, false);
        TestSupport.idleUntil("upazilas", () -> area.getCount() == 4);
        assertEquals("Gulshan", area.getItemAtPosition(2));

        // Searches with the chosen division and district; the list then holds Dhaka district's
        // three stores in the order the screen gives.
        screen.findViewById(R.id.advance_btnSearch).performClick();
        TestSupport.idleUntil("stores of Dhaka district", () -> names(screen).size() == 3);
        assertEquals(Arrays.asList("Dhanmondi Lube Point", "Gulshan Auto Lubes", "Mirpur Car Care"), names(screen));
    }

    @Test
    public void voiceInputFillsTheSearchBox() {
        SearchLocator screen = fromHome("Store Locator", SearchLocator.class).get();
        screen.findViewById(R.id.search_imgSpeak).performClick();
        // The mic button starts the recognizer for a result, so the test takes that intent from
        // the for-result queue and answers it itself.
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Gulshan", "Gul shan")));
        // With two candidates in the result, only the first one fills the box.
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, result);
        assertEquals("Gulshan", ((EditText) screen.findViewById(R.id.search_edtSearch)).getText().toString());
    }
}
