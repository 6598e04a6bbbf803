/*
 * Loads a list of key/value entries for the logged-in customer and shows each as an inflated row
 * in the history body. onCreate reads the customer id from SessionManager, checks connectivity,
 * and only then calls ActionGetTask. ActionGetTask POSTs user_id to URLs.division_list. On status
 * true, the data array is copied into the parallel date and total arrays, and PopulateData
 * inflates one row per index. Each row is inserted at position 0, so the last entry ends up on
 * top, and every second index gets a grey background. A false status hides the title and shows a
 * warning dialog; network or parse failures show only a toast.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {

    // Widgets
    ImageView imgLogout;
    /**
     * Hidden when the server reports no data, leaving just the warning dialog.
     */
    LinearLayout layoutTitle;

    // Variables
    String ucid;
    /**
     * Parallel arrays: index i in both comes from the same JSON entry, and arraySize holds their
     * length. PopulateData relies on all three being set together.
     */
    String[] date, total;
    int arraySize=0;
    /**
     * Receives the body container once per row, so get(i) inside PopulateData yields that
     * container.
     */
    List<View> insertPoint = new ArrayList<View>();

    void Initialize() {
        this.layoutTitle = findViewById(R.id.history_layoutTitle);
        this.imgLogout = findViewById(R.id.history_imgLogout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.icon_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.Initialize();

        // Final so the logout listener can reach the same session object.
        final SessionManager session = new SessionManager(getApplicationContext());
        this.ucid = session.GetCustomerIdFromSharedPreferences();

        this.imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.LogoutCustomer();
            }
        });

        // Check connection
        ConnectivityHandler connectivityHandler = new ConnectivityHandler(this);
        // The request is sent only when a connection is detected. Otherwise the dialog is shown
        // and nothing is loaded.
        if(connectivityHandler.isConnectedToInternet()){
            this.ActionGetTask();
        }
        else {
            connectivityHandler.ShowNoConnectionDialog();
        }

        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared CameraUtils camera before teardown.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    // Get Task
    void ActionGetTask(){

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        // Both cancel paths are blocked, so the dialog stays until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.division_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response:", "Response: " + response);
                    // Dismissed before parsing; the catch block dismisses again, so the dialog
                    // closes on every path.
                    dialog.dismiss();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // For example, a data array of 3 entries gives arraySize 3 and two arrays
                        // of length 3.
                        arraySize = jsonArray.length();

                        date = new String[arraySize];
                        total = new String[arraySize];


                        // Loop through entries
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // A missing key or value throws JSONException. That leaves the arrays
                            // partly filled, skips PopulateData and shows the toast instead.
                            date[i] = jsonObj.getString("key");
                            total[i] = jsonObj.getString("value");
                        }
                        PopulateData();
                    } else {
                        // No data: hide the title and show an error
                        layoutTitle.setVisibility(View.GONE);
                        ErrorDialog();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(History.this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
                Toast.makeText(History.this, R.string.error_tryagain, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // ucid is read once in onCreate from the session.
                params.put("user_id", ucid);

                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);



    }


    // Populate user data
    void PopulateData(){

        // Iterates over arraySize, which must match the lengths of date and total.
        for (int i = 0; i < arraySize; i++) {
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the body without attaching it yet; it is added explicitly below.
            View customTaskView = inflater.inflate(R.layout.custom_task, findViewById(R.id.history_layoutBody), false);

            TextView txtDate = customTaskView.findViewById(R.id.custom_task_txtDate);
            TextView txtTotal = customTaskView.findViewById(R.id.custom_task_txtTotal);

            txtDate.setText(date[i]);
            txtTotal.setText(total[i]);

            // (i + 1) % 2 == 0 selects i = 1, 3, 5 and so on. With 4 entries and top insertion,
            // the display order is 3, 2, 1, 0, so the first and third rows on screen are grey.
            if ((i + 1) % 2 ==0) {
                customTaskView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grey));
            }

            // Add the new row at the top of the body.
            insertPoint.add(findViewById(R.id.history_layoutBody));
            ((ViewGroup) insertPoint.get(i)).addView(customTaskView,0,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    // Show "no data" error dialog
    public void ErrorDialog() {
        // Warning-style dialog with fixed button and text colours, shown when status is false.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("Oops...");
        sweetAlertDialog.setContentText("No data found!");
        sweetAlertDialog.setConfirmButtonBackground("#0d84c8");
        sweetAlertDialog.setTextColor("#737373");
        sweetAlertDialog.show();
    }
}
