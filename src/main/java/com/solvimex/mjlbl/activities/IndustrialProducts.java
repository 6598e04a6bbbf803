/*
 * Loads the industrial products once when the screen is created and shows them in a ListView,
 * while a toolbar icon toggles the torch through the shared CameraUtils instance. onCreate
 * requests the list only when ConnectivityHandler reports a connection, and otherwise shows its
 * no-connection dialog. A "status" true answer is parsed into Product objects and given to
 * ProductListAdapter, and a row click passes that product's fields as extras to
 * IndustrialProductDetails. onPause and onDestroy release the shared camera.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.ProductListAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.Product;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The industrial lubricants: ProductList's screen over URLs.industrial_product_list. Started with no
 * extras; a row opens IndustrialProductDetails with the extras it reads.
 */
public class IndustrialProducts extends AppCompatActivity {

    /**
     * Has no adapter until a request succeeds.
     */
    ListView listProducts;
    ImageView imgTorch;
    /**
     * Stays null until a successful response; the click listener is set in that same step, so a
     * row click never finds it null.
     */
    ArrayList<Product> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_product_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Industrial Lubricants");

        imgTorch = findViewById(R.id.toolbar_imgTorch);
        listProducts = findViewById(R.id.list_recyclerProducts);
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon follows the status read back after the toggle.
                CameraUtils.getInstance().flash(IndustrialProducts.this);
                if (CameraUtils.getInstance().getFlashStatus())
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(IndustrialProducts.this, R.drawable.ic_torchon));
                else
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(IndustrialProducts.this, R.drawable.ic_torchoff));
            }
        });

        ConnectivityHandler cH = new ConnectivityHandler(this);
        // Offline, nothing is requested and no retry follows.
        if (cH.isConnectedToInternet())
            ActionGetProducts();
        else
            cH.ShowNoConnectionDialog();

        TypefaceHelper.typeface(this);
    }

    void ActionGetProducts() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // This dialog is left cancelable, so back hides it while the request keeps running.
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URLs.industrial_product_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // A false "status" gets a generic retry message; the server's own text is not
                    // shown.
                    if (json.getBoolean("status")) {
                        JSONArray data = json.getJSONArray("data");
                        // A fresh list for each response, so the rows and the click positions come
                        // from the same list.
                        products = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            Product product = new Product();
                            // Every key must be present; one missing key throws, the catch only
                            // logs it, no adapter is set and the list stays blank with the dialog
                            // already gone.
                            product.id = object.getString("id");
                            product.name = object.getString("title");
                            product.description = object.getString("description");
                            product.pdf = object.getString("download_link");
                            product.more = object.getString("website_link");
                            product.type = object.getString("product_oil_type");
                            // image is read for the adapter; it is not among the extras sent to
                            // the details screen.
                            product.image = object.getString("featured_image");
                            products.add(product);
                        }
                        listProducts.setAdapter(new ProductListAdapter(IndustrialProducts.this, products));
                        listProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position i indexes products directly, which holds because the
                                // adapter was built from this same list in the same order.
                                Intent intent = new Intent(IndustrialProducts.this, IndustrialProductDetails.class);
                                intent.putExtra("name", products.get(i).name);
                                intent.putExtra("type", products.get(i).type);
                                intent.putExtra("description", products.get(i).description);
                                intent.putExtra("more", products.get(i).more);
                                intent.putExtra("pdf", products.get(i).pdf);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Snackbar.make(findViewById(R.id.activity_product_list), "Please try again!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed on error as on success, so it never stays up after a
                // reply.
                pDialog.dismiss();
                error.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_product_list), "Server busy! Please try again", Snackbar.LENGTH_LONG).show();
            }
        });
        // A separate Volley queue is made for this request.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and the icon set back to off for when the screen
        // returns.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The camera is released on destroy as well as on pause.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
