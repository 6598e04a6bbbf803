/*
 * Shows one product's details from values passed in the launching Intent, and opens the product's
 * web page or data-sheet link in WebActivity when the matching row is tapped. onCreate binds the
 * views through Initialize, fills the text and image from the extras, and connects the toolbar
 * torch button to the shared CameraUtils instance. ActionGetDetails can instead fetch the same
 * fields by POSTing the stored id, then refill the views and link handlers from the reply. The
 * String fields are shared state: the click handlers read website and pds at tap time, so
 * whichever code assigned them last decides the link target.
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
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity {
    /**
     * All fields start as empty strings, so the length() checks in the handlers and the response
     * code have a value to test before anything is assigned; id is the only value sent to the
     * server.
     */
    String id = "", name = "", type = "", description = "", website = "", pds = "", image = "";
    ImageView imgProduct, imgTorch;
    TextView txtName, txtType, txtDescription, txtWebsite, txtPDS;
    RelativeLayout layoutWebsite, layoutPDS;

    /**
     * Must run after setContentView; before the layout is inflated findViewById returns null and
     * the later listener and setText calls would fail.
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
     * Asks the shared CameraUtils instance to act on the flash, then reads its status afterwards,
     * so the icon reflects the state after the call: status true shows the on icon, false the off
     * icon.
     */
    private void cameraFlash(){
        CameraUtils.getInstance().flash(ProductDetails.this);
        if (CameraUtils.getInstance().getFlashStatus())
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ProductDetails.this, R.drawable.ic_torchon));
        else
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ProductDetails.this, R.drawable.ic_torchoff));
    }

    /**
     * Forces the off icon after releasing the camera, so the button does not keep showing on once
     * the torch is given up.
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
        // Tapping the toolbar back arrow goes through the same path as the system back button.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Placed after setContentView so the lookups find the inflated views.
        Initialize();

        // getExtras is null when the launcher passed no extras; id then stays the empty string.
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

        // A view keeps only its last click listener, so this one and the PDS one below are
        // replaced later in onCreate by the versions that check the link first.
        layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetails.this, WebActivity.class);
                intent.putExtra("link", getIntent().getStringExtra("more"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        layoutPDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetails.this, WebActivity.class);
                intent.putExtra("link", getIntent().getStringExtra("pdf"));
                intent.putExtra("title", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        ConnectivityHandler handler = new ConnectivityHandler(this);
        TypefaceHelper.typeface(this);

        txtName.setText(getIntent().getStringExtra("name"));
        txtType.setText(getIntent().getStringExtra("type"));
        txtDescription.setText(getIntent().getStringExtra("description"));
        // The image extra is a file name turned into a full address by prefixing URLs.img_url and
        // products/; for a.png the load uses img_url + products/a.png. An empty name hides the
        // whole product image layout instead of leaving a blank view.
        image = getIntent().getStringExtra("image");
        if (image.length() > 0)
            Picasso.with(this).load(URLs.img_url + "products/" + image).into(imgProduct);
        else
            findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);

        // The handler reads the website field at tap time, not now, so a later assignment in
        // ActionGetDetails changes where a tap goes; an empty link makes the tap do nothing.
        website = getIntent().getStringExtra("more");
        layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (website.length() > 0) {
                    Intent intent = new Intent(ProductDetails.this, WebActivity.class);
                    intent.putExtra("link", website);
                    intent.putExtra("title", getIntent().getStringExtra("name"));
                    startActivity(intent);
                }
            }
        });

        // Same pattern as website: the pdf extra is kept in pds and an empty value turns the tap
        // into a no-op.
        pds = getIntent().getStringExtra("pdf");
        layoutPDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pds.length() > 0) {
                    Intent intent = new Intent(ProductDetails.this, WebActivity.class);
                    intent.putExtra("link", pds);
                    intent.putExtra("title", getIntent().getStringExtra("name"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The camera is released and the icon reset before super.onPause, each time the screen
        // leaves the foreground.
        cameraRelease();
        super.onPause();
    }

    /**
     * Loads the record for id from the API base held in R.string.api and redraws the screen from
     * it. The progress dialog stays up until the success or the error callback dismisses it.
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

                            // A reply with success false shows a retry Snackbar and leaves the
                            // views unchanged; a missing key or malformed body throws
                            // JSONException, which is only printed, so the views also stay as they
                            // were.
                            if (obj.getBoolean("success")) {
                                JSONArray array = obj.getJSONArray("automotive_product_dtls");
                                // Each element overwrites the same fields, so only the last one is
                                // shown: with two entries, the second entry's name and links win.
                                // An empty array leaves every field as it was, so name stays empty
                                // and website and pds keep the Intent values.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    name = object.getString("product_name");
                                    type = object.getString("oil_type");
                                    description = object.getString("description");
                                    website = object.getString("read_more_link");
                                    pds = object.getString("download_pdf");
                                    image = object.getString("image");
                                }

                                txtName.setText(name);
                                txtType.setText(type);
                                txtDescription.setText(description);
                                // Unlike onCreate, the image value here is loaded as given,
                                // without the img_url prefix.
                                if (image.length() > 0)
                                    Picasso.with(ProductDetails.this).load(image).into(imgProduct);
                                else
                                    findViewById(R.id.details_layoutProduct).setVisibility(View.GONE);

                                // These handlers replace the ones from onCreate and use the
                                // fetched name, not the Intent extra, as the WebActivity title.
                                layoutWebsite.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (website.length() > 0) {
                                            Intent intent = new Intent(ProductDetails.this, WebActivity.class);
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
                                            Intent intent = new Intent(ProductDetails.this, WebActivity.class);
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
                        // On a network or server error the dialog is dismissed and a Snackbar asks
                        // for a retry; the views keep their current values.
                        pDialog.dismiss();
                        error.printStackTrace();
                        Snackbar.make(findViewById(R.id.activity_product_details), "Server busy! Please try again", Snackbar.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this to build the POST form body; the one field is id as taken from
                // the extras.
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };
        // Each call creates a new request queue bound to this activity.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(_request);
    }

    @Override
    protected void onDestroy() {
        // The camera is released again when the screen is destroyed; the icon is not reset because
        // the views are going away.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
