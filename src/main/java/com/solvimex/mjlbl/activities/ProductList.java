/*
 * Shows the products of one category fetched from the server and opens a detail screen for the
 * tapped one. onCreate reads the "type" and "id" extras, titles the toolbar, wires the torch
 * button and, when online, posts the category id to the product list endpoint. The response
 * handler turns the JSON array into Product objects in the products field, which both the adapter
 * and the click listener read, so row position i maps to products.get(i). Flash state lives in the
 * CameraUtils instance and is released on pause and on destroy.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.ProductListAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.Product;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends AppCompatActivity {

    /**
     * Receives a ProductListAdapter only after a successful response has been parsed; until then
     * it shows nothing.
     */
    ListView recyclerProduct;
    /**
     * Both start empty and are replaced from the intent extras in onCreate; type only feeds the
     * title, id is sent as product_category_id.
     */
    String type = "",id = "";
    ImageView imgTorch;
    ArrayList<String> idList;
    ArrayList<String> nameList;


    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it.
     */
    void Initialize(){
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        recyclerProduct = findViewById(R.id.list_recyclerProducts);
        idList = new ArrayList<>();
        nameList = new ArrayList<>();

    }


    // Destroy camera class when exit the activity
    @Override
    protected void onDestroy() {
        // Releases the instance returned by getInstance() before the activity is torn down, so the
        // flash is not left on after this screen is gone.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    //// Toggle camera flash
    private void cameraFlash() {
        // flash() toggles the state first, so getFlashStatus() reports the state after the toggle
        // and the icon matches it.
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus())
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        else
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /// Turn off camera flash
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        // The icon is forced to the off image whatever it showed before, keeping it in step with
        // the released camera.
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_product_list);



        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        // The caller must supply the "type" and "id" extras; with type "Engine" the title becomes
        // "Engine Lubricants", and a missing type gives "null Lubricants" through string
        // concatenation.
        Bundle bundle = getIntent().getExtras();

        type = bundle.getString("type");
        id = bundle.getString("id");
        getSupportActionBar().setTitle(""+type + " Lubricants");



        //Torch
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // The list is requested only once, here; with no connection the dialog is shown and the
        // list stays empty.
        ConnectivityHandler cH = new ConnectivityHandler(this);
        if(cH.isConnectedToInternet()){

            ActionGetProducts();
        }

        else cH.ShowNoConnectionDialog();


        // Applied after the views are in place, since it works on this activity's view hierarchy.
        TypefaceHelper.typeface(this);




    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including the one when ProductDetails opens, turns the flash off and resets
        // the icon.
        cameraRelease();
    }

    /**
     * Replaced by a fresh list on each successful response; the click listener reads it at click
     * time, so it must stay in step with the adapter's data.
     */
    ArrayList<Product> products;

    void ActionGetProducts() {
        // The dialog is shown before the request is queued and dismissed in both the success and
        // error listeners.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        pDialog.show();

        StringRequest vollyRequest = new StringRequest(Request.Method.POST, URLs.product_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before parsing, so a JSON failure below still clears the dialog.
                pDialog.dismiss();

                try {
                    Log.d("Response:", "Response: " + response);

                    final JSONObject json = new JSONObject(response);


                    // A missing "status" key throws JSONException and lands in the catch block,
                    // giving the same message as a false status.
                    if(json.getBoolean("status")){
                        JSONArray data = json.getJSONArray("data");
                        products = new ArrayList<>();
                        // Each getString throws if its key is absent, which aborts the loop before
                        // an adapter is set, so a partly parsed list is never shown.
                        for(int i = 0;i<data.length();i++){
                            JSONObject object = data.getJSONObject(i);
                            Product product = new Product();
                            product.id = object.getString("id");
                            product.name = object.getString("title");
                            product.description = object.getString("description");
                            product.pdf = object.getString("download_link");
                            product.more = object.getString("website_link");
                            product.type = object.getString("product_oil_type");
                            product.image = object.getString("featured_image");

                            products.add(product);
                        }




                        ProductListAdapter productListAdapter = new ProductListAdapter(ProductList.this,products);
                        recyclerProduct.setAdapter(productListAdapter);

                        recyclerProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Every field is passed as a string extra; a key renamed here must
                                // also be renamed where the detail screen reads it.
                                Intent intent = new Intent(ProductList.this, ProductDetails.class);
                                intent.putExtra("id", products.get(i).id);
                                intent.putExtra("name", products.get(i).name);
                                intent.putExtra("description", products.get(i).description);
                                intent.putExtra("more", products.get(i).more);
                                intent.putExtra("pdf", products.get(i).pdf);
                                intent.putExtra("type", products.get(i).type);
                                intent.putExtra("image", products.get(i).image);


                                startActivity(intent);

                            }
                        });
                    }else {

                        Snackbar.make(findViewById(R.id.activity_product_list),"Please try again!",Snackbar.LENGTH_LONG).show();

                    }







                    }



                 catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.activity_product_list),"Please try again!",Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();
                error.printStackTrace();

                // Network and server failures get a different message from parse failures, so the
                // two cases can be told apart on screen.
                Snackbar.make(findViewById(R.id.activity_product_list),"Server busy! Please try again",Snackbar.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("product_category_id", id);


                return params;
            }
        };

        // The request runs asynchronously, so onCreate returns before the list is filled.
        VolleySingleton.getInstance(this).addToRequestQueue(vollyRequest);

    }


}
