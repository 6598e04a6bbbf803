/*
 * Lists past orders in a RecyclerView. onCreateViewHolder inflates order_history_row and applies
 * the typeface helper once per view, and MyViewHolder caches the row's views. onBindViewHolder
 * reads the Order at the bound position and writes its number, time, status and three charges as
 * labelled text, each charge with ".00 BDT" after it.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.Order;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {

    /**
     * Looks up every row view once, so binds only set text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView viewCard;
        ImageView imgThumb;
        TextView txtTitle, txtTime, txtView, txtPrice, txtDelivery, txtService;

        public MyViewHolder(View v) {
            super(v);
            viewCard = v.findViewById(R.id.card_campaign);
            imgThumb = v.findViewById(R.id.video_imgThumb);
            txtTitle = v.findViewById(R.id.video_txtTitle);
            txtTime = v.findViewById(R.id.video_txtTime);
            txtView = v.findViewById(R.id.video_txtView);
            txtPrice = v.findViewById(R.id.price_txtView);
            txtDelivery = v.findViewById(R.id.delivery_txtView);
            txtService = v.findViewById(R.id.service_txtView);
        }
    }

    private ArrayList<Order> orderList;
    Context context;
    int lastPosition = -1;

    String type;

    /**
     * The list is held by reference, so later changes to orderList show only after a notify
     * call.
     */
    public OrderHistoryAdapter(Context context, ArrayList<Order> orderList, String type) {
        this.context = context;
        this.orderList = orderList;
        this.type = type;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrderHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_row, parent, false);

        // Runs once per created view, not per bind, so recycled rows keep the typeface already
        // set.
        TypefaceHelper.typeface(itemView);

        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        // Each line reads the Order's fields straight from the list at the bound position.
        holder.txtTitle.setText("Order ID: " + orderList.get(listPosition).number);
        holder.txtTime.setText("Time: " + orderList.get(listPosition).time);
        holder.txtView.setText("Status: " + orderList.get(listPosition).status);
        // ".00" is appended as text, so a price of 1350 reads "Product Price: 1350.00 BDT".
        holder.txtPrice.setText("Product Price: "+orderList.get(listPosition).price+".00 BDT");
        holder.txtDelivery.setText("Delivery Charge: "+orderList.get(listPosition).delivery+".00 BDT");
        holder.txtService.setText("Service Charge: "+orderList.get(listPosition).service+".00 BDT");

    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Follows the shared list's current size, which must agree with what the RecyclerView was
        // last notified of.
        return orderList.size();
    }
}
