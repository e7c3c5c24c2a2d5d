/*
 * Runs the home screen, where a user picks a location and either a typed car make or a saved car,
 * then moves on to the services, help, accident or fault screens or to the drawer menu. State
 * shared across screens lives in static Constants fields (location, coordinates, make, currentCar)
 * and in TinyDB flags such as isLoggedIn, which onCreate and onResume both reread. Each onResume
 * rebuilds the view for the current login state. A logged-in user gets a car-list request whose
 * reply lands in onFetchCompleted, fills caritems and calls refreshHomeItems; tapping a car then
 * runs OnItemClick, setCurrentCar and hideMake. initLayout binds every view field, so it must run
 * before any listener is attached.
 */
package com.talriren.app.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriren.app.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.ralphpina.permissionsmanager.PermissionsManager;
import net.ralphpina.permissionsmanager.PermissionsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements four listener interfaces: drawer selections go to onNavigationItemSelected, car-list
 * replies to onFetchCompleted, car row taps to OnItemClick, and the four shortcut buttons share
 * onClick.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnFetchCompletedListener, SimpleCarAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Built from the runtime class name and used by the address log lines.
     */
    private final String TAG = getClass().getSimpleName();

    private ConstraintLayout coordinatorLayout, makeModelContainer;
    private LinearLayout loginStrip, helpContainer;
    private FloatingActionButton btnLetsGo;
    private CircleButton btnNeedHelp;
    private DrawerLayout drawer;
    private ImageButton btnCurrentLocation, btnExpandCar;
    private RotateAnimation rotate;
    private String token;
    private AppUtils appUtils;
    private EditText location, make;
    private ImageView search;
    private Button btnAccident, btnFaultFind, btnWhatsWrong, btnReportAccident;
    private FusedLocationProviderClient mFusedLocationClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Cached copy of the TinyDB "isLoggedIn" flag, reread in onCreate and in every onResume, so
     * the stored flag decides the login state and this field only mirrors it.
     */
    private boolean isLoggedIn = false;
    private NavigationView navigationView;


    /**
     * Value of the "push_mode" launch extra, or 0 when the extra is absent.
     */
    int pushMode = 0;
    private TinyDB tinyDB;
    private RecyclerView rvCars;
    private ExpandableLayout carsLayout;
    /**
     * Cars parsed from the last GetCarClient reply. The adapter holds this same list and
     * setCurrentCar indexes it, so a position must come from the list as it currently stands.
     */
    private ArrayList<Car> caritems;
    private SimpleCarAdapter carsAdapter;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy before the activity attaches lets every view
        // inflated later pick up its font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinyDB = new TinyDB(getApplicationContext());
        // Only the stored value "ar" switches to right-to-left. Anything else, including a missing
        // key (default "en"), gives left-to-right. The direction is set before setContentView so
        // the inflated layout is mirrored from the start.
        String language = tinyDB.getString("language", "en");
        if (language.equals("ar")) {
          getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
         getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
}

        setContentView(R.layout.activity_main);

        // A push mode of 1, 2 or 3 opens messages, bookings or the accident list on top of this
        // screen right away. Any other value opens nothing. The setup below still runs in every
        // case, so going back lands on a working home screen.
        pushMode = getIntent().getIntExtra("push_mode",0);
        Log.d("Current Mode :",""+pushMode);
        switch (pushMode)
        {
            case 0:
                break;
            case 1:
                startActivity(new Intent(MainActivity.this, MessagesActivity.class));
                break;
            case 2:
                startActivity(new Intent(MainActivity.this, BookingActivity.class));
                break;
            case 3:
                startActivity(new Intent(MainActivity.this, AccidentListingActivity.class));
                break;
        }
        // Paired with the unregister call in onDestroy. Only local broadcasts carrying this exact
        // action string reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(accidentUpdateReciever,new IntentFilter("TAG_BROADCAST_RECIEVER"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked, so the toolbar carries only the navigation icon.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // AppUtils holds the session values (login user id, token, name, image) that the logout
        // dialog clears.
        appUtils = new AppUtils(getApplicationContext());
        token = appUtils.getToken();

        caritems = new ArrayList<>();

        // Must come before every listener below and before the login check, because all of them
        // use the view fields it assigns.
        initLayout();
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");

        if (isLoggedIn) {
            // A car chosen earlier stays in the static Constants.currentCar, so the car card can
            // be shown again without waiting for the car list.
            if (Constants.currentCar != null) {
                hideMake();

            } else {
                //Automatic Chose first car
                if (caritems.size() > 0) {
                    setCurrentCar(0);
                }
            }
        }

        // The login strip is visible only while logged out (see hideItem and unhideItem).
        loginStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        // The expand arrow is visible only while logged in or while a car is shown; it opens and
        // closes the saved-car list.
        btnExpandCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCarsLayout();
            }
        });

        // One full turn about the icon's centre in one second, at a linear rate. It is started on
        // each current-location press as feedback and does not repeat.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, WorkshopSearchActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
            }
        });

        // Tapping the location field opens PlacesActivity. On return, onResume copies any
        // non-empty Constants.location back into the field.
        location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, PlacesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        // Unlike the car card below, the make field keeps Constants.currentCar when it opens the
        // make picker.
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, MakesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        // Tapping the selected-car card returns to make selection. The saved car is dropped, so on
        // return refreshHomeItems takes a branch that shows the make field again.
        makeModelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, MakesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                Constants.currentCar = null;
            }
        });

        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Start Rotation
                btnCurrentLocation.startAnimation(rotate);

                logEvent("press_current_location");

                // checkGPSEnabled returns at once. When GPS is off it only shows the settings
                // dialog and this press ends there, so the user must tap again after turning GPS
                // on.
                if (checkGPSEnabled()) {
                    PermissionsManager.get().requestLocationPermission().subscribe(new Action1<PermissionsResult>() {
                        @Override
                        @SuppressLint("MissingPermission")
                        public void call(PermissionsResult permissionsResult) {
                            // Only the last known fix is used. When the provider has none,
                            // location is null and nothing changes.
                            if (permissionsResult.isGranted()) {
                                // All permissions were granted
                                mFusedLocationClient.getLastLocation()
                                        .addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {

                                                if (location != null) {
                                                    Double latitude = location.getLatitude();
                                                    Double longitude = location.getLongitude();
                                                    Constants.latitude = latitude;
                                                    Constants.longitude = longitude;
                                                    // The coordinates go to the shared Constants for
                                                    // later screens. The stored place name is cleared so
                                                    // that onResume, which copies Constants.location
                                                    // into the field only when it is non-empty, does not
                                                    // put back an older choice.
                                                    Constants.location = "";

                                                    Geocoder gcd = new Geocoder(MainActivity.this, Locale.getDefault());
                                                    List<Address> addresses;

                                                    try {
                                                        // Asks for at most one address. A null or empty
                                                        // result leaves the field as it was.
                                                        addresses = gcd.getFromLocation(latitude, longitude, 1);
                                                        if (addresses == null || addresses.isEmpty()) {
                                                            return;
                                                        }
                                                        String addSubLocality = addresses.get(0).getSubLocality();
                                                        String addLine1 = addresses.get(0).getAddressLine(0);
                                                        String addLocality = addresses.get(0).getLocality();
                                                        String addAdminArea = addresses.get(0).getAdminArea();
                                                        String addCountry = addresses.get(0).getCountryName();
                                                        String addZipCode = addresses.get(0).getPostalCode();
                                                        String addFeatureName = addresses.get(0).getFeatureName();

                                                        // The first non-null of sub-locality, first address
                                                        // line, locality and admin area is shown, else the
                                                        // country, which may itself be null. For example, an
                                                        // address with no sub-locality but with a first line
                                                        // shows that whole line.
                                                        if (addSubLocality != null) {
                                                            MainActivity.this.location.setText(addSubLocality);
                                                            Log.d(TAG, addSubLocality);
                                                        } else if (addLine1 != null) {
                                                            MainActivity.this.location.setText(addLine1);
                                                            Log.d(TAG, addLine1);
                                                        } else if (addLocality != null) {
                                                            MainActivity.this.location.setText(addLocality);
                                                            Log.d(TAG, addLocality);
                                                        } else if (addAdminArea != null) {
                                                            MainActivity.this.location.setText(addAdminArea);
                                                            Log.d(TAG, addAdminArea);
                                                        } else {
                                                            MainActivity.this.location.setText(addCountry);
                                                            Log.d(TAG, addCountry);
                                                        }

                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            } else if (permissionsResult.hasAskedForPermissions()) {
                                // Shown when the user was asked and declined. Its Allow action
                                // only writes a log line.
                                Snackbar.make(coordinatorLayout, R.string.grant_location_permission,
                                        Snackbar.LENGTH_LONG)
                                        .setAction(R.string.allow, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d("hasAskedForPermissions", "True");
                                            }
                                        }).show();
                            }
                        }
                    });
                }

                // Logged on every press, whether or not GPS is on.
                logEvent(new FirebaseEventItem("btnCurrentLocatin", "Get Current Location", "Button"));
            }

        });

        btnLetsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loc = location.getText().toString();
                String makeStr = make.getText().toString();

                // The location text must be non-empty, and then either typed make text or a saved
                // car is enough. For example, location "Downtown", make "" and a saved car opens
                // ServicesActivity; location "" shows the location toast whatever the make.
                if (!loc.equals("")) {
                    if (makeStr.equals("") && Constants.currentCar == null) {
                        Toast.makeText(getApplicationContext(), R.string.select_any_make,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(MainActivity.this, ServicesActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.select_any_location,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("press_need_help");
                // The help panel toggles in place, and onResume hides it again on every return.
                toggleHelperContainerVisibility();
            }
        });


        btnFaultFind.setOnClickListener(this);
        btnAccident.setOnClickListener(this);
        btnReportAccident.setOnClickListener(this);
        btnWhatsWrong.setOnClickListener(this);
    }

    /**
     * Binds every view field from activity_main. Later calls on these fields depend on each id
     * existing in that layout.
     */
    private void initLayout() {
        coordinatorLayout = findViewById(R.id.cordinatelayout);
        btnLetsGo = findViewById(R.id.letsgo);
        btnNeedHelp = findViewById(R.id.btnNeedHelp);
        location = findViewById(R.id.location);
        make = findViewById(R.id.make);

        btnCurrentLocation = findViewById(R.id.current_location);
        search = findViewById(R.id.home_search);

        rvCars = findViewById(R.id.rvCars);
        carsLayout = findViewById(R.id.carsContainer);
        btnExpandCar = findViewById(R.id.btnExpandCars);

        loginStrip = findViewById(R.id.login);
        makeModelContainer = findViewById(R.id.makeModelContainer);
        helpContainer = findViewById(R.id.helpContainer);

        btnAccident = findViewById(R.id.btnAccident);
        btnFaultFind = findViewById(R.id.btnFaultFind);
        btnReportAccident = findViewById(R.id.btnReportAccident);
        btnWhatsWrong = findViewById(R.id.btnWhatsWrong);

    }

    /**
     * INVISIBLE (after the animated hide) and GONE (after the plain hide or onResume) both count
     * as hidden, so the next press shows the panel again.
     */
    void toggleHelperContainerVisibility() {
        if (helpContainer.getVisibility() == View.VISIBLE)
            hideHelpContainer(helpContainer);
        else
            showHelpContainer(helpContainer);
    }

    private void showHelpContainer(View container) {

        // The reveal runs only above API 21; at API 21 and below the panel simply appears.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            // The reveal grows from the centre to the half-diagonal, which reaches every corner.
            // For example, a 400 by 300 panel gives cx 200, cy 150 and a radius of 250.
            int cx = (container.getWidth()) / 2;
            int cy = container.getHeight() / 2;

            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim = ViewAnimationUtils.createCircularReveal(container, cx, cy, 0,
                    finalRadius);
            // The view is made visible before the animation starts so the growing circle has
            // content to show.
            container.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverses showHelpContainer with the same centre and radius, shrinking to zero. The view is
     * hidden only when the animation ends, so the collapse stays on screen while it plays.
     */
    private void hideHelpContainer(View container) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int cx = (container.getWidth()) / 2;
            int cy = container.getHeight() / 2;

            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim = ViewAnimationUtils.createCircularReveal(container, cx, cy,
                    finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // On the animated path the panel ends INVISIBLE once the collapse has run and
                    // still takes up space, while the older path uses GONE.
                    container.setVisibility(View.INVISIBLE);
                }
            });

            anim.start();
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * isExpanded decides which way the list moves.
     */
    private void toggleCarsLayout() {
        if (carsLayout.isExpanded()) {
            collapseCarsLayout();
        } else {
            expandCarsLayout();
        }

    }

    private void expandCarsLayout() {
        // The arrow turns from 360 to 180 degrees to point the other way. Two shortcut buttons are
        // hidden while the list is open, and collapseCarsLayout shows them again.
        ObjectAnimator.ofFloat(btnExpandCar, "rotation", 360f, 180f).start();
        carsLayout.expand();
        btnReportAccident.setVisibility(View.GONE);
        btnWhatsWrong.setVisibility(View.GONE);
    }

    /**
     * onResume calls this on every return, so the arrow replays its turn and the two buttons come
     * back even when the list was already closed.
     */
    private void collapseCarsLayout() {
        ObjectAnimator.ofFloat(btnExpandCar, "rotation", 180f, 360f).start();
        carsLayout.collapse();
        btnReportAccident.setVisibility(View.VISIBLE);
        btnWhatsWrong.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the logged-out drawer: hides the five signed-in items and shows the login strip. It
     * looks the views up afresh and reattaches the selection listener, so callers need no prior
     * setup. unhideItem does the exact inverse.
     */
    private void hideItem() {
        loginStrip = findViewById(R.id.login);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_account = nav_Menu.findItem(R.id.nav_account);
        MenuItem nav_logout = nav_Menu.findItem(R.id.nav_logout);
        MenuItem nav_insurance = nav_Menu.findItem(R.id.nav_insurance);
        MenuItem nav_booking = nav_Menu.findItem(R.id.nav_Booking);
        MenuItem nav_messages = nav_Menu.findItem(R.id.nav_messages);
        nav_logout.setVisible(false);
        nav_account.setVisible(false);
        nav_insurance.setVisible(false);
        nav_booking.setVisible(false);
        nav_messages.setVisible(false);
        loginStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Loading is skipped entirely when no network is available. The reply arrives in
     * onFetchCompleted; 15 is the request code handed to TalrirenMapRequest.
     */
    private void makeCarsRequest() {
        // The token is read from AppUtils at call time, so a login that happened after onCreate is
        // picked up.
        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", appUtils.getToken());
        Log.d("PARAMS>>", params.toString());
        if (NetworkUtil.isNetworkAvailable(this, true)) {
            TalrirenMapRequest customRequest = new TalrirenMapRequest(this, params, this, Constants.URL + "GetCarClient", 15);
            customRequest.executeRequest("GetCarClient");
        }
    }

    private void unhideItem() {
        loginStrip = findViewById(R.id.login);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_account = nav_Menu.findItem(R.id.nav_account);
        MenuItem nav_logout = nav_Menu.findItem(R.id.nav_logout);
        MenuItem nav_insurance = nav_Menu.findItem(R.id.nav_insurance);
        MenuItem nav_booking = nav_Menu.findItem(R.id.nav_Booking);
        MenuItem nav_messages = nav_Menu.findItem(R.id.nav_messages);
        nav_logout.setVisible(true);
        nav_account.setVisible(true);
        nav_insurance.setVisible(true);
        nav_booking.setVisible(true);
        nav_messages.setVisible(true);
        loginStrip.setVisibility(View.GONE);
    }

    // GPS Activated or not checking
    private boolean checkGPSEnabled() {
        // Any exception from the provider check leaves this false, so the user sees the enable-GPS
        // dialog. The return value is decided before the dialog is answered and does not change
        // with the user's choice.
        boolean gps_enabled = false;

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.d("GPS Enabled", ex.getMessage());
        }
        if (!gps_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.enable_gps);
            // Allow opens the system location settings; Cancel only closes the dialog.
            dialog.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    MainActivity.this.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
        return gps_enabled;
    }

    /**
     * Receives the local broadcast action registered in onCreate. onReceive hands a Runnable to
     * the UI thread.
     */
    private BroadcastReceiver accidentUpdateReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    /**
     * Follows the same GPS, permission and last-location steps as the current-location button, but
     * shows only the sub-locality with no fallback, so an address without one leaves the field
     * empty.
     */
    private void getLocation() {
        if (checkGPSEnabled()) {
            PermissionsManager.get().requestLocationPermission().subscribe(new Action1<PermissionsResult>() {
                @Override
                @SuppressLint("MissingPermission")
                public void call(PermissionsResult permissionsResult) {
                    if (permissionsResult.isGranted()) {
                        // All permissions were granted
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {

                                        if (location != null) {
                                            Double latitude = location.getLatitude();
                                            Double longitude = location.getLongitude();


                                            Constants.latitude = latitude;
                                            Constants.longitude = longitude;
                                            Constants.location = "";

                                            Geocoder gcd = new Geocoder(MainActivity.this, Locale.getDefault());
                                            List<Address> addresses;

                                            try {
                                                addresses = gcd.getFromLocation(latitude, longitude, 1);
                                                if (addresses == null || addresses.isEmpty()) {
                                                    return;
                                                }
                                                String addSubLocality = addresses.get(0).getSubLocality();
                                                MainActivity.this.location.setText(addSubLocality);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    } else if (permissionsResult.hasAskedForPermissions()) {
                        Snackbar.make(coordinatorLayout, R.string.grant_location_permission,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.allow, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("hasAskedForPermissions", "True");
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Here the logged-out state comes from an empty login user id, not from the TinyDB flag.
        // The logout dialog below clears both.
        String loginuserid = appUtils.getLoginuserid();
        if (loginuserid.equals("")) {
            // While logged out only Home and Contact respond, and the signed-in items are hidden
            // again in case they were showing.
            hideItem();
            if (id == R.id.nav_home) {
                // Home finishes this instance and starts a new one with a fresh intent, so
                // onCreate reruns with push mode 0.
                finish();
                Intent i = new Intent(MainActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else if (id == R.id.nav_Contact) {
                Intent i = new Intent(MainActivity.this, ContactUsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        } else {
            if (id == R.id.nav_home) {
                finish();
                Intent i = new Intent(MainActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else if (id == R.id.nav_account) {
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_MY_ACCOUNT);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent i = new Intent(MainActivity.this, MyAccountActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
            } else if (id == R.id.nav_Booking) {
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_BOOKING);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent i = new Intent(MainActivity.this, BookingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
            } else if (id == R.id.nav_insurance) {
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_ACCIDENT);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent i = new Intent(MainActivity.this, AccidentListingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }

            } else if (id == R.id.nav_Contact) {
                Intent i = new Intent(MainActivity.this, ContactUsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else if (id == R.id.nav_messages) {
                Intent i = new Intent(MainActivity.this, MessagesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else if (id == R.id.nav_logout) {
                // Confirmation dialog; only the Yes button clears the session.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_logout);
                Button yes = dialog.findViewById(R.id.yes);
                Button no = dialog.findViewById(R.id.cancel);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the session values in AppUtils and the TinyDB flags, then resets
                        // the car selection so the make field returns and the expand arrow
                        // disappears.
                        appUtils.setLoginuserid("");
                        appUtils.setToken("");
                        appUtils.setName("");
                        appUtils.setImage("");
                        dialog.dismiss();
                        tinyDB.putBoolean("isLoggedIn", false);
                        tinyDB.putBoolean("quotationAttrib", false);
                        tinyDB.putBoolean("searchAttrib", false);

                        showMake();
                        btnExpandCar.setVisibility(View.GONE);
                        Constants.currentCar = null;
                        caritems.clear();
                        hideItem();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }
        // Reached for every item in both login states. Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unchecks every menu item so no drawer entry stays highlighted on return.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        // Shows a place name that another screen left in Constants.location. An empty value keeps
        // whatever the field holds, which is how a current-location result survives the return.
        if (!Constants.location.equals("")) {
            location.setText(Constants.location);
        }

        // On every return the car list is closed and the help panel hidden.
        collapseCarsLayout();
        helpContainer.setVisibility(View.GONE);

        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        // When logged in, the signed-in menu items are shown and the car list is fetched, and
        // refreshHomeItems waits for the reply in onFetchCompleted. When logged out, the make
        // field is reset and refreshHomeItems runs right away.
        if (isLoggedIn) {
            unhideItem();
            makeCarsRequest();
            btnExpandCar.setVisibility(View.VISIBLE);

        } else {

            btnExpandCar.setVisibility(View.GONE);
            showMake();
            hideItem();
            refreshHomeItems();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accidentUpdateReciever);
    }

    /**
     * Chooses between the make field and the car card from Constants.make and
     * Constants.currentCar. Both empty shows the field. Make only shows the field filled with that
     * make and clears model, year, capacity and body. Both set shows the card and clears the field
     * text. A car only shows the card. Each branch that calls hideMake has a non-null currentCar.
     */
    void refreshHomeItems() {

        if (GeneralUtil.isEmptyString(Constants.make)
                && Constants.currentCar == null) {
            showMake();
        } else if (!GeneralUtil.isEmptyString(Constants.make)
                && Constants.currentCar == null) {
            showMake();
            Constants.model = "";
            Constants.year = "";
            Constants.capacity = "";
            Constants.body = "";
            make.setText(Constants.make);
        } else if (!GeneralUtil.isEmptyString(Constants.make)
                && Constants.currentCar != null) {
            hideMake();
            make.setText("");
        } else {
            hideMake();
        }
    }

    @Override
    public void onFetchCompleted(int requestStatus, String responseString, int requestCode) {
        // Only SUCCESS replies with a body are handled. Any other status or a null body leaves the
        // list and the view untouched.
        if (responseString != null) {
            switch (requestStatus) {
                case Constants.SUCCESS:
                    //Success
                    try {
                        // The list is cleared before parsing, so repeated fetches on each onResume
                        // replace it rather than append. If parsing then throws, the list stays
                        // empty.
                        caritems.clear();
                        JSONObject jsonObject = new JSONObject(responseString);

                        // getString throws when "msg" is missing; the catch below handles that,
                        // with the list already cleared.
                        String msg = jsonObject.getString("msg");

                        // Without a "details" array, the adapter and the home view are left as
                        // they were.
                        if (jsonObject.has("details")) {
                            JSONArray details = jsonObject.getJSONArray("details");
                            Car item;
                            for (int i = 0; i < details.length(); i++) {
                                item = new Car();
                                JSONObject details_object = details.getJSONObject(i);
                                // optString yields "" for a missing key, so a partial record still
                                // becomes a Car.
                                item.setId(details_object.optString("client_vehicle_id"));
                                item.setEngine(details_object.optString("engine_capacity_liter"));
                                item.setMake(details_object.optString("make"));
                                item.setModel(details_object.optString("model"));
                                item.setBodyType(details_object.optString("car_body"));
                                item.setYear(details_object.optString("year"));

                                caritems.add(item);
                            }
                            // A new adapter is built over the same caritems list on each reply
                            // that has details.
                            carsAdapter = new SimpleCarAdapter(caritems, this);
                            rvCars.setLayoutManager(new LinearLayoutManager(this));
                            rvCars.setHasFixedSize(true);
                            rvCars.setAdapter(carsAdapter);

                            // Runs after the list is rebuilt, so the saved Constants.currentCar
                            // decides between card and field.
                            refreshHomeItems();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void OnItemClick(int position) {
        Log.d(TAG, "Item : " + position);
        setCurrentCar(position);
        collapseCarsLayout();

        hideMake();
    }

    /**
     * The position must be within caritems, or get throws IndexOutOfBoundsException. The make text
     * is cleared, so btnLetsGo then relies on the saved car.
     */
    void setCurrentCar(int position) {
        Constants.currentCar = caritems.get(position);
        make.setText("");
        hideMake();
    }

    /**
     * Fills the card with make, model and engine capacity. The car must be non-null.
     */
    void updateCurrentCarView(Car car) {
        ((TextView) findViewById(R.id.tvMake)).setText(car.getMake());
        ((TextView) findViewById(R.id.tvModel)).setText(car.getModel());
        ((TextView) findViewById(R.id.tvCapacity)).setText(car.getEngine());
    }

    /**
     * Requires a non-null Constants.currentCar; every caller checks or sets it first. It also
     * makes the expand arrow visible.
     */
    private void hideMake() {
        updateCurrentCarView(Constants.currentCar);
        btnExpandCar.setVisibility(View.VISIBLE);
        make.setVisibility(View.GONE);
        makeModelContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves btnExpandCar alone; the logout and logged-out paths hide it themselves.
     */
    private void showMake() {
        make.setVisibility(View.VISIBLE);
        makeModelContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Accident and report-accident share one path, and fault-find and what's-wrong share
        // another. A logged-out user goes to LoginActivity with a mode extra naming the target; a
        // logged-in user goes straight to the target. Each press logs a named event first and a
        // select-content event afterwards.
        String loginuserid = appUtils.getLoginuserid();
        switch (view.getId()) {
            case R.id.btnAccident:
                logEvent("press_accident_assistance");
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_DIRECT_ACCIDENT);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent j = new Intent(MainActivity.this, ReportAccidentActivity.class);
                    startActivity(j);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }

                logEvent(new FirebaseEventItem("btnAccident", "Accident Assistant", "Button"));
                break;
            case R.id.btnFaultFind:
                logEvent("press_fault_finding_form");
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_FAULT_FIND);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent j = new Intent(MainActivity.this, FaultFindActivity.class);
                    startActivity(j);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                logEvent(new FirebaseEventItem("btnFaultFind", "What's Wrong with My Car", "Button"));
                break;
            case R.id.btnReportAccident:
                logEvent("press_accident_assistance");
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_DIRECT_ACCIDENT);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent j = new Intent(MainActivity.this, ReportAccidentActivity.class);
                    startActivity(j);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }

                logEvent(new FirebaseEventItem("btnAccident", "Accident Assistant", "Button"));
                break;
            case R.id.btnWhatsWrong:
                logEvent("press_fault_finding_form");
                if (loginuserid.equals("")) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("login_attribute", Constants.MODE_FAULT_FIND);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    Intent j = new Intent(MainActivity.this, FaultFindActivity.class);
                    startActivity(j);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                logEvent(new FirebaseEventItem("btnFaultFind", "What's Wrong with My Car", "Button"));
                break;
        }


    }

    private void logEvent(FirebaseEventItem event) {
        // Sends the item as the standard SELECT_CONTENT event with its item id, name and content
        // type.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event.getItemId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.getItemName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event.getContentType());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void logEvent(String name) {
        // Logs a custom event under the given name with no parameters.
        mFirebaseAnalytics.logEvent(name, null);
    }
}
