/*
 * Shows CampaignInfo items as cards with a title, a time label and a thumbnail, and opens each
 * item when it is tapped. Items of type "video" open VideoPlayer with the link, title, details and
 * the adapter's type string. Other types are drawn as banners, and tapping one hands its link to
 * an ACTION_VIEW intent. The holder keeps the thumbnail's original layout params so a reused row
 * can switch back from banner to video layout.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.VideoPlayer;
import com.solvimex.mjlbl.model.CampaignInfo;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerVideoAdapter extends RecyclerView.Adapter<RecyclerVideoAdapter.MyViewHolder> {
    /**
     * Kept by reference. getItemCount reads its size directly, so this list must not be null.
     */
    private ArrayList<CampaignInfo> campaignList;
    /**
     * Used only as the "type" extra passed to VideoPlayer. It does not affect how rows are drawn.
     */
    String type;
    Context context;

    int lastPosition = -1;
    public RecyclerVideoAdapter(Context context, ArrayList<CampaignInfo> campaignList, String type) {
        this.context = context;
        this.campaignList = campaignList;
        this.type = type;
    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView viewCard;
        ImageView imgThumb;
        TextView txtTitle, txtTime;
        TextView txtView;
        /**
         * Captured when the holder is created, before any bind replaces them with banner params.
         * Later video binds restore this same object.
         */
        ViewGroup.LayoutParams thumbParams;


        public MyViewHolder(View itemView) {
            super(itemView);
            viewCard = itemView.findViewById(R.id.card_campaign);
            imgThumb = itemView.findViewById(R.id.video_imgThumb);
            txtTitle = itemView.findViewById(R.id.video_txtTitle);
            txtTime = itemView.findViewById(R.id.video_txtTime);
            txtView = itemView.findViewById(R.id.video_txtView);
            thumbParams = imgThumb.getLayoutParams();

        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, parent, false);
        TypefaceHelper.typeface(itemView);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        holder.txtTitle.setText(campaignList.get(listPosition).getTitle());
        // The label is the item's time followed by a fixed suffix, so "2 days ago" shows as "2
        // days ago . YouTube".
        holder.txtTime.setText(campaignList.get(listPosition).getTime()+" . YouTube");


        // The URL is img_url + "hot_deals/" + the thumbnail name. Both Picasso's memory cache and
        // the HTTP disk cache are skipped, so every bind downloads the image again.
        Picasso.with(context)
                .load(URLs.img_url + "hot_deals/"+campaignList.get(listPosition).getThumbnail())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(holder.imgThumb);
        System.out.println(campaignList.get(listPosition).getLink());

        // Items that are not videos become banners. The thumbnail is fixed at 110dp, converted to
        // pixels for the screen density (220 px at density 2.0), stretched to fill, and the text
        // is hidden; a video gets the layout's thumbnail and text back. contentEquals matches
        // exact characters, and a null type throws.
        if(!campaignList.get(listPosition).getType().contentEquals("video")){
            RelativeLayout.LayoutParams  params=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,context.getResources().getDisplayMetrics()));

            holder.imgThumb.setLayoutParams(params);
            holder.imgThumb.setScaleType(ImageView.ScaleType.FIT_XY);

            holder.txtTitle.setVisibility(View.GONE);
            holder.txtTime.setVisibility(View.GONE);
            holder.txtView.setVisibility(View.GONE);
        } else {
            holder.imgThumb.setLayoutParams(holder.thumbParams);
            holder.imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtView.setVisibility(View.VISIBLE);
        }



        // The text view and the card lead to the same place. For banners the text view is hidden,
        // so only the card can be tapped.
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(campaignList.get(listPosition).getType().contentEquals("video")) {
                    Intent i = new Intent(context, VideoPlayer.class);
                    i.putExtra("link", campaignList.get(listPosition).getLink());
                    i.putExtra("title", campaignList.get(listPosition).getTitle());
                    i.putExtra("details", campaignList.get(listPosition).getDetails());
                    i.putExtra("type", type);
                    context.startActivity(i);
                }
                else {
                    // The link is parsed as a URI, and the system picks the app that handles it.
                    // If no app can handle it, startActivity throws ActivityNotFoundException.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignList.get(listPosition).getLink()));
                    context.startActivity(browserIntent);
                }
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(campaignList.get(listPosition).getType().contentEquals("video")) {
                    Intent i = new Intent(context, VideoPlayer.class);
                    i.putExtra("link", campaignList.get(listPosition).getLink());
                    i.putExtra("title", campaignList.get(listPosition).getTitle());
                    i.putExtra("details", campaignList.get(listPosition).getDetails());
                    i.putExtra("type", type);
                    context.startActivity(i);
                }
                else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignList.get(listPosition).getLink()));
                    context.startActivity(browserIntent);
                }
            }
        });


    }
    @Override
    public int getItemCount() {
        // There is no null check here, unlike in the locator adapter.
        return campaignList.size();
    }

}
