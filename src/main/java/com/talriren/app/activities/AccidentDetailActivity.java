/*
 * Displays one accident repair booking and lets the user act on it according to the numeric status
 * in the detail reply. onResume starts the detail fetch, and setContents lays out the views for
 * statuses 1 to 11. From setContents, status 2 chains a quotation request and a reply with
 * services chains a timeline request. Button handlers post a status change, a payment or a rating,
 * and each reply re-enters through onFetchCompleted, where change-status and payment replies close
 * the screen. The fields quotationId, balance and merchant_id carry values from the last detail
 * reply into those later requests, and a local broadcast received between onResume and onPause
 * triggers a fresh detail load.
 */
package com.talriren.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talriren.app.R;
import com.talriren.app.adapters.GalleryAdapter;
import com.talriren.app.adapters.QuotationAdapter;
import com.talriren.app.adapters.TimeLineAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.OrderStatus;
import com.talriren.app.models.Orientation;
import com.talriren.app.models.QuotationList;
import com.talriren.app.models.TimeLineModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.ItemOffsetDecoration;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one accident booking, fetched by the "id" intent extra. Every network reply comes back
 * through onFetchCompleted, and the request code passed to each TalrirenMapRequest tells the replies
 * apart.
 */
public class AccidentDetailActivity extends AppCompatActivity implements OnMapReadyCallback, OnFetchCompletedListener {

    /**
     * Action string of the local broadcast filter registered in onResume; a sender must use
     * exactly this action for the screen to reload.
     */
    public static final String TAG_BROADCAST_RECIEVER = "AccidentDetailActivity";
    /**
     * Sent as the "type" parameter of the timeline request in loadTimeLine.
     */
    private static final String accidentType = "booking_accident";
    /**
     * Backing list for QuotationAdapter. The same instance is cleared and refilled on each
     * quotation reply, so reloads replace entries instead of appending them.
     */
    private final List<QuotationList> list = new ArrayList<>();
    // View
    private GoogleMap mMap;
    /**
     * Loader overlay, shown when a request starts and hidden at the top of onFetchCompleted for
     * every reply, including failures.
     */
    private LinearLayout progressBar;
    private TextView locations, makes, models, dates, statuss, servicess, engineview, tvWorkshopName, tvLocation, tvRating,
            tvLocationLabel;
    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private RecyclerView recyclerView, rvGallery;
    private Button quotations, btnPayWithApp, btnCancelBooking, btnNeedHelp, btnPayAtWorkshop;
    private RecyclerView rvTimeLine;
    // Adapter
    private QuotationAdapter adapter;
    /**
     * Image URLs read from accident_images, rebuilt on each detail load and handed to a new
     * GalleryAdapter.
     */
    private String[] imgArray;
    /**
     * Quotation list and its controls, shown only for status 2.
     */
    private Group quotationGroup;
    /**
     * Sections whose visibility setContents switches per status; views are reused across reloads,
     * so each one keeps whatever visibility the last load gave it.
     */
    private ConstraintLayout priceContainer, sparePartsContainer, servicesContainer, totalCostContainer, layoutWorkshop,
            additionalActionContainer, timeLineContainer, paymentSheet;
    private TextView tvSpareCost, tvServiceCost, tvVat, tvTotal, tvBalance, tvAdvance, tvSpareParts;
    /**
     * Floating action button whose title and click handler setContents changes per status; only
     * status 6 makes it visible.
     */
    private FloatingTextButton btnProceed;
    // App Utils
    private AppUtils appUtils;
    // Store lat, lng
    private Double latitude, longitude;
    // Advance paid and balance to pay
    private double advance = 0.00, balance = 0.00;
    /**
     * Overwritten on every detail load with optInt, which gives 0 when the key is missing or not
     * numeric; 0 matches no case in setContents.
     */
    private int status = 1;
    /**
     * id is the booking id taken from the launching intent and is sent with both the detail and
     * quotation requests; merchant_id comes from the detail reply and is sent with a rating.
     */
    private String detail, model, make, engine, date, id, location, merchant_id, images, userid, phone;
    // Quotation id
    private String quotationId;
    // Accident Broadcast Reciever
    private BroadcastReceiver accidentUpdateReceiver = new BroadcastReceiver() {
        // Receives the local broadcast while the activity is resumed.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts the reload to the main thread because loadDetails changes view visibility.
            AccidentDetailActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    loadDetails();
                }
            });
        }
    };
    private TimeLineAdapter mTimeLineAdapter;
    /**
     * Set only here, so getLinearLayoutManager always returns a vertical manager for the timeline.
     */
    private Orientation mOrientation = Orientation.VERTICAL;
    /**
     * Shared with TimeLineAdapter; setProcessItems clears and refills it, then builds a new
     * adapter over it.
     */
    private List<TimeLineModel> mDataList = new ArrayList<>();
    private boolean mWithLinePadding = false;
    private ProgressBar timeLineProgress;
    /**
     * The current rating dialog. It is dismissed in onResume and before showRatingDialog builds a
     * new one, so this field never leaves an earlier dialog open.
     */
    private Dialog dialog;
    /**
     * Built in onCreate from paymentSheet; callChangeStatus and callHttpRequest hide the sheet
     * before sending.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved language from TinyDB, defaulting to "en"; only "ar" switches the window
        // to right-to-left, and any other value keeps left-to-right.
        String language = new TinyDB(getApplicationContext()).getString("language", "en");
        if (language.equals("ar"))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Status bar coloring
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor exists only from API 21, hence the version check above.
            Window window = AccidentDetailActivity.this.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The layout has to be set before initLayout, because initLayout looks every view up in
        // it.
        setContentView(R.layout.accident_detail_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar can be absent, so the title and up button are set only when it
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.accident_details);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        // App Utils
        appUtils = new AppUtils(this);

        // Binds every view field. It must come before the statements below, which use rvGallery,
        // rvTimeLine, btnPayWithApp and paymentSheet.
        initLayout();

        // define a margin item decoration between spans (once: the details reload on every resume)
        ItemOffsetDecoration itemDecoration =
                new ItemOffsetDecoration(this, R.dimen.item_offset);
        rvGallery.addItemDecoration(itemDecoration);

        // Attaches an adapter over the still-empty mDataList, so the timeline exists before any
        // status reply arrives.
        setupTimeLine();

        // Hidden at creation; setContents only updates its text and click handler for status 6.
        btnPayWithApp.setVisibility(View.GONE);

        rvTimeLine.setLayoutManager(getLinearLayoutManager());
        rvTimeLine.setHasFixedSize(true);

        // BottomSheetBehavior.from requires paymentSheet to carry a BottomSheetBehavior in the
        // layout, otherwise it throws IllegalArgumentException.
        bottomSheetBehavior = BottomSheetBehavior.from(paymentSheet);

        //===============get Userid========================
        AppUtils appUtils = new AppUtils(getApplicationContext());
        // Stores the logged-in user's id, read through a separate AppUtils built on the
        // application context.
        userid = appUtils.getLoginuserid();
        //==================================================

        // Get id
        id = getIntent().getStringExtra("id");

    }

    //  Get Linear Layout Manager
    private LinearLayoutManager getLinearLayoutManager() {
        // Chooses the timeline direction from mOrientation; with the field fixed at VERTICAL the
        // second branch is the one taken.
        if (mOrientation == Orientation.HORIZONTAL) {
            return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
    }


    @Override
    protected void onResume() {

        // The rating dialog from the previous visit is dismissed first; if the fresh reply still
        // has status 6, setContents opens a new one.
        super.onResume();

        if (dialog != null)
            dialog.dismiss();

        // Details load on every resume rather than once in onCreate, so returning from another
        // screen shows the current status.
        loadDetails();

        //  Register Accident Broadcast Reciever
        LocalBroadcastManager.getInstance(this).registerReceiver(accidentUpdateReceiver,
                new IntentFilter(TAG_BROADCAST_RECIEVER));
    }

    @Override
    protected void onPause() {

        // Unregistering here pairs with the registration in onResume, so broadcasts reload the
        // screen only while it is in the foreground.
        super.onPause();

        //  Unregister Accident Broadcast Reciever
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accidentUpdateReceiver);

    }

    /**
     * Requests the booking details. The reply arrives in onFetchCompleted under
     * TASK_GET_ACCIDENT_DETAILS and is passed to setContents.
     */
    private void loadDetails() {

        // Shown until onFetchCompleted hides it, or hidden again just below when the network check
        // fails.
        progressBar.setVisibility(View.VISIBLE);

        AppUtils appUtils = new AppUtils(getApplicationContext());

        // Request Parameters
        HashMap<String, String> params = new HashMap<>();
        // Every request in this class sends the stored client token together with its own keys.
        params.put("client_token", appUtils.getToken());
        params.put("id", id);

        // When the check fails no request is made and nothing arrives in onFetchCompleted.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            // The request code passed here is the req_code that onFetchCompleted switches on to
            // route the reply.
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetAccidentDetails", Constants.TASK_GET_ACCIDENT_DETAILS);
            request.executeRequest("GetAccidentDetails");
        } else
            progressBar.setVisibility(View.GONE);

    }

    //====================== initilizaton==========================
    private void initLayout() {

        // The loader is looked up first because loadDetails and every request method show it.
        progressBar = (LinearLayout) findViewById(R.id.pLoader);

        locations = (TextView) findViewById(R.id.location);
        makes = (TextView) findViewById(R.id.make);
        models = (TextView) findViewById(R.id.model);
        dates = (TextView) findViewById(R.id.date);
        statuss = (TextView) findViewById(R.id.status);
        servicess = (TextView) findViewById(R.id.tvServices);
        engineview = (TextView) findViewById(R.id.engine);

        viewPager = (ViewPager) findViewById(R.id.pager_introduction);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
        quotations = (Button) findViewById(R.id.quotation);
        rvGallery = (RecyclerView) findViewById(R.id.rvGallery);
        recyclerView = (RecyclerView) findViewById(R.id.quo_recycler);
        progressBar = (LinearLayout) findViewById(R.id.pLoader);
        quotationGroup = (Group) findViewById(R.id.quotationGroup);
        priceContainer = (ConstraintLayout) findViewById(R.id.priceContainer);
        totalCostContainer = (ConstraintLayout) findViewById(R.id.totalCostContainer);
        sparePartsContainer = (ConstraintLayout) findViewById(R.id.sparePartsContainer);
        servicesContainer = (ConstraintLayout) findViewById(R.id.serviceContainer);
        tvSpareCost = (TextView) findViewById(R.id.tvSpareCost);
        tvServiceCost = (TextView) findViewById(R.id.tvServiceCost);
        tvVat = (TextView) findViewById(R.id.tvVat);
        tvTotal = (TextView) findViewById(R.id.tvTotalCost);
        tvBalance = (TextView) findViewById(R.id.tvBalanceToPay);
        tvAdvance = (TextView) findViewById(R.id.tvAdvancePaid);
        btnProceed = (FloatingTextButton) findViewById(R.id.btnProceed);
        tvSpareParts = (TextView) findViewById(R.id.tvSpareParts);
        btnPayWithApp = (Button) findViewById(R.id.btnPayByCard);
        btnPayAtWorkshop = (Button) findViewById(R.id.btnPayAtWorkshop);
        // Parent of the payment controls; onCreate wraps it in a BottomSheetBehavior.
        paymentSheet = (ConstraintLayout) findViewById(R.id.paymentSheet);
        tvLocationLabel = (TextView) findViewById(R.id.tvLocationLabel);
        layoutWorkshop = (ConstraintLayout) findViewById(R.id.layoutWorkshop);
        tvWorkshopName = (TextView) findViewById(R.id.tvWorkshopName);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvRating = (TextView) findViewById(R.id.tvRating);
        additionalActionContainer = (ConstraintLayout) findViewById(R.id.additionalActionContainer);
        timeLineContainer = (ConstraintLayout) findViewById(R.id.timeLineContainer);
        timeLineProgress = (ProgressBar) findViewById(R.id.progress);
        rvTimeLine = (RecyclerView) findViewById(R.id.rvTimeLine);
        btnCancelBooking = (Button) findViewById(R.id.btnCancelBooking);
        btnNeedHelp = (Button) findViewById(R.id.btnNeedHelp);
    }

    // Make Quotation Request
    private void makeQuotationRequest() {

        progressBar.setVisibility(View.VISIBLE);

        // Parameters
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", appUtils.getToken());
        params.put("accident_id", id);

        // Without a network no request is sent.
        if (NetworkUtil.isNetworkAvailable(AccidentDetailActivity.this, true)) {

            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetAccidentQuotations", Constants.TASK_getQuotation);
            request.executeRequest("GetAccidentQuotations");
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Called by getMapAsync from setContents, after latitude and longitude have been parsed
        // from the same reply.
        mMap = googleMap;

        // Both boxed coordinates are unboxed here, so this line throws if it runs before
        // setContents has set them.
        LatLng currentLatLng = new LatLng(latitude, longitude);
        MarkerOptions marker = new MarkerOptions().position(currentLatLng);
        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mMap.addMarker(marker);

        // Centres the camera on the same coordinates as the marker at zoom level 12.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Sets the center of the map to the accident location
                .zoom(12)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // To show zoom control
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen with the same slide animation as the back
        // key.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Converts the timeline reply into TimeLineModel rows. Status text is compared without case:
     * "inactive" gives INACTIVE, "active" gives ACTIVE, and any other value gives COMPLETED, so
     * "Active" becomes ACTIVE and an unknown "pending" becomes COMPLETED. A missing details array
     * or field throws JSONException, which onFetchCompleted catches and reports with a toast.
     */
    private void setProcessItems(JSONObject result) throws JSONException {

        JSONArray jsonArray = result.getJSONArray("details");
        // Cleared first so a repeated load does not duplicate rows.
        mDataList.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.getJSONObject(i);
            mDataList.add(new TimeLineModel(data.getString("message"), data.getString("date_created"),
                    data.getString("status").equalsIgnoreCase("inactive") ? OrderStatus.INACTIVE
                            : data.getString("status").equalsIgnoreCase("active") ? OrderStatus.ACTIVE
                            : OrderStatus.COMPLETED));
        }

        // Rebuilds the adapter over the refilled list instead of notifying the old one.
        setupTimeLine();
    }

    // Setup TimeLine
    private void setupTimeLine() {

        // Binds a fresh adapter to the shared list; called from onCreate with an empty list and
        // after every timeline reply.
        mTimeLineAdapter = new TimeLineAdapter(mDataList, mOrientation, mWithLinePadding);
        rvTimeLine.setAdapter(mTimeLineAdapter);

    }

    //=======================On backpress===========================
    @Override
    public void onBackPressed() {

        // overridePendingTransition has to follow finish to replace the default exit animation
        // with the slide.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

    }

    // Load Time Line
    private void loadTimeLine() {

        Log.d(getLocalClassName(), "Time Loading");

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", appUtils.getToken());
        params.put("type", accidentType);
        // quotationId is assigned in setContents just before this method is called, so the request
        // uses the value from the current detail reply.
        params.put("id_type", quotationId);

        if (NetworkUtil.isNetworkAvailable(AccidentDetailActivity.this, true)) {
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "GetStatusDetails", Constants.TASK_GET_BOOKING_STATUS);
            request.executeRequest("GetStatusDetails");
        }
    }

    /**
     * Single callback for every request in this class. apiOption tells success from failure, and
     * req_code tells which request replied. Every path hides the loader, and errors of any kind
     * end in the same unknown_server_error toast.
     */
    @Override
    public void onFetchCompleted(int apiOption, String result, int req_code) {

        Log.d("Result :", String.valueOf(result));

        // Hidden for every reply before anything is parsed, so a failure cannot leave the loader
        // spinning.
        progressBar.setVisibility(View.GONE);

        if (result != null) {
            switch (apiOption) {
                case Constants.SUCCESS:
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws if msg is absent, so a reply without msg ends in the
                        // catch below even for requests that never use msg.
                        String msg = object.getString("msg");

                        // Request codes without a case leave the switch untouched, so for them
                        // only the loader is hidden.
                        switch (req_code) {
                            //get details
                            case Constants.TASK_GET_ACCIDENT_DETAILS:
                                // Any JSONException from setContents propagates to the catch
                                // below.
                                setContents(object);
                                progressBar.setVisibility(View.GONE);
                                break;
                            case Constants.TASK_getQuotation:
                                progressBar.setVisibility(View.GONE);
                                // A missing details key gives an empty string and shows msg. If
                                // the check passes with an empty array, the loop adds nothing and
                                // the size check below shows msg instead.
                                if (!GeneralUtil.isEmptyString(object.optString("details"))) {
                                    // Cleared so that a reload replaces the quotations instead of
                                    // appending to them.
                                    list.clear();
                                    JSONArray jsonArray = object.getJSONArray("details");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        QuotationList item = new QuotationList();
                                        item.setId(data.getString("id"));
                                        item.setDetail(data.getString("qoutation_notes"));
                                        item.setCost(data.getString("service_amount"));
                                        // Joins the service names with ", ", so ["Paint", "Glass"]
                                        // becomes "Paint, Glass".
                                        item.setServices(TextUtils.join(", ",
                                                AppUtils.toStringArray(data.getJSONArray("services"))));
                                        list.add(item);
                                    }

                                    if (list.size() == 0) {
                                        Toast.makeText(AccidentDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }

                                    // A new adapter is bound on each reply over the refilled list.
                                    adapter = new QuotationAdapter(AccidentDetailActivity.this, list);
                                    recyclerView.setAdapter(adapter);


                                } else {
                                    Toast.makeText(AccidentDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Request code 34 is the one callHttpRequest uses for the payment
                            // request, so a successful payment reply closes the screen.
                            case 34:
                                finish();
                                progressBar.setVisibility(View.GONE);
                                break;
                            // A successful status change closes the screen; reopening it loads the
                            // booking with its new status.
                            case Constants.TASK_CHANGE_STATUS:
                                finish();
                                break;
                            // Timeline reply: its own spinner is hidden and the rows are rebuilt.
                            // This is the last case, so no break is needed.
                            case Constants.TASK_GET_BOOKING_STATUS:
                                timeLineProgress.setVisibility(View.GONE);
                                setProcessItems(object);
                        }


                    } catch (JSONException e) {
                        // Parsing errors from any reply, including those thrown in setContents and
                        // setProcessItems, end here.
                        e.printStackTrace();
                        Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The request layer reported failure; nothing is parsed.
                case Constants.FAILURE:
                    Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // A null result is treated like a failure.
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    // Set fetched accident details to the views
    private void setContents(final JSONObject reply) throws JSONException {

        // getJSONObject throws if details is missing, and onFetchCompleted turns that into the
        // error toast.
        JSONObject newObject = reply.getJSONObject("details");

        status = newObject.optInt("status");

        // Each case sets most container visibilities itself because the views persist across
        // reloads. A container a case leaves alone keeps its earlier state: status 6 does not
        // touch layoutWorkshop, and statuses 1, 2, 8, 9 and 10 do not touch btnCancelBooking.
        switch (status) {
            case 1:
                priceContainer.setVisibility(View.GONE);
                totalCostContainer.setVisibility(View.GONE);
                servicesContainer.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.GONE);
                layoutWorkshop.setVisibility(View.GONE);
                quotationGroup.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                timeLineContainer.setVisibility(View.GONE);
                additionalActionContainer.setVisibility(View.GONE);
                statuss.setText("Waiting for workshops to submit their quotations");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                break;
            case 2:
                // Status 2 also starts the quotation request, whose reply fills recyclerView.
                makeQuotationRequest();
                // Shows the quotation list and hides every price, workshop and timeline section.
                quotationGroup.setVisibility(View.VISIBLE);
                priceContainer.setVisibility(View.GONE);
                totalCostContainer.setVisibility(View.GONE);
                servicesContainer.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.GONE);
                layoutWorkshop.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                timeLineContainer.setVisibility(View.GONE);
                additionalActionContainer.setVisibility(View.GONE);
                statuss.setText("Please review the quotations from different workshops and choose the best matching one for you.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                break;
            case 3:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                // From status 3 on the booking can no longer be cancelled from this screen.
                btnCancelBooking.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Please bring car to the workshop. Follow the map above for navigation.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");

                break;
            case 4:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Car is at workshop for repairing");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 5:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Repairing Started");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 6:
                // Opens the rating dialog on every load while status is 6. showRatingDialog
                // dismisses the previous one.
                showRatingDialog();
                // Status 6 is the only state in which btnProceed is shown.
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnProceed.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.GONE);
                // The floating button and btnPayAtWorkshop post the same change.
                btnProceed.setTitle("I'll pay amount at Workshop");
                btnProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        // Status 11 is the state that setContents renders as waiting for the
                        // balance payment at the workshop.
                        params.put("status", "11");
                        callChangeStatus(params);
                    }
                });
                // The balance comes from this reply: tvBalance is only filled further down.
                btnPayAtWorkshop.setText(String.format(Locale.getDefault(), "I'll pay the amount of AED %.2f at Workshop", newObject.optDouble("amount_to_pay")));
                // Handlers are set again on every load; each call replaces the previous listener.
                btnPayAtWorkshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", "11");
                        callChangeStatus(params);
                    }
                });
                // optDouble gives NaN when amount_to_pay is missing, and %.2f then prints "NaN".
                btnPayWithApp.setText(String.format(Locale.getDefault(), "Pay the balance amount of %.2f AED with Talriren Gateway", newObject.optDouble("amount_to_pay")));
                btnPayWithApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(getPackageName(), "btnPayWithApp");
                        HashMap<String, String> params = new HashMap<>();
                        // The map is empty on purpose; callHttpRequest adds every parameter
                        // itself.
                        callHttpRequest(params);
                    }
                });
                statuss.setText("Repairing is Finished, Please make the balance payment.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 7:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                btnProceed.setVisibility(View.GONE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.GONE);
                // The title changes while the button stays hidden for this status.
                btnProceed.setTitle("Car Received");
                statuss.setText("Car is ready to Pick");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 8:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                // Finished and cancelled bookings hide the cancel and help actions.
                additionalActionContainer.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Booking is Finished. Thank you for using our application. Please rate the workshop.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGreenLight));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 9:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("This booking is Cancelled/Rejected");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                break;
            // Status 10 leaves btnCancelBooking as an earlier load set it.
            case 10:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Please bring car at workshop and make the advance payment at workshop.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                tvLocationLabel.setText("Workshop Location");
                break;
            case 11:
                quotationGroup.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);
                totalCostContainer.setVisibility(View.VISIBLE);
                servicesContainer.setVisibility(View.VISIBLE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                layoutWorkshop.setVisibility(View.VISIBLE);
                timeLineContainer.setVisibility(View.VISIBLE);
                additionalActionContainer.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.GONE);
                btnProceed.setVisibility(View.GONE);
                statuss.setText("Please make the balance payment at workshop.");
                statuss.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                tvLocationLabel.setText("Workshop Location");
                break;
        }

        // The fields from here on are filled for every status; optString gives an empty string for
        // a missing key.
        makes.setText(newObject.optString("make"));
        models.setText(newObject.optString("model"));
        // Shows engine capacity and year joined by " - ".
        engineview.setText(String.format("%s - %s", newObject.optString("engine_capacity_liter"), newObject.optString("year")));
        locations.setText(newObject.optString("location"));
        // An empty date_created leaves the field blank. Otherwise Objects.requireNonNull throws
        // NullPointerException if getDefaultDate returns null, and that is not a JSONException, so
        // the catch in onFetchCompleted does not handle it.
        dates.setText(newObject.optString("date_created").isEmpty() ? "" :
                GeneralUtil.getRelativeTime(Objects.requireNonNull(AppUtils.getDefaultDate(newObject.optString("date_created")))));

        // isNull is true for a missing key and for JSON null; in both cases the cost, workshop and
        // action parts keep what an earlier load wrote.
        if (!newObject.isNull("services")) {

            double spareCost, serviceCost, vat, total;

            // getJSONArray throws if services is present but not an array. Costs, workshop
            // details, the timeline request and the cancel and help handlers are set only when at
            // least one service is listed.
            if (newObject.getJSONArray("services").length() > 0) {

                spareCost = newObject.optDouble("spare_parts_cost");
                serviceCost = newObject.optDouble("service_amount");
                vat = newObject.optDouble("vat");
                // The total is computed here rather than read from the reply, for example 100.00 +
                // 50.00 + 7.50 = 157.50.
                total = spareCost + serviceCost + vat;
                // Stored in the fields so that callHttpRequest can send the balance as the payment
                // cost.
                balance = newObject.optDouble("amount_to_pay");
                advance = newObject.optDouble("advance");
                // Kept for makeRatingRequest, which sends it with the review.
                merchant_id = newObject.optString("merchant_id");

                // Services
                StringBuilder services = new StringBuilder();
                // Each name is followed by ", "; the trailing separator is cut off below.
                for (int j = 0; j < newObject.optJSONArray("services").length(); j++) {

                    services.append(newObject.optJSONArray("services").get(j));
                    services.append(", ");
                }
                // Removes the last two characters, so "Paint, Glass, " becomes "Paint, Glass". The
                // services check above guarantees the text is not empty.
                servicess.setText(services.toString().substring(0, services.toString().length() - 2));


                // Spare Parts
                StringBuilder spareParts = new StringBuilder();
                // Each spare part entry is an object, and its name is read from its spare_part
                // key.
                for (int j = 0; j < newObject.optJSONArray("spare_parts").length(); j++) {

                    spareParts.append(newObject.optJSONArray("spare_parts").getJSONObject(j).getString("spare_part"));
                    spareParts.append(", ");
                }

                // With no spare parts the container is hidden, overriding the visibility the
                // status switch gave it.
                if (spareParts.toString().length() > 0)
                    tvSpareParts.setText(spareParts.toString().substring(0, spareParts.toString().length() - 2));
                else
                    sparePartsContainer.setVisibility(View.GONE);


                // Costs
                tvSpareCost.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", spareCost)));
                tvServiceCost.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", serviceCost)));
                tvVat.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", vat)));
                tvTotal.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", total)));
                tvAdvance.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", advance)));
                tvBalance.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", balance)));

                tvWorkshopName.setText(newObject.optString("workshop_name"));
                tvLocation.setText(newObject.optString("workshop_location"));
                // Appends the star character U+2605 after the rating text, so "4.5" shows as "4.5
                // ★".
                tvRating.setText(String.format("%s " + (char) 0x2605, newObject.optString("workshop_rating")));

                // Must be set before loadTimeLine, and it is reused later by status changes,
                // payment and the help chat.
                quotationId = newObject.optString("quotation_id");
                loadTimeLine();
                // Confirmation comes first; only the positive button posts status 9, which
                // setContents then shows as cancelled or rejected.
                btnCancelBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(AccidentDetailActivity.this)
                                .setTitle("Cancel Booking")
                                .setMessage("Do you really want to cancel this booking?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(getLocalClassName(), "clicked");
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("status", "9");
                                        callChangeStatus(params);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();

                    }
                });

                // Opens the message screen for this booking, passing the quotation id, booking
                // type "2" and the workshop name currently shown.
                btnNeedHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccidentDetailActivity.this, SingleMessageActivity.class);
                        intent.putExtra("booking_id", quotationId);
                        intent.putExtra("booking_type", "2");
                        intent.putExtra("workshop_name", tvWorkshopName.getText());
                        startActivity(intent);
                    }
                });

            }

        }

        // Expects "latitude,longitude", so "25.2,55.3" gives 25.2 and 55.3. A missing or malformed
        // value makes parseDouble throw NumberFormatException, which the JSONException catch in
        // onFetchCompleted does not cover.
        String location_coordinates = newObject.optString("location_coordinates");
        String[] data = location_coordinates.split(",");
        latitude = Double.parseDouble(data[0]);
        longitude = Double.parseDouble(newObject.optString("location_coordinates").split(",")[1]);

        // Get Images array
        JSONArray content = newObject.optJSONArray("accident_images");
        // The array is sized to the reply, so a reload replaces the previous images instead of
        // adding to them.
        imgArray = new String[content.length()];
        for (int j = 0; j < content.length(); j++) {
            imgArray[j] = content.getString(j);
        }

        // set grid view
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);

        rvGallery.setLayoutManager(manager);

        // Set Adapter
        GalleryAdapter galleryAdapter = new GalleryAdapter(AccidentDetailActivity.this, imgArray);
        rvGallery.setAdapter(galleryAdapter);

        // Fetch a handle to the fragment by calling getFragmentManager()
        // and findFragmentById() on the FragmentManager.
        // Assign the fragment handle to a MapFragment.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        // Call getMapAsync() on the MapFragment
        mapFragment.getMapAsync(this);

        // Layout manager for the quotation list; quotation replies arrive later on the main
        // thread, after this has been set.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AccidentDetailActivity.this));


    }

    // Call to change the accident booking status
    private void callChangeStatus(HashMap<String, String> params) {

        // Collapses the payment sheet before the request starts.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        params.put("client_token", appUtils.getToken());
        // quotationId comes from the last detail reply that had services.
        params.put("quotation_id", quotationId);

        // Log the parameters without the client token
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("client_token");
        Log.d(getLocalClassName(), "" + logParams.toString());

        // The loader is shown only when the request is actually sent.
        if (NetworkUtil.isNetworkAvailable(AccidentDetailActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            TalrirenMapRequest request = new TalrirenMapRequest(AccidentDetailActivity.this, params,
                    AccidentDetailActivity.this,
                    Constants.URL + "AccidentChangeStatus", Constants.TASK_CHANGE_STATUS);
            request.executeRequest("AccidentChangeStatus");
        }

    }

    /**
     * Sends the balance payment for this booking with status 7 and payment type 2. The reply uses
     * request code 34, which onFetchCompleted handles by closing the screen.
     */
    private void callHttpRequest(HashMap<String, String> params) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        params.put("client_token", appUtils.getToken());
        params.put("booking_id", quotationId);
        params.put("booking_type", "2");
        // Concatenation uses the plain double text, so 42.5 is sent as "42.5", not "42.50".
        params.put("cost", balance + "");
        params.put("status", "7");
        params.put("payment_type", "2");

        // Log the parameters without the client token
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("client_token");
        Log.d(getLocalClassName(), logParams.toString());

        if (NetworkUtil.isNetworkAvailable(AccidentDetailActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            TalrirenMapRequest request = new TalrirenMapRequest(AccidentDetailActivity.this, params,
                    AccidentDetailActivity.this,
                    Constants.URL + "Payment", 34);
            request.executeRequest("Payment");
        }

    }

    /**
     * Sends the star rating and review for the workshop identified by merchant_id. The dialog
     * closes only when the request is sent, so the user can retry after a failed network check.
     * The reply code TASK_RATING is not one of the cases in onFetchCompleted.
     */
    private void makeRatingRequest(float rating, String reviews, Dialog dialog) {

        // Parameters
        HashMap<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rating));
        params.put("review", reviews);
        params.put("merchant_id", merchant_id);
        params.put("client_token", appUtils.getToken());
        if (NetworkUtil.isNetworkAvailable(AccidentDetailActivity.this, true)) {
            dialog.dismiss();
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this,
                    Constants.URL + "AddReview", Constants.TASK_RATING);
            request.executeRequest("AddReview");
        }

    }

    /**
     * Builds a fresh rating dialog on each call. Submit checks the input and calls
     * makeRatingRequest, and skip only closes the dialog.
     */
    private void showRatingDialog() {

        // Dismisses any earlier dialog so that at most one rating dialog is open from this field.
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(AccidentDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can close the dialog without rating.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rating);

        final EditText etReviews = dialog.findViewById(R.id.etRating);
        final RatingBar rbRating = dialog.findViewById(R.id.rbRating);
        Button submitButton = dialog.findViewById(R.id.btnSubmit);
        Button skipButton = dialog.findViewById(R.id.btnSkip);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float ratingValue = rbRating.getRating();

                // The review text is checked before the stars, so with both empty only "Please
                // give your reviews" is shown.
                if (etReviews.getText().toString().equals("")) {

                    Toast.makeText(AccidentDetailActivity.this, "Please give your reviews", Toast.LENGTH_SHORT).show();

                } else if (rbRating.getRating() == 0) {

                    Toast.makeText(AccidentDetailActivity.this, "Please give your rating", Toast.LENGTH_SHORT).show();

                } else {
                    // Passes the dialog so it is dismissed only once the request is actually sent.
                    makeRatingRequest(ratingValue, etReviews.getText().toString(), dialog);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sends nothing, so the dialog appears again on the next load while the
                // status is 6.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
