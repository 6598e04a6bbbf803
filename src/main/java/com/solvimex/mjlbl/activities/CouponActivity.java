/*
 * Shows the order totals, lets a coupon code be checked by the server, and posts the order.
 * onCreate reads the buyer, the address ids, the charges, the subtotal and the two item strings
 * from the starting Intent, then calculateTotal fills the five total lines. The apply button sends
 * the discounted items and the code to the coupon address; a "status" true answer stores the
 * discount and the code and recomputes the totals. The submit button posts the order with those
 * stored values through the shared VolleySingleton queue.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The order's last step, started by ShippingActivity: the totals, a coupon code checked by the
 * server, and the cash-on-delivery order. A placed order empties the cart and goes back, and the
 * screens before it go back on the empty cart.
 */
public class CouponActivity extends AppCompatActivity {

    /**
     * Used for the item count sent with the order and to clear the cart once the order is placed.
     */
    private DB_Cart cart;
    private TextView priceWithoutCoupon, discountAmount, delivery, oil, grossTotal;
    private EditText couponCode;

    private String userID, name, number, email, location;
    /**
     * These "" defaults are overwritten by getStringExtra, which returns null when the Intent
     * lacks the extra.
     */
    private String cityIdTemp = "";
    private String upazilaIdTemp = "";
    /**
     * dataItems goes into the order; disdataItems, the discounted item string, goes only to the
     * coupon check.
     */
    private String dataItems = "", disdataItems = "";
    private float totalDelivery = 0f;
    private float oCharge = 0f;
    private float netTotalWithOutCoupon;
    /**
     * Always netTotalWithOutCoupon minus coupon_amount; only calculateTotal sets it, and onCreate
     * calls that before any button click can run.
     */
    private float netTotalWithCoupon;
    /**
     * The last accepted coupon's discount: a newly accepted code replaces it rather than adding to
     * it, and a rejected code leaves it unchanged.
     */
    private float coupon_amount = 0f;
    /**
     * Stays "" until the server accepts a code.
     */
    private String appliedCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cart = new DB_Cart(this);

        userID = getIntent().getStringExtra("userID");
        name = getIntent().getStringExtra("name");
        number = getIntent().getStringExtra("number");
        email = getIntent().getStringExtra("email");
        location = getIntent().getStringExtra("location");
        cityIdTemp = getIntent().getStringExtra("cityIdTemp");
        upazilaIdTemp = getIntent().getStringExtra("upazilaIdTemp");
        // ShippingActivity sends the three amounts as floats.
        totalDelivery = getIntent().getFloatExtra("totalDelivery", 0f);
        oCharge = getIntent().getFloatExtra("oCharge", 0f);
        // The subtotal comes from the extra named "netTotalWithCoupon"; if that extra is missing
        // the subtotal is 0.
        netTotalWithOutCoupon = getIntent().getFloatExtra("netTotalWithCoupon", 0f);
        dataItems = getIntent().getStringExtra("dataItems");
        disdataItems = getIntent().getStringExtra("disdataItems");

        priceWithoutCoupon = findViewById(R.id.totalPriceWithoutCoup);
        oil = findViewById(R.id.oil);
        delivery = findViewById(R.id.delivery);
        discountAmount = findViewById(R.id.discount);
        grossTotal = findViewById(R.id.totalPrice);
        couponCode = findViewById(R.id.coupon_code);

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed first, so a code of only spaces counts as empty and nothing
                // is sent.
                String code = couponCode.getText().toString().trim();
                if (code.length() <= 0)
                    Toast.makeText(CouponActivity.this, "Coupon code empty!!", Toast.LENGTH_SHORT).show();
                else
                    // The coupon is priced on the discounted item prices.
                    submitItemsForCoupon(userID, disdataItems, code);
            }
        });

        findViewById(R.id.submitOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is summed at click time from the stored amounts, so it includes the
                // last accepted coupon; String.valueOf of a float gives text such as "960.0".
                submitOrder(userID, name, number, email, location, String.valueOf(cart.cartCount()),
                        String.valueOf(netTotalWithCoupon + oCharge + totalDelivery), String.valueOf(coupon_amount),
                        dataItems, appliedCode);
            }
        });

        calculateTotal();
        TypefaceHelper.typeface(this);
    }

    /**
     * Example: a subtotal of 1000, a coupon of 150, a service charge of 50 and delivery of 60 give
     * netTotalWithCoupon 850 and a Total of 960. It must run after each change to coupon_amount,
     * because the submit button reads netTotalWithCoupon.
     */
    private void calculateTotal() {
        netTotalWithCoupon = netTotalWithOutCoupon - coupon_amount;
        priceWithoutCoupon.setText("Subtotal: BDT " + getFormattedString(netTotalWithOutCoupon));
        oil.setText("Service Charge: BDT " + getFormattedString(oCharge));
        delivery.setText("Delivery Charge: BDT " + getFormattedString(totalDelivery));
        discountAmount.setText("Coupon Discount: BDT " + getFormattedString(coupon_amount));
        grossTotal.setText("Total: BDT " + getFormattedString(netTotalWithCoupon + oCharge + totalDelivery));
    }

    private String getFormattedString(float number) {
        // The float is turned into text first, and DecimalFormatter works on that string.
        return DecimalFormatter.format(String.valueOf(number));
    }

    private void submitOrder(final String userID, final String name, final String number,
                             final String email, final String location, final String totalQty,
                             final String totalCost, final String couponDiscount,
                             final String items, final String couponCode) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending order....");
        // This dialog can be closed with back, which only hides it; the request and its listener
        // still run.
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URLs.order_product,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("Response Coupon", "onResponse: " + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            // Only "status" true counts as placed; false shows the failure toast
                            // and keeps both the cart and this screen. A missing or non-boolean
                            // "status" throws into the catch below.
                            if (object.getBoolean("status")) {

                                Toast.makeText(CouponActivity.this, "Order Submitted", Toast.LENGTH_SHORT).show();

                                // The cart is cleared while this screen is still open, before
                                // leaving it.
                                cart.emptyCart();
                                onBackPressed();
                            } else {
                                Toast.makeText(CouponActivity.this, "Submission Failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Catching Exception treats bad JSON and any other failure in the
                            // block alike, as a parsing error.
                            e.printStackTrace();
                            Toast.makeText(CouponActivity.this, "Parsing error! Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(CouponActivity.this, "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the fields are read at send
                // time. Amounts go as float text, e.g. "60.0", and the payment type is always cash
                // on delivery.
                Map<String, String> map = new HashMap<>();

                map.put("user_id", userID);
                map.put("full_name", name);
                map.put("phone", number);
                map.put("email", email);
                map.put("coupon_discount", couponDiscount);
                map.put("shipping_address", location);
                map.put("product_order_items", dataItems);
                map.put("division_id", cityIdTemp);
                map.put("division_district_id", cityIdTemp);
                map.put("delivery_charge", totalDelivery + "");
                map.put("service_charge", oCharge + "");
                map.put("payment_type", "cashondelivery");
                // The same sum as the Total line that calculateTotal shows.
                map.put("total_price", (netTotalWithCoupon + oCharge + totalDelivery) + "");

                System.out.println(map.toString());

                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * The server's "message" is shown whether it accepts or rejects the code.
     */
    private void submitItemsForCoupon(final String userID, final String items, final String coupon_code) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending order....");
        progressDialog.show();

        StringRequest couponRequest = new StringRequest(Request.Method.POST, URLs.coupon_check,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("Response Coupon", "onResponse: " + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {

                                Toast.makeText(CouponActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                System.out.println(object.getString("message"));


                                JSONObject data = object.getJSONObject("data");

                                System.out.println(data.toString());
                                // The discount is read as a double and narrowed to float; if
                                // "data" or "coupon_discount" is missing the read throws before
                                // this assignment, so the previous coupon stays in place.
                                coupon_amount = (float) data.getDouble("coupon_discount");
                                // Set right after the amount with nothing in between that can
                                // throw, so appliedCode and coupon_amount always change together.
                                appliedCode = coupon_code;
                                calculateTotal();

                            } else {
                                Toast.makeText(CouponActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CouponActivity.this, "Parsing error! Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(CouponActivity.this, "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("user_id", userID);
                // items is the discounted item string passed by the apply button.
                map.put("products", items);
                map.put("coupon_code", coupon_code);

                System.out.println(map);

                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(couponRequest);

    }
}
