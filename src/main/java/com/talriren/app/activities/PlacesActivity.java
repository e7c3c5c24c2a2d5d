/*
 * Plugs the place list into NameSearchActivity: names are read from each reply object's "name"
 * key, shown by a LocationAdapter and requested from GetLocations.
 */
package com.talriren.app.activities;

import android.support.v7.widget.RecyclerView;

import com.talriren.app.R;
import com.talriren.app.adapters.LocationAdapter;
import com.talriren.app.utils.Constants;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Place names from the server with a search box; LocationAdapter stores the picked name in
 * Constants.location and closes the screen.
 */
public class PlacesActivity extends NameSearchActivity {

    private LocationAdapter adapter;

    public PlacesActivity() {
        super(R.string.title_places, R.string.hint_search_place, R.string.no_places_found, "name");
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<String> names) {
        // Kept for filterList; onCreate calls newAdapter before anything can filter.
        adapter = new LocationAdapter(this, names);
        return adapter;
    }

    @Override
    protected void filterList(ArrayList<String> filtered) {
        adapter.filterList(filtered);
    }

    @Override
    protected void requestNames() {
        // Nothing narrows the request; all filtering happens on the device.
        new TalrirenMapRequest(this, new HashMap<String, String>(), this,
                Constants.URL + "GetLocations", Constants.TASK_getLocations).executeRequest("GetLocations");
    }
}
