/*
 * Fetches the signed-in user's order history by posting their stored customer id and lists the
 * orders in a RecyclerView. onCreate wires the toolbar and torch, gives the RecyclerView a
 * vertical layout manager, then starts the request if online. The response handler parses each
 * JSON order into an Order and appends it to orderList, created in Initialize, and attaches an
 * adapter only when the list is non-empty. Failures and a false status are reported with a
 * primary-coloured Snackbar, and the flash is released on pause and destroy.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.OrderHistoryAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.Order;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistory extends AppCompatActivity {


    // Register all views here
    RecyclerView recyclerTips;

    RecyclerView.LayoutManager layoutManager;
    /**
     * Reassigned each time a message is shown; it only keeps the latest Snackbar.
     */
    Snackbar snackbar;
    /**
     * Created in Initialize and only appended to, never cleared.
     */
    ArrayList<Order> orderList;
    ImageView imgTorch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must come before the torch listener and the layout manager setup, which use the fields
        // it assigns.
        Initialize();


        //Torch
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerTips.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip relayout of its parent.
        recyclerTips.setHasFixedSize(true);

        ConnectivityHandler cH = new ConnectivityHandler(this);
        if (cH.isConnectedToInternet()) {
            // Catches only exceptions thrown while building and queueing the request; server
            // replies arrive later through the listeners.
            try {
                ActionGetOrders();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            cH.ShowNoConnectionDialog();
        TypefaceHelper.typeface(this);
    }


    // Api to get the order history

    void ActionGetOrders() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The dialog cannot be closed by touch or back, so only the two listeners below dismiss
        // it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest vollyRequest = new StringRequest(Request.Method.POST, URLs.order_history, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Dismissed before parsing so a JSON failure still clears the dialog.
                    pDialog.dismiss();
                    Log.d("Response:", "Response: " + response);

                    final JSONObject json = new JSONObject(response);
                    // A false status is shown as "no history" rather than as an error.
                    if (json.getBoolean("status")) {

                        JSONArray data = json.getJSONArray("data");

                        // A missing key throws midway, leaving the orders parsed so far in
                        // orderList but setting no adapter, so nothing is shown.
                        for (int i = 0; i < data.length(); i++) {

                            Order order = new Order();
                            JSONObject object = data.getJSONObject(i);
                            order.id = object.getString("id");
                            order.number = object.getString("order_number");
                            order.status= object.getString("status");
                            order.time = object.getString("created");
                            order.price = object.getString("total_price");
                            order.delivery = object.getString("delivery_charge");
                            order.service = object.getString("service_charge");

                            orderList.add(order);
                        }


                        // Order history adapter

                        if (orderList.size() > 0) {
                            OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(PurchaseHistory.this, orderList, "Tips");
                            recyclerTips.setAdapter(orderHistoryAdapter);

                        }

                    } else {

                        // The Snackbar anchors to the activity_tips view and gets colorPrimary as
                        // its background.
                        snackbar = Snackbar.make(findViewById(R.id.activity_tips), "No history currently available!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(PurchaseHistory.this, R.color.colorPrimary));
                        snackbar.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    snackbar = Snackbar.make(findViewById(R.id.activity_tips), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(PurchaseHistory.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                pDialog.dismiss();

                // Network errors use the same message as parse failures.
                snackbar = Snackbar.make(findViewById(R.id.activity_tips), "Please try again!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(PurchaseHistory.this, R.color.colorPrimary));
                snackbar.show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // The customer id is read when Volley asks for the body; a stored id "42" gives
                // user_id=42.
                SessionManager sm = new SessionManager(PurchaseHistory.this);

                params.put("user_id", sm.GetCustomerIdFromSharedPreferences());



                // Prints the request parameters to standard output.
                System.out.println(params);

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(vollyRequest);

    }

    // Destroy camera class when exit the activity
    @Override
    protected void onDestroy() {
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    void Initialize() {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        recyclerTips = findViewById(R.id.tips_recyclerTips);
        orderList = new ArrayList<>();
    }

    //// Toggle camera flash
    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus())
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        else
           imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }


    /// Turn off camera flash
    private void cameraRelease() {
        // The icon is reset to off regardless of its previous state.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));


    }
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause so the flash does not stay on behind another screen.
        cameraRelease();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen on the Home/Up button
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home/up closes the screen and returns true to mark the item handled; other items
            // fall through to the default handling.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
