/*
 * Shows one product's name, type and description from intent extras and hides the product image
 * section. It wires the website and PDS rows to open WebActivity with the "more" and "pdf" extras,
 * using the name as the title. The toolbar torch is toggled through the CameraUtils singleton and
 * released on pause and destroy. ActionGetDetails is a separate server path: it POSTs the id field
 * to a details endpoint built from R.string.api. From the reply it refills the same views from the
 * last entry in the response array and replaces both row click listeners with ones that use the
 * fetched links and ignore empty ones. It uses its own request queue and reads success instead of
 * status.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustrialProductDetails extends AppCompatActivity {

    // Widgets
    ImageView imgTorch, imgProduct;
    RelativeLayout layoutWebsite, layoutPDS;
    TextView txtName, txtType, txtDescription, txtWebsite, txtPDS;

    // Variables
    String id="", name="", type="", description="", website="", pds="", image="";

    /**
     * Must run after setContentView; every view used later in onCreate and ActionGetDetails comes
     * from here.
     */
    void Initialize() {
        this.imgTorch = findViewById(R.id.toolbar_imgTorch);

        this.layoutWebsite = findViewById(R.id.details_layoutWebsite);
        this.layoutPDS = findViewById(R.id.details_layoutPDS);

        this.imgProduct = findViewById(R.id.details_imgProduct);
        this.txtName = findViewById(R.id.details_txtName);
        this.txtType = findViewById(R.id.details_txtType);
        this.txtDescription = findViewById(R.id.details_txtDescription);
        this.txtWebsite = findViewById(R.id.details_txtWebsite);
        this.txtPDS = findViewById(R.id.details_txtPDS);
    }


    /**
     * Changes the flash through CameraUtils, then sets the icon from the status the helper
     * reports.
     */
    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this,R.drawable.ic_torchon));
        } else {
            this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Releases the camera and forces the icon to off so the two stay in step.
     */
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        this.imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_product_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this,R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Precedes the listeners and setText calls below, which need these views bound.
        this.Initialize();

        this.imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // An absent extra yields null from getStringExtra.
        this.txtName.setText(this.getIntent().getStringExtra("name"));
        this.txtType.setText(this.getIntent().getStringExtra("type"));
        this.txtDescription.setText(this.getIntent().getStringExtra("description"));
        // This path reads no image extra, so the image section is hidden outright.
        this.findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);
        this.layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndustrialProductDetails.this, WebActivity.class);
                // Passes the "more" extra as is, without the emptiness check the fetched-data
                // listener applies.
                intent.putExtra("link",getIntent().getStringExtra("more"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        this.layoutPDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndustrialProductDetails.this, WebActivity.class);
                intent.putExtra("link",getIntent().getStringExtra("pdf"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        // Releases the camera before the superclass pause.
        cameraRelease();
        super.onPause();
    }

    // Get product details from server
    void ActionGetDetails(){

        // Endpoint is the R.string.api prefix followed by a fixed path.
        String url = this.getResources().getString(R.string.api) + "carlife_api/automotive_product_details";

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Cancelable is not turned off here, so the user can dismiss this dialog while the request
        // is pending.
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed first, so both the success and JSON-error paths leave the dialog
                // closed; the JSON-error path only logs.
                pDialog.dismiss();
                try {
                    Log.d("Response:", "Response: " + response);
                    JSONObject jsonObject = new JSONObject(response);

                    // This endpoint signals success with a success flag, not status.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray array = jsonObject.getJSONArray("automotive_product_dtls");
                        // Every iteration overwrites the same fields, so with 3 entries only the
                        // third survives. An empty array keeps the previous values, initially the
                        // "" defaults.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);

                            name = jsonObj.getString("product_name");
                            type = jsonObj.getString("oil_type");
                            description = jsonObj.getString("description");
                            website = jsonObj.getString("website_link");
                            pds = jsonObj.getString("download_link");
                            image = jsonObj.getString("image");
                        }

                        txtName.setText(name);
                        txtType.setText(type);
                        txtDescription.setText(description);

                        // An empty image string hides the image section; otherwise Picasso loads
                        // the URL into imgProduct.
                        if (image.length()>0) {
                            // Load the image
                            Picasso.with(IndustrialProductDetails.this)
                                    .load(image)
                                    .into(imgProduct);
                        }
                        else {
                            findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);
                        }

                        // Replaces the listener set in onCreate and reads website when tapped, so
                        // it uses the fetched link.
                        layoutWebsite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty link makes the tap do nothing.
                                if (website.length() > 0) {
                                    Intent intent = new Intent(IndustrialProductDetails.this, WebActivity.class);
                                    intent.putExtra("link",website);
                                    intent.putExtra("title", name);
                                    startActivity(intent);
                                }
                            }
                        });

                        layoutPDS.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pds.length()>0) {
                                    Intent intent = new Intent(IndustrialProductDetails.this, WebActivity.class);
                                    intent.putExtra("link",pds);
                                    intent.putExtra("title", name);
                                    startActivity(intent);
                                    }
                            }
                        });
                    } else {

                        // The server replied but did not report success.
                        Snackbar.make(findViewById(R.id.activity_product_details), "Please try again!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                error.printStackTrace();
                // Network or server failure; the views keep whatever they showed before.
                Snackbar.make(findViewById(R.id.activity_product_details), "Server busy! Please try again", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The body carries only the id field.
                params.put("id", id);

                return params;
            }

        };
        // Builds a fresh request queue on each call instead of using VolleySingleton.
        Volley.newRequestQueue(this).add(strReq);
    }



    @Override
    protected void onDestroy() {
        // Releases the shared camera again before teardown, in addition to the release in onPause.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
