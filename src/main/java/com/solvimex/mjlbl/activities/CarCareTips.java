/*
 * Loads the car-care tips from the server once per creation of the screen and lists them, while a
 * toolbar icon toggles the torch through the shared CameraUtils instance. onCreate builds the
 * toolbar and the list, then requests the tips only when ConnectivityHandler reports a connection;
 * otherwise it shows its no-connection dialog instead. ActionGetTips posts to the tips address
 * and, on a "status" true answer, turns each "data" entry into a CampaignInfo and hands the whole
 * list to the adapter. The camera is shared, so onPause and onDestroy both release it.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.TipsVideoAdapter;
import com.solvimex.mjlbl.model.CampaignInfo;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The car-care tips: the videos and banners of URLs.car_tips_list through TipsVideoAdapter, read
 * with the keys of the hot deals.
 */
public class CarCareTips extends AppCompatActivity {

    /**
     * Has no adapter until a successful response sets one.
     */
    RecyclerView recyclerTips;
    /**
     * Created once in onCreate and only appended to, so a second ActionGetTips call on the same
     * instance would add every tip again.
     */
    ArrayList<CampaignInfo> tipsList;
    ImageView imgTorch;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Car Care Tips");

        imgTorch = findViewById(R.id.toolbar_imgTorch);
        recyclerTips = findViewById(R.id.tips_recyclerTips);
        tipsList = new ArrayList<>();

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flash toggles the torch; the icon is then chosen from the status CameraUtils
                // reports after the toggle, not from a flag kept here.
                CameraUtils.getInstance().flash(CarCareTips.this);
                if (CameraUtils.getInstance().getFlashStatus())
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(CarCareTips.this, R.drawable.ic_torchon));
                else
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(CarCareTips.this, R.drawable.ic_torchoff));
            }
        });

        recyclerTips.setLayoutManager(new LinearLayoutManager(this));
        // The list's own size is set by the layout, not by its items, so RecyclerView can skip
        // resizing it when the data changes.
        recyclerTips.setHasFixedSize(true);

        ConnectivityHandler cH = new ConnectivityHandler(this);
        // Offline, nothing is requested and the list stays empty; no retry follows in this screen.
        if (cH.isConnectedToInternet())
            ActionGetTips();
        else
            cH.ShowNoConnectionDialog();
        TypefaceHelper.typeface(this);
    }

    void ActionGetTips() {
        // The dialog cannot be closed by touch or back, so the screen waits until one of the two
        // listeners dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, URLs.car_tips_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    // A body that is not JSON, or an entry missing any of the seven keys, throws
                    // JSONException; the catch only logs it, so neither a list nor a message
                    // appears.
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("status")) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            tipsList.add(new CampaignInfo(obj.getString("id"), obj.getString("title"), obj.getString("details"),
                                    obj.getString("time"), obj.getString("thumbnail_image"), obj.getString("youtube_link"),
                                    obj.getString("type")));
                        }
                        // The screen title goes to the adapter along with the list.
                        recyclerTips.setAdapter(new TipsVideoAdapter(CarCareTips.this, tipsList, "Car Care Tips"));
                    } else {
                        // A "status" false answer leaves the list empty and shows this message on
                        // the root view.
                        snackbar = Snackbar.make(findViewById(R.id.activity_tips), "No tips currently available!", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(CarCareTips.this, R.color.colorPrimary));
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pDialog.dismiss();
                snackbar = Snackbar.make(findViewById(R.id.activity_tips), "Please try again!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(CarCareTips.this, R.color.colorPrimary));
                snackbar.show();
            }
        });
        // A new Volley queue is made for this single request.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and the icon set back to off, so the icon matches
        // the torch when the screen returns.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released again on destroy as well as on pause.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
