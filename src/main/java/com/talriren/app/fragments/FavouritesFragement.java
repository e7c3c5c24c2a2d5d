/*
 * Shows favourites in a single-column RecyclerView with 10-unit spacing including the edges. The
 * adapter is given only the activity, and nothing here fetches, filters or checks for an empty
 * list.
 */
package com.talriren.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriren.app.R;
import com.talriren.app.adapters.FavouritesAdapter;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;

public class FavouritesFragement extends Fragment {
    FavouritesAdapter servicelistAdapter;
    RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.mycars, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.cardList);

        // A one-span grid works as a plain vertical list. The decoration is given the same span
        // count of 1 so its spacing matches the layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        int spanCount = 1;
        int spacing = 10;
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        servicelistAdapter = new FavouritesAdapter(getActivity());
        recyclerView.setAdapter(servicelistAdapter);
        return view;
    }

}
