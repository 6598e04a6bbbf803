/*
 * Lists car maintenance tip items as cards with a thumbnail, title and time, and routes taps
 * either to the in-app VideoPlayer or to an outside viewer. Each bind loads the thumbnail with
 * Picasso from the image base URL's car_maintenance_tips folder, hides the time and view label for
 * banner items, and sets two click listeners. The item's own type decides where a card tap goes,
 * while the adapter's type string is passed to the player unchanged.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.VideoPlayer;
import com.solvimex.mjlbl.model.CampaignInfo;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TipsVideoAdapter extends RecyclerView.Adapter<TipsVideoAdapter.MyViewHolder> {

    private ArrayList<CampaignInfo> campaignList;
    Context context;
    /**
     * Passed to VideoPlayer as the "type" extra; it is separate from each item's own getType
     * value.
     */
    String type;
    int lastPosition = -1;

    public TipsVideoAdapter(Context context, ArrayList<CampaignInfo> campaignList, String type) {
        this.context = context;
        this.campaignList = campaignList;
        this.type = type;
    }

    @Override
    public TipsVideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list, parent, false);
        TypefaceHelper.typeface(itemView);
        return new TipsVideoAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TipsVideoAdapter.MyViewHolder holder, final int listPosition) {

        holder.txtTitle.setText(campaignList.get(listPosition).getTitle());
        holder.txtTime.setText(campaignList.get(listPosition).getTime() + " . YouTube");

        // The thumbnail URL is the image base URL plus the folder and the item's file name;
        // Picasso fills imgThumb once the image loads.
        Picasso.with(context).load(URLs.img_url + "car_maintenance_tips/" + campaignList.get(listPosition).getThumbnail()).into(holder.imgThumb);
        if (campaignList.get(listPosition).getType().contentEquals("banner")) {
            // INVISIBLE rather than GONE keeps the layout space; invisible views also take no
            // taps, so a banner's view label cannot open the player.
            holder.txtTime.setVisibility(View.INVISIBLE);
            holder.txtView.setVisibility(View.INVISIBLE);
        } else {
            // Both branches set visibility because a recycled holder may still carry a banner's
            // hidden state.
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtView.setVisibility(View.VISIBLE);
        }

        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view label opens the player whatever the item type.
                Intent in = new Intent(context, VideoPlayer.class);
                in.putExtra("link", campaignList.get(listPosition).getLink());
                in.putExtra("title", campaignList.get(listPosition).getTitle());
                in.putExtra("details", campaignList.get(listPosition).getDetails());
                in.putExtra("type", type);
                context.startActivity(in);
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items typed "video" use the in-app player; any other type opens the link
                // with ACTION_VIEW, so that link must be a URI some installed app can handle.
                if (campaignList.get(listPosition).getType().contentEquals("video")) {
                    Intent in = new Intent(context, VideoPlayer.class);
                    in.putExtra("link", campaignList.get(listPosition).getLink());
                    in.putExtra("title", campaignList.get(listPosition).getTitle());
                    in.putExtra("details", campaignList.get(listPosition).getDetails());
                    in.putExtra("type", type);
                    context.startActivity(in);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignList.get(listPosition).getLink()));
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return campaignList.size();
    }

    /**
     * Holds the card, the thumbnail and three text views, found once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView viewCard;
        ImageView imgThumb;
        TextView txtTitle;
        TextView txtTime;
        TextView txtView;

        public MyViewHolder(View itemView) {
            super(itemView);

            viewCard = itemView.findViewById(R.id.card_campaign);
            imgThumb = itemView.findViewById(R.id.video_imgThumb);
            txtTitle = itemView.findViewById(R.id.video_txtTitle);
            txtTime = itemView.findViewById(R.id.video_txtTime);
            txtView = itemView.findViewById(R.id.video_txtView);

        }
    }
    
}
