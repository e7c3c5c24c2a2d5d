/*
 * Shows one repair quotation, fetched by the id passed in the launching intent, and lets the user
 * accept it with or without spare parts. onCreate reads the id, binds the views and starts the
 * details request. The reply arrives in onFetchCompleted, which fills the screen through
 * loadItems, stores the total and the coordinates, and asks for the map; onMapReady then drops a
 * marker there. The accept buttons and the payment sheet buttons send a status change or a payment
 * request, and a successful reply to either closes the screen. The fields quotationId, total,
 * latLng and ServicesOnly carry state between these steps, so total and latLng only hold real
 * values after the details have loaded.
 */
package com.talriren.app.activities;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talriren.app.R;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class SingleQuotationActivity extends AppCompatActivity implements OnFetchCompletedListener, OnMapReadyCallback, View.OnClickListener {
    /**
     * Set by the two accept buttons just before they call callChangeStatus, which turns it into
     * the need_spare_parts parameter. The pay-at-workshop button does not touch it, so it reuses
     * whatever the last accept press left, or false if there was none.
     */
    private Boolean ServicesOnly = false;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView tvAccidentId;
    private TextView tvWorkshopName;
    private TextView tvLocation;
    private TextView tvRating;
    private TextView tvServices;
    private TextView tvSpareParts;
    private TextView tvSpareCost;
    private TextView tvServiceCost;
    private TextView tvVat;
    private TextView tvTotalCost;
    private TextView tvDateCreated;
    private TextView tvTotal;
    private FloatingTextButton btnAccept;
    private FloatingTextButton btnAcceptServOnly;
    private FloatingTextButton btnReject;
    private LinearLayout progressBar;
    private Button btnPayWithApp;
    private Button btnPayAtWorkshop;
    private GoogleMap mMap;
    /**
     * Assigned in loadItems before getMapAsync is requested, so onMapReady can use it directly.
     */
    private LatLng latLng;
    private MapFragment mapFragment;
    private String quotationId;
    /**
     * Sum of service, spare parts and VAT computed in loadItems. It stays 0 until the details
     * arrive, and half of it is both shown and sent as the advance.
     */
    private  double total;
    private TinyDB tinyDB;
    private ConstraintLayout paymentSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_quotation);
        Bundle extras = getIntent().getExtras();
        // The quotation id must come as an intent extra. With no extras at all, requireNonNull
        // throws and the activity fails to start; a missing key only leaves quotationId null.
        quotationId = Objects.requireNonNull(extras).getString("quotation_id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Quotation Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        // Must run before loadQuotationDetails, which shows progressBar, and before
        // BottomSheetBehavior.from reads paymentSheet.
        initViews();
        loadQuotationDetails();
        btnPayWithApp.setVisibility(View.GONE);
        // callChangeStatus and callHttpRequest both hide the payment sheet through this behavior,
        // so it has to be set before any button can be pressed.
        bottomSheetBehavior = BottomSheetBehavior.from(paymentSheet);
        // Services-only accept: asks for no spare parts and sends the status change at once.
        btnAcceptServOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServicesOnly = true;
                Log.d(getPackageName(),"btnPayAtWorkshop");
                callChangeStatus();
            }
        });
        // Full accept: asks for spare parts and sends the status change at once.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ServicesOnly = false;
                Log.d(getPackageName(),"btnPayAtWorkshop");
                callChangeStatus();

            }
        });
        // Sends the same status change. need_spare_parts follows the last accept choice held in
        // ServicesOnly.
        btnPayAtWorkshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(getPackageName(),"btnPayAtWorkshop");
                callChangeStatus();
            }
        });
        // Starts with an empty map; callHttpRequest adds every parameter itself.
        btnPayWithApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(getPackageName(),"btnPayWithApp");
                HashMap<String, String> map = new HashMap<>();
                callHttpRequest(map);
            }
        });
    }

    /**
     * Sends the token and quotation id to GetAccidentQuotationDetails, with this activity as
     * listener and TASK_QUOTATION_DETAILS as the task id that onFetchCompleted switches on. If no
     * network is reported, nothing is sent and the loader is not shown.
     */
    private void loadQuotationDetails() {
        AppUtils appUtils = new AppUtils(getApplicationContext());
        HashMap<String, String> map = new HashMap<>();
        map.put("client_token", appUtils.getToken());
        map.put("quotation_id", quotationId);
        // Log the request without the client token
        HashMap<String, String> logged = new HashMap<>(map);
        logged.remove("client_token");
        Log.d(getLocalClassName(), logged.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            TalrirenMapRequest wms = new TalrirenMapRequest(this, map, this, Constants.URL + "GetAccidentQuotationDetails", Constants.TASK_QUOTATION_DETAILS);
            wms.executeRequest("GetAccidentQuotationDetails");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The slide-right animation is applied after finish so that leaving this screen
                // animates.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the payment sheet and posts status 3 for this quotation to AccidentChangeStatus.
     * need_spare_parts is "false" only when ServicesOnly is set. A success reply, tagged
     * TASK_CHANGE_STATUS, closes the screen in onFetchCompleted.
     */
    private void callChangeStatus() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        AppUtils appUtils = new AppUtils(getApplicationContext());
        HashMap<String, String> map = new HashMap<>();
        map.put("client_token", appUtils.getToken());
        map.put("quotation_id", quotationId);
        map.put("status", "3");

        if(ServicesOnly) {
            map.put("need_spare_parts", "false");
        } else {
            map.put("need_spare_parts", "true");
        }

        // Log the request without the client token
        HashMap<String, String> logged = new HashMap<>(map);
        logged.remove("client_token");
        Log.d(getLocalClassName(), logged.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            TalrirenMapRequest wms = new TalrirenMapRequest(this, map, this, Constants.URL + "AccidentChangeStatus", Constants.TASK_CHANGE_STATUS);
            wms.executeRequest("AccidentChangeStatus");
        }
    }

    /**
     * Adds the token and the booking fields to the caller's map, then posts it to Payment with
     * task id 34, which onFetchCompleted matches to close the screen. cost is half the total, e.g.
     * 157.5 gives "78.75".
     */
    private void callHttpRequest(HashMap<String, String> map) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        AppUtils appUtils = new AppUtils(getApplicationContext());
        map.put("client_token", appUtils.getToken());
        map.put("booking_id", quotationId);
        map.put("booking_type", "2");
        map.put("cost", String.valueOf(total / 2));
        map.put("status", "3");
        map.put("payment_type", "1");
        // Log the request without the client token
        HashMap<String, String> logged = new HashMap<>(map);
        logged.remove("client_token");
        Log.d(getLocalClassName(), logged.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            TalrirenMapRequest wms = new TalrirenMapRequest(this, map, this, Constants.URL + "Payment", 34);
            wms.executeRequest("Payment");
        }
    }

    /**
     * Binds every widget this class uses. The reject button is bound to R.id.btnCancel.
     */
    private void initViews() {
        tvAccidentId = findViewById(R.id.tvAccidentId);
        tvWorkshopName = findViewById(R.id.tvWorkshopName);
        tvLocation = findViewById(R.id.tvLocation);
        tvRating = findViewById(R.id.tvRating);
        tvServices = findViewById(R.id.tvServices);
        tvSpareParts = findViewById(R.id.tvSpareParts);
        tvSpareCost = findViewById(R.id.tvSpareCost);
        tvServiceCost = findViewById(R.id.tvServiceCost);
        tvVat = findViewById(R.id.tvVat);
        tvTotalCost = findViewById(R.id.tvTotalCost);
        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnCancel);
        progressBar = findViewById(R.id.pLoader);
        tvDateCreated = findViewById(R.id.tvDateCreated);
        tvTotal = findViewById(R.id.tvPrice);
        btnPayWithApp = findViewById(R.id.btnPayByCard);
        btnPayAtWorkshop = findViewById(R.id.btnPayAtWorkshop);
        btnAcceptServOnly = findViewById(R.id.btnAcceptServOnly);
        paymentSheet = findViewById(R.id.paymentSheet);
    }

    /**
     * Hides the loader for any reply, then acts only on Constants.SUCCESS, choosing by serviceId:
     * details fill the screen, while a payment (34) or a status change closes it. Other response
     * codes leave the screen unchanged. JSON errors and the coordinate parse errors from loadItems
     * are caught below and only printed.
     */
    @Override
    public void onFetchCompleted(int responseCode, String response, int serviceId) {
        progressBar.setVisibility(View.GONE);
        if (responseCode == Constants.SUCCESS) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                switch (serviceId) {
                    case Constants.TASK_QUOTATION_DETAILS:
                        loadItems(jsonObject);
                        break;
                    case 34:
                        finish();
                        break;
                    case Constants.TASK_CHANGE_STATUS:
                        finish();
                        break;

                    default:
                        break;
                }
            } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Needs a "details" object, or getJSONObject throws JSONException. The other keys are read
     * with opt getters, so a missing string shows as empty text and a missing number is read as
     * NaN before rounding.
     */
    private void loadItems(JSONObject jsonObject) throws JSONException {
        JSONObject quotation = jsonObject.getJSONObject("details");
        tvAccidentId.setText(quotation.optString("serial_no"));
        tvLocation.setText(quotation.optString("location"));
        tvWorkshopName.setText(quotation.optString("workshop_name"));
        tvRating.setText(String.format("%s ⋆", String.valueOf(AppUtils.round(quotation.optDouble("workshop_rating"), 1))));
        tvServiceCost.setText(String.format("%s AED", String.valueOf(AppUtils.round(quotation.optDouble("service_amount"), 2))));
        tvSpareCost.setText(String.format("%s AED", String.valueOf(AppUtils.round(quotation.optDouble("spare_parts_cost"), 2))));
        tvDateCreated.setText(quotation.optString("date_created"));
        // join wraps string items in quotes, which replaceAll strips, e.g. ["Paint","Dent"]
        // becomes Paint, Dent.
        tvServices.setText(quotation.optJSONArray("services").join(", ").replaceAll("\"", ""));
        StringBuilder spareParts = new StringBuilder();
        // Takes spare_part from each object and puts ", " between items but not after the last,
        // e.g. two parts give "Door, Mirror". An empty array leaves the text empty.
        for (int i = 0; i < quotation.optJSONArray("spare_parts").length(); i++) {
            spareParts.append(quotation.optJSONArray("spare_parts").optJSONObject(i)
                    .optString("spare_part"));
            if (i < quotation.optJSONArray("spare_parts").length() - 1) {
                spareParts.append(", ");
            }
        }
        tvSpareParts.setText(spareParts);
        tvVat.setText(String.format("%s AED", String.valueOf(AppUtils.round(quotation.optDouble("vat"), 2))));
        double service_amount = AppUtils.round(quotation.optDouble("service_amount"), 2);
        double spare_parts_cost = AppUtils.round(quotation.optDouble("spare_parts_cost"), 2);
        double vat = AppUtils.round(quotation.optDouble("vat"), 2);
        // With no spare parts cost there is nothing to leave out, so the services-only button and
        // the cost row are hidden and the main button is retitled.
        if(spare_parts_cost <= 0) {
            tvSpareCost.setVisibility(View.GONE);
            btnAcceptServOnly.setVisibility(View.GONE);
            btnAccept.setTitle("Choose this workshop");
        }
        // Sums the rounded parts, e.g. 100.0 + 50.0 + 7.5 = 157.5, rounded again to two decimals
        // since a binary sum can be inexact. This value is shown and later halved for the advance.
        total = AppUtils.round(service_amount + spare_parts_cost + vat, 2);
        tvTotal.setText(String.format("%s AED", String.valueOf(total)));
        tvTotalCost.setText(String.format("%s AED", String.valueOf(total)));
        // Both payment buttons quote half the total as the advance, e.g. a total of 157.5 shows
        // 78.75.
        btnPayAtWorkshop.setText(String.format("I'll pay the advance of %s AED at Workshop", total/2));
        btnPayWithApp.setText(String.format("I'll pay the advance amount of %s AED with Talriren Gateway", total/2));
        // "location_coordinates" must read "lat,lng", e.g. "25.2,55.3" gives LatLng(25.2, 55.3). A
        // missing comma or a non-number throws, which onFetchCompleted catches, so the screen
        // keeps what is filled above and shows no map.
        latLng = new LatLng(Double.parseDouble(quotation.optString("location_coordinates").split(",")[0]), Double.parseDouble(quotation.optString("location_coordinates").split(",")[1]));
        // The fragment is only asked for its map after latLng is set, so onMapReady always has a
        // position.
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        MarkerOptions marker = new MarkerOptions().position(latLng).title("Talriren");

        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        mMap.addMarker(marker);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map
                .zoom(12)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAccept:

                break;
            case R.id.btnCancel:
                break;

        }
    }
}
