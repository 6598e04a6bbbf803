/*
 * Shows each string in bannerList as one image page of a ViewPager. instantiateItem inflates a
 * banner layout, loads the string with Picasso, applies the typeface helper and adds the page
 * itself, and destroyItem removes that same view. getItemPosition answers POSITION_NONE, so every
 * notifyDataSetChanged rebuilds all pages from the list. Only the three-argument constructor tries
 * to take the context as a CallbackInterface, and it leaves mCallback null when the context does
 * not implement it.
 */
package com.solvimex.mjlbl.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvimex.mjlbl.R;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    Context context;
    List<String> bannerList;
    LayoutInflater inflater;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it false.
     */
    boolean posted = false;
    /**
     * Null after the two-argument constructor, and also after the three-argument one when the
     * context is not a CallbackInterface.
     */
    private com.solvimex.mjlbl.adapters.BannerAdapter.CallbackInterface mCallback;

    public BannerAdapter(Context context, List<String> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
    }

    public BannerAdapter(Context context, List<String> bannerList, boolean posted) {
        this.context = context;
        this.bannerList = bannerList;
        this.posted = posted;
        try {
            // A context that does not implement the interface makes this cast throw; the exception
            // is caught and logged, so construction still succeeds.
            mCallback = (com.solvimex.mjlbl.adapters.BannerAdapter.CallbackInterface) context;
        } catch (ClassCastException e) {
            Log.e("MyAdapter", "Must implement the CallbackInterface in the Activity", e);
        }
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the page key, so identity is enough; the
        // cast needs the root of details_banner to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager by hand below, and adding
        // it twice would fail.
        View v = inflater.inflate(R.layout.details_banner, container, false);
        ImageView prodImage = v.findViewById(R.id.details_imgPhotos);

        Picasso.with(context)
                .load(bannerList.get(position))
                .into(prodImage);

        // Clicks on the banner image are consumed without further action
        prodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TypefaceHelper.typeface(v);
        ((ViewPager) container).addView(v);

        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so after a notify each page
        // is destroyed and built again.
        return POSITION_NONE;
    }


    @SuppressWarnings("UnusedDeclaration")
    private class ViewHolder {
        ViewPager viewPager;
    }

    public interface CallbackInterface {
        void onHandleSelection(int position);
    }


}
