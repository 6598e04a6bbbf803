/*
 * Exercises the shop from Home's "Buy Online" tile under Robolectric, with a fresh logged-in user
 * for each test. Tests cover prices by user type, adding to the cart, checkout totals with oil
 * change charges, row removal, shipping by city and upazila charged by litre, coupons, placing an
 * order and the order history. Helpers press the button a user would tap and build the next
 * activity from the intent it started, so extras pass as in the app. card polls the pager until a
 * product's card exists, and add goes through ViewProduct and then resumes the shop. post sends
 * form requests directly to the backend to seed or read orders.
 */
package com.solvimex.mjlbl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.TestSupport;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Retail prices these constants give: SUPER_3000 is 3200 - 200 = 3000 each, and SUPER_2000 is
     * 2100 - 150 = 1950 each, since 10 % of 2100 is 210, above the 150 cap.
     */
    private static final String SUPER_3000 = "Mobil Super 3000 5W-40"; // 3200 - 200 flat, 4 L, oil change 300
    private static final String SUPER_2000 = "Mobil Super 2000 10W-40"; // 2100 - 10 % (at most 150), 4 L, oil change 250
    private static final String MOBIL_1 = "Mobil 1 0W-20"; // 1500, 1 L
    private static final String MOTO_SYNTH = "Mobil Super Moto Synth 10W-40"; // Motorcycle: 612.50 - 5 %, 0.8 L (no delivery rate)
    private Context app;
    private String user;

    @Before
    public void setUp() {
        // Spinners select as on a phone: the listener hears the choice once, from the layout that shows it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // A new user id per test keeps orders placed by one test out of another test's history.
        user = "shop-" + System.nanoTime();
        SessionManager session = new SessionManager(app);
        session.CreateLoginSession(user);
        session.CreateName("Rahim Uddin");
        session.CreateEmail("rahim@example.com");
        // The mobile number also varies per run; it is whatever nanoTime modulo 1000000 gives, so
        // its suffix may have fewer than six digits.
        session.CreateMobileNumber("01711" + (System.nanoTime() % 1000000));
        session.CreateLocation("House 5, Road 2");
    }

    @After
    public void tearDown() {
        // Cleared after each test so the real-selection setting does not carry over into other
        // test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void buyOnlineShowsBusinessPricesAndAddsToTheCart() {
        // Set before the shop opens, so BuyNow sees the business type when it builds its prices.
        new SessionManager(app).CreateUserType("business");
        ActivityController<BuyNow> shop = openShop();
        View card = card(shop.get(), SUPER_3000);
        assertEquals("BDT 2,750.00", text(card, R.id.productPrice2)); // business 2950 - 200
        // 10 % of the business price 1950 is 195, above the cap, so only 150 comes off.
        assertEquals("BDT 1,800.00", text(card(shop.get(), SUPER_2000), R.id.productPrice2)); // 1950 - 150 (cap)

        card(shop.get(), "Mobil Special 20W-50").performClick();
        // Mobil Special 20W-50 is the sold-out product: its page opens, but the add button is
        // disabled.
        ViewProduct soldOut = Robolectric.buildActivity(ViewProduct.class, shadowOf(shop.get()).getNextStartedActivity()).setup().get();
        assertFalse(soldOut.findViewById(R.id.view_btnAddToCart).isEnabled());

        add(shop, SUPER_3000, 2);
        add(shop, MOBIL_1, 1);
        // The badge counts distinct products, so it shows 2 after two different ones.
        assertEquals("2", text(shop.get(), R.id.number_of_carts));
        // Adding SUPER_3000 again keeps a single row and replaces its quantity: the stored value
        // is 3, not 2 + 3 = 5.
        add(shop, SUPER_3000, 3);
        assertEquals("2", text(shop.get(), R.id.number_of_carts));
        assertEquals("3", new DB_Cart(app).readCartList().get(0).getItemQuantity());
    }

    @Test
    public void aMotorcycleOilWithADecimalPriceIsListedAndItsUnratedSizeAddsNoDeliveryCharge() {
        ActivityController<BuyNow> shop = openShop();
        add(shop, SUPER_3000, 1);
        ((TabLayout) shop.get().findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals("BDT 582.50", text(card(shop.get(), MOTO_SYNTH), R.id.productPrice2)); // 612.50 - 30
        add(shop, MOTO_SYNTH, 1);

        ShippingActivity shipping = openShipping(openCheckout(shop));
        TestSupport.idleUntil("cities", () -> ((Spinner) shipping.findViewById(R.id.city)).getCount() > 1);
        choose(shipping, R.id.city, "Dhaka");
        // Dhaka's charge covers only the 4 L of SUPER_3000; the 0.8 L motorcycle oil has no
        // delivery rate and adds nothing, so the extra passed on is 100.
        TestSupport.idleUntil("Dhaka's charge", () -> text(shipping, R.id.delivery).equals("Delivery Charge: BDT 100.00"));
        shipping.findViewById(R.id.submitOrder).performClick();
        assertEquals(100f, shadowOf(shipping).getNextStartedActivity().getFloatExtra("totalDelivery", 0f), 0.001);
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndRecomputesTheOilChangeCharge() {
        ActivityController<BuyNow> shop = openShop();
        // With an empty cart the cart button only shows a toast and starts nothing.
        shop.get().findViewById(R.id.cart_holder).performClick();
        assertEquals("Add some product to the cart first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shop.get()).getNextStartedActivity());

        add(shop, SUPER_3000, 1);
        add(shop, SUPER_2000, 2);
        Checkout checkout = openCheckout(shop);
        // One SUPER_3000 at 3000 plus 2 × 1950 for SUPER_2000 gives 6900.
        assertEquals("Subtotal: BDT 6,900.00", text(checkout, R.id.totalPriceWithoutCoup));
        View row = ((RecyclerView) checkout.findViewById(R.id.item_list)).getChildAt(0);
        assertEquals(SUPER_3000, text(row, R.id.prod_name));
        ((CheckBox) row.findViewById(R.id.serviceCB)).performClick();
        assertEquals("Total: BDT 7,200.00", text(checkout, R.id.totalPrice));

        ((EditText) row.findViewById(R.id.quantity)).setText("2");
        assertEquals("Service Charge: BDT 600.00", text(checkout, R.id.oil));
        assertEquals("Total: BDT 10,500.00", text(checkout, R.id.totalPrice));

        // Removing the row drops both its price and its oil change: 3900 is left, the charge is 0,
        // and the database holds one product.
        row.findViewById(R.id.remove_item).performClick();
        assertEquals("Service Charge: BDT 0.00", text(checkout, R.id.oil));
        assertEquals("Total: BDT 3,900.00", text(checkout, R.id.totalPrice));
        assertEquals(1, new DB_Cart(app).cartCount());
    }

    @Test
    public void afterARemovalEachCartRowShowsItsOwnOilChangeTick() {
        ActivityController<BuyNow> shop = openShop();
        add(shop, SUPER_3000, 1);
        add(shop, SUPER_2000, 1);
        Checkout checkout = openCheckout(shop);
        RecyclerView rows = checkout.findViewById(R.id.item_list);
        ((CheckBox) Screens.rows(rows).get(1).findViewById(R.id.serviceCB)).performClick();

        // Screens.rows lays the list out again before each read, so the rows reflect the adapter
        // after the removal.
        Screens.rows(rows).get(0).findViewById(R.id.remove_item).performClick();
        View row = Screens.rows(rows).get(0);
        assertEquals(SUPER_2000, text(row, R.id.prod_name));
        // The remaining row was the second one: its tick must move with it instead of staying at
        // the first position, and the charge is SUPER_2000's 250.
        assertTrue(((CheckBox) row.findViewById(R.id.serviceCB)).isChecked());
        assertEquals("Service Charge: BDT 250.00", text(checkout, R.id.oil));
    }

    @Test
    public void shippingNeedsACityAndItsFieldsAndChargesDeliveryByLitre() {
        ActivityController<BuyNow> shop = openShop();
        add(shop, SUPER_3000, 1);
        add(shop, MOBIL_1, 2);
        ShippingActivity shipping = openShipping(openCheckout(shop));
        // The name is prefilled from the session that setUp created.
        assertEquals("Rahim Uddin", text(shipping, R.id.uName));
        // Cities load after setup; a count above one means the list has arrived beyond its first
        // entry.
        TestSupport.idleUntil("cities", () -> ((Spinner) shipping.findViewById(R.id.city)).getCount() > 1);

        // Submitting before any city is chosen is refused with a toast.
        shipping.findViewById(R.id.submitOrder).performClick();
        assertEquals("Select City For Delivery!", ShadowToast.getTextOfLatestToast());

        choose(shipping, R.id.city, "Gazipur");
        // The cart holds 6 L (4 L plus 2 × 1 L): Gazipur charges 290, and choosing an upazila
        // replaces that with Kaliakair's 360.
        TestSupport.idleUntil("Gazipur's charge", () -> text(shipping, R.id.delivery).equals("Delivery Charge: BDT 290.00"));
        // The upazila spinner fills only after a city has been chosen.
        TestSupport.idleUntil("upazilas", () -> ((Spinner) shipping.findViewById(R.id.upazila)).getCount() > 1);
        choose(shipping, R.id.upazila, "Kaliakair");
        TestSupport.idleUntil("Kaliakair's charge", () -> text(shipping, R.id.delivery).equals("Delivery Charge: BDT 360.00"));

        ((EditText) shipping.findViewById(R.id.dAdress)).setText(" ");
        shipping.findViewById(R.id.submitOrder).performClick();
        assertEquals("Fields are missing!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shipping).getNextStartedActivity());

        ((EditText) shipping.findViewById(R.id.dAdress)).setText("Kaliakair Bazar");
        shipping.findViewById(R.id.submitOrder).performClick();
        Intent next = shadowOf(shipping).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), next.getComponent().getClassName());
        // The charge and the upazila id reach CouponActivity as extras; the delivery charge
        // travels as a float.
        assertEquals(360f, next.getFloatExtra("totalDelivery", 0f), 0.001);
        assertEquals("122", next.getStringExtra("upazilaIdTemp"));
    }

    @Test
    public void placingTheOrderAppliesACouponStoresTheOrderAndEmptiesTheCart() throws Exception {
        ActivityController<BuyNow> shop = openShop();
        add(shop, SUPER_3000, 1);
        add(shop, MOBIL_1, 2);
        ShippingActivity shipping = openShipping(openCheckout(shop));
        TestSupport.idleUntil("cities", () -> ((Spinner) shipping.findViewById(R.id.city)).getCount() > 1);
        choose(shipping, R.id.city, "Dhaka");
        // The same 6 L as above, charged at Dhaka's 220.
        TestSupport.idleUntil("Dhaka's charge", () -> text(shipping, R.id.delivery).equals("Delivery Charge: BDT 220.00"));
        shipping.findViewById(R.id.submitOrder).performClick();
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, shadowOf(shipping).getNextStartedActivity()).setup().get();
        // 3000 + 2 × 1500 + 220 = 6220.
        assertEquals("Total: BDT 6,220.00", text(coupon, R.id.totalPrice));

        EditText code = coupon.findViewById(R.id.coupon_code);
        code.setText("SAVE99");
        coupon.findViewById(R.id.apply).performClick();
        TestSupport.idleUntil("refusal", () -> "Invalid coupon code!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the total unchanged.
        assertEquals("Total: BDT 6,220.00", text(coupon, R.id.totalPrice));

        code.setText("carlife10");
        coupon.findViewById(R.id.apply).performClick();
        // 10 % of 6220 is 622, above the cap, so 500 comes off: 6220 - 500 = 5720.
        TestSupport.idleUntil("discount", () -> text(coupon, R.id.totalPrice).equals("Total: BDT 5,720.00")); // 10 %, at most 500

        coupon.findViewById(R.id.submitOrder).performClick();
        // The screen finishes once the order is accepted, which is the signal to check the toast,
        // the cart and the server.
        TestSupport.idleUntil("order", coupon::isFinishing);
        assertEquals("Order Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DB_Cart(app).cartCount());
        // Reads the order back from the history endpoint for this test's user and checks the first
        // entry.
        JSONObject order = post("mobil-my-order-history", "user_id", user).getJSONArray("data").getJSONObject(0);
        assertEquals("5720", order.getString("total_price"));
        assertEquals("500", order.getString("coupon_discount"));
        assertEquals("220", order.getString("delivery_charge"));
        assertEquals("cashondelivery", order.getString("payment_type"));
    }

    @Test
    public void purchaseHistoryListsTheUsersOwnOrdersNewestFirst() throws Exception {
        ActivityController<BuyNow> shop = openShop();
        PurchaseHistory empty = openHistory(shop);
        // A new user has no orders, so the history shows its empty-state message somewhere in the
        // window.
        TestSupport.idleUntil("no history", () -> snackbar(empty, "No history currently available!"));

        // One line item in the JSON shape the order endpoint takes, keyed by product id.
        String items = "{\"101\":{\"product_id\":\"101\",\"quantity\":\"1\",\"service_charge\":\"0\",\"product_price\":3200}}";
        post("mobil-place-order", "user_id", user, "full_name", "Rahim", "phone", "01700000000", "shipping_address", "Dhaka",
                "product_order_items", items, "delivery_charge", "100.0", "service_charge", "0.0", "total_price", "3100.0",
                "payment_type", "cashondelivery", "coupon_discount", "0");
        // The second order differs in service charge and total, so the row order shows which order
        // came first.
        post("mobil-place-order", "user_id", user, "full_name", "Rahim", "phone", "01700000000", "shipping_address", "Dhaka",
                "product_order_items", items, "delivery_charge", "100.0", "service_charge", "300.0", "total_price", "3400.0",
                "payment_type", "cashondelivery", "coupon_discount", "0");
        // An order of another user, which must not appear in this user's list.
        post("mobil-place-order", "user_id", user + "-other", "full_name", "Karim", "phone", "01800000000", "shipping_address", "Dhaka",
                "product_order_items", items, "delivery_charge", "100.0", "service_charge", "0.0", "total_price", "3100.0",
                "payment_type", "cashondelivery", "coupon_discount", "0");

        PurchaseHistory history = openHistory(shop);
        RecyclerView list = history.findViewById(R.id.tips_recyclerTips);
        // Waits for the adapter and exactly two rows, which are this user's orders only.
        TestSupport.idleUntil("orders", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // Newest first: the 3400 order, posted second, is at the top.
        assertEquals("Product Price: 3400.00 BDT", text(list.getChildAt(0), R.id.price_txtView));
        assertEquals("Service Charge: 300.00 BDT", text(list.getChildAt(0), R.id.service_txtView));
        assertEquals("Product Price: 3100.00 BDT", text(list.getChildAt(1), R.id.price_txtView));
        assertEquals("Status: Pending", text(list.getChildAt(1), R.id.video_txtView));
    }

    /** Home's "Buy Online" tile, as a user reaches the shop. */
    private ActivityController<BuyNow> openShop() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        LinearLayout tiles = home.findViewById(R.id.home_tiles);
        // Clicks every tile with that title; the intent checked below is the next one started.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals("Buy Online")) {
                tiles.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BuyNow.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BuyNow.class, next).setup();
    }

    /** The product's card on a tab the shop holds (the Car tab unless another was chosen), once the tab has loaded. */
    private static View card(BuyNow shop, String name) {
        ViewPager tabs = shop.findViewById(R.id.container);
        View[] found = new View[1];
        // idleUntil reruns the scan until the card appears. The pager's children are all the pages
        // it has created, so a card on an adjacent tab can be found too.
        TestSupport.idleUntil(name, () -> {
            for (int t = 0; t < tabs.getChildCount(); t++) {
                RecyclerView grid = tabs.getChildAt(t).findViewById(R.id.productList);
                // grid is null on a page without a product list, and such pages are skipped.
                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    // When a name appears on more than one card, the last one scanned wins.
                    if (text(grid.getChildAt(i), R.id.productName).equals(name)) {
                        found[0] = grid.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the product from the grid, picks the quantity, adds it and comes back to the shop. */
    private static void add(ActivityController<BuyNow> shop, String name, int quantity) {
        card(shop.get(), name).performClick();
        ViewProduct product = Robolectric.buildActivity(ViewProduct.class, shadowOf(shop.get()).getNextStartedActivity()).setup().get();
        // Taps plus quantity - 1 times from a starting count of one, so a quantity of 3 gives two
        // taps.
        for (int i = 1; i < quantity; i++) {
            product.findViewById(R.id.view_btnPlus).performClick();
        }
        product.findViewById(R.id.view_btnAddToCart).performClick();
        // ViewProduct finishes after adding, as the user is sent back to the shop.
        assertTrue(product.isFinishing());
        // The pause and resume act as the return to the shop, which lets it refresh the cart
        // badge.
        shop.pause().resume();
    }

    private static Checkout openCheckout(ActivityController<BuyNow> shop) {
        shop.get().findViewById(R.id.cart_holder).performClick();
        Checkout checkout = Robolectric.buildActivity(Checkout.class, shadowOf(shop.get()).getNextStartedActivity()).setup().get();
        // Checkout's rows arrive after setup, so this waits until at least one is laid out.
        TestSupport.idleUntil("cart rows", () -> ((RecyclerView) checkout.findViewById(R.id.item_list)).getChildCount() > 0);
        return checkout;
    }

    private static ShippingActivity openShipping(Checkout checkout) {
        checkout.findViewById(R.id.submitOrder).performClick();
        return Robolectric.buildActivity(ShippingActivity.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
    }

    private static PurchaseHistory openHistory(ActivityController<BuyNow> shop) {
        shop.get().findViewById(R.id.historyimageView).performClick();
        return Robolectric.buildActivity(PurchaseHistory.class, shadowOf(shop.get()).getNextStartedActivity()).setup().get();
    }

    private static void choose(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares the label to the adapter item itself, so the items must be the shown
            // strings; under the real-selection setting the listener hears the choice through
            // layout.
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private static boolean snackbar(Activity activity, String message) {
        // Looks for the message anywhere in the window, as a TextView with exactly that text.
        return find(activity.getWindow().getDecorView(), message);
    }

    private static boolean find(View view, String message) {
        if (view instanceof TextView && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A form POST to the stand-in backend, as another device of the user would send it. */
    private static JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // fields come as name and value pairs; only the values are URL-encoded, and every pair
        // after the first is joined with "&".
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The request goes to the same base URL the app's URLs class gives, so it reaches the
        // server the screens talk to.
        HttpURLConnection c = (HttpURLConnection) new URL(URLs.base_url + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole response body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }
}
