package com.solvimex.mjlbl.fragments;

import android.os.Bundle;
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

public class NearestWorkshopsList extends Fragment {

    private RecyclerView workshopView;
    ArrayList<LocatorInfo> workshopList;
    private int countDY;

    /**
     * The key is "arrayList" with a capital L, and it must match the read in onCreateView. Both
     * Double parameters are unboxed, so passing null throws NullPointerException.
     */
    public static NearestWorkshopsList getInstance(ArrayList<LocatorInfo> workshopList, Double latitude, Double longitude) {
        NearestWorkshopsList fragment = new NearestWorkshopsList();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arrayList", workshopList);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);

        fragment.setArguments(args);
        return fragment;
    }

    public NearestWorkshopsList() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_nearest_workshops_list, container, false);

        workshopView = view.findViewById(R.id.search_workshopLocator);
        workshopList = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        workshopView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not depend on its item count.
        workshopView.setHasFixedSize(true);

        // Same key as getInstance. The list is null if the argument is absent, and the adapter
        // then receives null.
        workshopList = getArguments().getParcelableArrayList("arrayList");

        RecyclerLocatorAdapter adapter = new RecyclerLocatorAdapter(getActivity(), workshopList);
        workshopView.setAdapter(adapter);

        final LinearLayout linearLayout = view.findViewById(R.id.blank);

        // Reset on each view creation. A restored list may not start at the top, so each scroll
        // below reads the list's own offset.
        countDY = 0;

        // The blank header is shown only while the list is scrolled to the top
        workshopView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The list's vertical scroll offset in pixels. For example, scrolling down 40 and
                // then up 40 returns to 0 and shows the header again.
                countDY = recyclerView.computeVerticalScrollOffset();
                if (countDY != 0)
                    linearLayout.setVisibility(View.GONE);
                else
                    linearLayout.setVisibility(View.VISIBLE);
            }
        });

        TypefaceHelper.typeface(view);

        return view;
    }
}
