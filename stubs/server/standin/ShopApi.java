// Stand-in backend: delivery districts and charges, coupons, orders (stubs/data/shop.json; the products are
// the catalogue's). Orders are kept in memory, per user, for the life of the JVM.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopApi {
    private static JSONObject SHOP;
    private static JSONObject GEO;
    /** The orders placed, oldest first. */
    public static final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private static final AtomicInteger orderIds = new AtomicInteger();

    private ShopApi() {
    }

    static void register() {
        SHOP = Server.data("shop");
        GEO = Server.data("geo");
        Server.route("/apis/mobil-available-delivery-district", req -> Server.ok(deliveryDistricts()));
        Server.route("/apis/mobil-product-delivery-charges", ShopApi::deliveryCharges);
        Server.route("/apis/mobil-product-coupon-discounts", ShopApi::checkCoupon);
        Server.route("/apis/mobil-place-order", ShopApi::placeOrder);
        Server.route("/apis/mobil-my-order-history", ShopApi::orderHistory);
    }

    /** The districts that have delivery charges, by name: [{key, value}]. */
    private static JSONArray deliveryDistricts() throws Exception {
        JSONArray districts = GEO.getJSONArray("districts");
        List<JSONObject> served = new ArrayList<>();
        for (int i = 0; i < districts.length(); i++) {
            JSONObject d = districts.getJSONObject(i);
            if (chargesOf(String.valueOf(d.getInt("id"))) != null) {
                served.add(d);
            }
        }
        served.sort(Comparator.comparing(d -> d.optString("name")));
        return CoreApi.keyValues(new JSONArray(served));
    }

    /** district_id is a district's or an upazila's id; an upazila without its own rates takes its district's. */
    private static Object deliveryCharges(Server.Req req) throws Exception {
        String place = req.param("district_id");
        JSONArray charges = chargesOf(place);
        if (charges == null) {
            JSONArray upazila = Server.where(GEO.getJSONArray("upazilas"), "id", place);
            if (upazila.length() > 0) {
                charges = chargesOf(upazila.getJSONObject(0).getString("district"));
            }
        }
        return charges == null ? Server.fail("No delivery to this area") : Server.ok(charges);
    }

    private static JSONArray chargesOf(String place) throws Exception {
        JSONArray found = Server.where(SHOP.getJSONArray("delivery_charges"), "place", place);
        return found.length() == 0 ? null : found.getJSONObject(0).getJSONArray("charges");
    }

    /** products: {id: {ProductQty, ProductPrice}} at their discounted prices; the coupon is priced on their sum. */
    private static Object checkCoupon(Server.Req req) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray coupons = SHOP.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(req.param("coupon_code").trim())) {
                found.put(coupons.getJSONObject(i));
            }
        }
        if (found.length() == 0) {
            return Server.fail("Invalid coupon code!");
        }
        JSONObject coupon = found.getJSONObject(0);
        if (coupon.getString("valid_until").compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0) {
            return Server.fail("This coupon has expired!");
        }
        double subtotal = 0;
        JSONObject products = new JSONObject(req.param("products").isEmpty() ? "{}" : req.param("products"));
        for (Iterator<String> ids = products.keys(); ids.hasNext(); ) {
            JSONObject p = products.getJSONObject(ids.next());
            subtotal += p.getDouble("ProductQty") * p.getDouble("ProductPrice");
        }
        if (subtotal < coupon.getDouble("min_purchase")) {
            return Server.fail("Minimum purchase of BDT " + amount(coupon.getDouble("min_purchase")) + " needed for this coupon!");
        }
        double discount = coupon.getString("discount_type").equals("percentage")
                ? Math.min(Math.floor(subtotal * coupon.getDouble("amount") / 100), coupon.getDouble("max_amount"))
                : coupon.getDouble("amount");
        discount = Math.min(discount, subtotal);
        return new JSONObject().put("status", true).put("message", "Coupon applied! You save BDT " + amount(discount))
                .put("data", new JSONObject().put("coupon_code", coupon.getString("code"))
                        .put("coupon_discount", discount).put("subtotal", subtotal));
    }

    /** Stores a cash-on-delivery order for user_id; product_order_items: {id: {product_id, quantity, ...}}. */
    private static Object placeOrder(Server.Req req) throws Exception {
        for (String required : new String[]{"user_id", "full_name", "phone", "shipping_address", "total_price"}) {
            if (req.param(required).trim().isEmpty()) {
                return Server.fail(required + " is required");
            }
        }
        if (!req.param("payment_type").equals("cashondelivery")) {
            return Server.fail("Only cash on delivery is accepted");
        }
        JSONObject items = new JSONObject(req.param("product_order_items").isEmpty() ? "{}" : req.param("product_order_items"));
        if (items.length() == 0) {
            return Server.fail("No products in the order");
        }
        for (Iterator<String> ids = items.keys(); ids.hasNext(); ) {
            String id = items.getJSONObject(ids.next()).getString("product_id");
            if (Server.where(CatalogApi.products, "id", id).length() == 0) {
                return Server.fail("Unknown product " + id);
            }
        }
        int id = orderIds.incrementAndGet();
        JSONObject order = new JSONObject()
                .put("id", String.valueOf(id))
                .put("order_number", "CL" + (100000 + id))
                .put("user_id", req.param("user_id"))
                .put("full_name", req.param("full_name"))
                .put("phone", req.param("phone"))
                .put("email", req.param("email"))
                .put("shipping_address", req.param("shipping_address"))
                .put("division_id", req.param("division_id"))
                .put("division_district_id", req.param("division_district_id"))
                .put("product_order_items", items)
                .put("delivery_charge", amount(number(req.param("delivery_charge"))))
                .put("service_charge", amount(number(req.param("service_charge"))))
                .put("coupon_discount", amount(number(req.param("coupon_discount"))))
                .put("total_price", amount(number(req.param("total_price"))))
                .put("payment_type", req.param("payment_type"))
                .put("status", "Pending")
                .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        orders.add(order);
        return Server.ok(new JSONObject().put("order_id", order.getString("id")).put("order_number", order.getString("order_number")));
    }

    /** The user's orders, newest first. */
    private static Object orderHistory(Server.Req req) throws Exception {
        JSONArray mine = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getString("user_id").equals(req.param("user_id"))) {
                mine.put(orders.get(i));
            }
        }
        return mine.length() == 0 ? Server.fail("No order found") : Server.ok(mine);
    }

    private static double number(String value) {
        return value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
    }

    /** An amount as the backend's number columns give it back: "1500", "1500.5". */
    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
