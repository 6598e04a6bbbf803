/*
 * Shows a server-chosen banner image in an activity's ImageView. loadAd runs only when
 * ConnectivityHandler reports a connection, POSTs an empty parameter set to the banner endpoint,
 * and reads a JSON reply whose "status" flag gates the rest. On success it takes data.filename,
 * builds the image address under the banners folder of the image base, and has Picasso load it
 * into the view found by id. The view is made visible only once the image has loaded; every
 * failure path leaves it as it was.
 */
package com.solvimex.mjlbl.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, created lazily by getInstance on first use; it holds no state of its own.
 */
public class AdLoader {
    private static AdLoader ourInstance;

    public static AdLoader getInstance() {
        if(ourInstance == null) ourInstance = new AdLoader();
        return ourInstance;
    }

    public void loadAd(final Activity activity, final int imageViewId){

        // With no connection the method returns at once and makes no request.
        if(new ConnectivityHandler(activity).isConnectedToInternet()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            client.post(URLs.ad_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform default charset. A missing
                        // "status" or "data" key, or a body that is not JSON, throws
                        // JSONException, which is only printed.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        System.out.println(jsonObject.toString());
                        if (jsonObject.getBoolean("status")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            final ImageView img = activity.findViewById(imageViewId);
                                System.out.println(URLs.img_url + "banners/" + jsonObject.getString("filename"));
                                // Both memory policies are set, so Picasso neither reads this
                                // image from nor writes it into its memory cache, and a changed
                                // banner under the same filename shows up.
                                Picasso.with(activity)
                                        .load(URLs.img_url + "banners/" + jsonObject.getString("filename"))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .into(img,
                                        new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // Visibility is switched only here, so a failed
                                                // image load leaves the view unchanged.
                                                img.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        }
                                );
                            }
                        }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // An HTTP failure is ignored, leaving the view untouched.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
}
