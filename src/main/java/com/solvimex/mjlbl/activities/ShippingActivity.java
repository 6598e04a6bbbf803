/*
 * Shipping-details step of checkout. It receives cart items, line data and totals from the
 * previous screen, fills the contact fields from the saved session, and lets the user pick a city
 * and, optionally, an upazila from lists loaded from the server. Choosing a city stores its id,
 * requests delivery rates and loads that city's upazilas; choosing an upazila requests rates again
 * with its own id. Each rates response rebuilds totalDelivery from the cart items. Submitting
 * requires a chosen city and four non-blank contact fields, then forwards everything to
 * CouponActivity.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.database.DB_Cart;
import com.solvimex.mjlbl.model.CartItem;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CheckInternet;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.solvimex.mjlbl.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingActivity extends AppCompatActivity {

    private DB_Cart cart;

    /**
     * Received from the previous screen and forwarded unchanged in checkSubmit, as is
     * disdataItems; here they are only printed.
     */
    private String dataItems="";
    /**
     * Ids of the current city and upazila choices, where empty means no choice; submission
     * requires a city but accepts an empty upazila.
     */
    private String cityIdTemp="";
    private String upazilaIdTemp="";
    private TextView grossTotal,discountAmount,priceWithoutCoupon,delivery,oil;
    /**
     * Delivery total from the latest rates response, reset to 0 at the start of each recomputation
     * and forwarded to CouponActivity.
     */
    private float totalDelivery=0;
    private EditText infoName,infoEmail,infoContact,infoAddress,couponCode;
    private RecyclerView productList;
    private Button checkOutButton,couponApplyButton;

    private Spinner city;
    /**
     * cityList/cityId and upazilaList/upazilaId are parallel lists: index i of a name list is what
     * the spinner shows and index i of the id list is its key, with index 0 a "Select" placeholder
     * paired with an empty id.
     */
    private List<String> cityList, cityId, upazilaList, upazilaId;
    ArrayAdapter<String> cityAdapter, upazilaAdapter;
    /**
     * Maps a litre size to its delivery rate, both as strings; a new map replaces it on each rates
     * response.
     */
    HashMap<String,String> chargeHashMap;
    private Spinner upazila;
    /**
     * Read from the intent and only passed on; no calculation here uses it.
     */
    private float oCharge=0;


    private ArrayList<Boolean> services;

    private String disdataItems="";
    String userID;
    String name;
    String number;
    String email;
    String location;
    String coupon;
    String discount;
    String subTotal;
    String netTotal;

    private ArrayList<CartItem> items ;
    private float coupon_amount=0;
    private String code="";
    private float netTotalWithOutCoupon,netTotalWithCoupon;
    private float dCharge=0;


    private String TAG="PAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Used only in onResume to check whether the cart has become empty.
        cart = new DB_Cart(this);

        userID= getIntent().getStringExtra("userID");
        // These amounts are read as float extras and sent on as floats in checkSubmit, so sender
        // and receiver must both use float. An int extra under this key would read back as the
        // default 0.
        oCharge= getIntent().getFloatExtra("oCharge",0);
        netTotalWithCoupon= getIntent().getFloatExtra("netTotalWithCoupon",0);
        dataItems = getIntent().getStringExtra("dataItems");
        disdataItems = getIntent().getStringExtra("disdataItems");
        // Each CartItem supplies the litre size and item count that loadDelivery prices.
        items = getIntent().getParcelableArrayListExtra("items");

        System.out.println(dataItems);
        System.out.println(disdataItems);

        cityList = new ArrayList<>();
        cityId= new ArrayList<>();
        upazilaList= new ArrayList<>();
        upazilaId= new ArrayList<>();


        infoName = findViewById(R.id.uName);
        infoEmail = findViewById(R.id.email);
        infoContact = findViewById(R.id.mobile_number);
        infoAddress = findViewById(R.id.dAdress);
        delivery = findViewById(R.id.delivery);



        checkOutButton = findViewById(R.id.submitOrder);
        // A chosen city is checked first; the contact fields are validated afterwards in
        // checkSubmit.
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println(cityIdTemp );
                String name = infoName.getText().toString();
                String address = infoAddress.getText().toString();
                String contact = infoContact.getText().toString();
                String email = infoEmail.getText().toString();
                if(cityIdTemp.isEmpty()){
                    Toast.makeText(ShippingActivity.this, "Select City For Delivery!", Toast.LENGTH_SHORT).show();
                }else {
                    checkSubmit(name,contact,email,address);

                }

            }
        });

        city = findViewById(R.id.city);
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(cityAdapter);
        // The position indexes both cityList and cityId, because loadCity fills them in step.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // getChildAt(0) is the spinner's displayed view, recoloured to show whether a real
                // choice is made.
                TextView selectedTextView = (TextView) parent.getChildAt(0);
                if (!item.contains("Select")) {
                    cityIdTemp =cityId.get(position);

                    selectedTextView.setTextColor(ContextCompat.getColor(ShippingActivity.this, R.color.colorPrimary));
                    // The rates and upazila requests run in parallel; loadUpazila reads
                    // cityIdTemp, so it must be set before that call.
                    loadDelivery(cityId.get(position));
                    loadUpazila();
                } else {
                    // Placeholder chosen: clear the city, show a zero charge and empty the upazila
                    // spinner so upazilas from an earlier city don't remain.
                    cityIdTemp = "";
                    selectedTextView.setTextColor(ContextCompat.getColor(ShippingActivity.this, R.color.color_text));
                    dCharge=0;
                    delivery.setText("Delivery Charge: BDT " + getFormattedString(dCharge));
                    upazilaList.clear();
                    upazilaAdapter.notifyDataSetChanged();
                    calculateNetTotal();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        upazila = findViewById(R.id.upazila);
        upazilaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, upazilaList);
        upazilaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        upazila.setAdapter(upazilaAdapter);
        upazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Same placeholder rule as the city spinner, indexing upazilaList and upazilaId.
                TextView selectedTextView = (TextView) parent.getChildAt(0);
                if (!item.contains("Select")) {
                    upazilaIdTemp =upazilaId.get(position);
                    selectedTextView.setTextColor(ContextCompat.getColor(ShippingActivity.this, R.color.colorPrimary));
                    // Each rates response recomputes totalDelivery from scratch, so whichever of
                    // the city or upazila responses arrives last sets the shown charge.
                    loadDelivery(upazilaId.get(position));
                } else {
                    upazilaIdTemp = "";
                    selectedTextView.setTextColor(ContextCompat.getColor(ShippingActivity.this, R.color.color_text));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The fields are filled whatever the connectivity; only the city list needs the network.
        initInformation();
        if (CheckInternet.isNetworkConnected(ShippingActivity.this)) {
            loadCity();
        } else {
            Toast.makeText(this, "Internet Not Available!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Fills the four contact fields from values saved in the session; the user may edit them
     * before submitting.
     */
    private void initInformation() {
        SessionManager sessionManager = new SessionManager(ShippingActivity.this);
        String name = sessionManager.GetNameFromSharedPreferences();
        String address = sessionManager.GetLocationFromSharedPreferences();
        String phone = sessionManager.GetMobileNumberFromSharedPreferences();
        String email = sessionManager.GetEmailFromSharedPreferences();

        infoName.setText(name);
        infoEmail.setText(email);
        infoContact.setText(phone);
        infoAddress.setText(address);
    }


    /**
     * Sends a POST with no parameters and expects JSON like
     * {"status":true,"data":[{"key":…,"value":…}]}. On a true status both lists are rebuilt with
     * the placeholder first, and the spinner is reset to it. A false status leaves the lists
     * unchanged; parse and network errors are only printed.
     */
    private void loadCity() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.delivery_district,
                response -> {
                    Log.d("City", "onResponse: "+response);
                    try {

                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status")) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            cityList.clear();
                            cityList.add("Select City");
                            cityId.clear();
                            cityId.add("");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String value = jsonObject.getString("value");
                                String key = jsonObject.getString("key");
                                cityId.add(key);
                                cityList.add(value);
                            }
                            cityAdapter.notifyDataSetChanged();
                            city.setSelection(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the upazilas of the current city, sending its id both in the URL path and as the
     * division_district_id body field; the response shape and handling match loadCity.
     */
    private void loadUpazila() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.upazila_list + "/"+cityIdTemp,
                response -> {
                    try {

                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status")) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            upazilaList.clear();
                            upazilaList.add("Select Upazila");
                            upazilaId.clear();
                            upazilaId.add("");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String value = jsonObject.getString("value");
                                String key = jsonObject.getString("key");
                                upazilaId.add(key);
                                upazilaList.add(value);
                            }
                            upazilaAdapter.notifyDataSetChanged();
                            upazila.setSelection(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("division_district_id", cityIdTemp);
                return param;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches liter_qty/amount rate pairs for the given area id, sent as district_id, then
     * recomputes totalDelivery over the cart items and displays it. Volley delivers the response
     * on the main thread, where the text view update must happen.
     */
    private void loadDelivery(final String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.delivery_charge,
                response -> {
                    Log.d("Litre", "onResponse: "+response);
                    try {

                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status")) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            chargeHashMap= new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                chargeHashMap.put(jsonObject.getString("liter_qty"), jsonObject.getString("amount")) ;
                            }
                            System.out.println(chargeHashMap.toString());
                            totalDelivery =0;
                            // Charge per cart item = rate for its litre size times item count
                            for (CartItem item : items) {
                                System.out.println(item.getQuantity() +":::" +chargeHashMap.get(item.getQuantity()) +":::" +item.getItemQuantity());
                                // With rates {"1":"50","4":"120"} and a cart of two 4-litre and
                                // three 1-litre items, the total is 120×2 + 50×3 = 390. A size
                                // without a rate adds no charge.
                                if (chargeHashMap.containsKey(item.getQuantity())) {
                                    // The rate and the item count are both strings parsed as
                                    // floats; a non-numeric value throws into the catch below,
                                    // leaving the total partly summed and the displayed charge
                                    // unchanged.
                                    totalDelivery =totalDelivery+ Float.parseFloat(chargeHashMap.get(item.getQuantity()))*Float.parseFloat(item.getItemQuantity());
                                }
                            }
                            System.out.println(totalDelivery);
                            delivery.setText("Delivery Charge: BDT " + getFormattedString(totalDelivery));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("district_id", id);
                System.out.println(param.toString());
                return param;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Passes the float's default string form, e.g. 390.0f as "390.0", to DecimalFormatter for
     * display.
     */
    private String getFormattedString(float value){
        return  DecimalFormatter.format(String.valueOf(value));
    }

    /**
     * Rejects the submission if any of the four fields is empty after trimming, e.g. an address of
     * only spaces, though the untrimmed values are what get forwarded. Otherwise every value
     * needed later, including the unchanged totals and item strings, goes to CouponActivity as
     * extras, and this screen stays on the back stack.
     */
    private void checkSubmit(String name,String number,String email,String address) {
        boolean cancel = false;

        if (name.trim().length()==0 || number.trim().length()==0 || email.trim().length()==0 || address.trim().length()==0) {
            cancel = true;
        }

        if (cancel) {
            Toast.makeText(this, "Fields are missing!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this,CouponActivity.class);
            intent.putExtra("userID",userID);
            intent.putExtra("name",name);
            intent.putExtra("number",number);
            intent.putExtra("email",email);
            intent.putExtra("location",address);
            intent.putExtra("cityIdTemp",cityIdTemp);
            intent.putExtra("upazilaIdTemp",upazilaIdTemp);
            intent.putExtra("totalDelivery",totalDelivery);
            intent.putExtra("oCharge",oCharge);
            intent.putExtra("netTotalWithCoupon",netTotalWithCoupon);
            intent.putExtra("dataItems",dataItems);
            intent.putExtra("disdataItems",disdataItems);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cart.cartCount()==0){
            onBackPressed();
        }
    }

    private void calculateNetTotal(){
    }
}
