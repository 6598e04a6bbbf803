/*
 * Lists LocatorInfo workshops with a delete icon and opens WorkshopDetails with "editable" set to
 * true when a row is tapped. Tapping the delete icon first runs a connectivity check. If it
 * passes, ActionDelete shows a blocking progress dialog and POSTs the item's id through the shared
 * Volley queue. A reply with success true removes that index from workshopList and redraws every
 * row. The list is shared with the caller and is changed inside the response callback, on Volley's
 * delivery thread.
 */
package com.solvimex.mjlbl.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.WorkshopDetails;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerWorkshopAdapter extends RecyclerView.Adapter<RecyclerWorkshopAdapter.MyViewHolder> {
    Context context;
    /**
     * Kept by reference, so a successful delete also shrinks the caller's list.
     */
    private ArrayList<LocatorInfo> workshopList;

    public RecyclerWorkshopAdapter(Context context, ArrayList<LocatorInfo> workshopList) {
        this.context = context;
        this.workshopList = workshopList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView viewCard;
        TextView txtName, txtAddress, txtPhone;
        Button btnAppointment;
        ImageView imgDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewCard = itemView.findViewById(R.id.card_workshop);
            imgDelete = itemView.findViewById(R.id.workshop_imgDelete);
            txtName = itemView.findViewById(R.id.workshop_txtName);
            txtAddress = itemView.findViewById(R.id.workshop_txtAddress);
            txtPhone = itemView.findViewById(R.id.workshop_txtPhone);
            btnAppointment = itemView.findViewById(R.id.workshop_btnAppointment);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the locator list. The delete icon is made visible at each
        // bind rather than relying on the layout default.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.locator_list, parent, false);
        TypefaceHelper.typeface(itemView);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        final TextView txtName = holder.txtName;
        final TextView txtAddress = holder.txtAddress;
        final TextView txtPhone = holder.txtPhone;
        final Button btnAppointment = holder.btnAppointment;
        final ImageView imgDelete = holder.imgDelete;

        imgDelete.setVisibility(View.VISIBLE);

        // The fields are not checked for empty values here, so an empty address still shows
        // "Address: ".
        txtName.setText(workshopList.get(listPosition).getName());
        txtAddress.setText("Address: " + workshopList.get(listPosition).getAddress());
        txtPhone.setText("Contact: " + workshopList.get(listPosition).getPhone());

        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WorkshopDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                // Both the button and the card pass this flag, so the details screen always opens
                // in editable mode from this list.
                i.putExtra("editable", true);
                context.startActivity(i);
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WorkshopDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                i.putExtra("editable", true);
                context.startActivity(i);
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the device is offline, the tap does nothing and no message is shown.
                if(new ConnectivityHandler(context).isConnectedToInternet()){
                    // The position captured at bind time is the index that is removed if the
                    // delete succeeds.
                    ActionDelete(workshopList.get(listPosition).getId(), listPosition);
                }
            }
        });

    }

    /**
     * The progress dialog is shown before the request is queued and is dismissed in both the
     * success callback and the error callback.
     */
    void ActionDelete(final String workshop_id, final int position){
        String api = context.getResources().getString(R.string.api);
        // Plain concatenation, so the api string resource must end with a separator for the path
        // to join correctly.
        String URL = api + "carlife_api/workshop_delete";

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither a touch outside nor back can close the dialog, so it stays up until a Volley
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so a malformed reply still clears
                    // it.
                    progressDialog.dismiss();
                    Log.d("Response:", "Response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException if "success" is missing or is not a boolean
                    // or "true"/"false". That exception is only printed: no toast appears and the
                    // list is unchanged.
                    if (jsonObject.getBoolean("success")){
                        // Removal by index shifts every later item down by one.
                        workshopList.remove(position);
                        // A full refresh rebinds all visible rows, which also gives their
                        // listeners the updated positions.
                        UpdateWorkshopList();
                    }
                    else {
                        Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog closes, nothing is shown to the
                        // user, and the list stays as it was.
                        progressDialog.dismiss();
                        error.printStackTrace();
                    }
                }){
            // Volley sends these parameters as the form-encoded POST body, containing the single
            // key "id".
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("id", workshop_id);
                return params;
            }
        };

        // Each delete goes through the app's one request queue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so this adapter needs a non-null list.
        return workshopList.size();
    }

    public void UpdateWorkshopList(){
        notifyDataSetChanged();
    }

}
