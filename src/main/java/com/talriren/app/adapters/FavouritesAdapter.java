package com.talriren.app.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Favourites list. Its caller hands it no data and nothing stores favourites, so it is empty.
 */
public class FavouritesAdapter extends SimpleTextAdapter {

    public FavouritesAdapter(Context context) {
        super(new ArrayList<String>());
    }
}
