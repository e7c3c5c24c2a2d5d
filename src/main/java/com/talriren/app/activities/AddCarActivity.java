/*
 * Lets the user pick a car step by step, first the make, then the model, then the year, then the
 * engine capacity, and then either saves it through AddCarClient or just hands the selection back.
 * Each of the first three choices fetches the next list from GetVehicleDetails. Every request is
 * sent through TalrirenMapRequest with this activity as listener, and all answers arrive in
 * onFetchCompleted, which fills the option lists by task id and clears the fields that depend on
 * them. The selection lives in static fields of Constants, so the request builders read
 * Constants.make, model, year and capacity, and each picker must store its value there before
 * firing the next request. The makes list is fetched once in onCreate; the other lists fill only
 * after the choice above them is made.
 */
package com.talriren.app.activities;

import android.content.Context;
import android.content.Intent;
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
import com.talriren.app.models.Car;
import com.talriren.app.models.Make;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.views.SpinnerDialogWithLogo;
import com.talriren.app.ws.TalrirenMapRequest;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts both as the listener for every network request it starts and as the click handler for the
 * picker fields, so both paths work on the shared lists below and on the Constants fields.
 */
public class AddCarActivity extends AppCompatActivity implements OnFetchCompletedListener, View.OnClickListener {
    private final String TAG = getClass().getCanonicalName();
    /**
     * The pickers below set these fields' text from the chosen item, and the submit button reads
     * that text back.
     */
    EditText yr, engine;
    EditText make;
    EditText model;
    /**
     * Option lists for the model and engine pickers; each is cleared and refilled by its response
     * case in onFetchCompleted, and its picker opens only while the list is non-empty.
     */
    private ArrayList<String> modelnames = new ArrayList<>();
    private ArrayList<String> enginecategories = new ArrayList<>();
    /**
     * Null until the first makes response arrives. That case replaces it with a new list before
     * checking the result code, so after a failed or unparsable answer it is empty and the make
     * picker reports no matches.
     */
    private ArrayList<Make> makesWithLogos;
    EditText transmission,mileage,bodyType;

    /**
     * Comes from the "return_parameter" extra, default 0, and decides where onFetchCompleted goes
     * after a car was added.
     */
    private int returnParameter;
    AppUtils appUtils;
    String userid;

    LinearLayout linearLayout;
    ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
FloatingActionButton button;
    private CarAdapter carAdapter;
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> transmissions=new ArrayList<>();
    private ArrayList<String> bodyTypes=new ArrayList<>();

    /**
     * Comes from the "add_car" extra; when true the submit button skips the server and only stores
     * the chosen car in Constants.currentCar before closing.
     */
    private boolean noNeedToAdd=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcaractivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_car);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        returnParameter = getIntent().getIntExtra("return_parameter", 0);
        noNeedToAdd=getIntent().getBooleanExtra("add_car",false);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        linearLayout = (LinearLayout) findViewById(R.id.pLoader);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

button=(FloatingActionButton) findViewById(R.id.getquote);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These fields are looked up further down in onCreate; that works because the
                // listener reads them only when clicked, after onCreate has finished.
                String mak = make.getText().toString();
                String mod = model.getText().toString();
                String yer = yr.getText().toString();
                String engin = engine.getText().toString();
                String bodyTyp=bodyType.getText().toString();

                // Checks run in the order make, model, year, engine, and only the first empty one
                // is reported. Body type is read but not checked, so it may be sent empty;
                // transmission and mileage are not read here.
                if (!mak.equals("")) {
                    if (!mod.equals("")) {
                        if (!yer.equals("")) {


                            if (!engin.equals("")) {

                                if(!noNeedToAdd){

                                    // Saving also sets Constants.currentCar, so both branches
                                    // leave the selection there.
                                    makeAddcarRequest(mak, mod, yer, engin,bodyTyp);
                                }
                                else {
                                    // Only hand the selection back to the caller without saving it
                                    Car car = new Car();
                                    // Body type is not stored in this returned Car.
                                    car.setEngine(engin);
                                    car.setMake(mak);
                                    car.setModel(mod);
                                    car.setYear(yer);
                                    Constants.currentCar=car;
                                    finish();

                                }


                            } else {
                                Snackbar.make(coordinatorLayout, R.string.select_engine_capacity, Snackbar.LENGTH_LONG).show();
                            }


                        } else {
                            Snackbar.make(coordinatorLayout, R.string.select_year, Snackbar.LENGTH_LONG).show();

                        }
                    } else {
                        Snackbar.make(coordinatorLayout, R.string.select_model, Snackbar.LENGTH_LONG).show();

                    }
                } else {
                    Snackbar.make(coordinatorLayout, R.string.select_any_make, Snackbar.LENGTH_LONG).show();

                }


            }
        });
        appUtils = new AppUtils(getApplicationContext());
userid=appUtils.getLoginuserid();

        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds is what lets
        // setStatusBarColor take effect; setStatusBarColor itself needs API level 21 or higher.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        model = (EditText) findViewById(R.id.btnModel);
        engine = (EditText) findViewById(R.id.btnEngine);
        yr = (EditText) findViewById(R.id.btnYear);
        transmission = (EditText) findViewById(R.id.btnTransmission);
        mileage=(EditText) findViewById(R.id.btnMileage);
        make=(EditText) findViewById(R.id.btnMake);
        bodyType=(EditText) findViewById(R.id.btnBodyType);

        model.setOnClickListener(this);
        engine.setOnClickListener(this);
        yr.setOnClickListener(this);
        bodyType.setOnClickListener(this);
        make.setOnClickListener(this);

        // Prefills the make from the static Constants.make left by an earlier selection, which may
        // be null or empty.
        make.setText(Constants.make);
        // When a car was chosen before, its make wins and its models are fetched right away, so
        // the model picker is ready without picking the make again. The model answer then clears
        // the model, year and engine fields.
        if(Constants.currentCar!=null) {
            Constants.make = Constants.currentCar.getMake();
             make.setText(Constants.make);
            makeModelRequest();
        }

       // Sent every time. Until its answer arrives, makesWithLogos is null and the make picker
       // shows no matches. Unlike the other requests this one does not show the loader, though any
       // callback hides it.
       makeMakeRequest();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up behaves like back: it closes the screen with the slide-right exit animation,
            // which overridePendingTransition applies because it runs right after finish.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Runs after the default back handling has finished the activity, giving the same
        // slide-right exit as the Up button.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }


    /**
     * Sends the chosen car to AddCarClient with the stored client token; the answer comes back as
     * TASK_ADDCAR in onFetchCompleted. The loader shown first is hidden there, or in the offline
     * branch.
     */
    private void makeAddcarRequest(String make, String model, String year, String engine_capacity_liter,String carbody) {
        linearLayout.setVisibility(View.VISIBLE);

        AppUtils appUtil = new AppUtils(getApplicationContext());
        String token = appUtil.getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", token);
        params.put("make", make);
        params.put("model", model);
        params.put("year", year);
        params.put("engine_capacity_liter", engine_capacity_liter);
        params.put("car_body", carbody);

        // The car and the Constants fields are set before the network check, so the selection is
        // kept even when offline and no request is sent. Body type goes only into the request, not
        // into the Car.
        Car car = new Car();
        car.setEngine(engine_capacity_liter);
        car.setMake(make);
        car.setModel(model);
        car.setYear(year);

        Constants.currentCar=car;

        Constants.make = make;
        Constants.model = model;
        Constants.year = year;
        Constants.capacity = engine_capacity_liter;


        Log.d("PARAMS", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "AddCarClient", Constants.TASK_ADDCAR).executeRequest("AddCarClient");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Asks GetVehicleDetails for the models of Constants.make, with the filter sent as a JSON
     * string under "set": make "X" gives set={"make":"X"}. If building the JSON fails, "set" is
     * left out and only "get" is sent.
     */
    private void makeModelRequest() {
        linearLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "model");
        JSONObject setParams = new JSONObject();


        Log.d(TAG, "TASK_MODEL");

        try {
            setParams.put("make", Constants.make);
            params.put("set", setParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_MODEL).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same shape as the model request but filters by make and model, so Constants.model must be
     * set before calling; the model picker in onClick does that.
     */
    private void makeYearRequest() {
        linearLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "year");
        JSONObject setParams = new JSONObject();

        Log.d(TAG, "TASK_YEAR");

        try {
            setParams.put("make", Constants.make);
            setParams.put("model", Constants.model);
            params.put("set", setParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_YEAR).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sends no "set" filter, so it asks for the full list of makes. There is no offline branch
     * because the loader was never shown.
     */
    private void    makeMakeRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("get", "make");

        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_MAKE).executeRequest("GetVehicleDetails");
        }
    }


    /**
     * Filters by all four chosen values, read from Constants at call time.
     */
    private void makeTransmissionRequest() {
        linearLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "transmission_type");
        JSONObject setParams = new JSONObject();

        Log.d(TAG, "TASK_TRANSMISSION");

        try {
            setParams.put("model", Constants.model);
            setParams.put("make", Constants.make);
            setParams.put("year", Constants.year);
            setParams.put("engine_capacity_liter", Constants.capacity);
            params.put("set", setParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_TRANSMISSION).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Uses the same four filters as the transmission request but asks for "car_body" values; the
     * answer fills bodyTypes in the TASK_BODY_TYPE case.
     */
    private void makeBodyTypeRequest() {
        linearLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "car_body");
        JSONObject setParams = new JSONObject();

        Log.d(TAG, "TASK_BODY_TYPE");

        try {
            setParams.put("make", Constants.make);
            setParams.put("model", Constants.model);
            setParams.put("year", Constants.year);
            setParams.put("engine_capacity_liter", Constants.capacity);
            params.put("set", setParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_BODY_TYPE).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Filters by make, model and year; Constants.year must be set first, which the year picker
     * does before calling.
     */
    private void makeCapacityRequest() {
        linearLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "engine_capacity_liter");
        JSONObject setParams = new JSONObject();

        try {
            setParams.put("model", Constants.model);
            setParams.put("make", Constants.make);
            setParams.put("year", Constants.year);
            params.put("set", setParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "TASK_CAPACITY");

        Log.d(TAG, params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            new TalrirenMapRequest(this, params, this, Constants.URL + "GetVehicleDetails", Constants.TASK_CAPACITY).executeRequest("GetVehicleDetails");
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Single callback for every request on this screen. taskId is the number passed to
     * TalrirenMapRequest (2 makes, 3 models, 4 years, 6 engine capacities, 14 body types, 23 add
     * car), so each new request needs its own id and its own case here. responseCode 0 is handled
     * as success and 1 as a failed connection; any other code shows nothing.
     */
    @Override
    public void onFetchCompleted(int responseCode, String response, int taskId) {

        // The loader is hidden on every callback, even while another request started in onCreate
        // is still pending.
        linearLayout.setVisibility(View.GONE);

        // A null response only shows the generic error, whatever the task.
        if (response != null)
            switch (taskId) {

                case Constants.TASK_MAKE:
                    makesWithLogos=new ArrayList<>();
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray result = json.getJSONArray("details");
                                // The static Constants.makes is cleared only once the answer
                                // parses and has a "details" array. An entry without "make" makes
                                // getString throw after the earlier entries were added, so both
                                // lists stay filled up to that entry.
                                Constants.makes.clear();

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jb = result.getJSONObject(i);
                                    Constants.makes.add(jb.getString("make"));
                                    // optString would return "" for a missing key, but getString
                                    // above has already thrown in that case, so both lists always
                                    // grow together.
                                    makesWithLogos.add(new Make(jb.optString("make")));
                                }

                            } catch (JSONException e1) {
                                Snackbar.make(coordinatorLayout, R.string.no_makes, Snackbar.LENGTH_LONG).show();

                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();


                            break;

                    }

                    break;

                case Constants.TASK_MODEL:
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            try {
                             // Dependent fields and lists are cleared before parsing, so even a
                             // bad answer leaves the year, engine and body choices empty rather
                             // than stale for the old make.
                             model.setText("");
                                yr.setText("");
                                engine.setText("");
                                bodyType.setText("");
                                mileage.setText("");
                                modelnames.clear();
                                enginecategories.clear();
                                years.clear();
                                bodyTypes.clear();


                                JSONObject json = new JSONObject(response);
                                    JSONArray result = json.getJSONArray("details");

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jb = result.getJSONObject(i);
                                    modelnames.add(jb.getString("model"));

                                }
                            } catch (JSONException e1) {
                                Snackbar.make(coordinatorLayout, R.string.no_models_available, Snackbar.LENGTH_LONG).show();
                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();

                            break;

                    }

                    break;


                case Constants.TASK_BODY_TYPE:
                    switch (responseCode) {
                        case Constants.SUCCESS:

                            try {
                                // Clears only body type and mileage; the make, model, year and
                                // engine values it was asked for stay.
                                bodyType.setText("");
                                mileage.setText("");

                                JSONObject json = new JSONObject(response);
                                bodyTypes.clear();


                                JSONArray result = json.getJSONArray("details");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jb = result.getJSONObject(i);
                                    bodyTypes.add(jb.optString("car_body"));

                                }
                                Log.d("Body Types", bodyTypes.toString());

                            } catch (JSONException e1) {
                                Snackbar.make(coordinatorLayout, "Body types not available now. Please try again.", Snackbar.LENGTH_LONG).show();
                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:

                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();


                            break;

                    }

                    break;


                case Constants.TASK_YEAR:
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            // Cleared outside the try, so these fields are emptied whatever the
                            // parse result.
                            yr.setText("");
                            engine.setText("");
                            bodyType.setText("");
                            mileage.setText("");

                            try {
                                JSONObject json = new JSONObject(response);
                                years.clear();
                                enginecategories.clear();
                                bodyTypes.clear();


                                // Unlike the other answers, "details" here is an object whose
                                // "years" array holds plain strings, read with getString(i) rather
                                // than as objects.
                                JSONArray result = json.getJSONObject("details").getJSONArray("years");


                                for (int i = 0; i < result.length(); i++) {

                                    years.add(result.getString(i));
                                }

                                Log.d("Years", years.toString());




                            } catch (JSONException e1) {
                                // A parse failure here reuses the no-models message.
                                Snackbar.make(coordinatorLayout, R.string.no_models_available, Snackbar.LENGTH_LONG).show();
                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:

                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();


                            break;

                    }

                    break;

                case Constants.TASK_CAPACITY:
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            // Only the engine field and those below it are cleared; the chosen
                            // year stays.
                            engine.setText("");
                            bodyType.setText("");
                            mileage.setText("");

                            try {
                                // Only enginecategories is reset here; bodyTypes keeps its
                                // entries.
                                enginecategories.clear();

                                JSONObject json = new JSONObject(response);
                                JSONArray result = json.getJSONArray("details");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jb = result.getJSONObject(i);
                                    enginecategories.add(jb.getString("engine_capacity_liter"));
                                }

                            } catch (JSONException e1) {
                                Snackbar.make(coordinatorLayout, R.string.engine_capacity_not_available, Snackbar.LENGTH_LONG).show();
                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:

                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();

                            break;

                    }

                    break;
                case Constants.TASK_ADDCAR:

                    // Starts empty so the catch can tell whether "msg" was read before the
                    // failure.
                    String msg="";
                    switch (responseCode) {
                        case Constants.SUCCESS:
                            try {

                                JSONObject jsonObject=new JSONObject(response);
                                msg=jsonObject.getString("msg");
                                // A refused car comes back without its id under "details"; its msg
                                // is shown below and the user stays here.
                                jsonObject.getString("details");

                                // Where to go after the car was added
                                switch (returnParameter) {
                                    // Starts the search results on top without finishing this
                                    // screen, so back returns here.
                                    case 0:
                                        Intent intent1 = new Intent(this, SearchResultActivity.class);
                                        startActivity(intent1);
                                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                        break;
                                    // Values 1 and 2 both just close the screen, and
                                    // Constants.currentCar was already set when the request was
                                    // built. Any other value matches no case, so the screen stays
                                    // open.
                                    case 1:

                                        finish();
                                        break;
                                    case 2:

                                        finish();
                                        break;
                                }
                            } catch (JSONException e1) {
                                // If "msg" was never read, msg is still "" and the generic
                                // unknown-error text is shown instead.
                                Snackbar.make(coordinatorLayout, msg.isEmpty() ? getString(R.string.unknown_server_error) : msg, Snackbar.LENGTH_LONG).show();
                                e1.printStackTrace();
                            }
                            break;
                        case Constants.FAILURE:
                            Snackbar.make(coordinatorLayout, R.string.failed_to_connect, Snackbar.LENGTH_LONG).show();
                            break;

                    }

                    break;


            }
        else {

            Snackbar.make(coordinatorLayout, R.string.unknown_server_error, Snackbar.LENGTH_LONG).show();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMake:

                // Without this screen's makes loaded no dialog opens; only a no-matches message is shown.
                if (makesWithLogos != null && makesWithLogos.size() > 0) {
                    SpinnerDialogWithLogo spinnerDialog3 = new SpinnerDialogWithLogo(this, makesWithLogos, getString(R.string.select_search_make), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    // The make is stored before clearAll and before the model request because
                    // makeModelRequest reads Constants.make. clearAll does not reset
                    // Constants.model, year or capacity; they keep their earlier values until
                    // picked again.
                    spinnerDialog3.bindOnSpinerListener((item, position) -> {

                        Constants.make = item;
                        clearAll();

                        make.setText(item);

                        makeModelRequest();

                    });

                    spinnerDialog3.showSpinerDialog();
                }
                else {

                    Snackbar.make(coordinatorLayout, R.string.no_matches, Snackbar.LENGTH_LONG).show();

                }

                break;
            case R.id.btnModel:

                // Empty until a make was chosen and its models arrived.
                if (modelnames.size() > 0) {
                    SpinnerDialog spinnerDialog0 = new SpinnerDialog(this, modelnames, getString(R.string.select_seach_model), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    spinnerDialog0.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {

                            // Stored before makeYearRequest because that request reads
                            // Constants.model.
                            Constants.model = s;

                            makeYearRequest();


                            model.setText(s);
                        }
                    });

                    spinnerDialog0.showSpinerDialog();
                }
                else {

                    Snackbar.make(coordinatorLayout, R.string.no_matches, Snackbar.LENGTH_LONG).show();

                }
                break;
            case R.id.btnYear:
                if (years.size() > 0) {
                    // Reverse string order puts the newest first for four-digit years, so
                    // "2008","2019","2015" becomes "2019","2015","2008". The list is sorted in
                    // place and keeps that order afterwards.
                    Collections.sort(years, Collections.reverseOrder());

                    SpinnerDialog spinnerDialog1 = new SpinnerDialog(this, years, getString(R.string.select_search_year), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    spinnerDialog1.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // Stored first because makeCapacityRequest reads Constants.year.
                            Constants.year = s;

                            makeCapacityRequest();

                            yr.setText(s);


                        }
                    });

                    spinnerDialog1.showSpinerDialog();


                }
                else {

                    Snackbar.make(coordinatorLayout, R.string.no_matches, Snackbar.LENGTH_LONG).show();

                }
                break;

            case R.id.btnEngine:

                if (enginecategories.size() > 0) {

                    SpinnerDialog spinnerDialog2 = new SpinnerDialog(this, enginecategories, getString(R.string.select_engine_capacity), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    spinnerDialog2.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // Last step of the chain: picking a capacity sends no request and only
                            // fills the field and Constants.capacity.
                            Constants.capacity = s;

                            engine.setText(s);
                        }
                    });

                    spinnerDialog2.showSpinerDialog();
                }
                else {

                    Snackbar.make(coordinatorLayout, R.string.no_matches, Snackbar.LENGTH_LONG).show();

                }
                break;
            case R.id.btnTransmission:
                // Unlike the other pickers, this one opens without checking whether transmissions
                // has entries.
                SpinnerDialog spinnerDialogTransmission = new SpinnerDialog(this, transmissions, "Select or Search Transmission", R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                spinnerDialogTransmission.bindOnSpinerListener(new OnSpinerItemClick() {
                    @Override
                    public void onClick(String s, int i) {
                        Constants.transmission = s;

                        transmission.setText(s);
                    }
                });

                spinnerDialogTransmission.showSpinerDialog();
                break;
        }
    }

    /**
     * Empties every option list and field below the make; makesWithLogos and the make field are
     * kept, so the make picker still works.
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
