/*
 * Shows the booking-history tab. It sets the whole window's layout direction from the stored
 * language, sets up a one-column list, hides the loader and sorts BookingFragment.booking_history.
 * It then shows or hides the empty-state view by that list's size and attaches a
 * BookingHistoryAdapter. It keeps no bookings of its own and relies on BookingFragment having
 * filled the static list before this view is created.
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
import com.talriren.app.adapters.BookingHistoryAdapter;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;

import java.util.Collections;

public class BookingHistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayout noContent;
    private BookingHistoryAdapter servicelistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // "ar" selects right-to-left. Any other value, including the default "en", selects
        // left-to-right for the activity's whole window.
        String language = new TinyDB(getActivity()).getString("language", "en");
        if (language.equals("ar")) {
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else
            getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        View v = inflater.inflate(R.layout.mycars, container, false);

        recyclerView = v.findViewById(R.id.cardList);
        noContent = v.findViewById(R.id.noContent);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 10, true));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        (v.findViewById(R.id.pLoader)).setVisibility(View.GONE);
        // The shared list is sorted in place, which also reorders it for BookingFragment.
        Collections.sort(BookingFragment.booking_history);
        // An empty history, for example while a fetch is still pending after the lists were
        // cleared, shows the no-content view.
        if (BookingFragment.booking_history.size() <= 0) {
            noContent.setVisibility(View.VISIBLE);
        } else {
            noContent.setVisibility(View.GONE);
        }
        servicelistAdapter = new BookingHistoryAdapter(getActivity());
        recyclerView.setAdapter(servicelistAdapter);
        return v;
    }
}
