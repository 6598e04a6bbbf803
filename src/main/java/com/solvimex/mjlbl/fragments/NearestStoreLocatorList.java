/*
 * Shows a list of locators in a RecyclerView using RecyclerLocatorAdapter. getInstance packs the
 * list and a centre point into the fragment arguments. onCreateView reads the list back and binds
 * it to the adapter, and a scroll listener adds up the vertical scroll distance in scrollDy.
 */
package com.solvimex.mjlbl.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.RecyclerLocatorAdapter;
import com.solvimex.mjlbl.model.LocatorInfo;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class NearestStoreLocatorList extends Fragment {


    RecyclerView recyclerWorkshop;
    ArrayList<LocatorInfo> storeList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Sum of vertical scroll deltas since the view was last created; a positive value means a net
     * scroll down.
     */
    private int scrollDy;

    public NearestStoreLocatorList() {

    }

    /**
     * latitude is a boxed Double that putDouble unboxes, so it must not be null. NearestLocatorMap
     * reads back the same keys.
     */
    public static NearestStoreLocatorList getInstance(ArrayList<LocatorInfo> storeList, Double latitude, double longitude) {
        NearestStoreLocatorList fragment = new NearestStoreLocatorList();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arraylist", storeList);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_locator_list, container, false);


        recyclerWorkshop = view.findViewById(R.id.search_recyclerWorkshop);
        storeList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerWorkshop.setLayoutManager(layoutManager);
        recyclerWorkshop.setHasFixedSize(true);


        // The "arraylist" argument must be present; without it the size log below throws.
        storeList = getArguments().getParcelableArrayList("arraylist");
        Log.d("response", "response Store list " + storeList.size());

        RecyclerLocatorAdapter adapter = new RecyclerLocatorAdapter(getActivity(), storeList);
        recyclerWorkshop.setAdapter(adapter);

        final LinearLayout linearLayout = view.findViewById(R.id.blank);

        // Reset on each view creation, since the listener is added to a new RecyclerView each
        // time.
        scrollDy = 0;

        recyclerWorkshop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Adds the signed delta: scrolling down 40 then up 15 leaves 25.
                scrollDy += dy;
            }
        });


        TypefaceHelper.typeface(view);

        return view;
    }
}
