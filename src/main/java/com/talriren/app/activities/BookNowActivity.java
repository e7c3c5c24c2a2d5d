/*
 * Books a service for the car and workshop kept in shared Constants state. onCreate fills the
 * screen from Constants (currentCar, price, currentWorkshop) and from the TinyDB values "phone"
 * and "is_verified", and opens ChooseCarFragment when no car is set. The calendar listener stores
 * the chosen day in date. The confirm button checks that the phone is verified and unchanged and
 * that a date is set, then calls makeBookingRequest, which posts to BookTable as task 15.
 * onFetchCompleted reads the booking id, adds a calendar reminder when permission allows, and
 * shows a dialog whose OK returns to DashboardActivity; the selected services are cleared after OK
 * and again in onDestroy.
 */
package com.talriren.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;
import com.talriren.app.R;
import com.talriren.app.adapters.BookServiceAdapter;
import com.talriren.app.fragments.ChooseCarFragment;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.ConstantData;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.itemdecaration.GridSpacingItemDecoration;
import com.talriren.app.ws.TalrirenMapRequest;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.ralphpina.permissionsmanager.PermissionsManager;
import net.ralphpina.permissionsmanager.PermissionsResult;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BookNowActivity extends AppCompatActivity implements OnFetchCompletedListener, ChooseCarFragment.OnCurrentCarSetListener {

    private final String TAG = this.getClass().getSimpleName();
    RecyclerView recyclerView;
    String id;
    LinearLayout loader;
    private TinyDB tinyDB;
    EditText phone, comment;
    /**
     * Holds the day as year-month-day text; it is null before any pick and "" after a past day is
     * rejected, and confirm checks for both.
     */
    String date;
    String phoneno;
    String comment_book;
    Button button;
    ProgressBar progressBar;
    TextView price, make, model;
    private final String reminderTitle = "Talriren Booking Reminder";
    /**
     * Field initializers run when the activity is constructed, so Constants.currentWorkshop must
     * already be set then; a null workshop throws before onCreate runs.
     */
    private final String reminderDesc = "Please check the booking in Talriren Application with " + Constants.currentWorkshop.getName();
    private final int reminderStatus = 1;
    private final String reminderLocation = Constants.currentWorkshop.getLocation();
    private FirebaseAnalytics mFirebaseAnalytics;
    private Button btnVerify;
    private CardView servicesLayout;
    private ImageView ivVerified;

    private void logEvent(String key) {
        mFirebaseAnalytics.logEvent(key, null);
    }


    /**
     * Reapplies the price, the stored phone and the verification state every time the screen
     * returns, so TinyDB changes made while another activity was on top appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Constants.price is text; it is shown with " AED" appended and parsed as a number
        // elsewhere.
        price.setText(Constants.price + " AED");
        phone.setText(tinyDB.getString("phone"));
        if (tinyDB.getBoolean("is_verified")) {
            btnVerify.setVisibility(View.GONE);
            ivVerified.setImageResource(R.drawable.verified);
        } else {
            btnVerify.setVisibility(View.VISIBLE);
            ivVerified.setImageResource(R.drawable.not_verified);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(getApplicationContext());
        if (tinyDB.getString("language", "en").equals("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.booknow_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.book_now);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        progressBar = findViewById(R.id.progress);
        loader = findViewById(R.id.pLoader);


        id = getIntent().getStringExtra("id");
        phone = findViewById(R.id.phone);
        servicesLayout = findViewById(R.id.servicesLayout);

        btnVerify = findViewById(R.id.btnVerify);
        ivVerified = findViewById(R.id.ivVerified);

        findViewById(R.id.carLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChooseCarFragment().show(getSupportFragmentManager(), "ChooseCarFragment");
            }
        });
        findViewById(R.id.btnShowEstimation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookNowActivity.this, EstimationActivity.class));
            }
        });
        comment = findViewById(R.id.comments);
        recyclerView = (RecyclerView) findViewById(R.id.book_serv);

        price = findViewById(R.id.price);
        make = findViewById(R.id.make);
        model = findViewById(R.id.model);

        // With no current car the chooser opens at once; once a car is chosen, onCurrentCarSet
        // fills the make and model views.
        if (Constants.currentCar != null) {
            make.setText(Constants.currentCar.getMake());
            model.setText(String.format("%s %s %s", Constants.currentCar.getModel(), Constants.body, Constants.currentCar.getEngine()));
        } else {
            new ChooseCarFragment().show(getSupportFragmentManager(), "ChooseCarFragment");
        }

        price.setText(Constants.price + " AED");
        phone.setText(tinyDB.getString("phone"));

        if (tinyDB.getBoolean("is_verified")) {
            btnVerify.setVisibility(View.GONE);
            ivVerified.setImageResource(R.drawable.verified);
        } else {
            btnVerify.setVisibility(View.VISIBLE);
            ivVerified.setImageResource(R.drawable.not_verified);
        }

        // parseDouble throws on a null or non-numeric price. A price such as "0.00" gives 0, which
        // turns the screen into quotation mode: the price row is hidden, the labels change, and
        // makeBookingRequest adds need_quotation.
        if (Double.parseDouble(Constants.price) == 0) {
            findViewById(R.id.priceLayout).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.textView14)).setText("Services");
            ((TextView) findViewById(R.id.btnShowEstimation)).setText("Show Service Details");
        }

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone_num = phone.getText().toString().trim();

                // The number must be non-empty and pass GeneralUtil.validatePhone before it is
                // handed to VerifyPhoneActivity.
                if (phone_num.isEmpty() || !GeneralUtil.validatePhone(phone_num)) {
                    phone.setError("Enter a valid mobile");
                    phone.requestFocus();
                } else {
                    Intent intent = new Intent(BookNowActivity.this, VerifyPhoneActivity.class);
                    intent.putExtra("phone", phone_num);
                    startActivity(intent);
                }
            }
        });

        // A grid with a span count of 1 lays the services out as a single column; the decoration
        // adds 10 of spacing, including at the outer edges.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 10, true));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        BookServiceAdapter bookServiceAdapter = new BookServiceAdapter(BookNowActivity.this);
        recyclerView.setAdapter(bookServiceAdapter);

        final CollapsibleCalendar collapsibleCalendar = (CollapsibleCalendar) findViewById(R.id.calendarView);
        collapsibleCalendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                Day day = collapsibleCalendar.getSelectedDay();
                DecimalFormat formatter = new DecimalFormat("00");
                // The calendar month is zero-based, so 1 is added and the result is padded, for
                // example month index 2 becomes "03"; the day is not padded, so day 5 gives "5",
                // which the lenient date parser below still accepts.
                date = day.getYear() + "-" + formatter.format(day.getMonth() + 1) + "-" + day.getDay();
                Log.d(getClass().getName(), "Selected Day: " + date);

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date selectedDay;
                try {
                    selectedDay = format.parse(date);
                    long millisecond = selectedDay.getTime();
                    // The parsed day is midnight at the start of that day, which is already past
                    // for today, so only days after today are accepted.
                    if (System.currentTimeMillis() > millisecond) {
                        Toast.makeText(getApplicationContext(), R.string.select_a_valid_date, Toast.LENGTH_SHORT).show();
                        // Clearing date means the confirm button will ask for a date again instead
                        // of booking a past day.
                        date = "";
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(View v) {

            }

            @Override
            public void onDataUpdate() {

            }

            @Override
            public void onMonthChange() {

            }

            @Override
            public void onWeekChange(int i) {

            }
        });

        button = findViewById(R.id.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logEvent("press_confirm_booking");

                phoneno = phone.getText().toString();
                comment_book = comment.getText().toString();

                // The entered number must equal the stored one after trimming, so editing the
                // number after verifying it sends the user back to verification.
                if (tinyDB.getBoolean("is_verified") && phoneno.trim().equals(tinyDB.getString("phone").trim())) {
                    if (date == null || date.equals("")) {
                        btnVerify.setVisibility(View.GONE);
                        ivVerified.setImageResource(R.drawable.verified);
                        Toast.makeText(getApplicationContext(), R.string.please_select_date, Toast.LENGTH_SHORT).show();
                    } else {
                        btnVerify.setVisibility(View.GONE);
                        ivVerified.setImageResource(R.drawable.verified);
                        makeBookingRequest();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please verify your mobile number", Toast.LENGTH_SHORT).show();
                    btnVerify.setVisibility(View.VISIBLE);
                    ivVerified.setImageResource(R.drawable.not_verified);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared offer flag so the next booking screen starts as a normal service
        // booking.
        Constants.IS_OFFER = false;
        clearContents();
    }

    private void makeBookingRequest() {
        loader.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        String token = new AppUtils(getApplicationContext()).getToken();

        List<String> services = new ArrayList<>();
        // Service ids come from the shared Constants.selectedServices list, which clearContents
        // empties.
        for (SubServiceItem serviceItem : Constants.selectedServices)
            services.add(serviceItem.getId());

        // An offer booking sends only offer_id and leaves out the service list; otherwise the ids
        // are joined with commas, for example "3,7".
        if (Constants.IS_OFFER) {
            params.put("offer_id", ConstantData.OFFER_ID);
        } else {
            params.put("services", TextUtils.join(",", services));
        }

        // Falls back to the current workshop's id when the screen was opened without an "id"
        // extra.
        if (id == null) {
            id = Constants.currentWorkshop.getId();
        }
        params.put("merchant_id", id);
        params.put("client_token", token);
        params.put("appointment_date", date);
        params.put("notes", comment_book);

        if (Double.parseDouble(Constants.price) == 0) {
            params.put("need_quotation", "true");
        }

        if (Constants.currentCar != null) {
            // A car that has an id is sent by id alone; otherwise its make, model, year and engine
            // size are sent so the server can identify it.
            if (Constants.currentCar.getId() != null) {
                params.put("client_vehicle_id", Constants.currentCar.getId());
            } else {
                params.put("make", Constants.currentCar.getMake());
                params.put("model", Constants.currentCar.getModel());
                params.put("year", Constants.currentCar.getYear());
                params.put("engine_capacity_liter", Constants.currentCar.getEngine());
            }
        } else {
            // Without a car nothing is sent: the chooser opens and the user confirms again.
            loader.setVisibility(View.GONE);
            new ChooseCarFragment().show(getSupportFragmentManager(), "ChooseCarFragment");
            return;
        }

        params.put("contact_phone", phoneno);

        // The number is saved before the network check, so it is stored even when no request goes
        // out.
        tinyDB.putString("phone", phoneno);

        Log.d("PARAMS>>", params.toString());

        // 15 is the task id for this request; when there is no network, the loader is hidden here
        // because no reply will come.
        if (NetworkUtil.isNetworkAvailable(this, true))
            new TalrirenMapRequest(this, params, this, Constants.URL + "BookTable", 15).executeRequest("BookTable");
        else loader.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onFetchCompleted(int status, String data, int taskId) {
        // Case 0 with the booking id under "details" is a successful booking; case 1 and a null
        // body both show the generic server error.
        loader.setVisibility(View.GONE);
        // Only a null body is rejected here; a body that is not valid JSON is handled inside the
        // success case.
        if (data != null) {
            switch (status) {
                case Constants.SUCCESS:

                    String bookingId = "";
                    JSONObject reply = null;
                    try {
                        reply = new JSONObject(data);
                        bookingId = reply.getString("details");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A refused booking has no id under "details": its "msg" is shown instead.
                        Toast.makeText(this, reply != null ? reply.optString("msg") : getString(R.string.unknown_server_error), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    //addReminderInCalendar
                    if (PermissionsManager.get().isCalendarGranted()) {
                        // The reminder time comes from the same date text that was sent as
                        // appointment_date.
                        AppUtils.addReminderInCalendar(BookNowActivity.this, reminderTitle, reminderDesc, reminderLocation, reminderStatus, AppUtils.getSimpleDate(date).getTime());
                    } else {
                        if (!PermissionsManager.get().neverAskForCalendar(BookNowActivity.this)) {
                            // The permission request finishes asynchronously; the reminder is
                            // added only if it is granted, and the dialog below is shown without
                            // waiting for it.
                            PermissionsManager.get().requestCalendarPermission()
                                    .subscribe(new Action1<PermissionsResult>() {
                                        @Override
                                        public void call(PermissionsResult permissionsResult) {
                                            if (permissionsResult.isGranted()) {
                                                AppUtils.addReminderInCalendar(BookNowActivity.this, reminderTitle, reminderDesc, reminderLocation, reminderStatus, AppUtils.getSimpleDate(date).getTime());
                                            }
                                        }
                                    });
                        }
                    }

                    final Dialog dialog = new Dialog(this);
                    // A final copy is needed because the anonymous Runnable cannot capture the
                    // non-final bookingId.
                    final String finalBookingId = bookingId;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constants.IS_OFFER = false;
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.booking_dialog);
                            // This later call overrides setCancelable(true) above, so the dialog
                            // can only be closed with its OK button.
                            dialog.setCancelable(false);
                            TextView textView = dialog.findViewById(R.id.textView);
                            textView.setText("You have successfully booked the service. Your booking id is " + finalBookingId + ".You will get the response soon. Thank you");
                            dialog.show();
                            Button button = dialog.findViewById(R.id.ok);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                    Intent intent = new Intent(BookNowActivity.this, DashboardActivity.class);
                                    // CLEAR_TOP brings an existing DashboardActivity forward and
                                    // removes the activities above it in the task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    // Empties the selected services so the next booking starts
                                    // with none chosen.
                                    clearContents();
                                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                                }
                            });
                        }
                    });
                    break;

                case Constants.FAILURE:
                    Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearContents() {
        Constants.selectedServices.clear();
    }

    @Override
    public void onCurrentCarSet(Car car) {
        // Reads Constants.currentCar, not the car argument, so the chooser must set
        // Constants.currentCar before calling this.
        make.setText(Constants.currentCar.getMake());
        model.setText(String.format("%s %s %s", Constants.currentCar.getModel(), Constants.body, Constants.currentCar.getEngine()));
    }
}
