/*
 * Displays the stored cart, computes the subtotal, the optional per-item service charge and the
 * total, then passes the order to ShippingActivity. items and services are parallel lists indexed
 * by cart position: services.get(i) says whether item i takes a service charge. The adapter reads
 * and writes those flags through the CartInterface methods countService and hasService. Any change
 * to a flag, a quantity or the item list reruns calculateService, which then runs
 * calculateNetTotal, so the displayed charge is always computed before the total. The checkout
 * button serializes the cart to JSON and starts ShippingActivity with the figures and item strings
 * as extras. onResume leaves the screen when the stored cart is empty.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.CartItemRecyclerAdapter;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.interfaces.CartInterface;
import com.solvimex.mjlbl.model.CartItem;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.sslcommerz.library.payment.Classes.PayUsingSSLCommerz;
import com.sslcommerz.library.payment.Listener.OnPaymentResultListener;
import com.sslcommerz.library.payment.Util.JsonModel.TransactionInfo;
import com.sslcommerz.library.payment.Util.Model.MandatoryFieldModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout extends AppCompatActivity implements CartInterface {
    private EditText infoName, infoEmail, infoContact, infoAddress;

    private DB_Cart cart;
    private Spinner city, upazila;
    private RecyclerView productList;
    private TextView priceWithoutCoupon, grossTotal, discountAmount, delivery, oil;
    private EditText couponCode;
    private Button couponApplyButton;
    private Button checkOutButton;

    /**
     * Subtracted from the subtotal in calculateNetTotal and sent as the coupon discount; it is set
     * to 0f in onCreate.
     */
    private float coupon_amount;
    /**
     * Subtotal minus coupon_amount, refreshed by each calculateNetTotal call and sent to
     * ShippingActivity.
     */
    private float netTotalWithCoupon;
    private float netTotalWithOutCoupon;

    private List<String> cityList;
    private List<String> cityId;

    private List<String> upazilaList;
    private List<String> upazilaId;
    private ArrayAdapter<String> upazilaAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<CartItem> items;
    private int totalDelivery = 0;
    /**
     * JSON strings rebuilt on every checkout tap, by createItems and createDiscountedItems
     * respectively. They are read only after that rebuild.
     */
    private String dataItems = "", disdataItems = "";
    private float dCharge = 0f;
    /**
     * Sum of service charges for flagged items, recomputed from zero on each calculateService
     * call.
     */
    private float oCharge = 0f;
    private String cityIdTemp = "";
    private String upazilaIdTemp = "";

    HashMap<Integer, String> hashMap;

    private String TAG = "PAY";
    /**
     * One flag per entry in items, at the same index. Its size must match items, or
     * calculateService and hasService index past its end.
     */
    private ArrayList<Boolean> services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Toolbar toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SessionManager sessionManager = new SessionManager(this);

        // Keeps the soft keyboard closed when the screen opens, even though several fields are
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        hashMap = new HashMap<>();

        netTotalWithCoupon = 0f;
        netTotalWithOutCoupon = 0f;
        coupon_amount = 0f;

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cityList = new ArrayList<>();
        cityId = new ArrayList<>();
        upazilaList = new ArrayList<>();
        upazilaId = new ArrayList<>();

        cart = new DB_Cart(Checkout.this);

        priceWithoutCoupon = findViewById(R.id.totalPriceWithoutCoup);
        grossTotal = findViewById(R.id.totalPrice);
        discountAmount = findViewById(R.id.discount);
        delivery = findViewById(R.id.delivery);
        oil = findViewById(R.id.oil);
        couponCode = findViewById(R.id.coupon_code);
        couponApplyButton = findViewById(R.id.apply);

        infoName = findViewById(R.id.uName);
        infoEmail = findViewById(R.id.email);
        infoContact = findViewById(R.id.mobile_number);
        infoAddress = findViewById(R.id.dAdress);
        checkOutButton = findViewById(R.id.submitOrder);

        couponApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (couponCode.getText().toString().trim().length() <= 0)
                    Toast.makeText(Checkout.this, "Coupon code empty!!", Toast.LENGTH_SHORT).show();

            }
        });

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must run before checkSubmit, which forwards dataItems and would otherwise send
                // the JSON from the previous tap, or an empty string on the first tap.
                createItems();

                String user_id = sessionManager.GetCustomerIdFromSharedPreferences();
                String total_price = getFormattedString(netTotalWithOutCoupon);
                String coupon_discount = getFormattedString(coupon_amount);
                // Charges are added after the coupon. For example, netTotalWithCoupon 450, oCharge
                // 30 and dCharge 0 give "480" after formatting.
                String net_total_price = getFormattedString(netTotalWithCoupon + (oCharge + dCharge));
                String coupon_code = couponCode.getText().toString();

                // A code made only of whitespace is sent as an empty string rather than as the
                // spaces.
                coupon_code = coupon_code.trim().length() == 0 ? "" : coupon_code;
                // net_total_price is passed into the total_price parameter and total_price into
                // gross_total. checkSubmit only tests that these two are non-empty.
                checkSubmit(user_id, net_total_price, total_price, coupon_discount, dataItems, coupon_code);
            }
        });

        productList = findViewById(R.id.item_list);
        productList.setLayoutManager(new LinearLayoutManager(Checkout.this, LinearLayoutManager.VERTICAL, false));
        productList.setNestedScrollingEnabled(false);

        // Read once here. services is then filled with one false per item, so every item starts
        // without a service charge and the two lists start aligned.
        items = cart.readCartList();

        services = new ArrayList<>();

        for (CartItem item : items) {
            services.add(false);
        }

        CartItemRecyclerAdapter adapter = new CartItemRecyclerAdapter(Checkout.this, items);
        // When items has become empty the screen closes. Otherwise the flag at the removed
        // position is dropped to keep services aligned with items, and totals are recomputed. The
        // removal is wrapped so an out-of-range position is logged instead of crashing.
        adapter.setOnItemRemovedListener(new CartItemRecyclerAdapter.OnItemRemovedListener() {
            @Override
            public void onRemove(int position) {
                if (items.size() == 0) {
                    Checkout.this.finish();
                } else {
                    try {
                        services.remove(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    calculateService();
                }
            }

            @Override
            public void onQuantityUpdate() {
                calculateService();
            }
        });
        productList.setAdapter(adapter);
        TypefaceHelper.typeface(this);

        // Runs once the lists and adapter exist, so the first render shows real totals rather than
        // empty labels.
        calculateService();
    }

    private void doPay() {
        int rn = new Random().nextInt();
        MandatoryFieldModel mandatoryFieldModel = new MandatoryFieldModel("YOUR_STORE_ID", "YOUR_STORE_PASSWORD", "200", "trans_" + rn, "BDT", "TESTBOX", "bank_list");
        PayUsingSSLCommerz.getInstance()
                .setData(Checkout.this, mandatoryFieldModel, new OnPaymentResultListener() {
                    @Override
                    public void transactionSuccess(TransactionInfo transactionInfo) {
                        if (transactionInfo.getRiskLevel().equals("0")) {
                            //Triggered when transaction succeeded.
                            Log.d(TAG, "Transaction Successfully completed");
                            Log.d(TAG, transactionInfo.getTranId());
                            Log.d(TAG, transactionInfo.getBankTranId());
                            Log.d(TAG, transactionInfo.getAmount());
                            Log.d(TAG, transactionInfo.getStoreAmount());
                            Log.d(TAG, transactionInfo.getTranDate());
                            Log.d(TAG, transactionInfo.getStatus());
                        } else {
                            Log.d(TAG, "Transaction in risk. Risk Title : " + transactionInfo.getRiskTitle().toString());
                        }
                    }

                    @Override
                    public void transactionFail(TransactionInfo transactionInfo) {
                        //Triggered when transaction failed.
                        Log.e(TAG, "Transaction Fail");
                    }

                    @Override
                    public void error(int errorCode) {
                        switch (errorCode) {
                            case 1011:
                                //Triggered when user input data miss match with library pre define order data type
                                Log.e(TAG, "Data Parsing Error");
                                break;
                            case 1010:
                                //Triggered when internet is not connect with device.
                                Log.e(TAG, "Internet Connection Error");
                                break;
                            case 2013:
                                //Occur when library connect with SSLCommerz hosted server and got network error.
                                Log.e(TAG, "Network Error");
                                break;
                            case 1012:
                                //Occur when mandatory filed add invalid input and library detected error during parsing
                                Log.e(TAG, "User Input Error");
                                break;
                            case 2012:
                                //Occur when library connect with SSLCommerz hosted server and got server error.
                                Log.e(TAG, "Server Error");
                                break;

                            case 1013:
                                //Occur when transaction cancelled by user manually.
                                Log.e(TAG, "User Cancel The Transaction");
                                break;
                        }
                    }
                });
    }

    /**
     * Sums service charge times quantity over the flagged items only. For example, charge 15 with
     * quantity "2" adds 30. Quantity is stored as a string, and a non-numeric value makes
     * Float.parseFloat throw NumberFormatException. It ends by calling calculateNetTotal, which
     * needs the fresh oCharge.
     */
    public void calculateService() {
        System.out.println("Calculate Service");
        oCharge = 0f;
        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);

            if (services.get(i)) {
                oCharge += (item.getServiceCharge() * Float.parseFloat(item.getItemQuantity()));
            }
        }
        oil.setText("Service Charge: BDT " + getFormattedString(oCharge));
        calculateNetTotal();
    }

    /**
     * The subtotal is the sum of (price - discount) times quantity. For example, price 200,
     * discount 20 and quantity "3" give 540. The shown total is the subtotal minus coupon_amount
     * plus totalDelivery and oCharge, so with oCharge 30 and nothing else it reads 570.
     */
    private void calculateNetTotal() {
        netTotalWithOutCoupon = 0f;

        for (CartItem item : items) {
            netTotalWithOutCoupon += ((item.getPrice() - item.getDiscount()) * Float.parseFloat(item.getItemQuantity()));
        }

        priceWithoutCoupon.setText("Subtotal: BDT " + getFormattedString(netTotalWithOutCoupon));
        netTotalWithCoupon = netTotalWithOutCoupon - coupon_amount;
        grossTotal.setText("Total: BDT " + getFormattedString(netTotalWithOutCoupon - coupon_amount + (totalDelivery + oCharge)));
    }

    /**
     * Converts the float to its string form before formatting, so the input is the float's default
     * representation, such as "540.0".
     */
    private String getFormattedString(float number) {
        return DecimalFormatter.format(String.valueOf(number));
    }

    /**
     * Builds one JSON object keyed by the product id as a string. Each value holds product_id,
     * quantity, a fixed service_charge of "0" and the undiscounted price. Two cart rows with the
     * same product id share a key, so the later one replaces the earlier.
     */
    private void createItems() {
        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("product_id", item.getProdID());
                obj.put("quantity", item.getItemQuantity());
                obj.put("service_charge", "0");
                obj.put("product_price", item.getPrice());
                jsonObject.putOpt(item.getProdID() + "", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dataItems = jsonObject.toString();
        System.out.println(jsonObject.toString());
    }

    /**
     * Same keying as createItems, but each entry holds only ProductQty and ProductPrice, with the
     * price already reduced by the item discount. For example, 200 - 20 gives 180.
     */
    private void createDiscountedItems() {
        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < items.size(); i++) {
            CartItem item = items.get(i);

            JSONObject obj = new JSONObject();
            try {
                obj.put("ProductQty", item.getItemQuantity());
                obj.put("ProductPrice", item.getPrice() - item.getDiscount());
                jsonObject.putOpt(item.getProdID() + "", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        disdataItems = jsonObject.toString();
        System.out.println(disdataItems);
    }

    /**
     * Continues only when both amount strings are non-empty after trimming. It then builds the
     * discounted item JSON and starts ShippingActivity with the user id, service charge,
     * coupon-adjusted total, both JSON strings and the item list.
     */
    private void checkSubmit(String user_id, String total_price, String gross_total, String discount, String product_items, String coupon_code) {
        boolean error = (total_price.trim().length() == 0 || gross_total.trim().length() == 0);

        if (!error) {
            createDiscountedItems();
            Intent intent = new Intent(Checkout.this, ShippingActivity.class);
            intent.putExtra("userID", user_id);
            intent.putExtra("oCharge", oCharge);
            intent.putExtra("netTotalWithCoupon", netTotalWithCoupon);
            intent.putExtra("dataItems", dataItems);
            intent.putExtra("disdataItems", disdataItems);

            intent.putExtra("items", items);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Fields are missing!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the adapter when an item's service option changes. It stores the flag at that
     * cart position and refreshes the charge and totals.
     */
    @Override
    public void countService(boolean withService, int itemPosition) {
        services.set(itemPosition, withService);
        calculateService();
    }

    /**
     * Lets the adapter restore each row's service state from the same flags used in the totals.
     */
    @Override
    public boolean hasService(int itemPosition) {
        return services.get(itemPosition);
    }

    /**
     * Checks the stored cart, not the in-memory list, so returning to this screen with an empty
     * cart leaves it at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cart.cartCount() == 0) {
            onBackPressed();
        }
    }
}
