/*
 * Lists services fetched from the server, lets the user search them, and keeps the actual
 * selection in the shared static Constants.selectedServices, whose size is shown in a badge.
 * onCreate sets the layout direction from the stored language and wires up the list and the search
 * box. It then sends one of two requests, chosen by the intent's "MODE" extra: all services for
 * "0", or sub-services of Constants.parent_ids for "1". Both requests answer through
 * onFetchCompleted, which parses the "details" array into serviceItems. Search and onResume both
 * rebuild checked states from the shared selection. The continue button routes by login and
 * current-car state, while home and back clear the selection and the stored flags.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.talriren.app.R;
import com.talriren.app.adapters.ServiceListItemsAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the fetch listener so TalrirenMapRequest can report results here, and the adapter's
 * change listener so row toggles can call back.
 */
public class ListServiceActivity extends AppCompatActivity implements OnFetchCompletedListener, ServiceListItemsAdapter.OnChangedListener{

    /**
     * The badge is looked up again in onCreate and onResume so it points at the current layout.
     */
    public TextView badge, textView;
    private final String TAG = this.getClass().getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerLayoutManager;
    /**
     * Key-value store read for "language" and written for the "searchAttrib" and "quotationAttrib"
     * flags.
     */
    private TinyDB tinyDB;
    private LinearLayout pLoader;
    private ServiceListItemsAdapter recyclerViewAdapter;
    /**
     * The full list as received from the server; filter reads it but never changes it, and the
     * adapter is first built on this same list.
     */
    private List<SubServiceItem> serviceItems = new ArrayList<SubServiceItem>();
    private EditText editTextSearch;
    private FloatingActionButton button;
    private RelativeLayout selectedServicesContainer;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Arabic RTL Layout
        tinyDB = new TinyDB(getApplicationContext());
        // Only "ar" switches to right-to-left; any other value, including the default "en", gives
        // left-to-right.
        String language = tinyDB.getString("language", "en");
        if (language.equals("ar")){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.selectservices_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar is read, otherwise that call returns null and the
        // title and up button are skipped.
        setSupportActionBar(toolbar);
        Log.d("Test","Testing GIT");

        Intent i = getIntent();

        //set up action bar once view inflated

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.choose_services);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        pLoader = (LinearLayout) findViewById(R.id.pLoader);
        selectedServicesContainer = (RelativeLayout) findViewById(R.id.selectedServicesContainer);
        recyclerView = (RecyclerView) findViewById(R.id.serv_lst);
        recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        // The divider takes its orientation from the layout manager, which is vertical for a
        // default LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(),
                        ((LinearLayoutManager) recyclerLayoutManager).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        textView = findViewById(R.id.totalservices);
        badge = (TextView) findViewById(R.id.badge);

        badge = findViewById(R.id.badge);
        // Constants.selectedServices is a static list, so this count covers selections made on
        // other screens too.
        badge.setText(String.valueOf(Constants.selectedServices.size()));

        for (int i1 = 0; i1 < serviceItems.size(); i1++) {
            serviceItems.get(i1).setSelected(false);
            for (SubServiceItem s : Constants.selectedServices) {
                if (s.getId().equalsIgnoreCase(serviceItems.get(i1).getId())) {
                    serviceItems.get(i1).setSelected(false);
                    break;
                }
            }
        }

        // The adapter gets this activity both as its context and as its change listener.
        recyclerViewAdapter = new ServiceListItemsAdapter(this, serviceItems, this);
        recyclerView.setAdapter(recyclerViewAdapter);

        editTextSearch = (EditText)findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit reruns the filter over the full list, so deleting characters widens
                // the results again.
                filter(editable.toString());
            }
        });


        // Only "0" and "1" send a request; with any other mode, no fetch is started and the list
        // stays empty.
        if (getIntent().getStringExtra("MODE").equals("0")) {
            makeFullServiceRequest();
        }
        else if (i.getStringExtra("MODE").equals("1")) {
            makeSubServiceRequest();
        }

        button = (FloatingActionButton) findViewById(R.id.button_back);
        button.setOnClickListener(view -> {
            // With nothing selected, the button only shows a toast and stays on this screen.
            if (Constants.selectedServices.size() == 0) {
                Toast.makeText(getApplicationContext(), "Please select any services", Toast.LENGTH_SHORT).show();
            } else {

                String user_id = new AppUtils(getApplicationContext()).getLoginuserid();

                // An empty user id is treated as logged out, so the user is sent to login with the
                // car-listing attribute.
                if (user_id.equals("")) {
                    tinyDB.putBoolean("searchAttrib", false);
                    tinyDB.putBoolean("quotationAttrib", true);
                    Intent i12 = new Intent(ListServiceActivity.this, LoginActivity.class);
                    i12.putExtra("login_attribute", Constants.MODE_CAR_LISTING);
                    startActivity(i12);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                else {
                    // With a current car, its make, model, year and engine are copied into static
                    // Constants fields before the search results open. Without one, the car
                    // listing opens so a car can be picked first. Every branch sets searchAttrib
                    // to false and quotationAttrib to true.
                    if (Constants.currentCar != null) {
                        tinyDB.putBoolean("searchAttrib", false);
                        tinyDB.putBoolean("quotationAttrib", true);
                        Constants.make = Constants.currentCar.getMake();
                        Constants.model = Constants.currentCar.getModel();
                        Constants.year = Constants.currentCar.getYear();
                        Constants.capacity = Constants.currentCar.getEngine();

                        Intent intent = new Intent(ListServiceActivity.this, SearchResultActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else {
                        tinyDB.putBoolean("searchAttrib", false);
                        tinyDB.putBoolean("quotationAttrib", true);
                        Intent i1 = new Intent(ListServiceActivity.this, CarListingActivity.class);
                        startActivity(i1);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    }
                }
            }
        });

        // Tapping the selected-services bar opens the cart, sliding up.
        selectedServicesContainer.setOnClickListener(view -> {
            Intent intentCartPage = new Intent(ListServiceActivity.this, CartPageActivity.class);
            startActivity(intentCartPage);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
        });


    }

    private void makeFullServiceRequest() {
        pLoader.setVisibility(View.VISIBLE);
        // TYPE_NULL blocks typing into search while loading; only onFetchCompleted hides the
        // loader and turns text input back on.
        editTextSearch.setInputType(InputType.TYPE_NULL);
        String token = new AppUtils(this.getApplicationContext()).getToken();

        Map<String, String> params = new HashMap<>();
        // The client token is sent only when one is stored.
        if (!token.equals("")) {
            params.put("client_token", token);
        }

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            // onFetchCompleted does not branch on the task code, so this response is parsed
            // exactly like the sub-service one: a "details" array with cuisine_name and
            // cuisine_id.
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetAllServices", Constants.TASK_getSearch);
            request.executeRequest("GetAllServices");
        }
    }

    /**
     * Matches case-insensitively by substring, so "oil" finds "Engine Oil Change", and empty text
     * matches every item. Each match is a new SubServiceItem holding only name, id and a selected
     * flag, so changing a copy leaves the entry in serviceItems untouched.
     */
    private void filter(String text) {
        List<SubServiceItem> filteredList = new ArrayList<>();
        for (int i = 0; i < serviceItems.size(); i++) {
            if (serviceItems.get(i).getName().toLowerCase().contains(text.toLowerCase())) {
                SubServiceItem s = new SubServiceItem();
                s.setName(serviceItems.get(i).getName());
                s.setId(serviceItems.get(i).getId());
                s.setSelected(false);
                filteredList.add(s);
            }
        }

        // Compare the selected services with the filtered list items to check if they have been selected
        for (SubServiceItem childItem : filteredList) {
            for (SubServiceItem selectedService : Constants.selectedServices) {
                // Ids are compared after lowercasing and trimming, so " A12" matches "a12"; a copy
                // stays selected if any shared entry matches.
                if (childItem.getId().toLowerCase().trim().equals(selectedService.getId().toLowerCase().trim())) {
                    childItem.setSelected(true);
                }
            }
        }
        // Hands the copies to the adapter; onResume later walks the adapter's list, not
        // serviceItems.
        recyclerViewAdapter.filterList(filteredList);
    }

    private void makeSubServiceRequest() {
        String token = new AppUtils(this.getApplicationContext()).getToken();
        pLoader.setVisibility(View.VISIBLE);
        editTextSearch.setInputType(InputType.TYPE_NULL);

        Map<String, String> params = new HashMap<>();

        if (token.equals("")) {
            // The parent ids are comma-joined, so ["3", "7"] is sent as "3,7"; this parameter goes
            // out in both branches.
            params.put("cuisine_parent_id", TextUtils.join(",", Constants.parent_ids));
        } else {
            params.put("cuisine_parent_id", TextUtils.join(",", Constants.parent_ids));
            params.put("client_token", token);
        }

        Log.d(TAG, params.toString());

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetCuisine", Constants.TASK_GET_SUB_SERVICES);
            request.executeRequest("GetCuisine");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the up button empties both the shared selection and the local
                // list, and resets both stored flags to false.
                Constants.selectedServices.clear();
                serviceItems.clear();
                if (tinyDB == null) {
                    tinyDB = new TinyDB(ListServiceActivity.this);
                }
                tinyDB.putBoolean("searchAttrib", false);
                tinyDB.putBoolean("quotationAttrib", false);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

        @Override
    public void onBackPressed() {
        // Back does the same clean-up as the up button, after the default back handling.
        super.onBackPressed();
            Constants.selectedServices.clear();
            serviceItems.clear();
            if (tinyDB == null) {
                tinyDB = new TinyDB(ListServiceActivity.this);
            }
            tinyDB.putBoolean("searchAttrib", false);
            tinyDB.putBoolean("quotationAttrib", false);
            finish();
    }

    @Override
    public void onFetchCompleted(int code, String data, int task) {
        // Runs for every outcome, including null data, so the loader never stays up after a
        // response.
        pLoader.setVisibility(View.GONE);
        editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT);

        if (data != null) {
            switch (code) {
                case Constants.SUCCESS:

                    try {
                        // A missing "details" key or a missing field in any entry throws
                        // JSONException and shows the no-service toast. Items parsed before the
                        // failing entry stay in serviceItems, but the adapter is not notified of
                        // them.
                        JSONObject childs = new JSONObject(data);
                        JSONArray childrens = childs.getJSONArray("details");

                        for (int i = 0; i < childrens.length(); i++) {
                            JSONObject childschild = childrens.getJSONObject(i);
                            SubServiceItem child = new SubServiceItem();
                            child.setName(childschild.getString("cuisine_name"));
                            child.setId(childschild.getString("cuisine_id"));
                            // Parsed items are appended to serviceItems; nothing clears the list
                            // first.
                            serviceItems.add(child);
                        }
                        // Works because the adapter was constructed with this same serviceItems
                        // list.
                        recyclerViewAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        Toast.makeText(this,R.string.no_service_found,Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;

                // Any code other than SUCCESS or FAILURE is ignored without a message.
                case Constants.FAILURE:
                    Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onChanged(SubServiceItem service, boolean isChecked) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is looked up and refreshed from the shared selection on every resume.
        badge = findViewById(R.id.badge);
        badge.setText(String.valueOf(Constants.selectedServices.size()));
        // Clears recycled row views so that no cached holder is reused with an old checked state.
        recyclerView.getRecycledViewPool().clear();
        // Each shown item's checked state (the filter's copies while text is typed) is rebuilt from
        // the shared selection by case-insensitive id.
        for (int sub_selected = 0; sub_selected < recyclerViewAdapter.list.size(); sub_selected++) {
            recyclerViewAdapter.list.get(sub_selected).setSelected(false);
            for (SubServiceItem s : Constants.selectedServices) {
                // Stops at the first matching id, since one match is enough to mark the row.
                if (s.getId().equalsIgnoreCase(recyclerViewAdapter.list.get(sub_selected).getId())) {
                    recyclerViewAdapter.list.get(sub_selected).setSelected(true);
                    break;
                }
            }
        }
        // A fresh layout manager lays the list out again starting from the first item, and the
        // following notify rebinds every row with the rebuilt states.
        recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerViewAdapter.notifyDataSetChanged();
    }

}
