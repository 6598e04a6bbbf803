/*
 * Robolectric tests that walk from Home into the calculator screens and check what each one does:
 * the road-tax and fitness PDFs, the EMI instalment, the mileage flow through the map and place
 * picker, the find-oil spinners and banner, and the torch. Each test starts the local test server
 * first. The mileage tests chain activities by hand: a click records an intent, `open` builds the
 * next screen from it, and `receiveResult` returns that screen's result to the screen that started
 * it. `drawnNowhere` and `nothing` build a `GoogleMap` whose calls all go to do-nothing proxies,
 * so the map screen can be given its map directly.
 */
package com.solvimex.mjlbl.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

import standin.CoreApi;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {
    /**
     * One application object is shared by the tests. `gpsAt` and the torch tests change its
     * permissions, location provider and package features before any activity reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Runs before every test, so each screen below has a server answering its requests.
        TestSupport.startServer();
    }

    /** Home's tile of that title, tapped: the intent it starts. */
    private static Intent fromHome(String title) {
        // Builds a fresh Home each time. Every tile whose text equals the title is clicked. If no
        // tile matches, nothing is started and the method returns null.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(title)) {
                tiles.getChildAt(i).performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it. A null intent,
        // such as a `fromHome` title with no tile, fails here on `getComponent`.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity a) {
        // Runs everything posted to the main looper first, so a snackbar requested by the last
        // click is on screen before it is looked up. Returns null when no snackbar view exists.
        shadowOf(getMainLooper()).idle();
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** A tap into the field (Robolectric keeps the activity's focus apart), then the text. */
    private static void type(Activity a, int id, String value) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        // The shadow's current focus is set as well as the view's focus, because Robolectric
        // tracks the two separately.
        shadowOf(a).setCurrentFocus(field);
        field.setText(value);
    }

    @Test
    public void roadTaxAndFitnessOpenTheirPdfsAndEmiGivesTheInstalment() throws Exception {
        Calculator calculator = open(Calculator.class, fromHome("Calculators"));
        calculator.findViewById(R.id.carroadtax).performClick();
        // Each `getNextStartedActivity` call consumes the recorded intent, so the later clicks on
        // the same calculator each read their own intent.
        Intent view = shadowOf(calculator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.solvimex.mjlbl.fileprovider/files/Tax.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The PDF has been written to the app's external files directory by the time of the click,
        // and the assertion reads it back from there.
        String pdf = new String(Files.readAllBytes(new File(calculator.getExternalFilesDir(null), "Tax.pdf").toPath()));
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Car Road Tax)"));
        calculator.findViewById(R.id.fitnessFee).performClick();
        assertTrue(shadowOf(calculator).getNextStartedActivity().getData().toString().endsWith("/Fitness.pdf"));

        calculator.findViewById(R.id.emi_calculator).performClick();
        EMICalculator emi = open(EMICalculator.class, shadowOf(calculator).getNextStartedActivity());
        type(emi, R.id.emi_edtAmount, "100000");
        type(emi, R.id.emi_edtRate, "12");
        emi.findViewById(R.id.emi_btnCalculate).performClick();
        // With the month count missing, the calculation stops at an error on that field and leaves
        // the instalment text empty.
        assertEquals("Please provide the Number of Months", ((EditText) emi.findViewById(R.id.emi_edtMonths)).getError().toString());
        assertEquals("", text(emi, R.id.emi_txtInstalment));
        type(emi, R.id.emi_edtMonths, "12");
        emi.findViewById(R.id.emi_btnCalculate).performClick();
        // This matches the standard annuity formula: 12% a year is 1% a month, and 100000 × 0.01 ×
        // 1.01^12 / (1.01^12 − 1) ≈ 8884.88, shown with a thousands separator.
        assertEquals("Monthly Instalment: BDT 8,884.88", text(emi, R.id.emi_txtInstalment));
    }

    private void gpsAt(double latitude, double longitude) {
        // Grants the permission, enables GPS and sets its last known fix on the shared location
        // manager. It must run before the mileage screens open, because they read the fix from
        // there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The map's destination tapped, the picker's one place for "gulshan" chosen, and the map drawn. */
    private static void toGulshan(MapActivity map) throws Exception {
        map.findViewById(R.id.map_edtDestination).performClick();
        // The destination field starts the place picker for a result. That intent is kept so the
        // picker's answer can be delivered against it later.
        Intent toPicker = shadowOf(map).getNextStartedActivity();
        Activity picker = open(PlaceAutocompleteActivity.class, toPicker);
        // The picker's content has a form whose first child is the query field and whose second is
        // the results list. The lookups below depend on that child order.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("gulshan");
        ListView places = (ListView) form.getChildAt(1);
        assertEquals(1, places.getAdapter().getCount());
        // Choosing the only row makes the picker set its result. That result is then passed back
        // to the map as if the picker had finished.
        places.performItemClick(null, 0, 0);
        shadowOf(map).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Gulshan, Dhaka", text(map, R.id.map_edtDestination));
        // The map screen is handed its map directly, because the real map view never calls
        // `onMapReady` in this environment.
        map.onMapReady(drawnNowhere());
    }

    @Test
    public void mileageTakesTheMapsDistanceInMetresAndComputesFuelAndCost() throws Exception {
        gpsAt(23.7850, 90.4078); // 0.0075 degrees south of Gulshan: 834 m
        Calculator calculator = open(Calculator.class, fromHome("Calculators"));
        calculator.findViewById(R.id.mileage_calculator).performClick();
        MilageCalculator milage = open(MilageCalculator.class, shadowOf(calculator).getNextStartedActivity());
        milage.findViewById(R.id.calculator_btnCalculate).performClick();
        // With no destination and no efficiency, a click shows a snackbar and also puts an error
        // on the efficiency field.
        assertEquals("Please select your destination!", snackbar(milage));
        assertNotNull(((EditText) milage.findViewById(R.id.calculator_edtEfficiency)).getError());

        milage.findViewById(R.id.calculator_cardLocation).performClick();
        Intent toMap = shadowOf(milage).getNextStartedActivity();
        MapActivity map = open(MapActivity.class, toMap);
        map.findViewById(R.id.toolbar_txtDone).performClick();
        assertEquals("Please select your destination address", snackbar(map));
        // Done without a destination only warns, and the map stays open.
        assertFalse(map.isFinishing());

        toGulshan(map);
        // The distance is computed asynchronously, so the test keeps polling until the map's
        // snackbar reports it.
        TestSupport.idleUntil("the distance", () -> "distance 834 m".equals(snackbar(map)));
        map.findViewById(R.id.toolbar_txtDone).performClick();
        assertTrue(map.isFinishing());
        shadowOf(milage).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The distance returned by the map fills the location card.
        assertEquals("834 m", text(milage, R.id.calculator_txtLocation));

        type(milage, R.id.calculator_edtEfficiency, "."); // a lone decimal point: no efficiency yet
        type(milage, R.id.calculator_edtPrice, "100");
        milage.findViewById(R.id.calculator_btnCalculate).performClick();
        // A lone "." is not a usable efficiency, so no fuel total is shown.
        assertEquals(View.GONE, milage.findViewById(R.id.calculator_layoutTotalGas).getVisibility());
        type(milage, R.id.calculator_edtEfficiency, "10");
        milage.findViewById(R.id.calculator_btnCalculate).performClick();
        // 834 m at 10 km per litre is 0.0834 litres, shown as 0.08. At 100 per litre the cost is
        // 8.34, so the cost comes from the unrounded amount.
        assertEquals("0.08 Liters", text(milage, R.id.calculator_txtTotalGas));
        assertEquals("BDT 8.34", text(milage, R.id.calculator_txtTotalCost));
    }

    @Test
    public void aTripFromSouthOfTheEquatorGetsItsDistanceAndOneOverAThousandKmIsNoDestination() throws Exception {
        gpsAt(-6.2088, 106.8456); // Jakarta
        Calculator calculator = open(Calculator.class, fromHome("Calculators"));
        calculator.findViewById(R.id.mileage_calculator).performClick();
        MilageCalculator milage = open(MilageCalculator.class, shadowOf(calculator).getNextStartedActivity());
        milage.findViewById(R.id.calculator_cardLocation).performClick();
        Intent toMap = shadowOf(milage).getNextStartedActivity();
        MapActivity map = open(MapActivity.class, toMap);
        toGulshan(map);
        // The two points are about 3,783 km apart, and the map reports that distance in
        // kilometres.
        TestSupport.idleUntil("the distance", () -> "distance 3,783 km".equals(snackbar(map)));
        map.findViewById(R.id.toolbar_txtDone).performClick();
        shadowOf(milage).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // A result of more than a thousand kilometres is refused with a toast, and the mileage
        // screen keeps no destination. The next click therefore asks for one again.
        assertEquals("Sorry! Please try again", ShadowToast.getTextOfLatestToast());
        type(milage, R.id.calculator_edtEfficiency, "10");
        type(milage, R.id.calculator_edtPrice, "100");
        milage.findViewById(R.id.calculator_btnCalculate).performClick();
        assertEquals("Please select your destination!", snackbar(milage));
    }

    /**
     * The GoogleMap that MapView would hand to onMapReady, its drawing going nowhere: without Play
     * services MapView never calls back here.
     */
    private static GoogleMap drawnNowhere() throws Exception {
        // Each public one-argument method named zza on the two factories is invoked statically
        // with a do-nothing proxy of its parameter type. After that, the camera updates and marker
        // icons the map screen requests resolve to proxies.
        for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method init : factory.getMethods()) {
                if (init.getName().equals("zza") && init.getParameterCount() == 1) {
                    init.invoke(null, nothing(init.getParameterTypes()[0]));
                }
            }
        }
        // The map is built around a proxy delegate, so every drawing call returns a default value
        // instead of reaching a real map.
        return new GoogleMap((IGoogleMapDelegate) nothing(IGoogleMapDelegate.class));
    }

    private static Object nothing(Class<?> type) {
        // Each proxied call returns a value chosen from the method's return type.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // An interface return type gives another do-nothing proxy, so chained calls such as
            // getting the map's settings and then changing them also succeed.
            if (r.isInterface()) {
                return nothing(r);
            }
            // A primitive return gives the default element of a new one-element array, for example
            // 0 for int or false for boolean. Void, objects and arrays give null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    @Test
    public void findOilShowsItsChoicesAndBannerAndItsDrawerLeadsOn() {
        FindOil findOil = open(FindOil.class, fromHome("Find Oil"));
        String[] prompts = {"Select Vehicle", "Select Car Model", "Select Year", "Select CC"};
        int[] spinners = {R.id.find_spnrVehicle, R.id.find_spnrModel, R.id.find_spnrYear, R.id.find_spnrCC};
        for (int i = 0; i < 4; i++) {
            Spinner spinner = findOil.findViewById(spinners[i]);
            // Before any choice is made, each spinner holds only one entry, its prompt, and shows
            // it as selected.
            assertEquals(1, spinner.getAdapter().getCount());
            assertEquals(prompts[i], spinner.getSelectedItem());
        }
        ImageView ad = findOil.findViewById(R.id.footer_imgAd);
        // Picasso hands its answers over in batches 200 ms later, on the clock that Robolectric keeps
        TestSupport.idleUntil("the banner", () -> {
            // The clock is moved 50 ms on each poll, so the banner's delayed handover comes due
            // after a few polls.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return ad.getVisibility() == View.VISIBLE;
        });

        NavigationView nav = findOil.findViewById(R.id.nav_view);
        // Choosing the calculator entry in the drawer starts the Calculator screen.
        nav.getMenu().performIdentifierAction(R.id.nav_calculator, 0);
        assertEquals(Calculator.class.getName(), shadowOf(findOil).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void torchGoesOnAndOffAndOffOnLeaving() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        CameraManager cameras = controller.get().getSystemService(CameraManager.class);
        // The camera is added after setup but before the first click, so the torch finds it when
        // it is tapped.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ImageView torch = controller.get().findViewById(R.id.toolbar_imgTorch);
        torch.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_torchon, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_torchoff, shadowOf(torch.getDrawable()).getCreatedFromResId());
        // The torch is turned on a third time. Pausing the activity must then switch it off and
        // restore the off icon.
        torch.performClick();
        controller.pause();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_torchoff, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutAFlashTheTorchSaysSoAndReportsIt() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        EMICalculator emi = Robolectric.buildActivity(EMICalculator.class).setup().get();
        // The reports list is shared across tests, so earlier "No Flash Available" reports are
        // counted first. The wait below then passes only on a new report.
        long before = CoreApi.reports.stream().filter(r -> r.optString("data").contains("No Flash Available")).count();
        emi.findViewById(R.id.toolbar_imgTorch).performClick();
        assertEquals("No Flash Available", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil("the error report", () ->
                CoreApi.reports.stream().filter(r -> r.optString("data").contains("No Flash Available")).count() > before);
    }
}
