/*
 * Wraps one Volley POST so callers learn the result through OnLogTask. send builds the request
 * with the customer id, report text and date as form fields, adds it to the shared VolleySingleton
 * queue, and returns at once. The outcome arrives later in one of the listeners.
 */
package com.solvimex.mjlbl.errortracker;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.utils.URLs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Posts an error report to the backend and answers exactly once: onSent or onError. */
public class Sender {
    public interface OnLogTask {
        void onSent();

        void onError();
    }

    private final Context context;

    public Sender(Context context) {
        this.context = context;
    }

    public void send(final String customerId, final String data, final String date, final OnLogTask task) {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.error_log, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a parseable body whose "status" is true counts as sent; the return skips
                // the fallback onError below, while a false status or a JSONException falls
                // through to it.
                try {
                    if (new JSONObject(response).getBoolean("status")) {
                        task.onSent();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                task.onError();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end in the same onError as a refused report.
                task.onError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customerId);
                params.put("data", data);
                params.put("date", date);
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
