/*
 * Shows the signed-in client's accident reports in a list and keeps that list current. onCreate
 * builds the screen and sends the first GetAccidentList request, and onResume and a local
 * broadcast send further ones, each clearing the shared list first. Every request goes through
 * TalrirenMapRequest with this activity as the listener, so the reply arrives in onFetchCompleted.
 * That method hides the loader, rebuilds the list from the reply's details array, sorts it and
 * installs a fresh adapter. A floating button opens ReportAccidentActivity, and returning from it
 * resumes this screen, which fetches the list again.
 */
package com.talriren.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.talriren.app.R;
import com.talriren.app.adapters.AccidentListingAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.AccidentList;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccidentListingActivity extends AppCompatActivity implements OnFetchCompletedListener {

    /**
     * Holds the rows the adapter shows. The receiver, onResume and the start of a successful parse
     * all empty it, so a refetch replaces the rows rather than adding to them.
     */
    List<AccidentList> list = new ArrayList<>();
    RecyclerView recyclerView;
    private LinearLayout noContent;
    AccidentListingAdapter adapter;
    String userid;
    LinearLayout progressBar;
    FloatingActionButton floatingActionButton;

    /**
     * Fetches the list again when another screen sends the action this receiver is registered for
     * in onResume. It only hears broadcasts while the activity is between onResume and onPause.
     */
    private BroadcastReceiver accidentUpdateReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list and the loader view are changed on the UI thread, which is where the
            // RecyclerView adapter reads the list.
            AccidentListingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("BroadCast","Recieved");
                    list.clear();
                    makeAccidentRequest();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the sender's exactly as it is spelled here, or the receiver
        // never fires. Registering here and unregistering in onPause stops it from calling into a
        // paused activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(accidentUpdateReciever, new IntentFilter("TAG_BROADCAST_RECIEVER"));
        // Runs each time the screen comes back to the foreground, for example after
        // ReportAccidentActivity closes, so a newly reported accident shows up.
        list.clear();
        makeAccidentRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accidentUpdateReciever);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TinyDB db = new TinyDB(getApplicationContext());
        // The language setting defaults to "en" when it is unset. Only "ar" switches the layout to
        // right-to-left, and every other value gives left-to-right.
        String lang = db.getString("language", "en");
        if (lang.equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.accident_new_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.accident_assisatnce);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        Window window = AccidentListingActivity.this.getWindow();
        // Makes the status bar opaque and paints it with the primary dark colour.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(AccidentListingActivity.this, R.color.colorPrimaryDark));
        progressBar = (LinearLayout) findViewById(R.id.pLoader);
        AppUtils utils = new AppUtils(getApplicationContext());
        userid = utils.getLoginuserid();
        // Opens the report form. The list is not updated here but in the onResume that runs when
        // the user comes back.
        floatingActionButton = (FloatingActionButton) findViewById(R.id.addaccident);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccidentListingActivity.this, ReportAccidentActivity.class);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.accident_recycler);
        noContent = (LinearLayout) findViewById(R.id.noContent);
        progressBar = (LinearLayout) findViewById(R.id.pLoader);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        makeAccidentRequest();
    }

    private void makeAccidentRequest() {
        // The loader is hidden again in onFetchCompleted, or below when offline.
        progressBar.setVisibility(View.VISIBLE);
        // The request carries only the client token. The TASK_getAccident task id tags the reply
        // that is delivered to onFetchCompleted.
        String URL = Constants.URL + "GetAccidentList";
        AppUtils utils = new AppUtils(getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", utils.getToken());

        // With no network the request is skipped and the loader is hidden at once, so
        // onFetchCompleted is not called for this attempt.
        if (NetworkUtil.isNetworkAvailable(AccidentListingActivity.this, true)) {
            TalrirenMapRequest serverRequest = new TalrirenMapRequest(AccidentListingActivity.this, params, AccidentListingActivity.this, URL, Constants.TASK_getAccident);
            serverRequest.executeRequest("GetAccidentList");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow closes the screen with the same slide-out animation as back.
            // Any other item goes to the default handling.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition override comes after finishing so that it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onFetchCompleted(int status, String response, int taskId) {
        // The loader is hidden before any branch, so every outcome leaves it hidden, including an
        // unknown status that falls to default. taskId is not checked because this activity sends
        // only one kind of request.
        progressBar.setVisibility(View.GONE);
        Log.d("Result :", String.valueOf(response));
        if (response != null) {
            switch (status) {
                // Status 0 is handled as a reply carrying a "details" array, and 1 as a
                // server error.
                case Constants.SUCCESS:
                    list.clear();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getJSONArray throws if details is missing or is not an array, and
                        // getJSONObject throws on an element that is not an object. The catch then
                        // leaves only the rows parsed so far, so a reply that fails at the first
                        // row shows the no-content view.
                        JSONArray jArray = obj.getJSONArray("details");
                        String msg = obj.optString("msg");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            AccidentList accidentList = new AccidentList();
                            // optString gives an empty string for a missing field, so a row with
                            // absent fields is still added.
                            accidentList.setId(jsonObject.optString("id"));
                            accidentList.setDate(jsonObject.optString("date_created"));
                            accidentList.setEngine(jsonObject.optString("engine_capacity_liter"));
                            accidentList.setLocation(jsonObject.optString("location"));
                            accidentList.setMake(jsonObject.optString("make"));
                            accidentList.setModel(jsonObject.optString("model"));
                            accidentList.setStatus(jsonObject.optString("status"));
                            accidentList.setLastUpdated(AppUtils.getDefaultDate(jsonObject.optString("date_modified")));
                            list.add(accidentList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example, a reply whose details is [] parses zero rows, shows the
                    // no-content view and installs an adapter over an empty list.
                    if (list.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                    } else {
                        noContent.setVisibility(View.GONE);
                    }
                    // The order comes from AccidentList's natural ordering. A new adapter is built
                    // each time instead of notifying the old one.
                    Collections.sort(list);
                    adapter = new AccidentListingAdapter(AccidentListingActivity.this, list);
                    recyclerView.setAdapter(adapter);
                    break;
                case Constants.FAILURE:
                    // A failure status and a null reply both show the no-content view and a
                    // generic error toast without touching the adapter.
                    noContent.setVisibility(View.VISIBLE);
                    Toast.makeText(AccidentListingActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            noContent.setVisibility(View.VISIBLE);
            Toast.makeText(AccidentListingActivity.this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
