/*
 * Base screen for picking one name from a server list. onCreate lays out the list, hands the names
 * list to the subclass's adapter and wires the search box, then calls requestNames when the
 * network is available. The reply lands in onFetchCompleted, which refills names and re-applies
 * the current search text. Each filter pass builds a fresh list of matches for the subclass's
 * filterList, so names itself stays the full set. Subclasses supply the adapter, the filter hook
 * and the request; the constructor's resources and nameKey set the texts and the JSON key.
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
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Names from the server with a search box that filters them as the user types; the subclass's
 * adapter stores the picked name and closes the screen.
 */
public abstract class NameSearchActivity extends AppCompatActivity implements OnFetchCompletedListener {

    private final int titleRes;
    private final int hintRes;
    private final int emptyRes;
    private final String nameKey;
    /**
     * Full list from the last reply. The same object is handed to newAdapter, and filtering never
     * changes it.
     */
    private ArrayList<String> names = new ArrayList<>();
    private LinearLayout pLoader;
    private TextView noContent;
    private EditText editTextSearch;

    /** nameKey is the key of the name in each object of the reply's details. */
    protected NameSearchActivity(int titleRes, int hintRes, int emptyRes, String nameKey) {
        this.titleRes = titleRes;
        this.hintRes = hintRes;
        this.emptyRes = emptyRes;
        this.nameKey = nameKey;
    }

    /**
     * Called once from onCreate, before the search box and the request are set up, so a subclass
     * may keep the adapter in a field for filterList.
     */
    protected abstract RecyclerView.Adapter<?> newAdapter(ArrayList<String> names);

    /**
     * Gets a fresh match list on each filter pass; the matching is done here, and the subclass
     * only shows the result.
     */
    protected abstract void filterList(ArrayList<String> filtered);

    /** Sends the request for the names; its reply comes to onFetchCompleted. */
    protected abstract void requestNames();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored "language" of "ar" turns the whole window right-to-left; anything else, or
        // nothing stored, keeps it left-to-right.
        if (new TinyDB(getApplicationContext()).getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.activity_name_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        noContent = (TextView) findViewById(R.id.noContent);
        noContent.setText(emptyRes);
        RecyclerView rvNames = (RecyclerView) findViewById(R.id.rvNames);
        rvNames.setLayoutManager(new LinearLayoutManager(this));
        rvNames.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvNames.setAdapter(newAdapter(names));

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        editTextSearch.setHint(hintRes);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

        // Without network no request is sent, so the loader stays hidden and the list stays empty.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            requestNames();
        }
    }

    private void filter(String text) {
        ArrayList<String> filtered = new ArrayList<>();
        for (String name : names) {
            // Case-insensitive substring match, so "to" keeps "Toyota". Empty text matches every
            // name.
            if (name.toLowerCase().contains(text.toLowerCase())) {
                filtered.add(name);
            }
        }
        filterList(filtered);
        // The empty text shows only when a filter pass finds nothing, including after an empty
        // reply.
        noContent.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFetchCompleted(int code, String result, int task) {
        pLoader.setVisibility(View.GONE);
        if (code == Constants.SUCCESS) {
            try {
                JSONArray details = new JSONObject(result).getJSONArray("details");
                // Cleared only once the reply parses as an object with details, so a malformed
                // reply keeps the old names; a failure partway through leaves the names read so
                // far.
                names.clear();
                for (int i = 0; i < details.length(); i++) {
                    names.add(details.getJSONObject(i).getString(nameKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, emptyRes, Toast.LENGTH_SHORT).show();
            }
            // Re-applies whatever the user typed while the request was in flight, so the list
            // matches the box.
            filter(editTextSearch.getText().toString());
        } else {
            // On a failed request, the names and the list stay as they were.
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Slides the screen out to the right when going up.
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
