/*
 * Runs a live server search for workshops. Each change to the search box sends the trimmed text as
 * "name" to SearchWorkshops. onFetchCompleted turns the reply's details into Service rows and
 * hands them to the adapter, which starts with an empty list. A search also runs once on opening,
 * and the loader shows per request and hides on any reply.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.adapters.WorkshopSearchAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Service;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Workshops whose name matches the typed text, asked from the server on every change; a row opens
 * the workshop page without price and booking (WorkshopSearchAdapter sets DIRECT_SEARCH).
 */
public class WorkshopSearchActivity extends AppCompatActivity implements OnFetchCompletedListener {

    /**
     * Built once in onCreate; each reply replaces its rows through filterList.
     */
    private WorkshopSearchAdapter adapter;
    private LinearLayout pLoader;
    private TextView noContent;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new TinyDB(getApplicationContext()).getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_workshop_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.workshops);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        noContent = (TextView) findViewById(R.id.noContent);
        RecyclerView rvWorkshops = (RecyclerView) findViewById(R.id.rvWorkshops);
        rvWorkshops.setLayoutManager(new LinearLayoutManager(this));
        rvWorkshops.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts empty; rows appear only when a reply arrives.
        adapter = new WorkshopSearchAdapter(this, new ArrayList<Service>());
        rvWorkshops.setAdapter(adapter);

        EditText editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change sends a request, even when the trimmed text is unchanged, as when a
                // trailing space is added.
                searchWorkshops(editable.toString().trim());
            }
        });

        // First search, before any typing, with an empty name.
        searchWorkshops("");
    }

    /**
     * A request still on its way for older text is cancelled, so only the latest text fills the
     * list.
     */
    private void searchWorkshops(String name) {
        // Without network nothing is sent, and the list keeps its current rows.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            // Every search request uses the same "SearchWorkshops" tag, both to cancel and to
            // execute.
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "SearchWorkshops", Constants.TASK_getSearch);
            request.cancelRequest("SearchWorkshops");
            request.executeRequest("SearchWorkshops");
        }
    }

    @Override
    public void onFetchCompleted(int code, String result, int task) {
        pLoader.setVisibility(View.GONE);
        if (code == Constants.SUCCESS) {
            // A fresh list per reply, so rows from an earlier search never mix in.
            List<Service> found = new ArrayList<>();
            try {
                JSONArray details = new JSONObject(result).getJSONArray("details");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject workshop = details.getJSONObject(i);
                    // merchant_id and workshop_name are required, and a missing one throws; a
                    // missing merchant_logo becomes an empty string.
                    found.add(new Service(workshop.getString("merchant_id"),
                            workshop.getString("workshop_name"), workshop.optString("merchant_logo")));
                }
            } catch (JSONException e) {
                // Rows read before a parse error are still shown; a reply that is not an object
                // with details gives an empty list.
                e.printStackTrace();
            }
            adapter.filterList(found);
            // The empty text follows the last reply, so a reply with zero details shows it.
            noContent.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // On a failed request, the rows from the last successful search stay.
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes with the default transition.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
