/*
 * Shows one service booking, fetched by the id from the launching intent, and offers the customer
 * the actions its status code allows. Each onResume, and each local broadcast on this activity's
 * own action, calls loadContents. Its reply fills the labels, costs, map and buttons in
 * setContents, then triggers loadProcess, whose reply rebuilds the status timeline. Every request
 * uses TalrirenMapRequest with this activity as listener, so all replies arrive in
 * onFetchCompleted and are routed by request id. A successful status change, payment or
 * cancellation closes the screen and sends a local broadcast with status 0.
 */
package com.talriren.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talriren.app.R;
import com.talriren.app.adapters.TimeLineAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.OrderStatus;
import com.talriren.app.models.Orientation;
import com.talriren.app.models.TimeLineModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fetch listener for every request it starts, the map callback for the fragment found
 * in setContents, and the click listener for the help button, so these three roles share the
 * fields below.
 */
public class BookingDetailsActivity extends AppCompatActivity implements OnFetchCompletedListener, OnMapReadyCallback, View.OnClickListener {

    private TimeLineAdapter mTimeLineAdapter;
    /**
     * Timeline rows shown by the adapter; setProcessItems clears and refills this same list, and
     * setupTimeLine wraps it in a new adapter each time.
     */
    private List<TimeLineModel> mDataList = new ArrayList<>();

    /**
     * Never reassigned in the code shown, so the timeline is always laid out vertically; the value
     * is also passed to the adapter.
     */
    private Orientation mOrientation = Orientation.VERTICAL;
    private boolean mWithLinePadding = false;
    private TextView tvBookingId;
    private TextView tvWorkshopName;
    private TextView tvLocation;
    private TextView tvRating;
    private TextView tvModel, tvTrim, tvMake, tvPrice, tvServices, tvServiceCost, tvVAT, tvTotalCost, tvSpareCost, tvSpareParts, tvAppointmentDate;
    private Button btnToggleSubscription, btnPay, btnPayAtWorkshop, btnServOnly, btnPayWithApp;
    private Button btnCancel, btnCancelBooking, btnNeedHelp;
    private LinearLayout loader;
    /**
     * Read from the launching intent's extras; bookingId goes with every request, while
     * bookingPosition is only logged.
     */
    private String bookingId;
    private int bookingPosition;
    /**
     * Sent as the type field of the status-history request in loadProcess.
     */
    private static final String bookingType = "booking_services";
    private AppUtils appUtils;
    private ProgressBar progressBar;
    private LatLng latLng;
    private GoogleMap mMap;
    /**
     * Read once in onCreate and used for the detail, status and rating requests; cancelBooking,
     * callPayment and callChangeStatus read the token from appUtils again instead.
     */
    private String clientToken;
    private MapFragment mapFragment;
    private BottomSheetBehavior bottomSheetBehavior;
    private ConstraintLayout paymentSheet, sparePartsContainer;
    /**
     * Null until setContents fills it; makeRatingRequest sends it as the workshop being reviewed.
     */
    private String merchant_id = null;
    /**
     * The rating dialog most recently built by showRatingDialog; onResume dismisses it before
     * reloading.
     */
    private Dialog dialog;
    /**
     * Action of the local broadcast sent by sendBroadcast; its text matches the filter that
     * onResume registers for bookingUpdateReceiver.
     */
    public static final String TAG_BROADCAST_RECIEVER = "BookingDetailsActivity";
    private RecyclerView mRecyclerView;
    /**
     * Sum of service cost, VAT and spare parts from the last setContents call; the status-2 labels
     * show half of it as the advance.
     */
    private double totalCost;
    private TextView tvBalanceToPay;
    private TextView tvAdvancePaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        // requireNonNull makes a launch without extras fail here with NullPointerException; a
        // missing position reads as 0, the Bundle default for getInt.
        bookingId = Objects.requireNonNull(getIntent().getExtras()).getString("booking_id");
        bookingPosition = Objects.requireNonNull(getIntent().getExtras()).getInt("position");
        appUtils = new AppUtils(this);
        clientToken = appUtils.getToken();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews must run first because setupTimeLine needs mRecyclerView; the adapter starts
        // on the empty list so the RecyclerView has one before any reply arrives.
        initViews();
        setupTimeLine();
        // Both extra payment buttons start hidden; only status code 2 in setContents shows
        // btnServOnly again.
        btnPayWithApp.setVisibility(View.GONE);
        btnServOnly.setVisibility(View.GONE);

        // The sheet's behavior is kept so callPayment and callChangeStatus can hide the payment
        // sheet before sending.
        bottomSheetBehavior = BottomSheetBehavior.from(paymentSheet);
        btnCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel request goes out only after the user confirms with the positive
                // button; the negative button just closes the dialog.
                new AlertDialog.Builder(BookingDetailsActivity.this)
                        .setTitle("Cancel Booking")
                        .setMessage("Do you really want to cancel this booking?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                cancelBooking();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                Log.d(getLocalClassName(), "clicked");
            }
        });
        Log.e("booking_id", bookingId);
        Log.e("position", bookingPosition + "");

        // In the shown code the help button is the only view routed to this activity's onClick.
        btnNeedHelp.setOnClickListener(this);

    }

    /**
     * Success writes status 0 and failure status 1 into the intent, and LocalBroadcastManager
     * keeps the broadcast inside the app. Every call in this class passes true.
     */
    private void sendBroadcast(boolean success) {
        Log.d("BroadCast", "Sent");
        Intent intent = new Intent(TAG_BROADCAST_RECIEVER);
        if (success) intent.putExtra("status", 0);
        else intent.putExtra("status", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Requests the booking details. The loader is shown only when the network check passes, and
     * onFetchCompleted hides it for any reply; when the check fails nothing is sent and the screen
     * keeps its last contents.
     */
    private void loadContents() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", clientToken);
        params.put("booking_id", bookingId);
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            loader.setVisibility(View.VISIBLE);
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this, Constants.URL + "GetBookingDetails", Constants.TASK_GET_BOOKING_CONTENTS);
            request.executeRequest("GetBookingDetails");
        }
    }

    /**
     * Requests the status history for this booking. It is called only from onFetchCompleted after
     * the details are applied, so the timeline never loads before the details succeed.
     */
    private void loadProcess() {
        Log.d(getLocalClassName(), "Time Loading");

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", clientToken);
        params.put("type", bookingType);
        params.put("id_type", bookingId);
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this, Constants.URL + "GetStatusDetails", Constants.TASK_GET_BOOKING_STATUS);
            request.executeRequest("GetStatusDetails");
        }
    }

    /**
     * Looks up every view used later, so it must run before any other method touches a view; the
     * layout manager is attached once here and kept across later adapter swaps.
     */
    private void initViews() {
        tvBookingId = findViewById(R.id.tvBookingId);
        tvWorkshopName = findViewById(R.id.tvWorkshopName);
        tvLocation = findViewById(R.id.tvLocation);
        tvRating = findViewById(R.id.tvRating);

        tvModel = findViewById(R.id.tvModel);
        tvTrim = findViewById(R.id.tvTrim);
        tvMake = findViewById(R.id.tvMake);
        tvPrice = findViewById(R.id.tvPrice);
        tvServices = findViewById(R.id.tvServices);
        tvServiceCost = findViewById(R.id.tvServiceCost);
        tvVAT = findViewById(R.id.tvVat);
        tvTotalCost = findViewById(R.id.tvTotalCost);

        tvSpareCost = findViewById(R.id.tvSpareCost);
        tvSpareParts = findViewById(R.id.tvSpareParts);

        tvAppointmentDate = findViewById(R.id.tvAppointmentDate);
        sparePartsContainer = findViewById(R.id.sparePartsContainer);

        tvBalanceToPay = findViewById(R.id.tvBalanceToPay);
        tvAdvancePaid = findViewById(R.id.tvAdvancePaid);


        btnPayWithApp = findViewById(R.id.btnPayByCard);
        btnPayAtWorkshop = findViewById(R.id.btnPayAtWorkshop);
        btnServOnly = findViewById(R.id.btnAcceptServOnly);

        progressBar = findViewById(R.id.progress);

        btnCancelBooking = findViewById(R.id.btnCancelBooking);
        btnNeedHelp = findViewById(R.id.btnNeedHelp);
        btnToggleSubscription = findViewById(R.id.btnToggleSubscription);
        btnPay = findViewById(R.id.btnPay);
        paymentSheet = findViewById(R.id.paymentSheet);

        loader = findViewById(R.id.pLoader);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLinearLayoutManager());
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Maps mOrientation to the matching RecyclerView direction without reversing item order.
     */
    private LinearLayoutManager getLinearLayoutManager() {
        if (mOrientation == Orientation.HORIZONTAL) {
            return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFetchCompleted(int response_code, String response_body, int request_id) {
        loader.setVisibility(View.GONE);
        Log.d(getLocalClassName(), response_body);
        if (response_code == Constants.SUCCESS) {
            try {
                JSONObject jsonObject = new JSONObject(response_body);
                switch (request_id) {
                    case Constants.TASK_GET_BOOKING_CONTENTS:
                        // setContents runs before loadProcess so the details are on screen before
                        // the timeline is requested; an exception in setContents skips the status
                        // request.
                        setContents(jsonObject);
                        loadProcess();
                        break;
                    case Constants.TASK_CHANGE_STATUS:
                        finish();
                        sendBroadcast(true);
                        break;
                    case Constants.TASK_GET_BOOKING_STATUS:
                        // The progress bar is hidden only here and shown only in callChangeStatus.
                        progressBar.setVisibility(View.GONE);
                        setProcessItems(jsonObject);
                        break;
                    case Constants.TASK_CANCEL_BOOKING:
                        finish();
                        sendBroadcast(true);
                        break;
                    case Constants.TASK_PAYMENT:
                        finish();
                        sendBroadcast(true);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the timeline from the details array, clearing the list first so repeated reloads
     * replace rows instead of appending them. Each status string is compared ignoring case:
     * inactive maps to INACTIVE, active to ACTIVE, and anything else, for example done, to
     * COMPLETED. A row missing message, date_created or status throws JSONException, leaving the
     * list with only the rows read so far and skipping setupTimeLine.
     */
    private void setProcessItems(JSONObject jsonObject) throws JSONException {
        JSONArray details = jsonObject.getJSONArray("details");
        mDataList.clear();
        for (int i = 0; i < details.length(); i++) {
            JSONObject object = details.getJSONObject(i);
            mDataList.add(new TimeLineModel(object.getString("message"),
                    object.getString("date_created"),
                    (object.getString("status").equalsIgnoreCase("inactive"))
                            ? OrderStatus.INACTIVE : (
                            (object.getString("status").equalsIgnoreCase("active")) ? OrderStatus.ACTIVE : OrderStatus.COMPLETED)));
        }
        // A new adapter is attached instead of notifying the old one; both wrap the same
        // mDataList.
        setupTimeLine();
    }

    private void setupTimeLine() {
        mTimeLineAdapter = new TimeLineAdapter(mDataList, mOrientation, mWithLinePadding);
        mRecyclerView.setAdapter(mTimeLineAdapter);
    }

    /**
     * Fills the detail labels, starts the map, computes the costs and sets up the action buttons
     * for the current status. It runs again on each resume and each update broadcast, so each
     * status case sets the views it needs instead of relying on their layout defaults.
     */
    public void setContents(JSONObject jsonObject) throws JSONException {
        JSONObject details = jsonObject.getJSONObject("details");
        tvWorkshopName.setText(details.optString("merchant_name"));
        tvBookingId.setText(details.optString("serial_no"));
        tvServices.setText(details.optString("services"));
        tvAppointmentDate.setText(details.optString("appointment_date"));
        tvLocation.setText(details.optString("location"));
        tvMake.setText(details.optString("make"));
        tvModel.setText(details.optString("model"));
        tvTrim.setText(details.optString("trim"));
        // Appends a star to the rating text, so 4.5 is shown as 4.5 ★.
        tvRating.setText(String.format("%s \u2605", details.optString("rating")));
        tvSpareParts.setText(TextUtils.join(", ", AppUtils.toStringArray(details.optJSONArray("spare_parts"))));
        // latLng must be set before getMapAsync, because onMapReady reads it to place the marker
        // and the camera.
        latLng = new LatLng(details.optDouble("latitude"), details.optDouble("lontitude"));

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Each amount is parsed from the string form of its field, so text that is not a number
        // makes parseDouble throw NumberFormatException rather than JSONException.
        Double serviceCost = Double.parseDouble(details.optString("cost"));
        // VAT is 5% of the service cost only, and spare parts carry none: with cost 200 and spare
        // parts 100, VAT is 10 and the total is 310.
        Double vat_amount = Double.parseDouble(details.optString("cost")) * 0.05;
        Double spare_cost = Double.parseDouble(details.optString("spare_parts_cost"));
        Double advancePaid = Double.parseDouble(details.optString("payment_advance"));
        // Advance and balance are taken as the server sends them and are not compared with the
        // computed total.
        Double balanceToPay = Double.parseDouble(details.optString("payment_balance"));

        final Double total_cost = serviceCost + vat_amount + spare_cost;
        totalCost = total_cost;
        merchant_id = details.optString("merchant_id");

        // Every amount is shown with two decimals in the device locale, for example AED 310.00
        // where the locale uses a point; tvPrice and tvTotalCost show the same total.
        tvTotalCost.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", total_cost)));
        tvServiceCost.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", serviceCost)));
        tvVAT.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", vat_amount)));
        tvPrice.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", total_cost)));
        tvSpareCost.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", spare_cost)));
        tvAdvancePaid.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", advancePaid)));
        tvBalanceToPay.setText(String.format("AED %s", String.format(Locale.getDefault(), "%.2f", balanceToPay)));

        // A zero spare-part cost hides the spare parts block here; the status switch below may set
        // its visibility again.
        if (spare_cost == 0) sparePartsContainer.setVisibility(View.GONE);

        // The status code selects which actions are offered. A missing or null code counts as 2,
        // codes outside 1 to 11 leave the buttons as they were, and a non-numeric code throws
        // NumberFormatException.
        int status = details.isNull("current_status_code") ? 2 : Integer.parseInt(details.optString("current_status_code"));
        switch (status) {
            // Status 1 shows a grey button that does nothing, since its click listener is removed,
            // and it hides spare parts whatever their cost.
            case 1:
                sparePartsContainer.setVisibility(View.GONE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Waiting for Workshop Approval");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                btnServOnly.setVisibility(View.GONE);
                break;
            // Status 2 is the only state with a choice: approve with spare parts, approve the
            // service only, or settle an advance. Both approval buttons send status 3 and differ
            // only in need_spare_parts.
            case 2:
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnServOnly.setVisibility(View.VISIBLE);
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorGreen));
                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getLocalClassName(), "btnPay");
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", String.valueOf(3));
                        params.put("need_spare_parts", String.valueOf(true));
                        callChangeStatus(params);
                    }
                });

                // With no spare-part cost there is nothing to decline, so only one approval button
                // remains and its label becomes Approve.
                if (spare_cost <= 0) {
                    btnServOnly.setVisibility(View.GONE);
                    btnPay.setText("Approve");
                }

                btnServOnly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getLocalClassName(), "btnServOnly");
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", String.valueOf(3));
                        params.put("need_spare_parts", String.valueOf(false));
                        callChangeStatus(params);
                    }
                });

                btnPayAtWorkshop.setText(String.format("I'll pay advance of %s AED at Workshop", (totalCost / 2)));
                // The advance shown in both labels is half of the total: a total of 310.0 prints as
                // 155.0, because %s formats the raw double without rounding.
                btnPayWithApp.setText(String.format("Pay advance of %s AED with Talriren Gateway", (totalCost / 2)));

                // Paying at the workshop asks for status 11 through the status call, with no
                // payment call.
                btnPayAtWorkshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", String.valueOf(11));
                        callChangeStatus(params);
                    }
                });
                // Uses payment type 1, sends balanceToPay as the cost and asks for status 3.
                btnPayWithApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getPackageName(), "btnPayWithApp");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("payment_type", String.valueOf(1));
                        params.put("cost", String.valueOf(balanceToPay));
                        params.put("status", String.valueOf(3));
                        callPayment(params);
                    }
                });

                break;
            // Statuses 3, 4 and 5 share one layout: cancellation hidden, spare parts shown, and a
            // grey button with no action whose label names the step being waited on.
            case 3:
                btnCancelBooking.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Workshop waiting for Car");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                btnServOnly.setVisibility(View.GONE);
                break;
            case 4:
                btnPay.setOnClickListener(null);
                btnCancelBooking.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnPay.setText("Repair yet to start");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                btnServOnly.setVisibility(View.GONE);
                break;
            case 5:
                btnCancelBooking.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Waiting for workshop to finish Repair");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                btnServOnly.setVisibility(View.GONE);
                break;
            // Status 6 opens the rating dialog at once and offers the balance: paying at the
            // workshop sends status 11, while paying through the app uses payment type 2 with
            // target status 7.
            case 6:
                showRatingDialog();
                btnCancelBooking.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnServOnly.setVisibility(View.GONE);
                btnPay.setText("I'll pay amount at Workshop");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorGreen));
                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", String.valueOf(11));
                        callChangeStatus(params);
                    }
                });

                btnPayAtWorkshop.setText(String.format("I'll pay balance of %s AED at Workshop", balanceToPay));
                btnPayWithApp.setText(String.format("Pay balance of %s AED with Talriren Gateway", balanceToPay));

                btnPayAtWorkshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getPackageName(), "btnPayAtWorkshop");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("status", String.valueOf(11));
                        callChangeStatus(params);
                    }
                });
                btnPayWithApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(getPackageName(), "btnPayWithApp");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("payment_type", String.valueOf(2));
                        params.put("cost", String.valueOf(balanceToPay));
                        params.put("status", String.valueOf(7));
                        callPayment(params);
                    }
                });
                break;
            // Statuses 7 and 8 leave the booking with an inactive button; 8 is tinted blue.
            case 7:
                btnCancelBooking.setVisibility(View.GONE);
                btnServOnly.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Ready to pick the CAR");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));

                break;
            case 8:
                btnCancelBooking.setVisibility(View.GONE);
                btnServOnly.setVisibility(View.GONE);
                sparePartsContainer.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Booking Completed");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.blue));
                break;
            // Status 9 does not touch the spare parts block, so it stays as the zero-cost check
            // above set it.
            case 9:
                btnCancelBooking.setVisibility(View.GONE);
                btnServOnly.setVisibility(View.GONE);
                btnPay.setOnClickListener(null);
                btnPay.setText("This booking is cancelled/rejected");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red_300));
                break;
            // Statuses 10 and 11 are the only ones that make the cancel button visible again after
            // a status that hid it.
            case 10:
                btnServOnly.setVisibility(View.GONE);
                btnCancelBooking.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Waiting for Workshop confirmation.");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                break;
            case 11:
                btnCancelBooking.setVisibility(View.VISIBLE);
                btnServOnly.setVisibility(View.GONE);
                btnPay.setOnClickListener(null);
                btnPay.setText("Waiting for Workshop acknowledgment.");
                btnPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.grey_500));
                break;


        }


    }

    /**
     * Sends the rating and review for the workshop held in merchant_id. The dialog is dismissed
     * only when the network check passes, so otherwise it stays open with the user's input; no
     * loader is shown, and onFetchCompleted does not act on the reply.
     */
    private void makeRatingRequest(float rating, String review, Dialog dialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rating));
        params.put("review", review);
        params.put("merchant_id", this.merchant_id);
        params.put("client_token", clientToken);

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            dialog.dismiss();
            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this, Constants.URL + "AddReview", Constants.TASK_RATING);
            request.executeRequest("AddReview");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null) dialog.dismiss();

        loadContents();

        // Registered here and removed in onPause, so update broadcasts reload the screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(bookingUpdateReceiver,
                new IntentFilter("BookingDetailsActivity"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookingUpdateReceiver);
    }

    /**
     * Builds a new untitled rating dialog on each call and stores it in dialog. Submit checks the
     * review first and the rating second, showing a toast for the first one missing, and calls
     * makeRatingRequest only when both are filled. Skip and the back key both close it.
     */
    private void showRatingDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rating);
        final EditText etReviews = dialog.findViewById(R.id.etRating);
        final RatingBar rbRating = dialog.findViewById(R.id.rbRating);
        final Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        final Button btnSkip = dialog.findViewById(R.id.btnSkip);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating = rbRating.getRating();
                if (etReviews.getText().toString().equals(""))
                    Toast.makeText(BookingDetailsActivity.this,
                            "Please give your reviews", Toast.LENGTH_SHORT).show();
                else if (rbRating.getRating() == 0)
                    Toast.makeText(BookingDetailsActivity.this,
                            "Please give your rating", Toast.LENGTH_SHORT).show();
                else {
                    // Call Rating Here.
                    BookingDetailsActivity.this.
                            makeRatingRequest(rating, etReviews.getText().toString(), dialog);

                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title("Talriren");
        options.icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_RED));

        mMap.addMarker(options);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to the workshop location
                .zoom(12)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);


    }

    /**
     * Reached only through the confirmation dialog. It reads the token from appUtils again and
     * uses the application context for the request; on success onFetchCompleted closes the screen.
     */
    private void cancelBooking() {

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", (appUtils.getToken()));
        params.put("booking_id", bookingId);
        if (NetworkUtil.isNetworkAvailable(getApplicationContext(), true)) {
            loader.setVisibility(View.VISIBLE);

            TalrirenMapRequest request = new TalrirenMapRequest(getApplicationContext(), params, this, Constants.URL + "CancelBooking", Constants.TASK_CANCEL_BOOKING);
            request.executeRequest("CancelBooking");
        }
    }

    /**
     * Adds the token, booking id and booking type 1 to the caller's map, so the map passed in is
     * changed. The sheet is hidden before the network check, so it closes even when nothing is
     * sent.
     */
    private void callPayment(HashMap<String, String> params) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        params.put("client_token", (appUtils.getToken()));
        params.put("booking_id", bookingId);
        params.put("booking_type", "1");

        // Log the parameters without the client token
        HashMap<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("client_token");
        Log.d(getLocalClassName(), loggedParams.toString());

        if (NetworkUtil.isNetworkAvailable(getApplicationContext(), true)) {
            loader.setVisibility(View.VISIBLE);

            TalrirenMapRequest request = new TalrirenMapRequest(getApplicationContext(), params, this, Constants.URL + "Payment", Constants.TASK_PAYMENT);
            request.executeRequest("Payment");
        }
    }

    /**
     * Follows the same steps as callPayment but without booking_type, and it shows the progress
     * bar along with the loader.
     */
    private void callChangeStatus(HashMap<String, String> params) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        params.put("client_token", (appUtils.getToken()));
        params.put("booking_id", bookingId);

        // Log the parameters without the client token
        HashMap<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("client_token");
        Log.d(getLocalClassName(), loggedParams.toString());

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);

            loader.setVisibility(View.VISIBLE);

            TalrirenMapRequest request = new TalrirenMapRequest(this, params, this, Constants.URL + "BookingChangeStatus", Constants.TASK_CHANGE_STATUS);
            request.executeRequest("BookingChangeStatus");
        }
    }

    /**
     * Reloads the booking when a local broadcast on this activity's action arrives; runOnUiThread
     * keeps the view updates in loadContents on the main thread.
     */
    private BroadcastReceiver bookingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BookingDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadContents();
                }
            });

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                break;
            case R.id.btnNeedHelp:
                Intent intent1 = new Intent(BookingDetailsActivity.this, SingleMessageActivity.class);
                intent1.putExtra("booking_id", bookingId);
                intent1.putExtra("booking_type", "1");
                // getText returns a CharSequence, so this extra is stored through the CharSequence
                // overload of putExtra, not as a String.
                intent1.putExtra("workshop_name", tvWorkshopName.getText());
                startActivity(intent1);
                break;
        }
    }
}
