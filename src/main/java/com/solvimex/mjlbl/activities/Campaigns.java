/*
 * Shows a list of campaign videos loaded from the server, with a toolbar torch toggle and a
 * navigation drawer. onCreate sets up the toolbar and calls Initialize to find views and create
 * the list, then configures the RecyclerView. If the device is online it calls ActionGetCampaign,
 * which parses the JSON reply into CampaignInfo objects and shows them through
 * RecyclerVideoAdapter; otherwise it shows a no-connection dialog. Failures are reported as text
 * in the hot_deals_empty view. The torch is driven through the shared CameraUtils instance and is
 * released in both onPause and onDestroy.
 */
package com.solvimex.mjlbl.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.RecyclerVideoAdapter;
import com.solvimex.mjlbl.model.CampaignInfo;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.DrawerItemClick;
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

public class Campaigns extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	Snackbar snackbar;

	/**
	 * Filled only by ActionGetCampaign's success callback, which appends to it without clearing,
	 * so Initialize must have created it before the request is sent.
	 */
	ArrayList<CampaignInfo> campaignList;

	RecyclerView.LayoutManager layoutManager;
	RecyclerView recyclerCampaigns;
	ImageView imgTorch;

	@Override
	protected void onDestroy() {
		CameraUtils.getInstance().release();
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, because the lookups need the inflated layout. It must also
	 * run before onCreate attaches the torch listener and layout manager, or those calls hit null
	 * views.
	 */
	void Initialize() {
		imgTorch = findViewById(R.id.toolbar_imgTorch);
		recyclerCampaigns = findViewById(R.id.campaigns_recyclerCampaigns);

		campaignList = new ArrayList<>();
	}

	/**
	 * Toggles the torch first and then reads the status back, so the icon follows the state
	 * CameraUtils reports after the toggle rather than a locally tracked flag.
	 */
	private void cameraFlash() {
		CameraUtils.getInstance().flash(Campaigns.this);
		if (CameraUtils.getInstance().getFlashStatus())
			imgTorch.setImageDrawable(ActivityCompat.getDrawable(Campaigns.this, R.drawable.ic_torchon));
		else
			imgTorch.setImageDrawable(ActivityCompat.getDrawable(Campaigns.this, R.drawable.ic_torchoff));
	}

	/**
	 * Resets the icon to "off" unconditionally, since after release the torch cannot still be lit.
	 */
	private void cameraRelease() {
		CameraUtils.getInstance().release();
		imgTorch.setImageDrawable(ActivityCompat.getDrawable(Campaigns.this, R.drawable.ic_torchoff));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaigns);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(ActivityCompat.getDrawable(Campaigns.this, R.drawable.ic_arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Initialize();
		((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

		imgTorch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cameraFlash();
			}
		});

		layoutManager = new LinearLayoutManager(this);
		recyclerCampaigns.setLayoutManager(layoutManager);
		recyclerCampaigns.setHasFixedSize(true);

		// The campaign request is sent only when a connection is reported; otherwise the list
		// stays empty and only the dialog is shown.
		ConnectivityHandler connectivity = new ConnectivityHandler(this);
		if (connectivity.isConnectedToInternet())
			ActionGetCampaign();
		else
			connectivity.ShowNoConnectionDialog();

		// Apply the app typeface
		TypefaceHelper.typeface(this);
	}

	/**
	 * Shows a modal progress dialog that the user cannot dismiss by tapping or pressing back. Both
	 * the success and the error listener dismiss it, so each request outcome closes it.
	 */
	void ActionGetCampaign() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		StringRequest request = new StringRequest(Request.Method.POST, URLs.hot_deals_list,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Dismissed before parsing, so the dialog still closes when the JSON
							// turns out to be malformed and the catch branch runs.
							progressDialog.dismiss();
							Log.d("Response:", "Response: " + response);
							JSONObject object = new JSONObject(response);
							// A false status shows "No Hot Deals". A missing or non-boolean status
							// makes getBoolean throw, which lands in the catch and shows "API
							// Error!".
							if (object.getBoolean("status")) {
								JSONArray array = object.getJSONArray("data");
								// Every element must carry all seven keys, because getString
								// throws on a missing key. For example, if element 2 of 5 lacks
								// "youtube_link", elements 0 and 1 are already in campaignList,
								// but the loop aborts and no adapter is set.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj1 = array.getJSONObject(i);
									String id = obj1.getString("id");
									String title = obj1.getString("title");
									String details = obj1.getString("details");
									String time = obj1.getString("time");
									String thumbnailImage = obj1.getString("thumbnail_image");
									String youtubeLink = obj1.getString("youtube_link");
									String type = obj1.getString("type");

									CampaignInfo campaignInfo = new CampaignInfo(id, title, details, time, thumbnailImage, youtubeLink, type);
									campaignList.add(campaignInfo);
								}

								// With status true but an empty data array, no adapter is attached
								// and no empty-state text is written.
								if (campaignList.size() > 0) {
									RecyclerVideoAdapter adapter = new RecyclerVideoAdapter(Campaigns.this, campaignList, "Current Campaigns");
									recyclerCampaigns.setAdapter(adapter);
								}

							} else {
								((TextView) findViewById(R.id.hot_deals_empty)).setText("No Hot Deals");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							((TextView) findViewById(R.id.hot_deals_empty)).setText("API Error!");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						progressDialog.dismiss();
						((TextView) findViewById(R.id.hot_deals_empty)).setText("Network Error!");
					}
				}) {
			// The POST is sent with an empty parameter map, so the request body carries no form
			// fields.
			@Override
			protected Map<String, String> getParams() {
				return new HashMap<>();
			}
		};
		System.out.println(request.toString());
		// Sent through the app-wide Volley queue, which delivers both listeners on the main
		// thread, so they can touch views directly.
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * Releasing here keeps the torch from staying lit while the activity is in the background, and
	 * also resets the icon.
	 */
	@Override
	protected void onPause() {
		cameraRelease();
		super.onPause();
	}

	/**
	 * Back first closes an open drawer and leaves the activity only when the drawer is already
	 * closed.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START))
			drawer.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	/**
	 * Hands the selected item id to DrawerItemClick, closes the drawer, and returns true so the
	 * item is shown as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		new DrawerItemClick(this, id).OnItemClick();
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
