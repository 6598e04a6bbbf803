/*
 * Shows a list of LocatorInfo entries as cards, hiding any empty name, address or phone, and opens
 * a screen or the phone dialer when a card is tapped. onCreateViewHolder inflates the locator_list
 * row and applies the typeface. MyViewHolder looks up the row's views once. onBindViewHolder fills
 * them for one position and wires the click listeners. A category of exactly "workshop" opens
 * WorkshopDetails and any other category opens LocatorDetails, each passing only the item's id
 * under "id".
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.LocatorDetails;
import com.solvimex.mjlbl.activities.WorkshopDetails;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Locale;

public class RecyclerLocatorAdapter extends RecyclerView.Adapter<RecyclerLocatorAdapter.MyViewHolder> {
    /**
     * The context passed in is the one every click listener uses to start activities.
     */
    Context context;
    /**
     * Kept by reference, so changes the caller makes to this list appear at the next bind or
     * notify.
     */
    private ArrayList<LocatorInfo> workshopList;

    public RecyclerLocatorAdapter(Context context, ArrayList<LocatorInfo> workshopList) {
        this.context = context;
        this.workshopList = workshopList;
    }

    /**
     * Holders are reused for different positions, so bind sets every view's visibility in both
     * branches; otherwise a view hidden for one item would stay hidden for the next.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView viewCard;
        TextView txtName, txtAddress, txtPhone, txtCat;
        Button btnAppointment;
        ImageButton call;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewCard = itemView.findViewById(R.id.card_workshop);
            txtName = itemView.findViewById(R.id.workshop_txtName);
            txtAddress = itemView.findViewById(R.id.workshop_txtAddress);
            txtPhone = itemView.findViewById(R.id.workshop_txtPhone);
            btnAppointment = itemView.findViewById(R.id.workshop_btnAppointment);
            txtCat = itemView.findViewById(R.id.workshop_txtCat);
            call = itemView.findViewById(R.id.workshop_btnCall);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params from the XML apply, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.locator_list, parent, false);
        // The typeface is applied once per inflated row, and it stays when the row is reused.
        TypefaceHelper.typeface(itemView);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        final TextView txtName = holder.txtName;
        final TextView txtAddress = holder.txtAddress;
        final TextView txtPhone = holder.txtPhone;
        final Button btnAppointment = holder.btnAppointment;
        final TextView txtCat = holder.txtCat;
        final ImageButton call = holder.call;

        // Only an exact "workshop" hides the category label. Any other value, for example "tyres",
        // shows "Business Category: tyres". A null category throws here.
        if (workshopList.get(listPosition).getCat().equals("workshop")){
            txtCat.setVisibility(View.GONE);
        }
        else {
            txtCat.setVisibility(View.VISIBLE);
            txtCat.setText(String.format(Locale.US, "Business Category: %s", workshopList.get(listPosition).getCat()));
        }

        // An empty string hides the field rather than showing a blank line. A null name throws on
        // length().
        if (workshopList.get(listPosition).getName().length()>0){
            txtName.setVisibility(View.VISIBLE);
            txtName.setText(workshopList.get(listPosition).getName());
        }
        else {
            txtName.setVisibility(View.GONE);
        }

        if (workshopList.get(listPosition).getAddress().length()>0){
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress.setText("Address: " + workshopList.get(listPosition).getAddress());
        }
        else {
            txtAddress.setVisibility(View.GONE);
        }

        // The phone text and the call button are shown or hidden together, so the dial button
        // never appears for an empty number.
        if (workshopList.get(listPosition).getPhone().length()>0){
            txtPhone.setVisibility(View.VISIBLE);
            txtPhone.setText("Contact: " + workshopList.get(listPosition).getPhone());
            call.setVisibility(View.VISIBLE);
        }
        else {
            txtPhone.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one left by an earlier item on a
        // reused row. The button and the card route the same way.
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workshopList.get(listPosition).getCat().equals("workshop")) {
                    Intent i = new Intent(context, WorkshopDetails.class);
                    i.putExtra("id", workshopList.get(listPosition).getId());
                    context.startActivity(i);
                } else {
                    Intent i1 = new Intent(context, LocatorDetails.class);
                    i1.putExtra("id", workshopList.get(listPosition).getId());
                    context.startActivity(i1);
                }
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workshopList.get(listPosition).getCat().equals("workshop")) {
                    Intent i = new Intent(context, WorkshopDetails.class);
                    i.putExtra("id", workshopList.get(listPosition).getId());
                    context.startActivity(i);
                } else {
                    Intent i1 = new Intent(context, LocatorDetails.class);
                    i1.putExtra("id", workshopList.get(listPosition).getId());
                    context.startActivity(i1);
                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is trimmed and prefixed, so " 0123 456 " becomes "tel:0123 456".
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                String data = "tel:" + workshopList.get(listPosition).getPhone().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(data));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return workshopList != null ? workshopList.size() : 0;
    }


}
