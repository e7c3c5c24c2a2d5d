/*
 * Runs a dialog where the user picks a car by make, model, year and engine capacity, or picks one
 * of the cars saved to their account. Each choice is stored in static fields of Constants and
 * starts a GetVehicleDetails request for the next level, so make must come before model, model
 * before year and year before capacity. Every request calls back into onFetchCompleted, which
 * switches on the task tag to fill the lists that the spinner dialogs show. Apply checks the four
 * fields, stores the car in Constants.currentCar, may send AddCarClient, tells the host activity
 * and closes the dialog.
 */
package com.talriren.app.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.talriren.app.R;
import com.talriren.app.activities.BookNowActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.adapters.SimpleCarAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.Make;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.SpinnerDialogWithLogo;
import com.talriren.app.ws.TalrirenMapRequest;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for network callbacks, view clicks and saved-car row clicks, so every
 * request and click in this dialog routes back into methods of this class.
 */
public class ChooseCarFragment extends DialogFragment implements OnFetchCompletedListener,
        View.OnClickListener, SimpleCarAdapter.OnItemClickListener {


    private EditText etModel;
    private EditText etEngine;
    private EditText etYear;
    private EditText etMake;
    /**
     * A LinearLayout used as the loading indicator. It is shown when the model, year, capacity or
     * saved-car requests start and hidden at the top of every callback.
     */
    private LinearLayout progressBar;
    private FloatingActionButton btnApply;
    /**
     * Read from TinyDB in onCreateView. It decides both whether the saved-cars request is made and
     * whether the save-to-account group is shown.
     */
    private boolean isLoggedIn;
    private Group currentCarsGroup;
    private ExpandableLayout carsLayout;
    private ImageButton btnExpandCar;
    private RecyclerView rvCars;
    /**
     * Option lists for the model, engine and year spinner dialogs. Each is refilled by its
     * response case in onFetchCompleted and emptied when a higher-level choice changes, so a
     * dialog opens only while its list is non-empty.
     */
    private ArrayList<String> models = new ArrayList<>();
    private ArrayList<String> engines = new ArrayList<>();
    private ArrayList<String> years = new ArrayList<>();
    private TextView tvModel;
    private TextView tvMake;
    private TextView tvCapacity;
    /**
     * Saved cars of the logged-in user, built from the car-list response. Positions passed to
     * updateCarView and OnItemClick index into this list, so it must be filled before either runs.
     */
    private ArrayList<Car> cars;
    private ImageButton ibClose;
    /**
     * Make entries shown by the make dialog. They are rebuilt on each make response in the same
     * loop that fills Constants.makes.
     */
    private ArrayList<Make> makesWithLogos;
    /**
     * Stays null unless onAttach finds one of the two supported host activities, and every notify
     * call checks for null.
     */
    private OnCurrentCarSetListener onCurrentCarSetListener;
    private CheckBox cbSaveToAccount;
    private TextView tvSaveToAccount;

    public ChooseCarFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a frameless style on a Holo Light theme, so only the layout's own content,
        // including its close button, is drawn.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_car, container, false);

        // Views must be bound before the requests below, because those requests touch progressBar
        // and the text fields.
        initViews(rootView);

        // Make GetCarClient to get already added cars of the user.
        TinyDB tinyDB = new TinyDB(getActivity());
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        // Only a logged-in user has saved cars, so the car-list request is skipped otherwise.
        if (isLoggedIn) {
            makeCarsRequest();
        }

        // The save-to-account group needs an account, so it is hidden for guests.
        rootView.findViewById(R.id.groupNeedSave).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        // When a car was chosen earlier, its make is restored and its model list requested at
        // once, so the model dialog is ready without picking the make again.
        if (Constants.currentCar != null) {
            Constants.make = Constants.currentCar.getMake();
            etMake.setText(Constants.make);
            makeModelRequest();
        }
        // The make list is fetched on every open, even if Constants.makes already holds entries
        // from an earlier one.
        makeMakeRequest();

        btnApply.setOnClickListener(this);
        etModel.setOnClickListener(this);
        etEngine.setOnClickListener(this);
        etYear.setOnClickListener(this);
        etMake.setOnClickListener(this);
        ibClose.setOnClickListener(this);
        btnExpandCar.setOnClickListener(this);
        tvSaveToAccount.setOnClickListener(this);

        // Shows the make held in Constants. Because the field is static, this may be the make last
        // picked in any earlier instance of the dialog.
        etMake.setText(Constants.make);

        return rootView;
    }

    private void makeCarsRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", new TinyDB(getContext()).getString("token"));

        // Logs only the parameter names, so the token value does not reach the log.
        Log.d("PARAMS>>", params.keySet().toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {

            progressBar.setVisibility(View.VISIBLE);
            // The reply arrives in onFetchCompleted with tag TASK_CAR_LIST.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCarClient", Constants.TASK_CAR_LIST)
                    .executeRequest("GetCarClient");
        }
    }

    private void initViews(View view) {

        // The make, model, year and engine views are EditTexts with btn ids. They act as buttons
        // that open spinner dialogs through onClick, and their text is what setCurrentCar checks.
        etModel = view.findViewById(R.id.btnModel);
        etEngine = view.findViewById(R.id.btnEngine);
        etYear = view.findViewById(R.id.btnYear);
        etMake = view.findViewById(R.id.btnMake);

        progressBar = view.findViewById(R.id.pLoader);
        btnApply = view.findViewById(R.id.btnApply);
        currentCarsGroup = view.findViewById(R.id.currentCarsGroup);
        btnExpandCar = view.findViewById(R.id.btnExpandCars);
        carsLayout = view.findViewById(R.id.carsContainer);
        rvCars = view.findViewById(R.id.rvCars);
        progressBar = view.findViewById(R.id.pLoader);
        tvModel = view.findViewById(R.id.tvModel);
        tvMake = view.findViewById(R.id.tvMake);
        tvCapacity = view.findViewById(R.id.tvCapacity);
        ibClose = view.findViewById(R.id.ibClose);
        cbSaveToAccount = view.findViewById(R.id.cbSaveCar);
        tvSaveToAccount = view.findViewById(R.id.tvSaveToAccount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist only after onCreateView, so the slide animation is set
        // here rather than in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
    }


    /**
     * Checks the fields in the order make, model, year, engine and shows a toast for the first
     * empty one only. For example, with year and engine both empty, only the year message appears.
     * It reads the text fields rather than the Constants values, so the saved car matches what the
     * user sees.
     */
    private void setCurrentCar() {

        String make = etMake.getText().toString();
        String model = etModel.getText().toString();
        String year = etYear.getText().toString();
        String engine = etEngine.getText().toString();

        if (make.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.select_any_make, Toast.LENGTH_SHORT).show();
        } else if (model.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.select_model, Toast.LENGTH_SHORT).show();
        } else if (year.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.select_year, Toast.LENGTH_SHORT).show();
        } else if (engine.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), R.string.select_engine_capacity, Toast.LENGTH_SHORT).show();
        } else {

            Car car = new Car();
            car.setEngine(engine);
            car.setMake(make);
            car.setModel(model);
            car.setYear(year);

            // Add car to constants
            Constants.currentCar = car;


            // The add request is sent and the dialog is dismissed straight after, without waiting
            // for the reply.
            if (cbSaveToAccount.isChecked()) {
                // Add Car to client
                makeAddCarRequest(car);
            }

            // Notify the listener.
            if (onCurrentCarSetListener != null)
                onCurrentCarSetListener.onCurrentCarSet(car);


            // Close the Fragment
            getDialog().dismiss();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is made only for these two activities, which must implement
        // OnCurrentCarSetListener. Any other host leaves the listener null, and the choice then
        // only updates Constants.
        if (context instanceof SearchResultActivity || context instanceof BookNowActivity)
            onCurrentCarSetListener = (OnCurrentCarSetListener) context;

    }

    /**
     * Asks GetVehicleDetails for models, with get=model and a set JSON holding the make, for
     * example {"make":"X"}. The reply is handled in the TASK_MODEL case.
     */
    private void makeModelRequest() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get", "model");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("make", Constants.make);

            // If building the JSON throws, the set key is left out and the request is sent without
            // it.
            hashMap.put("set", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("TAG", hashMap.toString());

        // With no network the request is skipped, and no callback follows.
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {

            //Send request to Vehicle details
            new TalrirenMapRequest(getActivity(), hashMap, this, Constants.URL + "GetVehicleDetails", Constants.TASK_MODEL)
                    .executeRequest("GetVehicleDetails");
        }
    }


    /**
     * Follows the same pattern with get=year and both make and model, so Constants.make and
     * Constants.model must already be set by the earlier picks.
     */
    private void makeYearRequest() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get", "year");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("make", Constants.make);
            jsonObject.put("model", Constants.model);

            hashMap.put("set", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d("TAG", hashMap.toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {

            //Send request to Vehicle details
            new TalrirenMapRequest(getActivity(), hashMap, this, Constants.URL + "GetVehicleDetails", Constants.TASK_YEAR)
                    .executeRequest("GetVehicleDetails");
        }
    }

    /**
     * Asks for the full make list with get=make and no set filter. The reply fills Constants.makes
     * and makesWithLogos.
     */
    private void makeMakeRequest() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get", "make");

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {

            progressBar.setVisibility(View.GONE);
            //Send request to Vehicle details
            new TalrirenMapRequest(getActivity(), hashMap, this, Constants.URL + "GetVehicleDetails", Constants.TASK_MAKE)
                    .executeRequest("GetVehicleDetails");
        }
    }

    /**
     * Requests engine capacities filtered by the make, model and year held in Constants. The
     * TASK_CAPACITY case fills engines.
     */
    private void makeCapacityRequest() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("get", "engine_capacity_liter");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", Constants.model);
            jsonObject.put("make", Constants.make);
            jsonObject.put("year", Constants.year);

            hashMap.put("set", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {

            //Send request to Vehicle details
            new TalrirenMapRequest(getActivity(), hashMap, this, Constants.URL + "GetVehicleDetails", Constants.TASK_CAPACITY)
                    .executeRequest("GetVehicleDetails");
        }
    }

    /**
     * Implemented by the host activity to receive the chosen car, whether it came from Apply or
     * from a saved-car row.
     */
    public interface OnCurrentCarSetListener {
        void onCurrentCarSet(Car car);
    }


    /**
     * Handles the reply to every request made here, and hides the progress bar first whatever the
     * outcome. A null response shows a server-error toast and FAILURE shows a connection toast. On
     * SUCCESS the tag decides which list is parsed, and any other request code does nothing more.
     */
    @Override
    public void onFetchCompleted(int requestCode, String response, int tag) {
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            switch (requestCode) {
                case Constants.SUCCESS:
                    switch (tag) {
                        case Constants.TASK_MAKE:
                            // A new list is made on each reply, so makes from an earlier response
                            // are not kept.
                            makesWithLogos = new ArrayList<>();
                            // Makes list returned to create SpinnerDialog
                            try {
                                JSONObject mainObject = new JSONObject(response);
                                JSONArray jsonArray = mainObject.getJSONArray("details");

                                // Constants.makes is shared, so it is cleared before refilling to
                                // avoid duplicates across openings. On a parse error, the entries
                                // added before the failing item remain.
                                Constants.makes.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // getString throws when a make is missing, which ends the loop
                                    // with the no-makes toast, whereas optString below would give
                                    // an empty string.
                                    Constants.makes.add(object.getString("make"));


                                    makesWithLogos.add(new Make(object.optString("make")));

                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), R.string.no_makes, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.TASK_MODEL:
                            // Cars model's list returned
                            try {


                                // A new model list makes any earlier model, year and engine
                                // invalid, so the fields and all three lists are reset before
                                // parsing.
                                etModel.setText("");
                                etYear.setText("");
                                etEngine.setText("");
                                models.clear();
                                engines.clear();
                                years.clear();

                                JSONObject mainObject = new JSONObject(response);

                                JSONArray jsonArray = mainObject.getJSONArray("details");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    models.add(object.getString("model"));

                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), R.string.no_models_available, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.TASK_YEAR:
                            // A new year list makes the chosen year and engine invalid, but the
                            // model field is kept.
                            etYear.setText("");
                            etEngine.setText("");
                            // Cars Year's list returned


                            try {
                                JSONObject mainObject = new JSONObject(response);

                                years.clear();
                                engines.clear();
                                // Here details is an object holding a years array, unlike the
                                // other tasks, where details is itself an array.
                                JSONObject subObject = mainObject.getJSONObject("details");

                                JSONArray jsonArray = subObject.getJSONArray("years");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    years.add(jsonArray.getString(i));
                                }

                                Log.d("Years", years.toString());
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), R.string.no_models_available, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case Constants.TASK_CAR_LIST:
                            // Cars list returned

                            cars = new ArrayList<>();

                            try {

                                JSONObject object = new JSONObject(response);

                                // Without a details key nothing changes, and the saved-cars group
                                // keeps its current visibility.
                                if (object.has("details")) {
                                    JSONArray jsonArray = object.getJSONArray("details");

                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Car car = new Car();
                                            JSONObject carObject = jsonArray.getJSONObject(i);
                                            // optString gives an empty string for a missing key,
                                            // so an incomplete car is still listed instead of
                                            // ending the loop.
                                            car.setId(carObject.optString("client_vehicle_id"));
                                            car.setEngine(carObject.optString("engine_capacity_liter"));
                                            car.setMake(carObject.optString("make"));
                                            car.setModel(carObject.optString("model"));
                                            car.setYear(carObject.optString("year"));
                                            cars.add(car);
                                        }

                                        // With no current car, the first saved car becomes
                                        // Constants.currentCar and is shown. Otherwise the
                                        // existing current car is shown, even if it is not one of
                                        // the saved cars.
                                        if (Constants.currentCar == null)
                                            updateCarView(0);
                                        else {

                                            tvMake.setText(Constants.currentCar.getMake());
                                            tvModel.setText(String.format("%s %s", Constants.currentCar.getModel(), Constants.currentCar.getYear()));
                                            tvCapacity.setText(Constants.currentCar.getEngine());
                                        }
                                        rvCars.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        rvCars.setHasFixedSize(true);
                                        // The adapter reports row clicks back to OnItemClick with
                                        // a position into cars.
                                        rvCars.setAdapter(new SimpleCarAdapter(cars, this));

                                        currentCarsGroup.setVisibility(View.VISIBLE);
                                    } else {
                                        // An empty saved list hides the whole saved-cars group.
                                        currentCarsGroup.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case Constants.TASK_CAPACITY:
                            // Only the engine is reset, since capacities depend on the year just
                            // picked.
                            etEngine.setText("");
                            // Cars Engine's list returned
                            try {
                                engines.clear();

                                JSONObject mainObject = new JSONObject(response);

                                JSONArray jsonArray = mainObject.getJSONArray("details");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    engines.add(object.getString("engine_capacity_liter"));
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), R.string.engine_capacity_not_available, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;


                    }
                    break;
                case Constants.FAILURE:
                    Toast.makeText(getActivity(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
        }

    }


    private void expandCarsLayout() {
        // Rotates the expand button from 360 to 180 degrees, flipping its arrow, while the layout
        // expands. Collapsing runs the same rotation in reverse.
        ObjectAnimator animation = ObjectAnimator.ofFloat(btnExpandCar, "rotation", 360.0f, 180.0f);
        animation.start();
        carsLayout.expand();
    }

    private void collapseCarsLayout() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(btnExpandCar, "rotation", 180.0f, 360.0f);
        animation.start();
        carsLayout.collapse();

    }

    /**
     * Chooses the action from the layout's current state, so repeated taps alternate between
     * expanding and collapsing.
     */
    private void toggleCarsLayout() {
        if (carsLayout.isExpanded()) {
            collapseCarsLayout();
        } else {
            expandCarsLayout();
        }
    }

    /**
     * Makes the saved car at index current the shared current car and shows its make, its model
     * with year, and its engine. The index must lie inside cars; for example, 0 needs at least one
     * saved car, which the TASK_CAR_LIST case checks before calling.
     */
    void updateCarView(int current) {
        Constants.currentCar = cars.get(current);
        tvMake.setText(cars.get(current).getMake());
        tvModel.setText(String.format("%s %s", cars.get(current).getModel(), cars.get(current).getYear()));
        tvCapacity.setText(cars.get(current).getEngine());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                setCurrentCar();
                break;
            case R.id.btnModel:
                // Models exist only after a make is chosen and its reply parsed, so until then the
                // no-matches toast shows.
                if (models.size() > 0) {
                    SpinnerDialog spinnerDialog = new SpinnerDialog(getActivity(), models, getString(R.string.select_seach_model), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // The model is stored before makeYearRequest because that request
                            // reads Constants.model.
                            Constants.model = s;

                            makeYearRequest();
                            etModel.setText(s);
                        }
                    });
                    spinnerDialog.showSpinerDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.no_matches, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnEngine:
                if (engines.size() > 0) {
                    SpinnerDialog engineSpinner = new SpinnerDialog(getActivity(), engines, getString(R.string.select_engine_capacity), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    engineSpinner.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // Picking an engine is the last step, so no request follows.
                            Constants.capacity = s;
                            etEngine.setText(s);
                        }
                    });
                    engineSpinner.showSpinerDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.no_matches, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnYear:
                if (years.size() > 0) {
                    // Sorts in place in reverse string order, so four-digit years come newest
                    // first. For example, 2008, 2019, 2015 becomes 2019, 2015, 2008.
                    Collections.sort(years, Collections.<String>reverseOrder());
                    SpinnerDialog yearsSpinner = new SpinnerDialog(getActivity(), years, getString(R.string.select_search_year), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    yearsSpinner.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String s, int i) {
                            // The year is stored before makeCapacityRequest, which reads
                            // Constants.year.
                            Constants.year = s;

                            makeCapacityRequest();
                            etYear.setText(s);
                        }
                    });
                    yearsSpinner.showSpinerDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.no_matches, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnMake:
                // The check reads Constants.makes while the dialog shows makesWithLogos; both are
                // filled in the same loop of the make reply.
                if (Constants.makes.size() > 0) {
                    SpinnerDialogWithLogo makeSpinner = new SpinnerDialogWithLogo(getActivity(), makesWithLogos, getString(R.string.select_search_make),
                            R.style.DialogAnimations_SmileWindow, getString(R.string.close));
                    makeSpinner.bindOnSpinerListener((s, i) -> {
                        Constants.make = s;
                        // clearAll resets the lists and fields that depend on the make before the
                        // new model request, so stale models cannot be picked while that request
                        // is in flight.
                        clearAll();
                        etMake.setText(s);
                        makeModelRequest();
                    });
                    makeSpinner.showSpinerDialog();
                } else {
                    Toast.makeText(getActivity(), R.string.no_matches, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnExpandCars:
                toggleCarsLayout();
                break;
            case R.id.ibClose:
                // Closes the dialog without changing Constants.currentCar or telling the host.
                getDialog().dismiss();
                break;
            case R.id.tvSaveToAccount:
                // The label flips the checkbox, so the text also works as a tap target.
                toggleSaveToAccount();
                break;
        }
    }

    private void toggleSaveToAccount() {
        cbSaveToAccount.setChecked(!cbSaveToAccount.isChecked());
    }

    /**
     * Sends the chosen car, with the token from AppUtils, to AddCarClient. Its reply comes back to
     * onFetchCompleted with tag TASK_ADDCAR.
     */
    private void makeAddCarRequest(Car car) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", new AppUtils(getActivity()).getToken());
        params.put("make", car.getMake());
        params.put("model", car.getModel());
        params.put("year", car.getYear());
        params.put("engine_capacity_liter", car.getEngine());

        Log.d("PARAMS", params.keySet().toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "AddCarClient", Constants.TASK_ADDCAR)
                    .executeRequest("AddCarClient");
        }
    }

    /**
     * Empties every list and field below make. The make field itself is set by the caller.
     */
    private void clearAll() {
        years.clear();
        engines.clear();
        models.clear();
        etModel.setText("");
        etYear.setText("");
        etEngine.setText("");
    }

    /**
     * Picking a saved row skips the checks in setCurrentCar and the add request. The car becomes
     * current through updateCarView, the list collapses, the host is told, and the dialog closes.
     */
    @Override
    public void OnItemClick(int position) {
        updateCarView(position);
        toggleCarsLayout();

        if (onCurrentCarSetListener != null)
            onCurrentCarSetListener.onCurrentCarSet(cars.get(position));


        getDialog().dismiss();
    }
}
