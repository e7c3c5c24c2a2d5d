/*
 * Plugs the make list into NameSearchActivity. The superclass constructor gets the title, hint,
 * empty text and the "make" key read from each reply object. newAdapter builds a MakesAdapter over
 * the shared names, and requestNames asks GetVehicleDetails for makes.
 */
package com.talriren.app.activities;

import android.support.v7.widget.RecyclerView;

import com.talriren.app.R;
import com.talriren.app.adapters.MakesAdapter;
import com.talriren.app.utils.Constants;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Car makes from the server with a search box; MakesAdapter stores the picked make in
 * Constants.make and closes the screen.
 */
public class MakesActivity extends NameSearchActivity {

    private MakesAdapter adapter;

    public MakesActivity() {
        super(R.string.select_search_make, R.string.hint_search_make, R.string.no_makes, "make");
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<String> names) {
        // Kept so filterList can reach it; onCreate calls newAdapter before any filtering can
        // happen.
        adapter = new MakesAdapter(this, names);
        return adapter;
    }

    @Override
    protected void filterList(ArrayList<String> filtered) {
        adapter.filterList(filtered);
    }

    @Override
    protected void requestNames() {
        HashMap<String, String> params = new HashMap<>();
        // This get value asks the endpoint for makes; the reply comes back to
        // NameSearchActivity.onFetchCompleted.
        params.put("get", "make");
        new TalrirenMapRequest(this, params, this,
                Constants.URL + "GetVehicleDetails", Constants.TASK_MAKE).executeRequest("GetVehicleDetails");
    }
}
