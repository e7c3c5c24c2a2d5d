/*
 * A car-entry screen where the user builds up make, model, year, engine capacity and body type
 * from lists fetched one after another from the GetVehicleDetails endpoint, then submits the car
 * to AddCarClient. onCreate fetches the makes. Picking a make, model, year or engine capacity in a
 * SpinnerDialog stores the value in a static Constants field and requests the next list, filtered
 * by the Constants values chosen so far. Every request uses this activity as the
 * TalrirenMapRequest listener, and onFetchCompleted tells the replies apart by task id, fills the
 * matching list and blanks the fields below it. The floating button checks that the required
 * fields are filled, sends the car, and on success stores the returned id in Constants.CarID and
 * closes the screen.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.clans.fab.FloatingActionButton;
import com.talriren.app.R;
import com.talriren.app.adapters.CarAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddingAccidentCarActivity extends AppCompatActivity implements OnFetchCompletedListener,View.OnClickListener {
    /**
     * Built from the class's canonical name and used by some of the log calls; other log calls in
     * this class use the literal "TAG" instead.
     */
    private final String TAG = this.getClass().getCanonicalName();
    /**
     * These EditTexts act as picker buttons: a click opens a SpinnerDialog, and the text shows the
     * value picked or set in code.
     */
    EditText model;
    EditText engine;
    EditText yr;
    EditText transmission;
    EditText mileage;
    EditText make;
    EditText bodyType;
    /**
     * Option lists handed to the SpinnerDialogs and refilled by onFetchCompleted; when one of the
     * checked lists is empty, its click shows a no-matches snackbar instead of a dialog.
     */
    ArrayList<String> modelnames = new ArrayList<>();
    ArrayList<String> enginecategories = new ArrayList<>();
    ArrayList<String> years = new ArrayList<>();
    ArrayList<String> transmissions = new ArrayList<>();
    ArrayList<String> makenames = new ArrayList<>();
    public static CarAdapter carAdapter;
    private ArrayList<String> bodyTypes = new ArrayList<>();
    String type;
    ProgressBar progressBar;
    /**
     * Loader container, made visible when each request starts and hidden in onFetchCompleted, or
     * right away when no network is reported.
     */
    LinearLayout linearLayout;
    String userid;
    private CoordinatorLayout coordinatorLayout;
    FloatingActionButton button;
    AppUtils appUtils;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that the library's font settings apply to
        // this activity's inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TinyDB appSharedPrefs = new TinyDB( getApplicationContext());
        // The stored language falls back to "en". Only "ar" gives a right-to-left layout, and the
        // direction is set before setContentView inflates the layout.
        final String lang = appSharedPrefs.getString("language", "en");
        if (lang.equals("ar")) {
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.addcaractivity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_car);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        linearLayout = (LinearLayout) findViewById(R.id.pLoader);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        button = (FloatingActionButton) findViewById(R.id.getquote);
        // The fields are checked in the order make, model, year, engine, and only the first empty
        // one is reported. For example, with a make chosen and the model empty, the select_model
        // snackbar appears and nothing is sent. Body type is not checked and may be sent as an
        // empty string.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String make1 = make.getText().toString();
                String model1 = model.getText().toString();
                String year = yr.getText().toString();
                String engine1 = engine.getText().toString();
                String bodytype = bodyType.getText().toString();
                if (!make1.equals("")) {
                    if (!model1.equals("")) {
                        if (!year.equals("")) {
                            if (!engine1.equals("")) {
                               makeAddcarRequest(make1,model1,year,engine1,bodytype);
                               }else {
                                Snackbar.make(coordinatorLayout,R.string.select_engine_capacity ,Snackbar.LENGTH_SHORT).show();
                            }
                        } else
                            Snackbar.make(coordinatorLayout,R.string.select_year ,Snackbar.LENGTH_SHORT).show();
                    } else
                        Snackbar.make(coordinatorLayout,R.string.select_model
                                ,Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(coordinatorLayout,R.string.select_make ,Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        appUtils = new AppUtils(getApplicationContext());
        // The logged-in user id comes from AppUtils' stored session.
        userid = appUtils.getLoginuserid();
        // The translucent-status flag is cleared and the draw-system-bar-backgrounds flag added
        // because setStatusBarColor only takes effect with that combination.
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // Starts the selection chain by asking for the makes; the pickers below are bound after
        // this call. Transmission and mileage are looked up, but they get no click listener here.
        makeMakeRequest();
        model = (EditText) findViewById(R.id.btnModel);
        engine = (EditText) findViewById(R.id.btnEngine);
        yr = (EditText) findViewById(R.id.btnYear);
        transmission = (EditText) findViewById(R.id.btnTransmission);
        mileage = (EditText) findViewById(R.id.btnMileage);
        make = (EditText) findViewById(R.id.btnMake);
        bodyType = (EditText) findViewById(R.id.btnBodyType);
        // All the picker clicks go to this activity's onClick, which switches on the view id.
        model.setOnClickListener(this);
        engine.setOnClickListener(this);
        yr.setOnClickListener(this);
        bodyType.setOnClickListener(this);
        make.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen with the same slide animation used for the
            // back button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the closing transition uses the slide-out-right
        // animation instead of the default.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * The only request with no "set" filter; the reply comes back to onFetchCompleted under
     * TASK_MAKE.
     */
    private void makeMakeRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "make");
        // Each request is sent only when NetworkUtil reports a connection. The loader is shown
        // before that check either way, and hidden again when no request is sent.
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_MAKE
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the chosen values with the stored client token. It also copies make, model, body, year
     * and capacity into the static Constants fields, which hold their values after this activity
     * finishes.
     */
    private void makeAddcarRequest(String make,String model,String year,String engine,String bodyType) {
        linearLayout.setVisibility(View.VISIBLE);
        // A local AppUtils that hides the field of the same name; it is used only to read the
        // token.
        AppUtils appUtils = new AppUtils(getApplicationContext());

        String token = appUtils.getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", token);
        params.put("make", make);
        params.put("model", model);
        params.put("year", year);
        params.put("engine_capacity_liter", engine);
        params.put("car_body", bodyType);
        Constants.make = make;
        Constants.model = model;
        Constants.body = bodyType;
        Constants.year = year;
        Constants.capacity = engine;
        // the client token is kept out of the log
        HashMap<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("client_token");
        Log.d("TAG", loggedParams.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "AddCarClient"
                    , Constants.TASK_ADDCAR
            ).executeRequest("AddCarClient");
        } else {
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The filter is a JSON object serialized into the "set" parameter; with make "A" chosen, the
     * map holds get=model and set={"make":"A"}.
     */
    private void makeModelRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "model");
        JSONObject jvalues = new JSONObject();
        Log.d(TAG, "TASK_MODEL");
        try {
            jvalues.put("make", Constants.make);
            params.put("set", jvalues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_MODEL
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Filters by make and model; it runs after a model is picked, and the reply is handled under
     * TASK_YEAR.
     */
    private void makeYearRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "year");
        JSONObject jvalues = new JSONObject();
        Log.d(TAG, "TASK_YEAR");
        try {
            jvalues.put("make", Constants.make);
            jvalues.put("model", Constants.model);
            params.put("set", jvalues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_YEAR
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Filters by all four earlier choices and asks for transmission_type under TASK_TRANSMISSION,
     * a task id that onFetchCompleted has no case for.
     */
    private void makeTransmissionRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "transmission_type");
        JSONObject jvalues = new JSONObject();
        Log.d(TAG, "TASK_TRANSMISSION");
        try {
            jvalues.put("model", Constants.model);
            jvalues.put("make", Constants.make);
            jvalues.put("year", Constants.year);
            jvalues.put("engine_capacity_liter", Constants.capacity);
            params.put("set", jvalues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_TRANSMISSION
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after an engine capacity is picked; it filters by make, model, year and capacity and
     * fills bodyTypes under TASK_BODY_TYPE.
     */
    private void makeBodyTypeRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "car_body");
        JSONObject jvalues = new JSONObject();
        Log.d(TAG, "TASK_BODY_TYPE");
        try {
            jvalues.put("make", Constants.make);
            jvalues.put("model", Constants.model);
            jvalues.put("year", Constants.year);
            jvalues.put("engine_capacity_liter", Constants.capacity);
            params.put("set", jvalues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_BODY_TYPE
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Runs after a year is picked; it filters by make, model and year, and the reply fills
     * enginecategories under TASK_CAPACITY.
     */
    private void makeCapacityRequest() {
        linearLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "engine_capacity_liter");
        JSONObject jvalues = new JSONObject();
        try {
            jvalues.put("model", Constants.model);
            jvalues.put("make", Constants.make);
            jvalues.put("year", Constants.year);

            params.put("set", jvalues.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "TASK_CAPACITY");
        Log.d(TAG, params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(
                    this,
                    params,
                    this,
                    Constants.URL + "GetVehicleDetails"
                    , Constants.TASK_CAPACITY
            ).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared callback for every request from this screen; the task id passed to TalrirenMapRequest
     * decides the branch.
     */
    @Override
    public void onFetchCompleted(int status, String response, int taskid) {
        // The loader is hidden first, whatever the outcome, so a failed or unparsable reply never
        // leaves it showing.
        linearLayout.setVisibility(View.GONE);
        // A null response shows unknown_server_error for any task. A status that is neither
        // SUCCESS nor FAILURE matches no case, so nothing happens beyond hiding the loader.
        if (response != null) {
            switch (taskid) {
                // Add car
                case Constants.TASK_ADDCAR:
                    switch (status) {
                        case Constants.SUCCESS:
                            String msg = "";

                            // finish() is reached only when both "msg" and "details" parse. If
                            // "details" is missing, msg already holds the server text and the
                            // snackbar shows it while the screen stays open; if "msg" itself is
                            // missing, the snackbar text is empty.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                msg = jsonObject.getString("msg");
                                // The id returned under "details" is left in a static field for
                                // other code to read after this screen closes.
                                Constants.CarID = jsonObject.getString("details");
                                finish();
                            } catch (JSONException e) {
                                Snackbar.make(coordinatorLayout,msg ,Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case Constants.TASK_MAKE:
                    switch (status) {
                        case Constants.SUCCESS:
                            try {
                                // A fresh make list invalidates every choice below it, so the
                                // dependent texts and lists are blanked before parsing.
                                yr.setText("");
                                engine.setText("");
                                bodyType.setText("");
                                mileage.setText("");
                                model.setText("");
                                years.clear();
                                enginecategories.clear();
                                bodyTypes.clear();
                                modelnames.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("details");

                                // Each element of "details" must carry a "make" string; one
                                // element without it throws, jumps to no_makes, and keeps the
                                // makes added before it. The list is appended to without being
                                // cleared first.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    makenames.add(jObj.getString("make"));
                                }
                                // This assigns a reference, so Constants.makes and makenames are
                                // the same list object from here on.
                                Constants.makes = makenames;
                            } catch (JSONException e) {
                                Snackbar.make(coordinatorLayout,R.string.no_makes ,Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                    break;

                case Constants.TASK_MODEL:
                    switch (status) {
                        case Constants.SUCCESS:
                            try {
                                // A new model list invalidates the shown model and everything
                                // below it, but not the chosen make.
                                model.setText("");
                                yr.setText("");
                                engine.setText("");
                                bodyType.setText("");
                                mileage.setText("");

                                modelnames.clear();
                                enginecategories.clear();
                                years.clear();
                                bodyTypes.clear();
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("details");
                                // Same pattern as the makes: each "details" element supplies one
                                // "model" string.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    modelnames.add(jObj.getString("model"));
                                }

                            } catch (JSONException e) {
                                Snackbar.make(coordinatorLayout,R.string.no_models_available ,Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                    break;

                case Constants.TASK_YEAR:
                    switch (status) {
                        case Constants.SUCCESS:
                            try {
                                // Year, engine and body are reset here, while the model list is
                                // kept so the user can pick a different model.
                                yr.setText("");
                                engine.setText("");
                                bodyType.setText("");
                                mileage.setText("");
                                JSONObject jsonObject = new JSONObject(response);
                                years.clear();
                                enginecategories.clear();
                                bodyTypes.clear();
                                // Only the first entry of details.years is read. An empty array
                                // makes getJSONObject(0) throw, which ends in years_not_available
                                // with the year list left empty.
                                JSONObject details = jsonObject.getJSONObject("details");
                                JSONArray jsonArray = details.getJSONArray("years");
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                Log.d(TAG, jsonObject1.toString());
                                int startyear = Integer.parseInt(jsonObject1.getString("car_production_year"));
                                // An end year of "9999" stands for a range that is still open and
                                // is replaced by the current calendar year. A missing end_year
                                // yields "" from optString, and parseInt then throws
                                // NumberFormatException, which is caught below.
                                String endyear = jsonObject1.optString("end_year").equals("9999") ?
                                        String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) :
                                        jsonObject1.optString("end_year");
                                int lastYear = Integer.parseInt(endyear);
                                // The range includes both ends; a start of "2015" and an end of
                                // "2018" give 2015, 2016, 2017 and 2018. A start after the end
                                // gives an empty list.
                                for (int i = startyear; i <= lastYear; i++) {
                                    years.add(String.valueOf(i));
                                }
                                Log.d("Years", years.toString());

                            } catch (JSONException | NumberFormatException e) {
                                Snackbar.make(coordinatorLayout,R.string.years_not_available ,Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                    break;

                case Constants.TASK_CAPACITY:
                    switch (status){
                        case Constants.SUCCESS:
                        // These texts are blanked before the try, so they are cleared even when
                        // parsing fails. The bodyTypes list is not cleared in this branch.
                        engine.setText("");
                        bodyType.setText("");
                        mileage.setText("");
                        try {
                            enginecategories.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            // Each "details" element supplies one engine_capacity_liter string;
                            // the list is replaced, not merged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                enginecategories.add(jObj.getString("engine_capacity_liter"));
                            }
                        } catch (JSONException e) {
                            Snackbar.make(coordinatorLayout,R.string.engine_capacity_not_available ,Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                            break;
                    case Constants.FAILURE:
                        Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                        break;
                }
                    break;
                case Constants.TASK_BODY_TYPE:
                    switch (status){
                        case Constants.SUCCESS:
                            bodyType.setText("");
                            // A new body list clears only the body and mileage texts; the chosen
                            // engine stays.
                            mileage.setText("");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                bodyTypes.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("details");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    // optString is used here, so an element without car_body adds
                                    // an empty string instead of failing the whole parse.
                                    bodyTypes.add(jObj.optString("car_body"));
                                }
                                Log.d("Body Types", bodyTypes.toString());
                            } catch (JSONException e) {
                                Snackbar.make(coordinatorLayout,R.string.body_not_available ,Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout,R.string.failed_to_connect ,Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        } else {
            Snackbar.make(coordinatorLayout,R.string.unknown_server_error ,Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Each checked picker opens only when its list has entries. Its selection callback writes the
     * static Constants field that the next request method reads, then shows the item in the field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBodyType:
            if (bodyTypes.size()>0){
            SpinnerDialog spinnerDialog = new SpinnerDialog(AddingAccidentCarActivity.this
                    , bodyTypes, getString(R.string.select_body_type), R.style.DialogAnimations_SmileWindow, "Close");
            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                @Override
                public void onClick(String item, int position) {
                    // Body type ends the chain, so picking one starts no further request.
                    Constants.body = item;
                    bodyType.setText(item);
                }
            });
            spinnerDialog.showSpinerDialog();}else {
                Snackbar.make(coordinatorLayout,R.string.no_matches ,Snackbar.LENGTH_SHORT).show();
            }
            break;
            case R.id.btnEngine:
                if (enginecategories.size()>0){
                SpinnerDialog spinnerDialog = new SpinnerDialog(AddingAccidentCarActivity.this,
                        enginecategories, getString(R.string.select_search_capacity), R.style.DialogAnimations_SmileWindow, "Close");
                spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String item, int position) {
                        // Constants.capacity has to be set before makeBodyTypeRequest, because
                        // that method reads it into its filter.
                        Constants.capacity = item;
                        makeBodyTypeRequest();
                        engine.setText(item);
                    }
                });
                spinnerDialog.showSpinerDialog();}else {
                    Snackbar.make(coordinatorLayout,R.string.no_matches ,Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMake:
               if (makenames.size()>0){
                   SpinnerDialog spinnerDialog = new SpinnerDialog(AddingAccidentCarActivity.this,
                           makenames, getString(R.string.select_search_make), R.style.DialogAnimations_SmileWindow, "Close");
                   spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                       @Override
                       public void onClick(String item, int position) {
                           // clearAll runs before the model request, so no stale model, year,
                           // engine or body list can be picked while the new models are loading.
                           Constants.make = item;
                           clearAll();
                           make.setText(item);
                           makeModelRequest();
                       }
                   });
                   spinnerDialog.showSpinerDialog();}else {
                   Snackbar.make(coordinatorLayout,R.string.no_matches ,Snackbar.LENGTH_SHORT).show();
               }
                break;
            case R.id.btnModel:
            if(!modelnames.isEmpty()){
                SpinnerDialog spinnerDialog = new SpinnerDialog(AddingAccidentCarActivity.this,
                        modelnames, getString(R.string.select_seach_model), R.style.DialogAnimations_SmileWindow, "Close");
                spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String item, int position) {
                        // The model is stored before makeYearRequest reads Constants.model for its
                        // filter.
                        Constants.model = item;
                        makeYearRequest();
                        model.setText(item);
                    }
                });
                spinnerDialog.showSpinerDialog();}else {
                Snackbar.make(coordinatorLayout,R.string.no_matches ,Snackbar.LENGTH_SHORT).show();
            }
            break;
            case R.id.btnTransmission:
                // Unlike the other pickers, this one opens without checking whether its list is
                // empty.
                SpinnerDialog spinnerDialog2 = new SpinnerDialog(AddingAccidentCarActivity.this,
                        transmissions, getString(R.string.select_or_search_transmission), R.style.DialogAnimations_SmileWindow, "Close");
                spinnerDialog2.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String item, int position) {
                        Constants.transmission = item;
                        transmission.setText(item);
                    }
                });

                spinnerDialog2.showSpinerDialog();
                break;
            case R.id.btnYear:
                if (years.size()>0){
                // Sorts in place in descending string order, which for years of equal length is
                // also numeric order, so the newest year shows first. The list stays sorted this
                // way until the next year reply refills it.
                Collections.sort(years, Collections.reverseOrder());
                SpinnerDialog spinnerDialog1 = new SpinnerDialog(AddingAccidentCarActivity.this,
                        years, getString(R.string.select_search_year), R.style.DialogAnimations_SmileWindow, "Close");
                spinnerDialog1.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String item, int position) {
                        // The year is stored before makeCapacityRequest reads Constants.year for
                        // its filter.
                        Constants.year = item;
                        makeCapacityRequest();
                        yr.setText(item);
                    }
                });
                spinnerDialog1.showSpinerDialog();}else{
                    Snackbar.make(coordinatorLayout,R.string.no_matches ,Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Empties every list and text that depends on the make. It leaves the make itself, the make
     * list and the transmission untouched, so the make picker stays usable.
     */
    private void clearAll() {
        years.clear();
        enginecategories.clear();
        modelnames.clear();
        bodyTypes.clear();
        model.setText("");
        yr.setText("");
        engine.setText("");
        bodyType.setText("");
        mileage.setText("");
    }
}
