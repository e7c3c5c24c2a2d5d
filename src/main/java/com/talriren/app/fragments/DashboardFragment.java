/*
 * Builds the home screen where a user picks a location and a car, signs in with Google or
 * Facebook, browses an offers carousel and opens service screens. onCreate creates the SDK
 * clients, onCreateView wires the views and starts a location lookup and an offers request, and
 * onResume either requests the user's cars or refreshes the make field, depending on the stored
 * login flag. Every server request that passes this fragment as listener answers through
 * onFetchCompleted, which routes on the request id. Selections are shared with other screens
 * through static Constants fields (location, coordinates, make, current car, parent ids) and
 * through TinyDB preferences.
 */
package com.talriren.app.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.talriren.app.adapters.OfferPagerAdapter;
import com.talriren.app.adapters.SimpleCarAdapter;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.Car;
import com.talriren.app.models.FirebaseEventItem;
import com.talriren.app.models.OfferItem;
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

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.ralphpina.permissionsmanager.PermissionsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for every wired view, the listener for each TalrirenMapRequest built
 * with this as callback, the item listener of the car list and the response listener of the offer
 * pager adapter.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener,
        OnFetchCompletedListener,
        SimpleCarAdapter.OnItemClickListener, OfferPagerAdapter.OnResponseListener {
    private final String TAG = "HomeFragment";
    private ImageButton btnGetCurrentLocation, btnExpandCar, btnSearch;
    private EditText etLocation, etMake;

    private ConstraintLayout makeModelContainer;
    private ExpandableLayout carsLayout;
    private RecyclerView rvCars;
    private TextView tvMake, tvModel, tvCapacity;
    private CoordinatorLayout parentLayout;
    /**
     * Replaced by a new list on each cars response; setCurrentCar indexes it with adapter
     * positions, which works because the adapter is built from this same list.
     */
    private ArrayList<Car> cars = new ArrayList<>();
    private SimpleCarAdapter carsAdapter;
    private ConstraintLayout loginLayout;
    private CardView connectWithGoogle, connectWithFacebook, loginNormal,
            moreServicesLayout, layoutQuickService,layoutLogBook,btnMainReportAccident,tyreLayout,bodyServiceLayout,
            carMaintenanceLayout,otherServiceLayout,accidentLayout,btnWhatsWrongWithMyCar;
    private SignInButton btnGoogle;
    private LoginButton btnFacebook;
    private LinearLayout progressBar;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that marks the Google sign-in result in onActivityResult; the Facebook callback
     * manager receives every result whatever its code.
     */
    private final int RC_SIGN_IN = 1;
    /**
     * Created in onCreate and shared by the LoginButton registration and onActivityResult; the
     * registered FacebookCallback fires only because onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;
    private TinyDB tinyDB;
    /**
     * Cached copy of the TinyDB "isLoggedIn" flag, reread in onCreateView and updateHomeItems;
     * onClick decides its login-gated navigation from this copy.
     */
    private boolean isLoggedIn;
    /**
     * A full turn, 0 to 360 degrees, about the button's own centre over 1000 ms at constant speed,
     * started on the location button each time getCurrentLocation runs.
     */
    private RotateAnimation rotateAnimation;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Assigned only from a non-null last-known location immediately before setCurrentLocation,
     * which reads it with no null check, so that call must follow the assignment.
     */
    private Location mCurrentLocation;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ViewPager offerPager;
    private OfferPagerAdapter pagerAdapter;
    private ConstraintLayout offerLayout;
    private PagerContainer offerPagerContainer;
    /**
     * Rebuilt from each offers response and handed to a new OfferPagerAdapter in setUpOffers.
     */
    private List<OfferItem> offerItems;

    public DashboardFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised with the host activity before the callback manager is
        // created and before the login button is configured in onCreateView.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Default sign-in plus the email scope, so the account passed to callGoogleLogin carries
        // an email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initView(view);
        tinyDB = new TinyDB(getActivity());

        isLoggedIn = tinyDB.getBoolean("isLoggedIn");

        // Both pivot values are 0.5 relative to the view itself, so the button spins around its
        // centre.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The email permission matters because the Graph callback reads "email" with getString,
        // which throws JSONException and shows the error toast when the key is absent.
        btnFacebook.setReadPermissions(Arrays.asList(
                "public_profile", "email"));
        // Callback registration
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.d("btnFacebook", "onSuccess");

                // Asks the Graph API for the signed-in user's own profile; the fields bundle set
                // below decides which keys come back.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // With no JSON body the callback returns silently: no toast, no request to
                        // the server.
                        if (response.getJSONObject() == null) return;
                        Log.d("JSON", "" + response.getJSONObject().toString());

                        try {
                            // The picture.data path exists only because the fields list asks for
                            // picture.type(large); each nested getJSONObject throws JSONException
                            // if a level is missing.
                            JSONObject data = response.getJSONObject().getJSONObject("picture").getJSONObject("data");
                            Log.d("PROFILE", data.getString("url"));

                            // The Facebook SDK session is ended as soon as the profile is read;
                            // the app session is stored later from the server's TASK_LOGIN
                            // response.
                            LoginManager.getInstance().logOut();

                            // The email must be present (getString), while the picture url, names
                            // and id fall back to an empty string through optString; the argument
                            // order follows callFbLogin's parameters.
                            callFbLogin(object.getString("email"), data.optString("url"), object.optString("first_name"), object.optString("last_name"), object.optString("id"));

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });
                Bundle parameters = new Bundle();
                // Comma-separated field list for the me request; "picture.type(large)" yields the
                // nested picture.data.url read above.
                parameters.putString("fields", "id,name,first_name,last_name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("PROFILE", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("PROFILE", "onError");
            }
        });

        // Both calls fire each time the view is created and finish asynchronously: the location
        // through the permission and location callbacks, the offers through onFetchCompleted.
        getCurrentLocation();
        loadOffers();

        // All these views share onClick; the sign-in buttons are reached through the connect
        // cards, one by a programmatic click on btnFacebook, the other by starting the Google
        // intent.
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


        return view;
    }

    /**
     * Requests the offer list with the client token; the reply comes back as
     * Constants.TASK_GET_OFFERS and is parsed in onFetchCompleted.
     */
    private void loadOffers() {
            HashMap<String, String> params = new HashMap<>();
            try {
                // If getContext is null or getToken throws, the exception is caught and printed,
                // and the request goes out without a client_token.
                params.put("client_token", new AppUtils(Objects.requireNonNull(getContext())).getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logs only the parameter names, not their values.
            Log.d("TAG", params.keySet().toString());

            // requireNonNull here sits outside the try, so a detached fragment throws; the
            // progress bar is shown only when a request is really sent and is hidden in
            // onFetchCompleted.
            if (NetworkUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()),true)) {
                progressBar.setVisibility(View.VISIBLE);
                new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetOfferList", Constants.TASK_GET_OFFERS).executeRequest("GetOfferList");
            }
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A failed or cancelled sign-in is not detected here; it surfaces as ApiException when
            // handleSignInResult reads the task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // getResult(ApiException.class) throws on a failed sign-in; the catch only prints the
        // error, so no request is sent and the progress bar is left as it was.
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String name = account.getDisplayName();
            String email = account.getEmail();
            String userId = account.getId();
            Uri photoUrl = account.getPhotoUrl();

            Log.d("GOOGLE", name + "" + email);
            // Sends the account's display name, email, id and photo to the server for registration
            // or login.
            callGoogleLogin(name, email, userId, photoUrl);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, then hides it at once if there is no network; otherwise
     * onFetchCompleted hides it when the reply arrives.
     */
    private void callGoogleLogin(String name, String email, String userId, Uri photoUrl) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();

        try {
            params.put("email", email);
            // The whole display name goes into first_name; no last_name is sent on this path.
            params.put("first_name", name);
            params.put("userId", userId);
            // Without a profile photo the avatar key is left out of the request rather than sent
            // empty.
            if (photoUrl != null) {
                params.put("avatar", photoUrl.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TAG", params.toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // Uses the same Constants.TASK_LOGIN id as the Facebook path, so both logins share one
            // response branch in onFetchCompleted.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "registerUsingGoogle", Constants.TASK_LOGIN).executeRequest("registerUsingGoogle");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as callGoogleLogin, but every key is always sent; missing Facebook fields arrive
     * as empty strings from optString.
     */
    private void callFbLogin(String email, String profile_picture, String first_name, String lastname, String fbid) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("first_name", first_name);
        params.put("last_name", lastname);
        params.put("fbid", fbid);
        params.put("avatar", profile_picture);
        Log.d("TAG", params.toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // The reply is handled in the TASK_LOGIN branch of onFetchCompleted, which stores the
            // session and registers the push token.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "registerUsingFb", Constants.TASK_LOGIN).executeRequest("registerUsingFb");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decides by the layout's own expanded state, not by the arrow's rotation, so the two stay in
     * step only while every change goes through expandCarsLayout and collapseCarsLayout.
     */
    private void toggleCarsLayout() {
        if (carsLayout.isExpanded()) {
            collapseCarsLayout();
        } else {
            expandCarsLayout();
        }
    }

    /**
     * Shows the free-text make field and hides the saved-car summary.
     */
    private void showMake() {
        etMake.setVisibility(View.VISIBLE);
        makeModelContainer.setVisibility(View.GONE);
    }

    private void hideMake() {
        // Reads Constants.currentCar directly, so this must only run while a current car is set;
        // every call in this class happens on a path where it is non-null.
        updateCurrentCarView(Constants.currentCar);
        btnExpandCar.setVisibility(View.VISIBLE);
        etMake.setVisibility(View.GONE);
        makeModelContainer.setVisibility(View.VISIBLE);

    }

    @SuppressLint("SetTextI18n")
    void updateCurrentCarView(Car currentCar) {
        tvMake.setText(currentCar.getMake());
        tvModel.setText(currentCar.getModel());
        tvCapacity.setText(currentCar.getEngine());
    }


    @Override
    public void onResume() {
        super.onResume();
        updateHomeItems();
    }

    void updateHomeItems() {
        // An empty Constants.location leaves the field as it is, which keeps geocoded text:
        // setCurrentLocation writes etLocation directly and clears Constants.location.
        if (!Constants.location.equals("")) {
            etLocation.setText(Constants.location);
        }

        // Logged in: the login cards hide and the cars are requested, and refreshHomeItems runs
        // later from the cars response. Logged out: refreshHomeItems runs at once.
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        if(isLoggedIn){
            loginLayout.setVisibility(View.GONE);
            btnExpandCar.setVisibility(View.VISIBLE);
            makeCarsRequest();
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            refreshHomeItems();
        }
    }

    @SuppressLint("SetTextI18n")
    void setCurrentCar(int position) {
        // Stores the chosen car globally, clears the typed make and switches to the car summary.
        Constants.currentCar = cars.get(position);
        etMake.setText("");
        hideMake();
    }

    @SuppressLint("SetTextI18n")
    void refreshHomeItems() {
        if (GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar == null) {
            showMake();
        } else if (!GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar == null) {
            showMake();
            // A make chosen without a saved car resets the other selection fields, so only the
            // make survives.
            Constants.model = "";
            Constants.year = "";
            Constants.capacity = "";
            Constants.body = "";
            etMake.setText(Constants.make);
        } else if (!GeneralUtil.isEmptyString(Constants.make) && Constants.currentCar != null) {
            hideMake();
            // With a saved car selected the typed make text is cleared, while Constants.make
            // itself keeps its value.
            etMake.setText("");
        } else
            hideMake();
    }

    private void expandCarsLayout() {
        // Half a turn, 360 to 180 degrees, turns the arrow around as the list opens;
        // collapseCarsLayout runs the reverse, 180 to 360.
        ObjectAnimator ofRotation = ObjectAnimator.ofFloat(btnExpandCar,"rotation", 360f, 180f);
        ofRotation.start();
        carsLayout.expand();
    }

    private void collapseCarsLayout() {
        ObjectAnimator ofRotation = ObjectAnimator.ofFloat(btnExpandCar,"rotation", 180f, 360f);
        ofRotation.start();
        carsLayout.collapse();
    }

    private void initView(View view) {
        btnGetCurrentLocation = view.findViewById(R.id.btnCurrentLocation);
        btnExpandCar = view.findViewById(R.id.btnExpandCars);
        etLocation = view.findViewById(R.id.etLocation);
        btnSearch = view.findViewById(R.id.home_search);
        etMake = view.findViewById(R.id.etMake);
        parentLayout = view.findViewById(R.id.parentLayout);
        carsLayout = view.findViewById(R.id.carsContainer);
        rvCars = view.findViewById(R.id.rvCars);
        makeModelContainer = view.findViewById(R.id.makeModelContainer);
        tvMake = view.findViewById(R.id.tvMake);
        tvModel = view.findViewById(R.id.tvModel);
        tvCapacity = view.findViewById(R.id.tvCapacity);
        loginLayout =view.findViewById(R.id.loginLayout);
        connectWithGoogle = view.findViewById(R.id.connectWithGoogle);
        connectWithFacebook = view.findViewById(R.id.connectWithFacebook);
        loginNormal = view.findViewById(R.id.loginNormal);
        btnGoogle = view.findViewById(R.id.btnGoogle);
        btnFacebook = view.findViewById(R.id.btnFacebook);
        progressBar = view.findViewById(R.id.pLoader);
        moreServicesLayout = view.findViewById(R.id.moreServicesLayout);
        layoutQuickService = view.findViewById(R.id.quickServiceLayout);
        layoutLogBook  = view.findViewById(R.id.logBookLayout);
        btnMainReportAccident = view.findViewById(R.id.btnMainReportAccident);
        tyreLayout = view.findViewById(R.id.tyreLayout);
        accidentLayout = view.findViewById(R.id.accidentLayout);
        carMaintenanceLayout = view.findViewById(R.id.carMaintenanceLayout);
        bodyServiceLayout = view.findViewById(R.id.bodyServiceLayout);
        otherServiceLayout = view.findViewById(R.id.otherServiceLayout);
        btnWhatsWrongWithMyCar = view.findViewById(R.id.btnWhatsWrongWithMyCar);

        offerLayout = view.findViewById(R.id.offersLayout);
        offerPagerContainer = view.findViewById(R.id.pager_container);
        // The pager comes from the PagerContainer rather than from its own id, so CoverFlow in
        // setUpOffers works on the pager the container holds.
        offerPager = offerPagerContainer.getViewPager();
    }

    /**
     * Requests the user's saved cars with the token stored in TinyDB under "token".
     */
    private void makeCarsRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", tinyDB.getString("token"));
        Log.d("PARAMS>>", params.keySet().toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(), true)) {
            // The literal 15 is the request id that the first case of onFetchCompleted matches, so
            // the two must change together; no progress bar is shown here, though onFetchCompleted
            // hides it anyway.
            new TalrirenMapRequest(getActivity(), params, this, Constants.URL + "GetCarClient", 15).executeRequest("GetCarClient");
        }

    }

    @Override
    public void onClick(View view) {
        // Routes on the clicked view's id; several cases write Constants fields before starting
        // the next screen, so those values are already set when that screen is created.
        switch (view.getId()) {
            case R.id.accidentLayout:
                // Logged-in users go to the accident list; anyone else goes to LoginActivity with
                // no extra.
                if(isLoggedIn){
                    startActivity(new Intent(getActivity(), AccidentListingActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }


                break;
            case R.id.bodyServiceLayout:

                // Blocks only when both the text location is empty and no latitude is stored;
                // after a geocoded fix Constants.location is "" but latitude is set, so the search
                // opens.
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.BODY_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;
            case R.id.btnCurrentLocation:
                getCurrentLocation();
                break;
            case R.id.btnExpandCars:
                toggleCarsLayout();
                break;
            case R.id.btnMainReportAccident:
                // A tap logs two analytics events: this named one and a select_content event after
                // navigation.
                logEvent("press_accident_assistance");
                if(!isLoggedIn){
                    // Logged-out users reach LoginActivity with Constants.MODE_DIRECT_ACCIDENT as
                    // "login_attribute"; logged-in users open the report screen directly.
                    startActivity(new Intent(getActivity(),LoginActivity.class).putExtra("login_attribute", Constants.MODE_DIRECT_ACCIDENT));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }else{
                    startActivity(new Intent(getActivity(),ReportAccidentActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }

                logEvent(new FirebaseEventItem("btnAccident", "Accident Assistant", "Button"));
                break;
            case R.id.btnWhatsWrongWithMyCar:
                logEvent("press_fault_finding_form");

                // The maintenance id is set before the login check, so it is in place even when
                // the tap leads to LoginActivity.
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                if (isLoggedIn) {
                    startActivity(new Intent(getActivity(), FaultFindActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("login_attribute", Constants.MODE_FAULT_FIND));
                }
                break;
            case R.id.carMaintenanceLayout:
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;
            case R.id.connectWithFacebook:
                // Clicks the Facebook LoginButton from code; its result returns through
                // onActivityResult to the callback registered in onCreateView.
                btnFacebook.performClick();
                break;
            case R.id.connectWithGoogle:
                performGoogleLogin();
                break;
            case R.id.etLocation:
                startActivity(new Intent(getActivity(), PlacesActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.etMake:
                startActivity(new Intent(getActivity(), MakesActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.makeModelContainer:
                startActivity(new Intent(getActivity(), MakesActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // The car is cleared after the makes screen starts, so the next refreshHomeItems
                // takes one of the make-field branches.
                Constants.currentCar = null;
                break;
            case R.id.home_search:
                startActivity(new Intent(getActivity(), WorkshopSearchActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                break;
            case R.id.loginNormal:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.moreServicesLayout:
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                actionMoreServices();
                break;
            case R.id.logBookLayout:
                logEvent("press_logbook");
                // Shows the mileage chooser as a dialog fragment on the activity's fragment
                // manager; getActivity is used here with no null check.
                MileageChooserFragment.newInstance("MileageChooserFragment").show(getActivity().getSupportFragmentManager(),"MileageChooserFragment");
                break;
            case R.id.quickServiceLayout:
                logEvent("press_quick_service");
                // Writes quotationAttrib true and searchAttrib false to TinyDB, then leaves
                // parent_ids with the single id "12" before opening the service list in MODE "1".
                tinyDB.putBoolean("quotationAttrib", true);
                tinyDB.putBoolean("searchAttrib", false);
                Constants.CURRENT_SUPER_PARENT_ID = Constants.MAINTENANCE_SERVICE_ID;
                Constants.parent_ids.clear();
                Constants.parent_ids.add(String.valueOf(12));
                startActivity(new Intent(getActivity(), ListServiceActivity.class).putExtra("MODE", "1"));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.tyreLayout:
                logEvent("press_tyre_service");
                // Same steps as the quick service case, but with Constants.OTHER_SERVICE_ID and
                // the single parent id "21".
                tinyDB.putBoolean("quotationAttrib", true);
                tinyDB.putBoolean("searchAttrib", false);
                Constants.CURRENT_SUPER_PARENT_ID = Constants.OTHER_SERVICE_ID;
                Constants.parent_ids.clear();
                Constants.parent_ids.add(String.valueOf(21));
                startActivity(new Intent(getActivity(), ListServiceActivity.class).putExtra("MODE", "1"));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.otherServiceLayout:
                if (Constants.location.equalsIgnoreCase("") && Constants.latitude == null) {
                    Toast.makeText(getActivity(), R.string.please_select_location, Toast.LENGTH_SHORT).show();
                } else {
                    Constants.CURRENT_SUPER_PARENT_ID = Constants.OTHER_SERVICE_ID;
                    startActivity(new Intent(getActivity(), SearchResultActivity.class));
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                break;
            default:
                break;
        }
    }

    private void actionMoreServices() {
        // Checks the text in the location field rather than the Constants fields, so a geocoded
        // location shown there is enough to continue.
        if (!etLocation.getText().toString().equals("")) {
            startActivity(new Intent(getActivity(), ServicesActivity.class));
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else {
            Toast.makeText(getActivity(), R.string.select_any_location, Toast.LENGTH_SHORT).show();
        }
    }

    private void performGoogleLogin() {
        // The sign-in screen's result returns through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void setCurrentLocation() {
        // Precondition: mCurrentLocation is non-null, which getCurrentLocation ensures before
        // calling.
        Log.d("Location", mCurrentLocation.getLatitude() + " " + mCurrentLocation.getLongitude());
        Double latitude = mCurrentLocation.getLatitude();
        Double longitude = mCurrentLocation.getLongitude();
        // Stores the coordinates globally and clears the text location, so later checks see a
        // latitude but no typed place.
        Constants.latitude = latitude;
        Constants.longitude = longitude;
        Constants.location = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // getFromLocation is a blocking call, made here on the thread that delivers the
            // location success callback.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the maximum number of results
            // With no address the method returns after the coordinates are stored; the location
            // field keeps its old text.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String subLocaity = addresses.get(0).getSubLocality(); // Only if available else return NULL
            String addressLine = addresses.get(0).getAddressLine(0);
            String locality = addresses.get(0).getLocality(); // Locality is usually a city
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            addresses.get(0).getPostalCode();
            addresses.get(0).getFeatureName();
            // Show the most specific part of the address that is available
            if (subLocaity != null) {
                etLocation.setText(subLocaity);
                Log.d(TAG, subLocaity);
            } else if (addressLine != null) {
                etLocation.setText(addressLine);
                Log.d(TAG, addressLine);
            } else if (locality != null) {
                etLocation.setText(locality);
                Log.d(TAG, locality);
            } else if (state != null) {
                etLocation.setText(state);
                Log.d(TAG, state);
            } else {
                etLocation.setText(country);
                Log.d(TAG, country);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getCurrentLocation() {

        // The spin starts on every call, whether location services are on or not.
        btnGetCurrentLocation.startAnimation(rotateAnimation);
        // With location services off, nothing is requested and only the analytics events below are
        // logged.
        if (AppUtils.isLocationEnabled(getActivity())) {
            Log.d("Location", "isLocationEnabled");
            PermissionsManager.get().requestLocationPermission().subscribe(permissionsResult -> {
                if (permissionsResult.isGranted()) {
                    Log.d("Location", "isGranted");
                    // Checks again that the fine or coarse permission is held right before the
                    // location call, and returns if neither is.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Uses the provider's last known location instead of asking for a new fix;
                    // only a non-null result updates the screen.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {

                            mCurrentLocation = location;
                            setCurrentLocation();

                        } else {
                            Log.e("Location", "No Location available");
                        }
                    });
                } else if (permissionsResult.hasAskedForPermissions()) {
                    // at least one permission is denied
                    Snackbar.make(parentLayout, R.string.grant_location_permission, Snackbar.LENGTH_LONG).setAction(R.string.allow, v -> Log.d("hasAskedForPermissions", "True")).show();
                }
            });
        }

        // Both events are logged on every call, including the automatic call from onCreateView,
        // not only on button taps.
        logEvent("press_current_location");
        logEvent(new FirebaseEventItem("btnCurrentLocation", "Get Current Location", "Button"));
    }

    /**
     * Sends the standard select_content event with item_id, item_name and content_type taken from
     * the item.
     */
    private void logEvent(FirebaseEventItem item) {
        Bundle bundle = new Bundle();

        bundle.putString("item_id", item.getItemId());
        bundle.putString("item_name", item.getItemName());
        bundle.putString("content_type", item.getContentType());
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Logs a custom event under the given name with no parameters.
     */
    private void logEvent(String name) {
        mFirebaseAnalytics.logEvent(name, null);
    }


    @Override
    public void onFetchCompleted(int responseType, String response, int requestId) {
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            if (responseType == Constants.SUCCESS) {
                switch (requestId) {
                    case 15: // cars of the client
                        try {
                            // The list is replaced before parsing, so the cars from any earlier
                            // response are dropped.
                            cars = new ArrayList<>();
                            JSONObject object = new JSONObject(response);
                            // The value is discarded, but getString throws JSONException when
                            // "msg" is missing, which ends the parse before any car is read.
                            object.getString("msg");
                            // Without "details" the list stays empty and neither the adapter nor
                            // the make field is refreshed.
                            if (object.has("details")) {
                                JSONArray carsArray = object.getJSONArray("details");
                                for (int i = 0; i < carsArray.length(); i++) {
                                    Car car = new Car();
                                    JSONObject item = carsArray.getJSONObject(i);
                                    // optString returns "" for a missing key, so a car with gaps
                                    // still gets added.
                                    car.setId(item.optString("client_vehicle_id"));
                                    car.setEngine(item.optString("engine_capacity_liter"));
                                    car.setMake(item.optString("make"));
                                    car.setModel(item.optString("model"));
                                    car.setBodyType(item.optString("car_body"));
                                    car.setYear(item.optString("year"));
                                    cars.add(car);
                                }
                                    // A new adapter and layout manager are built on each response
                                    // instead of updating the old adapter.
                                    carsAdapter = new SimpleCarAdapter(cars, this);
                                    rvCars.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    rvCars.setHasFixedSize(true);
                                    rvCars.setAdapter(carsAdapter);
                                    // On the logged-in path the make field or car summary is
                                    // chosen only after the cars arrive.
                                    refreshHomeItems();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case Constants.TASK_LOGIN: // social login
                            Log.d("HomeFragment", "TASK_LOGIN");
                            try{
                            // A missing "details" object throws JSONException and shows the
                            // unknown-server-error toast instead of storing a session.
                            JSONObject object = new JSONObject(response);
                            JSONObject innerObject = object.getJSONObject("details");
                                AppUtils.storeSession(getActivity(), innerObject);
                                // updateHomeItems rereads the TinyDB login flag, so the login
                                // cards hide only if the stored session sets "isLoggedIn".
                                updateHomeItems();
                                AppUtils.sendBroadcast(getActivity(), "com.talriren.app.activities.DashboardActivity");

                                try {
                                    // Any failure while fetching or sending the push token is
                                    // caught, so the login flow still completes.
                                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                    Log.d(TAG, "Refreshed token: " + refreshedToken);
                                    sendTokenToServer(refreshedToken);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), R.string.unknown_server_error, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        break;
                    case Constants.TASK_GET_OFFERS: // offer list
                        try {
                            // Each offer's discount comes from optInt, which gives 0 when the key
                            // is missing or not a number.
                            offerItems = new ArrayList<>();
                            JSONObject object = new JSONObject(response);
                            JSONArray detailsArray = object.getJSONArray("details");
                            for (int i = 0; i < detailsArray.length(); i++) {
                                JSONObject offer = detailsArray.getJSONObject(i);
                                OfferItem offerItem = new OfferItem();
                                offerItem.setId(offer.optString("id"));
                                offerItem.setDiscount(offer.optInt("discount"));
                                offerItem.setDateTill(offer.optString("valid_to"));
                                offerItem.setImageUrl(offer.optString("images"));
                                offerItem.setTitle(offer.optString("title"));

                                offerItems.add(offerItem);
                            }
                            // An empty offer list hides the whole offers section; a non-empty one
                            // shows it and builds the carousel.
                            if(offerItems.size()>0){
                                offerLayout.setVisibility(View.VISIBLE);
                                setUpOffers();
                            } else {
                                offerLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    private void setUpOffers() {
        // clipChildren false lets neighbouring pages draw beside the current one, and the
        // offscreen limit of 15 keeps up to 15 pages on each side alive.
        pagerAdapter = new OfferPagerAdapter(Objects.requireNonNull(getActivity()), offerItems, this);
        offerPager.setAdapter(pagerAdapter);
        offerPager.setClipChildren(false);
        offerPager.setOffscreenPageLimit(15);

        // CoverFlow scales the side pages by 0.3, overlaps them by the overlap_pager_margin
        // dimension and adds no extra space.
        new CoverFlow.Builder()
                .with(offerPager)
                .scale(0.3f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.overlap_pager_margin))
                .spaceSize(0f)
                .build();
    }


    /**
     * Registers the push token for this device with the client token taken from AppUtils after the
     * session was stored.
     */
    private void sendTokenToServer(String refreshedToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("registrationId", refreshedToken);
        map.put("device_platform", "Android");
        AppUtils utils = new AppUtils(Objects.requireNonNull(getActivity()));
        String clientToken = utils.getToken();
        map.put("client_token",clientToken);

        Log.d(TAG, map.keySet().toString());

        if (NetworkUtil.isNetworkAvailable(getActivity(),true)) {
            // This request has no listener argument, so its reply never reaches onFetchCompleted.
            new TalrirenMapRequest(getActivity(), map, Constants.URL + "registerMobile").executeRequest("registerMobile");
        }
    }

    @Override
    public void OnItemClick(int position) {
        Log.d(TAG, "Item : " + position);
        setCurrentCar(position);
        collapseCarsLayout();
        hideMake();
    }

    @Override
    public void onResponded(boolean myResponse, View addButton) {

    }
}
