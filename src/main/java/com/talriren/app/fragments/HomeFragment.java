/*
 * Drives the app's home screen. It shows the user's location and chosen car, sends taps on service
 * cards to other screens, and offers Google, Facebook or plain login while the user is signed out.
 * Much of its state lives in static fields of Constants (place name, coordinates, make, current
 * car, service parent ids) that other screens also read and write, and the login flag is read from
 * TinyDB. The fused location provider gives the location, and Geocoder turns it into a readable
 * place name. Login and car-list requests go out through TalrirenMapRequest with this fragment as
 * listener, and their replies return to onFetchCompleted, which branches on the task id.
 */
package com.talriren.app.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talriren.app.R;
import com.talriren.app.activities.AccidentListingActivity;
import com.talriren.app.activities.FaultFindActivity;
import com.talriren.app.activities.ListServiceActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.MakesActivity;
import com.talriren.app.activities.PlacesActivity;
import com.talriren.app.activities.ReportAccidentActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.activities.WorkshopSearchActivity;
import com.talriren.app.adapters.SimpleCarAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.FirebaseEventItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.ws.TalrirenMapRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.ralphpina.permissionsmanager.PermissionsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, as the network callback for its own
 * requests, and as the row-click listener of the car list adapter.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnFetchCompletedListener, SimpleCarAdapter.OnItemClickListener {

    private ImageButton btnGetCurrentLocation, btnSearch, btnExpandCar;
    private EditText etLocation, etMake;
    private CoordinatorLayout parentLayout;
    /**
     * Created once in onCreate and reused for each location lookup.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * One full turn played on the current-location button each time a lookup starts; it is built
     * in onCreateView before the first lookup.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Dropdown that holds rvCars; its expanded state decides which way toggleCarsLayout goes and
     * how the arrow rotates.
     */
    private ExpandableLayout carsLayout;
    private RecyclerView rvCars;
    private SimpleCarAdapter carsAdapter;
    /**
     * Cars parsed from the last reply with task id 15; rebuilt as a new list on each such reply
     * and indexed by row position in setCurrentCar.
     */
    private ArrayList<Car> cars;
    private TextView tvMake, tvModel, tvCapacity;

    // google and facebook login
    private CallbackManager callbackManager;
    private SignInButton btnGoogle;
    /**
     * Facebook LoginButton whose registered callback performs the Facebook login; the
     * connectWithFacebook card only clicks it.
     */
    private LoginButton btnFacebook;
    private GoogleSignInClient mGoogleSignInClient;

    //fire analytics
    private FirebaseAnalytics mFirebaseAnalytics;


    private final String TAG = "HomeFragment";
    private LinearLayout progressBar;


    /**
     * Tappable cards; each is wired to onClick in onCreateView and told apart there by view id.
     */
    private CardView connectWithGoogle, connectWithFacebook, loginNormal, moreServicesLayout,
            layoutQuickService, layoutLogBook, btnMainReportAccident, tyreLayout, accidentLayout,
            carMaintenanceLayout, bodyServiceLayout, otherServiceLayout, btnWhatsWrongWithMyCar;

    private TinyDB tinyDB;
    /**
     * Cached copy of the isLoggedIn flag in TinyDB, refreshed in onCreateView, on resume and after
     * a login reply; onClick reads it to choose between a feature screen and LoginActivity.
     */
    private boolean isLoggedIn;
    private ConstraintLayout loginLayout, makeModelContainer;
    /**
     * Request code for the Google sign-in activity; onActivityResult parses a Google account only
     * when the code matches.
     */
    private final int RC_SIGN_IN = 1;

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager is created, and both exist before
        // onCreateView registers the Facebook button callback.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Asks Google sign-in for the email address on top of the default profile, because
        // callGoogleLogin sends the email to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run first, because every later step here and in getCurrentLocation uses
        // the views it looks up.
        initView(rootView);

        tinyDB = new TinyDB(getActivity());
        // TinyDB is created here, so it exists by the time onResume calls updateHomeItems.
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");

        //Setup rotation animation
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Pivots at the view's centre (0.5 of its own width and height) and turns from 0 to 360
        // degrees at constant speed; no repeat count is set, so it plays once per start.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The email permission matters because the Graph callback reads the email field with
        // getString, which throws if the field is absent.
        btnFacebook.setReadPermissions(Arrays.asList(
                "public_profile", "email"));

        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("btnFacebook", "onSuccess");
                // After a successful login the profile is fetched with a Graph "me" request; the
                // fields parameter set below selects id, names, email and a large picture.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A null body means the Graph call returned no data, so nothing is
                                // sent to the server.
                                if (response.getJSONObject() == null) return;
                                Log.d("JSON", "" + response.getJSONObject().toString());
                                try {
                                    // The picture URL sits under picture.data.url. If the picture
                                    // or its url is missing, a JSONException is thrown and the
                                    // server-error toast shows instead of a login.
                                    JSONObject picture = response.getJSONObject().getJSONObject("picture");
                                    JSONObject data = picture.getJSONObject("data");
                                    Log.d("PROFILE", data.getString("url"));
                                    // The Facebook session ends as soon as the profile is read;
                                    // the app's own session comes from the registerUsingFb reply.
                                    // Email is required through getString, while the other values
                                    // fall back to empty strings through optString.
                                    LoginManager.getInstance().logOut();
                                    callFbLogin(object.getString("email"), data.optString("url"), object.optString("first_name"), object.optString("last_name"), object.optString("id"));

                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,first_name,last_name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error only log, so the login layout stays as it was.
                Log.d("PROFILE", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("PROFILE", "onError");
            }
        });

        // Looks up the location each time the view is created; this must come after the animation
        // setup above, because getCurrentLocation starts that animation.
        getCurrentLocation();
        // All clickable views share this fragment's onClick, which switches on the view id.
        btnGetCurrentLocation.setOnClickListener(this);
        btnExpandCar.setOnClickListener(this);
        etLocation.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etMake.setOnClickListener(this);
        makeModelContainer.setOnClickListener(this);
        connectWithGoogle.setOnClickListener(this);
        connectWithFacebook.setOnClickListener(this);
        loginNormal.setOnClickListener(this);
        moreServicesLayout.setOnClickListener(this);
        layoutQuickService.setOnClickListener(this);
        layoutLogBook.setOnClickListener(this);
        btnMainReportAccident.setOnClickListener(this);
        tyreLayout.setOnClickListener(this);
        accidentLayout.setOnClickListener(this);
        carMaintenanceLayout.setOnClickListener(this);
        bodyServiceLayout.setOnClickListener(this);
        otherServiceLayout.setOnClickListener(this);
        btnWhatsWrongWithMyCar.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // Every result goes to the Facebook callback manager first so a Facebook button login can
        // complete; the Google result is handled only for RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed; that case is only
            // printed, and no request is made.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String personName = account.getDisplayName();
            String email = account.getEmail();
            String personId = account.getId(); //user id
            Uri personPhoto = account.getPhotoUrl();
            Log.d("GOOGLE", personName + email);

            // The display name is sent as first_name and the Google account id as userId.
            callGoogleLogin(personName, email, personId, personPhoto);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void callGoogleLogin(String name, String email, String socialId, Uri url) {
        // The loader shows before the request and is hidden either here when there is no network
        // or in onFetchCompleted when the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("email", email);
            params.put("first_name", name);
            params.put("userId", socialId);
            // The avatar key is left out entirely when the account has no photo.
            if (url != null)
                params.put("avatar", url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // The reply comes back to onFetchCompleted under Constants.TASK_LOGIN, the same task
            // id the Facebook login uses, so both share one handler.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "registerUsingGoogle", Constants.TASK_LOGIN).executeRequest("registerUsingGoogle");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as callGoogleLogin but against registerUsingFb; first and last names go separately
     * and the Facebook id goes as fbid.
     */
    private void callFbLogin(String email, String avtar, String firstName, String lastName, String fbid) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("fbid", fbid);
        params.put("avatar", avtar);

        Log.d("TAG", params.toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "registerUsingFb", Constants.TASK_LOGIN).executeRequest("registerUsingFb");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the direction from the layout's current state, so each tap alternates between
     * expanding and collapsing, with the matching arrow rotation.
     */
    private void toggleCarsLayout() {
        if (carsLayout.isExpanded()) {
            collapseCarsLayout();
        } else {
            expandCarsLayout();
        }
    }

    /**
     * Free-text make mode: shows the make field and hides the saved-car summary.
     */
    private void showMake() {
        etMake.setVisibility(View.VISIBLE);
        makeModelContainer.setVisibility(View.GONE);
    }

    /**
     * Saved-car mode: fills the make, model and capacity labels from Constants.currentCar, which
     * must be non-null here, then shows the summary and the expand button in place of the make
     * field.
     */
    private void hideMake() {
        updateCurrentCarView(Constants.currentCar);
        btnExpandCar.setVisibility(View.VISIBLE);
        etMake.setVisibility(View.GONE);
        makeModelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The capacity label shows the car's engine value, which onFetchCompleted fills from
     * engine_capacity_liter.
     */
    void updateCurrentCarView(Car currentCar) {
        tvMake.setText(currentCar.getMake());
        tvModel.setText(currentCar.getModel());
        tvCapacity.setText(currentCar.getEngine());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so location and login state changed in other
        // activities appear here.
        updateHomeItems();
    }

    void updateHomeItems() {
        // Overwrites the field only when a place name is stored. After a GPS lookup
        // Constants.location is empty, so the geocoded text from setCurrentLocation stays.
        if (!Constants.location.equals(""))
            etLocation.setText(Constants.location);


        // Re-read from TinyDB so a login made in another screen hides the login prompts when the
        // user comes back.
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        if (isLoggedIn) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is a row index into cars; the make field is cleared and the car summary shown
     * through hideMake.
     */
    void setCurrentCar(int position) {
        Constants.currentCar = cars.get(position);
        etMake.setText("");
        hideMake();
    }

    //To determine what to show as default
    void refreshHomeItems() {
        // If make is manually selected but car is not added then show make in et

        if (GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar == null) {
            // Choosing what to show after the car list loads. With no make and no current car, the
            // empty make field is shown.
            showMake();
        } else if (!GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar == null) {
            // A make picked by hand without a saved car: the field shows that make, and the other
            // car details in Constants are reset to empty so model, year, capacity and body from
            // an earlier choice are not carried over.
            showMake();
            Constants.model="";
            Constants.year="";
            Constants.capacity="";
            Constants.body="";
            etMake.setText(Constants.make);
        } else if (!GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar != null) {
            // With both a make and a current car, the saved car is shown and the make field is
            // cleared.
            hideMake();
            etMake.setText("");
        } else if (cars.size() > 0) {
            // Reached only when no make is set but a current car exists; the first fetched car
            // replaces it. For example, with the make empty and two cars fetched,
            // Constants.currentCar becomes cars.get(0).
            setCurrentCar(0);
        } else {
            // The same case with an empty list falls back to the make field.
            showMake();
        }

    }


    private void expandCarsLayout() {
        // The arrow turns from 360 to 180 degrees on expand and from 180 back to 360 on collapse,
        // so it points the opposite way in each state.
        ObjectAnimator.ofFloat(btnExpandCar, "rotation", 360f, 180f).start();
        carsLayout.expand();
    }

    private void collapseCarsLayout() {
        ObjectAnimator.ofFloat(btnExpandCar, "rotation", 180f, 360f).start();
        carsLayout.collapse();
    }

    /**
     * Looks up every view in fragment_home; findViewById returns null for an id that is not in the
     * layout, which would fail when onCreateView wires that view's listener.
     */
    private void initView(View rootView) {
        btnGetCurrentLocation = rootView.findViewById(R.id.btnCurrentLocation);
        btnExpandCar = rootView.findViewById(R.id.btnExpandCars);
        etLocation = rootView.findViewById(R.id.etLocation);
        btnSearch = rootView.findViewById(R.id.home_search);
        etMake = rootView.findViewById(R.id.etMake);
        parentLayout = rootView.findViewById(R.id.parentLayout);
        carsLayout = rootView.findViewById(R.id.carsContainer);
        rvCars = rootView.findViewById(R.id.rvCars);
        makeModelContainer = rootView.findViewById(R.id.makeModelContainer);
        tvMake = rootView.findViewById(R.id.tvMake);
        tvModel = rootView.findViewById(R.id.tvModel);
        tvCapacity = rootView.findViewById(R.id.tvCapacity);
        loginLayout = rootView.findViewById(R.id.loginLayout);
        connectWithGoogle = rootView.findViewById(R.id.connectWithGoogle);
        connectWithFacebook = rootView.findViewById(R.id.connectWithFacebook);
        loginNormal = rootView.findViewById(R.id.loginNormal);
        btnGoogle = rootView.findViewById(R.id.btnGoogle);
        btnFacebook = rootView.findViewById(R.id.btnFacebook);
        progressBar = rootView.findViewById(R.id.pLoader);

        moreServicesLayout = rootView.findViewById(R.id.moreServicesLayout);
        layoutQuickService = rootView.findViewById(R.id.quickServiceLayout);
        layoutLogBook = rootView.findViewById(R.id.logBookLayout);
        btnMainReportAccident = rootView.findViewById(R.id.btnMainReportAccident);
        tyreLayout = rootView.findViewById(R.id.tyreLayout);
        accidentLayout = rootView.findViewById(R.id.accidentLayout);
        carMaintenanceLayout = rootView.findViewById(R.id.carMaintenanceLayout);
        bodyServiceLayout = rootView.findViewById(R.id.bodyServiceLayout);
        otherServiceLayout = rootView.findViewById(R.id.otherServiceLayout);
        btnWhatsWrongWithMyCar = rootView.findViewById(R.id.btnWhatsWrongWithMyCar);
    }

    private void makeCarsRequest() {

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", tinyDB.getString("token"));
        Log.d("PARAMS>>", params.keySet().toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCarClient", 15).executeRequest("GetCarClient");
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.home_search:
                Intent openSearch = new Intent(getActivity(), WorkshopSearchActivity.class);
                startActivity(openSearch);


                // Search opens with a slide-up transition; requireNonNull throws if the fragment
                // is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                break;
            case R.id.btnExpandCars:
                toggleCarsLayout();
                break;
            case R.id.btnCurrentLocation:
                getCurrentLocation();
                break;
            case R.id.logBookLayout:
                // Logs the analytics event, then shows the mileage chooser as a dialog on the
                // activity's fragment manager.
                logEvent("press_logbook");
                MileageChooserFragment.newInstance("MileageChooserFragment")
                        .show(getActivity().getSupportFragmentManager(), "MileageChooserFragment");
                break;

            case R.id.moreServicesLayout:
                // Sets the shared super-parent id to the maintenance category before the location
                // check, so it stays set even when the toast is shown instead.
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                actionMoreServices();

                break;

            case R.id.etLocation:
                startActivity(new Intent(getActivity(), PlacesActivity.class));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.etMake:
                startActivity(new Intent(getActivity(), MakesActivity.class));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.makeModelContainer:
                startActivity(new Intent(getActivity(), MakesActivity.class));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // The current car is cleared after MakesActivity starts, so the next
                // refreshHomeItems sees no saved car and shows the make field.
                Constants.currentCar = null;
                break;

            case R.id.connectWithGoogle:
                performGoogleLogin();
                break;
            case R.id.connectWithFacebook:
                // Passes the tap on to the Facebook LoginButton so its registered callback handles
                // the login.
                btnFacebook.performClick();
                break;
            case R.id.loginNormal:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.quickServiceLayout:
                logEvent("press_quick_service");
                // Marks the quotation flow in TinyDB and clears the search flag; parent_ids is
                // emptied and given a single id, and ListServiceActivity opens in MODE "1".
                tinyDB.putBoolean("quotationAttrib", true);
                tinyDB.putBoolean("searchAttrib", false);
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                Constants.parent_ids.clear();
                Constants.parent_ids.add(String.valueOf(12));
                startActivity(new Intent(getActivity(), ListServiceActivity.class).putExtra("MODE", "1"));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.tyreLayout:
                // Same steps as quick service, but under the other-service category and with a
                // different single parent id.
                logEvent("press_tyre_service");

                tinyDB.putBoolean("quotationAttrib", true);
                tinyDB.putBoolean("searchAttrib", false);
                Constants.CURRENT_SUPER_PARENT_ID = Constants.OTHER_SERVICE_ID;
                Constants.parent_ids.clear();
                Constants.parent_ids.add(String.valueOf(21));
                startActivity(new Intent(getActivity(), ListServiceActivity.class)
                        .putExtra("MODE", "1"));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.accidentLayout:
                // isLoggedIn is the cached flag, so a login finished in another screen counts only
                // after onResume has refreshed it.
                if (isLoggedIn) {
                    startActivity(new Intent(getActivity(), AccidentListingActivity.class));
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                break;

            case R.id.carMaintenanceLayout:
                // Blocks the search only when there is neither a place name nor coordinates. After
                // a GPS fix latitude is set, so the search opens even though Constants.location
                // was cleared. For example, location "" with latitude null shows the toast, while
                // location "" with latitude 51.5 opens SearchResultActivity.
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;

            case R.id.bodyServiceLayout:
                // Same location rule as the maintenance card, under the body-service category.
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.BODY_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;

            case R.id.otherServiceLayout:
                // Same location rule, under the other-service category.
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.OTHER_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;

            case R.id.btnWhatsWrongWithMyCar:
                logEvent("press_fault_finding_form");
                // The category is set before the login check, so it is in place whichever screen
                // opens; LoginActivity receives MODE_FAULT_FIND as login_attribute.
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                if (isLoggedIn)
                    startActivity(new Intent(getActivity(), FaultFindActivity.class));
                else
                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("login_attribute", Constants.MODE_FAULT_FIND));

                break;


            case R.id.btnMainReportAccident:
                logEvent("press_accident_assistance");

                // Signed-out users go to LoginActivity tagged with MODE_DIRECT_ACCIDENT; signed-in
                // users open the accident report directly.
                if (!isLoggedIn) {
                    startActivity(new Intent(getActivity(), LoginActivity.class)
                            .putExtra("login_attribute", Constants.MODE_DIRECT_ACCIDENT));
                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    startActivity(new Intent(getActivity(), ReportAccidentActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                // A second, structured SELECT_CONTENT event is logged after the screen starts, on
                // top of the named event above.
                logEvent(new FirebaseEventItem("btnAccident", "Accident Assistant", "Button"));

                break;

        }

    }

    private void actionMoreServices() {
        // Unlike the category cards, this checks the text shown in etLocation rather than
        // Constants, so a geocoded place name counts even though Constants.location is empty.
        if (!etLocation.getText().toString().equals("")) {
            startActivity(new Intent(getActivity(), ServicesActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else
            Toast.makeText(getActivity(), R.string.select_any_location, Toast.LENGTH_SHORT).show();
    }

    private void performGoogleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Started from the fragment, so the result is routed to this fragment's onActivityResult
        // under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Last fix from getLastLocation, set just before setCurrentLocation reads it.
     */
    private Location mCurrentLocation;

    private void setCurrentLocation() {
        Log.d("Location", mCurrentLocation.getLatitude() + " " + mCurrentLocation.getLongitude());
        Double lat = mCurrentLocation.getLatitude();
        Double lng = mCurrentLocation.getLongitude();
        // Coordinates go into the shared Constants and any stored place name is cleared, before
        // geocoding is even tried.
        Constants.latitude = lat;
        Constants.longitude = lng;
        Constants.location = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> address = null;
        try {
            // Asks for at most one address. An IOException is only printed, which leaves the field
            // unchanged while the coordinates stay stored.
            address = geocoder.getFromLocation(lat, lng, 1);
            // No address found for this position
            if (address == null || address.isEmpty()) {
                return;
            }

            String knownName = address.get(0).getSubLocality();
            String addressString = address.get(0).getAddressLine(0);
            String city = address.get(0).getLocality();
            String area = address.get(0).getAdminArea();
            String country = address.get(0).getCountryName();
            String postalcode = address.get(0).getPostalCode();
            String featureName = address.get(0).getFeatureName();

            // Uses the most specific non-null part: sub-locality, then the first address line,
            // then city, then admin area, and otherwise the country. For an address with no
            // sub-locality but an address line, the address line is shown.
            if (knownName != null) {
                etLocation.setText(knownName);
                Log.d("HomeFragment", knownName);
            } else if (addressString != null) {
                etLocation.setText(addressString);
                Log.d("HomeFragment", addressString);
            } else if (city != null) {
                etLocation.setText(city);
                Log.d("HomeFragment", city);
            } else if (area != null) {
                etLocation.setText(area);
                Log.d("HomeFragment", area);
            } else {
                etLocation.setText(country);
                Log.d("HomeFragment", country);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getCurrentLocation() {
        // The spin starts even when location services are off, in which case no lookup follows.
        btnGetCurrentLocation.startAnimation(rotateAnimation);
        if (AppUtils.isLocationEnabled(getActivity())) {
            Log.d("Location", "isLocationEnabled");

            // Permission is requested asynchronously, and the lambda below runs with the outcome.
            PermissionsManager.get()
                    .requestLocationPermission()
                    .subscribe(permissionsResult -> {
                        if (permissionsResult.isGranted()) {
                            Log.d("Location", "isGranted");
                            // Checks fine and coarse permission again directly and returns if
                            // neither is held, before getLastLocation is called.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            mFusedLocationClient.getLastLocation()
                                    .addOnSuccessListener(location -> {
                                        // getLastLocation can succeed with null when no recent fix
                                        // is cached; then only an error is logged and the field
                                        // keeps its old text.
                                        if (location != null) {
                                            this.mCurrentLocation = location;
                                            setCurrentLocation();
                                        } else {
                                            Log.e("Location", "No Location available");
                                        }
                                    });
                        } else if (permissionsResult.hasAskedForPermissions()) {
                            // A denial after the permission dialog has been shown produces a
                            // snackbar on parentLayout.
                            Snackbar
                                    .make(parentLayout, R.string.grant_location_permission, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.allow, view -> {
                                        Log.d("hasAskedForPermissions", "True");
                                    }).show();
                        }
                    });
        }

        // Both analytics events are logged on every call, whether or not a location was obtained.
        logEvent("press_current_location");
        logEvent(new FirebaseEventItem("btnCurrentLocation", "Get Current Location", "Button"));


    }


    /**
     * Sends a standard SELECT_CONTENT event with the item's id, name and content type.
     */
    private void logEvent(FirebaseEventItem item) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.getItemId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getItemName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, item.getContentType());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


    }

    /**
     * Logs a custom event by name with no parameters.
     */
    private void logEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    @Override
    public void onFetchCompleted(int result, String response, int task) {
        JSONObject jsonObject;

        // The loader is hidden for every reply, failed ones included, before the result is
        // checked.
        progressBar.setVisibility(View.GONE);

        // Replies that failed or have no body are ignored apart from hiding the loader.
        if (response != null && result == Constants.SUCCESS) {

            switch (task) {
                case Constants.TASK_LOGIN:
                    Log.d(TAG, "TASK_LOGIN");
                    try {
                        // The details object goes to storeSession. updateHomeItems then re-reads
                        // isLoggedIn from TinyDB to hide or show the login prompts, and the
                        // broadcast goes out under the DashboardActivity action string.
                        JSONObject details = new JSONObject(response).getJSONObject("details");
                        AppUtils.storeSession(getActivity(), details);
                        updateHomeItems();
                        AppUtils.sendBroadcast(getActivity(), "com.talriren.app.activities.DashboardActivity");

                        try {
                            // A failure while fetching or sending the push token is printed and
                            // leaves the stored session in place.
                            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

                            // sending reg id to server
                            Log.d(TAG, "Refreshed token received");
                            sendTokenToServer(refreshedToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        // A reply without a details object ends up here and shows the server-error
                        // toast.
                        Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    break;

                // Task id 15 carries the user's saved cars.
                case 15:
                    try {
                        // A new list is made for each reply. If msg is missing, getString throws
                        // before the loop runs, which leaves cars empty and the adapter unchanged.
                        cars = new ArrayList<>();
                        jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");

                        if (jsonObject.has("details")) {

                            JSONArray detailsArray = jsonObject.getJSONArray("details");
                            for (int i = 0; i < detailsArray.length(); i++) {
                                Car car = new Car();
                                JSONObject o = detailsArray.getJSONObject(i);
                                // Missing keys become empty strings through optString, so one
                                // incomplete car does not fail the whole list.
                                car.setId(o.optString("client_vehicle_id"));
                                car.setEngine(o.optString("engine_capacity_liter"));
                                car.setMake(o.optString("make"));
                                car.setModel(o.optString("model"));
                                car.setBodyType(o.optString("car_body"));
                                car.setYear(o.optString("year"));

                                cars.add(car);

                            }

                            // A new adapter with this fragment as row listener replaces the old
                            // one, and then refreshHomeItems chooses between a saved car and the
                            // make field.
                            carsAdapter = new SimpleCarAdapter(cars, this);
                            rvCars.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rvCars.setHasFixedSize(true);
                            rvCars.setAdapter(carsAdapter);
                            refreshHomeItems();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Registers this device's push token with the server. No listener is passed here, so nothing
     * in this fragment handles the reply.
     */
    private void sendTokenToServer(String regId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("registrationId", regId);
        params.put("device_platform", "Android");
        params.put("client_token", new AppUtils(getActivity()).getToken());

        Log.d(TAG, params.keySet().toString());
        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            new TalrirenMapRequest(getActivity(), params, Constants.URL + "registerMobile").executeRequest("registerMobile");
        }
    }

    @Override
    public void OnItemClick(int position) {
        Log.d("HomeFragment", "Item : " + position);
        // Row tap: makes that car current, closes the dropdown with its arrow animation, and shows
        // the car summary.
        setCurrentCar(position);
        collapseCarsLayout();
        hideMake();
    }


}
