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
import com.talriren.app.adapters.MakesAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Car makes from the server with a search box; MakesAdapter stores the picked make in
 * Constants.make and closes the screen.
 */
public class MakesActivity extends AppCompatActivity implements OnFetchCompletedListener {

    private ArrayList<String> makes = new ArrayList<>();
    private MakesAdapter adapter;
    private LinearLayout pLoader;
    private TextView noContent;
    private EditText editTextSearch;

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
        setContentView(R.layout.activity_makes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_search_make);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        noContent = (TextView) findViewById(R.id.noContent);
        RecyclerView rvMakes = (RecyclerView) findViewById(R.id.rvMakes);
        rvMakes.setLayoutManager(new LinearLayoutManager(this));
        rvMakes.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MakesAdapter(this, makes);
        rvMakes.setAdapter(adapter);

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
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

        makeMakesRequest();
    }

    private void makeMakesRequest() {
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            pLoader.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("get", "make");
            new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetVehicleDetails", Constants.TASK_MAKE).executeRequest("GetVehicleDetails");
        }
    }

    private void filter(String text) {
        ArrayList<String> filtered = new ArrayList<>();
        for (String name : makes) {
            if (name.toLowerCase().contains(text.toLowerCase())) {
                filtered.add(name);
            }
        }
        adapter.filterList(filtered);
        noContent.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFetchCompleted(int code, String result, int task) {
        pLoader.setVisibility(View.GONE);
        if (code == 0) {
            try {
                JSONArray details = new JSONObject(result).getJSONArray("details");
                makes.clear();
                for (int i = 0; i < details.length(); i++) {
                    makes.add(details.getJSONObject(i).getString("make"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.no_makes, Toast.LENGTH_SHORT).show();
            }
            filter(editTextSearch.getText().toString());
        } else {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
