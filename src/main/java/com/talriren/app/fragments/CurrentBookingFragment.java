/*
 * Shows current bookings in a single-column spaced list. It first sets the window's layout
 * direction from the stored language, then sorts the static BookingFragment.booking_current list
 * in place and shows the empty-state view only when that list has no entries. The loader is hidden
 * straight away because nothing is fetched here, and the adapter is given only the activity.
 */
package com.talriren.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talriren.app.R;
import com.talriren.app.adapters.CurrentHistoryAdapter;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;

import java.util.Collections;

public class CurrentBookingFragment extends Fragment {
    private CurrentHistoryAdapter servicelistAdapter;

    private RecyclerView recyclerView;
    private LinearLayout noContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // "ar" gives right-to-left, and any other value, including the "en" default for an unset
        // key, gives left-to-right. The direction is set on the whole activity window, not only on
        // this fragment.
        if (new TinyDB(getActivity()).getString("language", "en").equals("ar")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        final View view = inflater.inflate(R.layout.mycars, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.cardList);
        noContent = view.findViewById(R.id.noContent);


        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        int spanCount = 1;
        int spacing = 10;
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        LinearLayout pLoader = view.findViewById(R.id.pLoader);
        pLoader.setVisibility(View.GONE);

        // Sorting in place needs Comparable elements and also changes the order seen by every
        // other reader of the static list.
        Collections.sort(BookingFragment.booking_current);

        // The empty-state view is shown only when there are zero bookings, and the check runs only
        // when the view is created.
        if (BookingFragment.booking_current.size()>0){
            noContent.setVisibility(View.GONE);
        }else {
            noContent.setVisibility(View.VISIBLE);
        }

        servicelistAdapter = new CurrentHistoryAdapter(getActivity());
        recyclerView.setAdapter(servicelistAdapter);
        return view;
    }
}
