/*
 * Shows a paged list of workshops from a server search built from shared static state in Constants
 * (car, services, super parent id, logbook mode, location) and this screen's five sort toggles.
 * Each refresh clears the list, resets the page counter and sends page 1. Paginate then calls
 * onLoadMore() for later pages while isLoading is false and currentPage has not passed
 * TOTAL_PAGES. onFetchCompleted() parses each reply, updates the totals, appends rows and switches
 * the empty view. Car, service and filter dialogs report back through listener callbacks that
 * either restart the search or only redraw the car and service controls.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.talriren.app.R;
import com.talriren.app.adapters.WorkshopListAdapter;
import com.talriren.app.fragments.ChooseCarFragment;
import com.talriren.app.fragments.ChooseServiceFragment;
import com.talriren.app.fragments.FilterBottomFragment;
import com.talriren.app.fragments.FilterFragment;
import com.talriren.app.fragments.LogbookServiceFragment;
import com.talriren.app.fragments.SelectedServicesFragment;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.models.WorkshopModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;
import com.talriren.app.ws.TalrirenMapRequest;
import com.talriren.app.ws.base.VolleyWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The type Search result activity.
 */
public class SearchResultActivity extends AppCompatActivity implements OnFetchCompletedListener
        , FilterFragment.OnFilterAppliedListener, View.OnClickListener
        , FilterBottomFragment.OnServicesUpdatedListener, CompoundButton.OnCheckedChangeListener
        , Paginate.Callbacks, ChooseCarFragment.OnCurrentCarSetListener
        , ChooseServiceFragment.OnServiceSelectedListener {

    private static final String TAG = "SearchResultActivity";
    private RecyclerView rvWorkshops;
    private LinearLayout progressBar;
    private List<WorkshopModel> workshops;
    private WorkshopListAdapter workshopListAdapter;
    private TinyDB tinyDB;
    private Toolbar toolbar;
    private ToggleButton btnSortByDistance;
    private ToggleButton btnSortByOpen;
    private ToggleButton btnSortByRating;
    private ToggleButton btnSortByCost;
    private ToggleButton btnRecommended;
    private Button btnMoreFilter;
    private Button btnShowPrice;
    private LinearLayout showPriceLayout;
    private boolean withParentId = true;
    /**
     * The sort flags mirror the five toggles, and getWorkshops() sends them as one JSON object
     * under "sorting". onCheckedChanged() keeps distance and cost from both being true.
     */
    private boolean sortByDistance = false;
    private boolean sortByOpen = false;
    private boolean sortByRating = false;
    private boolean sortByCost = false;
    private boolean sortByRecommended = false;
    private ImageButton btnSort;
    private SlidingUpPanelLayout search_filter_sliding_layout;
    private LinearLayout noResultContainer;
    private Button btnSetCar;
    private Button btnAddService;
    private TextView tvCart;
    private Button btnClear;
    private Button btnApply;

    // Paginate: pagination of a list of elements
    private Paginate paginate;
    /**
     * True from the start of a request until onFetchCompleted(). Paginate reads it through
     * isLoading() and skips onLoadMore() while it is set. The offline branch of getWorkshops()
     * does not clear it; only onFetchCompleted() does.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count from the latest non-empty reply's details.page_count, or 0 when that key is
     * absent. It starts at 1 and is not reset on refresh, so it keeps the previous search's value
     * until the new page 1 arrives.
     */
    private int TOTAL_PAGES = 1;
    /**
     * Latest details.workshop_count, shown in the toolbar title by updateLayout() and
     * onFetchCompleted(). As an int field it starts at 0, so the first title reads "0 workshops".
     */
    private int TOTAL_WORKSHOPS;
    private static final int PAGE_START = 1;
    /**
     * Number of the next page to request, not of the last page received: getWorkshops() sends it
     * and then increments it.
     */
    private int currentPage = PAGE_START;
    private ConstraintLayout carContainer;
    private TextView tvMake;
    private TextView tvModel;
    private TextView tvEngine;
    private boolean needRefresh = true;
    private AppUtils appUtils;
    private ImageButton btnSearch;
    /**
     * Limits the logbook service sheet to one showing per activity instance; nothing sets it back
     * to true.
     */
    private boolean requireServicesDialog = true;


    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize(), because its findViewById calls would
        // otherwise return null and the listener setup below would fail on null views.
        setContentView(R.layout.activity_search_result);

        // Initialize all the views
        initialize();

        // Set all listeners
        btnSort.setOnClickListener(this);
        btnMoreFilter.setOnClickListener(this);
        btnShowPrice.setOnClickListener(this);
        btnAddService.setOnClickListener(this);
        btnSetCar.setOnClickListener(this);
        tvCart.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        carContainer.setOnClickListener(this);
        // Checked-change listeners are attached only here. onResume() runs after onCreate(), so
        // its setChecked calls reach onCheckedChanged() whenever a toggle's state actually
        // changes.
        btnSortByCost.setOnCheckedChangeListener(this);
        btnSortByDistance.setOnCheckedChangeListener(this);
        btnSortByOpen.setOnCheckedChangeListener(this);
        btnSortByRating.setOnCheckedChangeListener(this);
        btnRecommended.setOnCheckedChangeListener(this);
    }

    /**
     * Attach base context.
     *
     * @param newBase the new base
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts when
        // this activity's layouts are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Initialize.
     */
    private void initialize() {
        // Unbind the previous paginate
        if (paginate != null) {
            // paginate is null on the first call, so the unbind only matters if initialize() runs
            // again. It stops two Paginate instances from both calling onLoadMore() for the same
            // RecyclerView.
            paginate.unbind();
        }

        // Initialize the appUtils
        appUtils = new AppUtils(SearchResultActivity.this.getApplicationContext());

        // Find views by their respective id's
        progressBar = findViewById(R.id.pLoader);
        rvWorkshops = findViewById(R.id.rvWorkshops);

        // Initialize TinyDB
        tinyDB = new TinyDB(SearchResultActivity.this);

        // Initialize toolbar
        toolbar = findViewById(R.id.toolbar);
        btnSortByDistance = findViewById(R.id.btnSortByDistance);
        btnSortByOpen = findViewById(R.id.btnSortByOpen);
        btnSortByRating = findViewById(R.id.btnSortByRating);
        btnSortByCost = findViewById(R.id.btnSortByCost);
        btnRecommended = findViewById(R.id.btnRecommended);
        btnMoreFilter = findViewById(R.id.btnMoreFilter);
        btnShowPrice = findViewById(R.id.btnShowPrice);
        btnSort = findViewById(R.id.btnSort);
        search_filter_sliding_layout = findViewById(R.id.search_filter_sliding_layout);
        noResultContainer = findViewById(R.id.noResultContainer);
        btnSetCar = findViewById(R.id.btnSetCar);
        btnAddService = findViewById(R.id.btnAddService);
        tvCart = findViewById(R.id.tvCart);
        btnClear = findViewById(R.id.btnClear);
        btnApply = findViewById(R.id.btnApply);
        carContainer = findViewById(R.id.carContainer);
        tvMake = findViewById(R.id.tvMake);
        tvModel = findViewById(R.id.tvModel);
        tvEngine = findViewById(R.id.tvCapacity);
        btnSearch = findViewById(R.id.btnSearch);

        // Set title and back arrow for toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns null when no action bar is installed, so the title and
        // up-arrow setup is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.workshops);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // This list is handed to the adapter here and afterwards is only cleared or appended to,
        // never reassigned. Each append is followed by notifyDataSetChanged() in
        // loadWorkshopsToList().
        workshops = new ArrayList<>();
        // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
        rvWorkshops.setLayoutManager(new GridLayoutManager(SearchResultActivity.this.getApplicationContext(), 1));
        rvWorkshops.addItemDecoration(new GridSpacingItemDecoration(1, 16, false));
        workshopListAdapter = new WorkshopListAdapter(SearchResultActivity.this, workshops);
        rvWorkshops.setAdapter(workshopListAdapter);

        // When scrolling comes within 1 item of the end, Paginate calls onLoadMore(), unless
        // isLoading() or hasLoadedAllItems() returns true. addLoadingListItem(true) makes it
        // append a row from CustomLoadingListItemCreator while a page loads.
        paginate = Paginate.with(rvWorkshops, this)
                .setLoadingTriggerThreshold(1)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .build();

        // Slider layout initialization and listener
        search_filter_sliding_layout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the faded area outside the panel collapses it, the same state that Apply
                // and Clear leave it in.
                search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
            }
        });

        search_filter_sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            }
        });
    }

    /**
     * Gets workshops.
     */
    private void getWorkshops() {
        // Builds the service and car part of the search from Constants. The overload below adds
        // location, sorting, page and token, then sends the request.
        HashMap<String, String> params = new HashMap<>();
        List<String> services = new ArrayList<>();
        // Logbook mode overrides every other service choice. It sends a fixed parent id and both
        // mileages, and leaves the selected services out.
        if (Constants.IS_LOGBOOK) {
            params.put("service_parent_ids", "19");
            params.put("mileage_current", Constants.currentMileage);
            params.put("mileage_previous", Constants.previousMileage);
        } else if (Constants.CURRENT_SUPER_PARENT_ID==Constants.MAINTENANCE_SERVICE_ID || Constants.CURRENT_SUPER_PARENT_ID==Constants.OTHER_SERVICE_ID && Constants.selectedServices.size() > 0) {
            // For super parent 2, or 3 (tyres) with services chosen, their ids are sent
            // comma-joined, for example "4,7". With none chosen, the whole super parent category
            // is searched.
            if (Constants.selectedServices.size() > 0) {
                // In the condition above, && binds tighter than ||. The maintenance id therefore
                // always enters this branch, while the other-service id enters only when services
                // are chosen. The other-service id with none chosen falls to the final else, which
                // sends the same service_super_parent_id.
                for (SubServiceItem item : Constants.selectedServices) {
                    services.add(item.getId());
                }
                // TextUtils.join puts commas only between ids, so a single service gives "4". The
                // size check above rules out joining an empty list.
                params.put("service_ids", TextUtils.join(",", services));
            } else {
                params.put("service_super_parent_id", String.valueOf(Constants.CURRENT_SUPER_PARENT_ID));
            }
        } else {
            params.put("service_super_parent_id", String.valueOf(Constants.CURRENT_SUPER_PARENT_ID));
        }
        // Car fields are added only when a car is set. After clearFilters() nulls
        // Constants.currentCar, searches carry no make, model, year or engine.
        if (Constants.currentCar != null) {
            params.put("make", Constants.currentCar.getMake());
            params.put("model", Constants.currentCar.getModel());
            params.put("year", Constants.currentCar.getYear());
            params.put("engine_capacity_liter", Constants.currentCar.getEngine());
        }
        getWorkshops(params);
    }

    /**
     * Gets workshops.
     *
     * @param params the params
     */
    private void getWorkshops(HashMap<String, String> params) {
        // A non-empty Constants.location is sent as street, and the coordinates are then left out.
        // Otherwise latitude and longitude go as one comma-joined value, for example 51.5,-0.12.
        if (!Constants.location.equals("")) {
            params.put("street", Constants.location);
        } else {
            params.put("coordinates", Constants.latitude + "," + Constants.longitude);
        }
        // The sort flags travel as a JSON object serialised into one string parameter, for example
        // {"distance":true,"rating":false,"cost":false,"open_now":false,"recommended":false}. Key
        // order in that string may differ.
        JSONObject sortingObject = new JSONObject();
        try {
            sortingObject.put("distance", sortByDistance);
            sortingObject.put("rating", sortByRating);
            sortingObject.put("cost", sortByCost);
            sortingObject.put("open_now", sortByOpen);
            sortingObject.put("recommended", sortByRecommended);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("sorting", sortingObject.toString());
        // page_number is read before the increment. After a refresh the request carries 1 and
        // currentPage becomes 2; onLoadMore() then sends 2, 3 and so on until hasLoadedAllItems()
        // turns true.
        params.put("page_number", String.valueOf(currentPage));
        currentPage++;
        params.put("client_token", appUtils.getToken());

        Log.d("PARAMS>>", params.toString());
        if (NetworkUtil.isNetworkAvailable(SearchResultActivity.this, true)) {
            // Request code 15 must match the case in onFetchCompleted(). "Search" is the same
            // string that refreshWorkshops() passes to cancelAll() on the Volley queue.
            new TalrirenMapRequest(SearchResultActivity.this, params, this, Constants.URL + "Search", 15).executeRequest("Search");
        } else {
            // currentPage has already advanced here, so with TOTAL_PAGES still at 1 an offline
            // first attempt leaves currentPage at 2 and Paginate asks for no more pages until
            // refreshWorkshops() resets it. Rows already listed stay shown, as for a failed request.
            progressBar.setVisibility(View.GONE);
            if (workshops.size() <= 0) {
                noResultContainer.setVisibility(View.VISIBLE);
                rvWorkshops.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On fetch completed.
     *
     * @param requestStatus the request status
     * @param response      the response
     * @param requestCode   the request code
     */
    @Override
    public void onFetchCompleted(int requestStatus, String response, int requestCode) {
        // The loader is hidden and isLoading cleared before any parsing, so every status,
        // including a parse failure, lets Paginate ask again. A null response returns with nothing
        // else changed.
        progressBar.setVisibility(View.GONE);
        isLoading = false;
        if (response != null) {
            switch (requestStatus) {

                case Constants.SUCCESS:
                    //JSON Response Success

                    Log.e("SUCCESS", "Request Success");
                    try {

                        // A reply without "details" is parsed and then ignored: neither the list
                        // nor the empty view changes.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("details")) {
                            //Search Response
                            switch (requestCode) {

                                // Matches the request code passed to TalrirenMapRequest in
                                // getWorkshops(). Changing one without the other silently drops
                                // search results.
                                case 15:
                                    if (jsonObject.has("details")) {
                                        // Details that serialise exactly as "{}" mark an empty
                                        // result; anything else is read as a page. An empty result
                                        // shows the empty view only when nothing is listed yet, so
                                        // an empty later page keeps the rows already loaded.
                                        if (!jsonObject.get("details").toString().equals("{}")) {
                                            // optInt yields 0 for a missing count. With
                                            // TOTAL_PAGES at 0, hasLoadedAllItems() is true for
                                            // any currentPage of 1 or more, which ends paging.
                                            TOTAL_PAGES = jsonObject.optJSONObject("details").optInt("page_count", 0);
                                            TOTAL_WORKSHOPS = jsonObject.optJSONObject("details").optInt("workshop_count", 0);
                                            // The logbook service sheet opens only on the first
                                            // non-empty logbook response of this activity
                                            // instance. Its services replace those in the shared
                                            // Constants.selectedServices list.
                                            if (Constants.IS_LOGBOOK && requireServicesDialog) {
                                                // If "services" is missing, getJSONObject or
                                                // getJSONArray throws into the catch below. That
                                                // happens before selectedServices is cleared and
                                                // while requireServicesDialog is still true, so a
                                                // later reply can try again.
                                                JSONObject detailsObject = jsonObject.getJSONObject("details");
                                                JSONArray serviceArray = detailsObject.getJSONArray("services");
                                                Constants.selectedServices.clear();
                                                for (int i = 0; i < serviceArray.length(); i++) {
                                                    JSONObject object = serviceArray.optJSONObject(i);
                                                    // Each service is built from its cuisine_name and
                                                    // cuisine_id fields, passed to SubServiceItem in
                                                    // that order. optString gives an empty string for a
                                                    // missing field.
                                                    Constants.selectedServices.add(new SubServiceItem(object.optString("cuisine_name"), object.optString("cuisine_id")));
                                                }
                                                LogbookServiceFragment bottomSheetDialogFragment = new LogbookServiceFragment();
                                                // This sheet is shown through getFragmentManager(),
                                                // the platform manager, while the other dialogs here
                                                // use getSupportFragmentManager().
                                                bottomSheetDialogFragment.show(getFragmentManager(), "LogbookServiceFragment");
                                                requireServicesDialog = false;
                                            }
                                            // The title is set before the rows are loaded, and
                                            // loadWorkshopsToList() calls updateLayout(), which
                                            // sets the same title again from TOTAL_WORKSHOPS.
                                            toolbar.setTitle(TOTAL_WORKSHOPS + " workshops");
                                            loadWorkshopsToList(jsonObject.optJSONObject("details").optJSONArray("merchants"));
                                        } else {
                                            if (workshops != null) {
                                                if (workshops.size() <= 0) {
                                                    Log.d("Workshops count",""+workshops.size());
                                                    Log.d("currentPage",""+currentPage);
                                                    Log.d("TOTAL_PAGES",""+TOTAL_PAGES);
                                                    toolbar.setTitle("0 workshops");
                                                    rvWorkshops.setVisibility(View.GONE);
                                                    noResultContainer.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    break;

                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure is handled like an empty result: the empty view shows
                        // only if no rows are listed.
                        if (workshops != null) {
                            if (workshops.size() <= 0) {
                                Log.d("Workshops count",""+workshops.size());
                                Log.d("currentPage",""+currentPage);
                                Log.d("TOTAL_PAGES",""+TOTAL_PAGES);
                                toolbar.setTitle("0 workshops");
                                rvWorkshops.setVisibility(View.GONE);
                                noResultContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        e.printStackTrace();
                    }
                    break;

                // On failure, rows already loaded stay visible and the title is left unchanged.
                // Only an empty list switches to the empty view.
                case Constants.FAILURE:
                    Log.e("FAILURE", "Request Failed");
                    if (workshops != null) {
                        if (workshops.size() <= 0) {
                            noResultContainer.setVisibility(View.VISIBLE);
                            rvWorkshops.setVisibility(View.GONE);
                        }
                    }
                    break;

            }

        }
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Toggles are restored from the flags before the refresh. setChecked fires
        // onCheckedChanged() only when a toggle's state changes, and the refresh below cancels any
        // request that such a callback started.
        btnRecommended.setChecked(sortByRecommended);
        btnSortByCost.setChecked(sortByCost);
        btnSortByDistance.setChecked(sortByDistance);
        btnSortByRating.setChecked(sortByRating);
        btnSortByOpen.setChecked(sortByOpen);
        // Every return to the foreground, including the first one after onCreate(), discards the
        // loaded pages and searches again from page 1. This is where choices made on other screens
        // through Constants are picked up.
        refreshWorkshops();
        updateLayout();
    }

    /**
     * Load workshops to list.
     *
     * @param merchants the merchants
     */
    private void loadWorkshopsToList(JSONArray merchants) {
        // Rows are appended, never replaced; a fresh list comes only through refreshWorkshops(),
        // which clears it first. Each string field uses optString, so a missing key becomes an
        // empty string, and optDouble gives NaN for a missing distance.
        for (int i = 0; i < merchants.length(); i++) {
            WorkshopModel thisWorkshop = new WorkshopModel();
            JSONObject workshopObject = merchants.optJSONObject(i);
            thisWorkshop.setId(workshopObject.optString("merchant_id"));
            thisWorkshop.setName(workshopObject.optString("workshop_name"));
            thisWorkshop.setImage(workshopObject.optString("merchant_logo"));
            thisWorkshop.setLocation(workshopObject.optString("address"));
            thisWorkshop.setPrice(workshopObject.optString("cost"));
            thisWorkshop.setDiscountPercent(workshopObject.optString("discount"));
            thisWorkshop.setDiscountPrice(workshopObject.optString("discount_cost"));
            thisWorkshop.setRating(workshopObject.optString("ratings"));
            thisWorkshop.setTotalrated(workshopObject.optString("votes"));
            thisWorkshop.setPriceRange(workshopObject.optString("price_range"));
            thisWorkshop.setDistance(workshopObject.optDouble("distance"));
            workshops.add(thisWorkshop);

        }
        if (workshops.size() > 0) {
            rvWorkshops.setVisibility(View.VISIBLE);
            noResultContainer.setVisibility(View.GONE);
        } else {
            rvWorkshops.setVisibility(View.GONE);
            noResultContainer.setVisibility(View.VISIBLE);
        }
        rvWorkshops.setVisibility(View.VISIBLE);
        // notifyDataSetChanged() redraws the whole list, not just the appended range.
        // updateLayout() then refreshes the title, car box, panel and cart count.
        workshopListAdapter.notifyDataSetChanged();
        updateLayout();

    }

    /**
     * Custom loading list item creator with basic TextView.
     */
    private class CustomLoadingListItemCreator implements LoadingListItemCreator {

        /**
         * On create view holder recycler view . view holder.
         *
         * @param parent   the parent
         * @param viewType the view type
         * @return the recycler view . view holder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Builds the row that Paginate shows at the end of the list while a page loads.
            // onBindViewHolder binds nothing, so the row shows whatever the inflated layout
            // contains.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            return new VH(view);
        }

        /**
         * On bind view holder.
         *
         * @param holder   the holder
         * @param position the position
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * The type Vh.
         */
        class VH extends RecyclerView.ViewHolder {
            /**
             * The Tv loading.
             */
            TextView tvLoading;

            /**
             * Instantiates a new Vh.
             *
             * @param itemView the item view
             */
            VH(View itemView) {
                super(itemView);

                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
            }
        }
    }

    /**
     * On filter applied.
     *
     * @param params the params
     */
    @Override
    public void onFilterApplied(HashMap<String, String> params) {
        Log.d(TAG, "onFilterApplied");
    }

    /**
     * Clear filters.
     */
    private void clearFilters() {
        // Resets the shared selection in Constants, which any other screen reading Constants also
        // sees. Each setChecked(false) on a checked toggle runs onCheckedChanged(), which clears
        // the matching sort flag and may start a refresh. The caller's own refresh then cancels
        // those requests.
        Constants.selectedServices.clear();
        Constants.currentCar = null;
        btnSortByCost.setChecked(false);
        btnSortByDistance.setChecked(false);
        btnSortByOpen.setChecked(false);
        btnSortByRating.setChecked(false);
        btnRecommended.setChecked(false);
    }

    /**
     * On click.
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSort:
                showFilterDialog();
                break;
            case R.id.btnMoreFilter:
                showFilterDialog();
                break;
            case R.id.btnShowPrice:
                if (search_filter_sliding_layout != null) {
                    // btnShowPrice works as a toggle: a collapsed or hidden panel opens fully, and
                    // any other state collapses it.
                    if (search_filter_sliding_layout.getPanelState() == PanelState.COLLAPSED || search_filter_sliding_layout.getPanelState() == PanelState.HIDDEN) {
                        search_filter_sliding_layout.setPanelState(PanelState.EXPANDED);
                    } else {
                        search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
                    }
                }
                break;
            case R.id.btnSetCar:
                // The button and the car box open the same car chooser. The chosen car comes back
                // through onCurrentCarSet().
                ChooseCarFragment chooseCarFragment = new ChooseCarFragment();
                chooseCarFragment.show(getSupportFragmentManager(), "ChooseCarFragment");
                break;
            case R.id.carContainer:
                ChooseCarFragment chooseCarFragment1 = new ChooseCarFragment();
                chooseCarFragment1.show(getSupportFragmentManager(), "ChooseCarFragment");
                break;
            case R.id.btnAddService:
                ChooseServiceFragment chooseServiceFragment = new ChooseServiceFragment();
                chooseServiceFragment.show(getSupportFragmentManager(), chooseServiceFragment.getTag());
                break;
            case R.id.tvCart:
                SelectedServicesFragment selectedServicesFragment = new SelectedServicesFragment();
                selectedServicesFragment.show(getSupportFragmentManager(), selectedServicesFragment.getTag());
                break;
            case R.id.btnClear:
                // Order matters here. The shared selection is cleared first so that updateLayout()
                // shows the empty car and service controls, and the refresh then searches without
                // car or services.
                clearFilters();
                updateLayout();
                search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
                refreshWorkshops();
                break;
            case R.id.btnApply:
                // Apply only collapses the panel and restarts the search. Car and services are
                // already in Constants from their dialogs.
                search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
                refreshWorkshops();
                break;
            case R.id.btnSearch:
                startActivity(new Intent(SearchResultActivity.this, WorkshopSearchActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Logbook mode is cleared on every back press, including one that only collapses the
        // panel, so a later refresh in this activity builds a non-logbook search.
        Constants.IS_LOGBOOK = false;
        // An expanded or anchored panel absorbs the back press; only in other states does the
        // activity finish.
        if (search_filter_sliding_layout != null && (search_filter_sliding_layout.getPanelState() == PanelState.EXPANDED || search_filter_sliding_layout.getPanelState() == PanelState.ANCHORED)) {
            search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here means that after WorkshopSearchActivity opens, or the app is
        // left, the refresh in onResume() sends non-logbook parameters, unless
        // Constants.IS_LOGBOOK has been set again in the meantime.
        Constants.IS_LOGBOOK = false;
    }

    /**
     * On options item selected.
     *
     * @param item the item
     * @return the boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow finishes the activity with a slide-right animation, and
                // returning true marks the item handled.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Show filter dialog.
     */
    private void showFilterDialog() {
        // Any FilterFragment already shown is removed in the same transaction that shows the new
        // one, so repeated taps never stack two of them. addToBackStack lets back undo the show.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("FilterFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.show(ft, "FilterFragment");
    }

    /**
     * On services updated.
     *
     * @param services the services
     */
    @Override
    public void onServicesUpdated(HashMap<String, String> services) {
        // Changed services take effect at once: the search restarts from page 1, and the service
        // controls and cart count are redrawn.
        refreshWorkshops();
        updateLayout();
    }

    @Override
    public void onServiceUpdated() {
        refreshWorkshops();
        updateLayout();
    }

    /**
     * On checked changed.
     *
     * @param button    the button
     * @param isChecked the is checked
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.btnSortByDistance:
                // Distance and cost exclude each other. Checking distance while cost is checked
                // unchecks cost, and cost's own callback clears sortByCost but skips its refresh
                // because sortByDistance is already true, so this call refreshes once. Unchecking
                // distance refreshes unless cost is on.
                sortByDistance = isChecked;
                if (btnSortByCost.isChecked()) {
                    btnSortByCost.setChecked(!isChecked);
                }
                if (sortByDistance) {
                    refreshWorkshops();
                } else {
                    if (!sortByCost) {
                        refreshWorkshops();
                    }
                }
                break;
            case R.id.btnSortByOpen:
                // Open-now, rating and recommended are independent flags, and each change restarts
                // the search.
                sortByOpen = isChecked;
                refreshWorkshops();
                break;
            case R.id.btnSortByRating:
                sortByRating = isChecked;
                refreshWorkshops();
                break;
            case R.id.btnSortByCost:
                // Mirrors the distance case with the roles swapped, so switching between the two
                // toggles triggers a single refresh.
                sortByCost = isChecked;
                if (btnSortByDistance.isChecked()) {
                    btnSortByDistance.setChecked(!isChecked);
                }
                if (sortByCost) {

                    refreshWorkshops();
                } else {
                    if (!sortByDistance) {

                        refreshWorkshops();
                    }
                }
                break;
            case R.id.btnRecommended:
                sortByRecommended = isChecked;
                refreshWorkshops();
                break;
        }
    }

    /**
     * Refresh workshops.
     */
    private void refreshWorkshops() {
        if (workshops != null) {
            workshops.clear();
        }
        // Resets to PAGE_START so the next request asks for page 1 and hasLoadedAllItems() starts
        // over. A page of the previous search still in flight is dropped, and the new one is marked
        // as loading, as onLoadMore() does, so Paginate asks for no page 2 before page 1 is back.
        currentPage = PAGE_START;
        VolleyWrapper.getInstance(this).getRequestQueue().cancelAll("Search");
        isLoading = true;
        // The list stays hidden behind the loader until a reply arrives. Then onFetchCompleted()
        // hides the loader, and loadWorkshopsToList() shows the rows.
        rvWorkshops.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getWorkshops();

    }


    @Override
    public void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        // Set before the request so Paginate, which may call again on further scrolling, does not
        // ask for the same page twice. onFetchCompleted() clears it.
        isLoading = true;
        getWorkshops();
    }

    /**
     * Is loading boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Has loaded all items boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean hasLoadedAllItems() {
        // currentPage is the next page to ask for, so it passes TOTAL_PAGES only after the last
        // page is sent. With 3 pages, requests carry 1, 2 and 3, leaving currentPage at 4, and 4 >
        // 3 ends paging. Before the first reply the check uses the previous TOTAL_PAGES.
        return currentPage > TOTAL_PAGES;
    }

    /**
     * On current car set.
     *
     * @param car the car
     */
    @Override
    public void onCurrentCarSet(Car car) {
        // Choosing a car only redraws the car box. The search is not re-run until Apply, a sort
        // change, a service update or the next onResume().
        updateLayout();
    }

    /**
     * Update layout.
     */
    private void updateLayout() {
        // With a car set, the button turns green and the car box shows make, model and engine.
        // Without one, the box is hidden.
        if (Constants.currentCar != null) {
            btnSetCar.setBackgroundColor(getResources().getColor(R.color.green_400));
            btnSetCar.setText("Change Car");
            carContainer.setVisibility(View.VISIBLE);
            tvMake.setText(Constants.currentCar.getMake());
            tvModel.setText(Constants.currentCar.getModel());
            tvEngine.setText(Constants.currentCar.getEngine());
        } else {
            btnSetCar.setBackgroundColor(getResources().getColor(R.color.black));
            btnSetCar.setText("Choose Car");
            carContainer.setVisibility(View.GONE);
        }
        // If this runs before a new reply arrives, TOTAL_WORKSHOPS still holds the previous
        // reply's count.
        toolbar.setTitle(TOTAL_WORKSHOPS + " workshops");

        // For the maintenance super parent the panel stays available. The condition reduces to
        // "not expanded", so a hidden or collapsed panel becomes collapsed and an open one stays
        // open. Other categories hide the panel.
        if (Constants.CURRENT_SUPER_PARENT_ID == Constants.MAINTENANCE_SERVICE_ID) {
            if (search_filter_sliding_layout.getPanelState() != PanelState.EXPANDED || search_filter_sliding_layout.getPanelState() == PanelState.HIDDEN) {
                search_filter_sliding_layout.setPanelState(PanelState.COLLAPSED);
            }
        } else {
            search_filter_sliding_layout.setPanelState(PanelState.HIDDEN);
        }

        if (Constants.selectedServices.size() > 0) {
            btnAddService.setBackgroundColor(getResources().getColor(R.color.green_400));
            btnAddService.setText("Change services");
        } else {
            btnAddService.setBackgroundColor(getResources().getColor(R.color.black));
            btnAddService.setText("Choose services");
        }

        // actionGroup shows when either a service or a car is selected, and hides only when both
        // are empty.
        if (Constants.selectedServices.size() > 0 || Constants.currentCar != null) {
            findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.actionGroup).setVisibility(View.GONE);
        }
        updateCart();
    }

    /**
     * Update cart.
     */
    private void updateCart() {
        // The cart badge shows the number of selected services in Constants.
        tvCart.setText(String.valueOf(Constants.selectedServices.size()));
    }

    /**
     * On service selected.
     *
     * @param services the services
     */
    @Override
    public void onServiceSelected(List<SubServiceItem> services) {
        // updateLayout() below sets actionGroup again from services or car, so with a car set but
        // no services the group stays visible. The search itself is not re-run here.
        if (Constants.selectedServices.size() > 0) {
            findViewById(R.id.actionGroup).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.actionGroup).setVisibility(View.GONE);
        }
        updateLayout();
    }
}
