/*
 * Robolectric tests for the catalogue screens: car and industrial product lists with their details
 * and data sheets, the drawer's About page, hot deals, car care tips and the footer banner. Each
 * test starts the local test server, opens a screen either from a Home tile's intent or directly
 * with an empty intent, waits until the server's answer reaches the list, and then follows clicks
 * through the recorded intents. Lists are checked by row count and by the text bound into their
 * rows. The hot-deals test briefly replaces the shared stored deals to see the empty case and
 * restores them afterwards.
 */
package com.solvimex.mjlbl.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.adapters.RecyclerVideoAdapter;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.CatalogApi;

/** The catalogue's jobs, each from Home or the screen that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void start() {
        TestSupport.startServer();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Unlike the calculator tests' helper, this one does not check which screen the intent
        // targets.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps Home's tile of a drawer entry and returns the intent it started. */
    private static Intent fromHome(String tile) {
        // Every tile whose text equals the given text is clicked. When none matches, the method
        // returns null.
        Home home = open(Home.class, new Intent());
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(tile)) {
                tiles.getChildAt(i).performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView loadedList(Activity a, int rows) {
        ListView list = a.findViewById(R.id.list_recyclerProducts);
        // The adapter is set only once the server's answer arrives, so the helper waits for it
        // before checking the row count.
        TestSupport.idleUntil("the products", () -> list.getAdapter() != null);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static void tapRow(ListView list, int i) {
        // A row view is built through the adapter so the click listener receives a real view, with
        // position i and id i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The row of a RecyclerView once it has been laid out. */
    private static View row(RecyclerView list, int i) {
        TestSupport.idleUntil("the list", () -> list.getAdapter() != null);
        // Measuring and laying out at 1080 × 6000 gives the list room to create holders for the
        // rows. A row that is not laid out has no holder, and reading `itemView` would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.video_txtTitle)).getText().toString();
    }

    @Test
    public void carLubricantsListDetailsAndDataSheet() {
        Intent products = fromHome("Lubricants");
        assertEquals(AutomotiveProducts.class.getName(), products.getComponent().getClassName());
        AutomotiveProducts categories = open(AutomotiveProducts.class, products);
        categories.findViewById(R.id.products_imgCar).performClick();
        ProductList list = open(ProductList.class, shadowOf(categories).getNextStartedActivity());
        assertEquals("Car Lubricants", list.getSupportActionBar().getTitle());
        // The car list loads four rows, and row 1 is checked by its bound name.
        ListView rows = loadedList(list, 4);
        assertEquals("Mobil Special 20W-50", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.list_txtName)).getText());

        tapRow(rows, 2);
        ProductDetails details = open(ProductDetails.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Mobil Super 2000 10W-40", text(details, R.id.details_txtName));
        assertEquals("Semi synthetic engine oil", text(details, R.id.details_txtType));
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_layoutProduct).getVisibility());
        // this product has no website: the row does nothing
        details.findViewById(R.id.details_layoutWebsite).performClick();
        // No intent is recorded for the website row.
        assertNull(shadowOf(details).getNextStartedActivity());
        details.findViewById(R.id.details_layoutPDS).performClick();
        // The data-sheet row opens the web screen, titled with the product name and loading that
        // product's sheet.
        WebActivity sheet = open(WebActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("Mobil Super 2000 10W-40", sheet.getSupportActionBar().getTitle());
        assertEquals("https://portal.lubeshop.example/pages/data-sheet/102",
                shadowOf((WebView) sheet.findViewById(R.id.pdf_webView)).getLastLoadedUrl());
    }

    @Test
    public void industrialLubricantsFromTheCategoryScreen() {
        AutomotiveProducts categories = open(AutomotiveProducts.class, new Intent());
        categories.findViewById(R.id.products_industrial).performClick();
        IndustrialProducts list = open(IndustrialProducts.class, shadowOf(categories).getNextStartedActivity());
        ListView rows = loadedList(list, 3);
        tapRow(rows, 1);
        IndustrialProductDetails details = open(IndustrialProductDetails.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Mobil DTE 25", text(details, R.id.details_txtName));
        assertEquals("Hydraulic oil", text(details, R.id.details_txtType));
        assertEquals("Anti-wear hydraulic oil for industrial machines.", text(details, R.id.details_txtDescription));
        details.findViewById(R.id.details_layoutWebsite).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        // The industrial details pass the product page to the next screen as the "link" extra.
        assertEquals("https://portal.lubeshop.example/pages/product/901", web.getStringExtra("link"));
    }

    @Test
    public void drawerOpensTheAboutPage() {
        AutomotiveProducts categories = open(AutomotiveProducts.class, new Intent());
        NavigationView nav = categories.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        WebActivity about = open(WebActivity.class, shadowOf(categories).getNextStartedActivity());
        assertEquals("About Us", about.getSupportActionBar().getTitle());
        // The About page loads the URL held in `URLs.about`.
        assertEquals(URLs.about, shadowOf((WebView) about.findViewById(R.id.pdf_webView)).getLastLoadedUrl());
    }

    @Test
    public void hotDealsPlayAVideoOrOpenABannerAndSayWhenThereAreNone() {
        Campaigns deals = open(Campaigns.class, fromHome("Hot Deals"));
        RecyclerView list = deals.findViewById(R.id.campaigns_recyclerCampaigns);
        // Row 0 is a banner and row 1 a video, so the two row kinds are compared below.
        View banner = row(list, 0);
        View video = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Free oil change with Mobil 1", title(video));

        banner.performClick();
        Intent browse = shadowOf(deals).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // A banner click opens its page with ACTION_VIEW rather than the in-app player.
        assertEquals("https://portal.lubeshop.example/pages/display/winter-check-up", browse.getDataString());

        video.findViewById(R.id.video_txtView).performClick();
        VideoPlayer player = open(VideoPlayer.class, shadowOf(deals).getNextStartedActivity());
        assertEquals("Current Campaigns", player.getSupportActionBar().getTitle());
        assertEquals("Free oil change with Mobil 1", text(player, R.id.player_txtTitle));
        assertEquals("https://www.youtube.com/watch?v=mobil1deal",
                shadowOf((WebView) player.findViewById(R.id.player_webVideo)).getLastLoadedUrl());

        // the banner's row, recycled for the video, shows it as the video's own row does
        ((RecyclerVideoAdapter) list.getAdapter()).onBindViewHolder((RecyclerVideoAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0), 1);
        assertEquals("Free oil change with Mobil 1", title(banner));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.video_txtTitle).getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.video_txtView).getVisibility());
        assertEquals(video.findViewById(R.id.video_imgThumb).getLayoutParams().height, banner.findViewById(R.id.video_imgThumb).getLayoutParams().height);

        JSONArray stored = CatalogApi.hotDeals;
        // The stored deals are static and shared, so they are swapped for an empty list and
        // restored in `finally`, even if the wait fails.
        CatalogApi.hotDeals = new JSONArray();
        try {
            Campaigns none = open(Campaigns.class, new Intent());
            // An empty answer shows the "No Hot Deals" text.
            TestSupport.idleUntil("the empty answer", () -> text(none, R.id.hot_deals_empty).equals("No Hot Deals"));
        } finally {
            CatalogApi.hotDeals = stored;
        }
    }

    @Test
    public void carCareTipsNewestFirstOpenInThePlayer() {
        CarCareTips tips = open(CarCareTips.class, fromHome("Car Care Tips"));
        RecyclerView list = tips.findViewById(R.id.tips_recyclerTips);
        View newest = row(list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tyre pressure before long trips", title(newest));
        // Newest first: the last of the three rows is the oldest tip.
        assertEquals("Monsoon driving guide", title(row(list, 2)));
        newest.performClick();
        Intent play = shadowOf(tips).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=tyres", play.getStringExtra("link"));
        // The player receives the video through the "link" extra and its section title through the
        // "type" extra.
        assertEquals("Car Care Tips", play.getStringExtra("type"));
    }

    @Test
    public void bannerAdShowsUnderTheCategories() {
        AutomotiveProducts categories = open(AutomotiveProducts.class, new Intent());
        View ad = categories.findViewById(R.id.footer_imgAd);
        // The banner stays hidden until its image has loaded.
        assertEquals(View.GONE, ad.getVisibility());
        // Picasso hands finished images over in batches, 200 ms apart
        TestSupport.idleUntil("the banner", () -> {
            // Each poll runs the main looper 250 ms ahead, which is longer than the 200 ms between
            // batches.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return ad.getVisibility() == View.VISIBLE;
        });
    }
}
