/*
 * Shows a product's name, type, description and two links from the launching Intent, using the
 * same layout and ids as ProductDetails, but with the product image area hidden when the screen
 * opens. onCreate binds the views, fills them from the extras and sets the link rows to open
 * WebActivity, and the toolbar torch button drives the shared CameraUtils instance.
 * ActionGetDetails can POST the stored id and refill the views from the reply, reading its link
 * fields under different JSON keys. The handlers read the website and pds fields at tap time, so
 * the last assignment to them decides where a tap leads.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsBuyNow extends AppCompatActivity {
    /**
     * Empty-string defaults let the length() checks run before any value arrives; id is the only
     * value sent to the server.
     */
    String id = "", name = "", type = "", description = "", website = "", pds = "", image = "";
    ImageView imgProduct, imgTorch;
    TextView txtName, txtType, txtDescription, txtWebsite, txtPDS;
    RelativeLayout layoutWebsite, layoutPDS;

    /**
     * Relies on setContentView having already inflated the layout, as onCreate arranges.
     */
    void Initialize() {
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        layoutWebsite = findViewById(R.id.details_layoutWebsite);
        layoutPDS = findViewById(R.id.details_layoutPDS);
        imgProduct = findViewById(R.id.details_imgProduct);
        txtName = findViewById(R.id.details_txtName);
        txtType = findViewById(R.id.details_txtType);
        txtDescription = findViewById(R.id.details_txtDescription);
        txtWebsite = findViewById(R.id.details_txtWebsite);
        txtPDS = findViewById(R.id.details_txtPDS);
    }

    /**
     * The icon follows the status read after the flash call: true shows the on icon, false the off
     * icon.
     */
    private void cameraFlash(){
        CameraUtils.getInstance().flash(ProductDetailsBuyNow.this);
        if (CameraUtils.getInstance().getFlashStatus())
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ProductDetailsBuyNow.this, R.drawable.ic_torchon));
        else
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ProductDetailsBuyNow.this, R.drawable.ic_torchoff));
    }

    /**
     * The camera is given up and the icon forced to off, so the button does not keep showing the
     * torch as lit.
     */
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_product_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        // With no extras at all, id stays the empty string and that is what a later request would
        // send.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            Log.d("Response:", "Response: " + id);
        }

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraFlash();
            }
        });

        // The product image block is hidden straight away, before any text is set.
        findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);
        // This listener and the PDS one below are replaced later in onCreate, since a view keeps
        // only its last click listener.
        layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                intent.putExtra("link", getIntent().getStringExtra("more"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        layoutPDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                intent.putExtra("link", getIntent().getStringExtra("pdf"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        TypefaceHelper.typeface(this);

        txtName.setText(getIntent().getStringExtra("name"));
        txtType.setText(getIntent().getStringExtra("type"));
        txtDescription.setText(getIntent().getStringExtra("description"));
        // image is set to the empty string here, so the length check takes the else branch and the
        // image block stays hidden.
        image = "";
        if (image.length() > 0)
            Picasso.with(this).load(URLs.img_url + "products/" + image).into(imgProduct);
        else
            findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);

        // The handler reads website when tapped, so an empty link makes the tap do nothing and a
        // later value from ActionGetDetails takes effect.
        website = getIntent().getStringExtra("more");
        layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (website.length() > 0) {
                    Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                    intent.putExtra("link", website);
                    intent.putExtra("title", getIntent().getStringExtra("name"));
                    startActivity(intent);
                }
            }
        });

        // pds works the same way as website, with an empty value turning the tap into a no-op.
        pds = getIntent().getStringExtra("pdf");
        layoutPDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pds.length() > 0) {
                    Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                    intent.putExtra("link", pds);
                    intent.putExtra("title", getIntent().getStringExtra("name"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, so the torch is released and the icon reset whenever the
        // screen leaves the foreground.
        cameraRelease();
        super.onPause();
    }

    /**
     * Fetches the record for id from the API base in R.string.api; the progress dialog is
     * dismissed in whichever callback Volley runs.
     */
    void ActionGetDetails() {
        String API = getResources().getString(R.string.api) + "carlife_api/automotive_product_details";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest _request = new StringRequest(Request.Method.POST, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            Log.d("Response:", "Response: " + response);
                            JSONObject obj = new JSONObject(response);

                            // success false brings up a retry Snackbar; a missing key or bad body
                            // throws JSONException, which is only printed, so the views keep their
                            // values.
                            if (obj.getBoolean("success")) {
                                JSONArray array = obj.getJSONArray("automotive_product_dtls");
                                // Every element overwrites the same fields, so the last entry
                                // wins; with an empty array name stays empty and website and pds
                                // keep the Intent values.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    name = object.getString("product_name");
                                    type = object.getString("oil_type");
                                    description = object.getString("description");
                                    // The links come from website_link and download_link here, not
                                    // from the keys ProductDetails reads for the same endpoint.
                                    website = object.getString("website_link");
                                    pds = object.getString("download_link");
                                    image = object.getString("image");
                                }

                                txtName.setText(name);
                                txtType.setText(type);
                                txtDescription.setText(description);
                                // A non-empty image from the server is loaded as given, without a
                                // prefix; an empty one hides the image block.
                                if (image.length() > 0)
                                    Picasso.with(ProductDetailsBuyNow.this).load(image).into(imgProduct);
                                else
                                    findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);

                                // These handlers replace the ones from onCreate and use the
                                // fetched name as the WebActivity title.
                                layoutWebsite.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (website.length() > 0) {
                                            Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                                            intent.putExtra("link", website);
                                            intent.putExtra("title", name);
                                            startActivity(intent);
                                        }
                                    }
                                });

                                layoutPDS.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (pds.length() > 0) {
                                            Intent intent = new Intent(ProductDetailsBuyNow.this, WebActivity.class);
                                            intent.putExtra("link", pds);
                                            intent.putExtra("title", name);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else
                                Snackbar.make(findViewById(R.id.activity_product_details), "Please try again!", Snackbar.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before the Snackbar, so a failed request does
                        // not leave the loading message on screen.
                        pDialog.dismiss();
                        error.printStackTrace();
                        Snackbar.make(findViewById(R.id.activity_product_details), "Server busy! Please try again", Snackbar.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley builds the POST form body from this map; it holds only id.
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };
        // A fresh request queue is created each time the details are fetched.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(_request);
    }

    @Override
    protected void onDestroy() {
        // The camera is released a final time on destroy, without an icon update.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
