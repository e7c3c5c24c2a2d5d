/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a bottom bar of five tab
 * buttons that swap fragments in one content frame, and a floating menu for accident reports and
 * fault finding. onCreate picks the first fragment from the "push_mode" intent extra.
 * setNavigationIcons keeps the toolbar title, search button, logo and tab tints in step with
 * whichever fragment tag was last installed. The login flag is reread from TinyDB in several
 * places, and setupDrawer uses it to show or hide drawer items, the login button and the bottom
 * bar, while logout clears the stored session and restarts the app from the splash screen in a new
 * task.
 */
package com.talriren.app.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriren.app.R;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.fragments.DashboardFragment;
import com.talriren.app.fragments.ForumFragment;
import com.talriren.app.fragments.MessagesFragment;
import com.talriren.app.fragments.ProfileFragment;
import com.talriren.app.models.FirebaseEventItem;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as click listener for every button wired in onCreate and as the drawer's item listener, so
 * one onClick switch dispatches on view id and onNavigationItemSelected handles all drawer items.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Also the action string in the IntentFilter used for loginUpdateReceiver, so a local
     * broadcast must carry exactly this action for the drawer to refresh.
     */
    public static final String TAG = "com.talriren.app.activities.DashboardActivity";
    private DrawerLayout drawer;
    private TinyDB tinyDB;
    private FragmentManager fragmentManager;
    private ImageButton btnMessage;
    private ImageButton btnProfile;
    private FloatingActionButton btnReportAccident;
    private FloatingActionButton btnWhatsWrong;
    private FloatingActionMenu btnExtraAction;
    private ImageButton btnHome;
    private ImageButton btnForum;
    private ConstraintLayout navigationBar;

    /**
     * Fragment tags: each tab's fragment is added under one of these, and onClick, onBackPressed
     * and onActivityResult find fragments by tag, so each tab needs its own tag.
     */
    private final String HOME_FRAGMENT = "home_fragment";
    private final String MESSAGES_FRAGMENT = "messages_fragment";
    private final String PROFILE_FRAGMENT = "profile_fragment";
    private final String FORUM_FRAGMENT = "forum_fragment";
    private final String BOOKING_FRAGMENT = "booking_fragment";
    /**
     * Value pushMode takes when the intent has no "push_mode" extra; it selects the home fragment.
     */
    private final int DEFAULT = 0;
    private NavigationView navigationView;
    private ImageView ivTalrirenLogo;
    private ImageButton btnSearch;
    private ImageButton btnBooking;
    /**
     * Launch mode read from the intent: 1 opens messages, 2 bookings, 3 the accident list
     * activity, anything else home. onResume puts it back to DEFAULT once a push-mode start is
     * still in the home state.
     */
    private int pushMode = DEFAULT;
    /**
     * Cached copy of the "isLoggedIn" flag in TinyDB, reread in onCreate, onResume,
     * onNavigationItemSelected and setupDrawer before it is used.
     */
    private boolean isLoggedIn;
    private Toolbar toolbar;
    private AppUtils appUtils;
    /**
     * Login can finish in a fragment of this screen while it is shown. This receiver rebuilds the
     * drawer on the UI thread so the logged-in menu and bottom bar appear; a login finished on
     * another screen is picked up by onResume's setupDrawer.
     */
    private BroadcastReceiver loginUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // runOnUiThread runs the rebuild at once when already on the main thread, where
            // LocalBroadcastManager delivers broadcasts sent with sendBroadcast.
            runOnUiThread(() -> setupDrawer());
        }
    };

    /**
     * Created in onCreate; both logEvent overloads use it, so neither may run before onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True before any setNavigationIcons call and afterwards only while the last call was for
     * HOME_FRAGMENT; onResume uses it to decide whether a push-mode start must fall back to the
     * home fragment.
     */
    private boolean isHome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        //Initialize Views
        initViews();
        // Needs the toolbar that initViews found. The empty title leaves the toolbar blank until
        // setNavigationIcons sets one for a tab.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // The toggle puts the drawer icon on the toolbar and opens the drawer from it; syncState
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        //Navigation
        navigationView.setNavigationItemSelectedListener(this);
        //Sharedprefs
        tinyDB = new TinyDB(this);
        //AppUtils Helper
        appUtils = new AppUtils(this);
        //Intent Extras
        pushMode = getIntent().getIntExtra("push_mode", DEFAULT);
        Log.d("Current Mode :", "" + pushMode);
        //Onclick Listeners
        btnHome.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnForum.setOnClickListener(this);
        btnWhatsWrong.setOnClickListener(this);
        btnReportAccident.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBooking.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        // Must be assigned before the switch below, which commits the first fragment through it.
        fragmentManager = getSupportFragmentManager();
        // Get Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        // Example: push_mode 1 tints the messages button and installs MessagesFragment;
        // setNavigationIcons leaves isHome false, so onResume keeps that tab. Push_mode 3 installs
        // no fragment and leaves isHome true, so onResume then installs the home fragment and
        // resets pushMode.
        switch (pushMode) {
            case 1:
                setNavigationIcons(MESSAGES_FRAGMENT);
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.content_frame, new MessagesFragment(), MESSAGES_FRAGMENT).commit();
                break;
            case 2:
                setNavigationIcons(BOOKING_FRAGMENT);
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.content_frame, new BookingFragment(), BOOKING_FRAGMENT).commit();
                break;
            case 3:
                // No fragment or tab tint is set on this path, which is why isHome keeps its
                // initial true value.
                startActivity(new Intent(this, AccidentListingActivity.class));
                break;
            default:
                setNavigationIcons(HOME_FRAGMENT);
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.content_frame, new DashboardFragment(), HOME_FRAGMENT).commit();
                break;
        }
    }

    /**
     * Only looks views up and stores them in fields; onCreate attaches the listeners afterwards,
     * so this must run first.
     */
    private void initViews() {
        btnMessage = (ImageButton) findViewById(R.id.btnMessage);
        btnProfile = (ImageButton) findViewById(R.id.btnProfile);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnForum = (ImageButton) findViewById(R.id.btnForum);
        btnReportAccident = (FloatingActionButton) findViewById(R.id.menu_report_accident);
        btnWhatsWrong = (FloatingActionButton) findViewById(R.id.menu_whats_wrong);
        btnExtraAction = (FloatingActionMenu) findViewById(R.id.btnExtraAction);
        btnSearch = (ImageButton) findViewById(R.id.home_search);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivTalrirenLogo = (ImageView) findViewById(R.id.ivTalrirenLogo);
        btnBooking = (ImageButton) findViewById(R.id.btnBooking);
        navigationBar = (ConstraintLayout) findViewById(R.id.navigationBar);
    }


    /**
     * Back from any tab other than home returns to the home fragment instead of leaving. Only when
     * the fragment under HOME_FRAGMENT is a DashboardFragment does back leave the screen.
     */
    @Override
    public void onBackPressed() {
        // Null only if back arrives before onCreate has assigned the manager, and then back leaves
        // the screen.
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(HOME_FRAGMENT) instanceof DashboardFragment) {
                super.onBackPressed();
                finish();
            } else {
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.content_frame, new DashboardFragment(), HOME_FRAGMENT).commit();
                // The home tint and toolbar state are applied right after the commit is queued,
                // which also sets isHome back to true.
                setNavigationIcons(HOME_FRAGMENT);
            }
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DashboardActivity", "onActivityResult");
        // Only the fragment tagged HOME_FRAGMENT gets the result; when another tab is shown the
        // lookup is null and nothing is forwarded here.
        Fragment currentFragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Login Status
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        //PushMode
        if (fragmentManager != null && pushMode != DEFAULT && isHome) {
            pushMode = DEFAULT;
            setNavigationIcons(HOME_FRAGMENT);
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content_frame, new DashboardFragment(), HOME_FRAGMENT).commit();
        }
        //Drawer
        setupDrawer();
        // Resets these shared static values in Constants each time this screen comes back to the
        // front.
        Constants.IS_LOGBOOK = false;
        Constants.CURRENT_SUPER_PARENT_ID = 0;
        // Registered only while logged out, so once logged in the refresh broadcast is no longer
        // heard; onPause unregisters it on every pause.
        if (!isLoggedIn) {
            LocalBroadcastManager.getInstance(this).registerReceiver(loginUpdateReceiver, new IntentFilter(TAG));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered again by onResume while logged out.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginUpdateReceiver);
    }

    /**
     * Each tab button replaces the content frame only when no fragment with its tag exists, so
     * tapping the tab already shown does nothing. The tab is styled right after the commit is
     * queued.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBooking:
                if (getSupportFragmentManager().findFragmentByTag(BOOKING_FRAGMENT) == null) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content_frame, new BookingFragment(), BOOKING_FRAGMENT).commit();
                    setNavigationIcons(BOOKING_FRAGMENT);
                }
                break;
            case R.id.btnForum:
                if (getSupportFragmentManager().findFragmentByTag(FORUM_FRAGMENT) == null) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content_frame, new ForumFragment(), FORUM_FRAGMENT).commit();
                    setNavigationIcons(FORUM_FRAGMENT);
                }
                break;
            case R.id.btnHome:
                if (getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT) == null) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content_frame, new DashboardFragment(), HOME_FRAGMENT).commit();
                    setNavigationIcons(HOME_FRAGMENT);
                }
                break;
            case R.id.btnMessage:
                if (getSupportFragmentManager().findFragmentByTag(MESSAGES_FRAGMENT) == null) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content_frame, new MessagesFragment(), MESSAGES_FRAGMENT).commit();
                    setNavigationIcons(MESSAGES_FRAGMENT);
                }
                break;
            case R.id.btnProfile:
                if (getSupportFragmentManager().findFragmentByTag(PROFILE_FRAGMENT) == null) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content_frame, new ProfileFragment(), PROFILE_FRAGMENT).commit();
                    setNavigationIcons(PROFILE_FRAGMENT);
                }
                break;
            // Search and login open their own activities with a slide-up animation, leaving this
            // screen underneath.
            case R.id.home_search:
                startActivity(new Intent(this, WorkshopSearchActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                break;
            case R.id.login:
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                break;
            // Closes the floating menu with animation and logs a named event. It then opens login,
            // passing Constants.MODE_DIRECT_ACCIDENT as "login_attribute", or goes straight to the
            // accident report, and logs a SELECT_CONTENT event either way.
            case R.id.menu_report_accident:
                btnExtraAction.close(true);
                logEvent("press_accident_assistance");
                if (!isLoggedIn) {
                    startActivity(new Intent(this, LoginActivity.class).putExtra("login_attribute", Constants.MODE_DIRECT_ACCIDENT));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    startActivity(new Intent(this, ReportAccidentActivity.class));
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                logEvent(new FirebaseEventItem("btnAccident", "Accident Assistant", "Button"));
                break;
            // Same flow as the accident item, but with the fault-finding mode, activity and event
            // names.
            case R.id.menu_whats_wrong:
                btnExtraAction.close(true);
                logEvent("press_fault_finding_form");
                if (!isLoggedIn) {
                    startActivity(new Intent(this, LoginActivity.class).putExtra("login_attribute", Constants.MODE_FAULT_FIND));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                } else {
                    startActivity(new Intent(this, FaultFindActivity.class));
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slideout_up);
                }
                logEvent(new FirebaseEventItem("btnFaultFind", "What's Wrong with My Car", "Button"));
                break;
        }
    }

    /**
     * Restyles the chrome for the tab given by its tag. Every tab button is first tinted with the
     * neutral navigation color, then the chosen one with colorPrimary. HOME_FRAGMENT shows the
     * search button and logo and clears the title; each other tag hides both and sets a title such
     * as "Bookings". All five cases hide the floating action menu, and a tag outside the switch
     * leaves every button neutral.
     */
    private void setNavigationIcons(String currentFragment) {
        // Cleared first so that only the home case sets it back to true.
        isHome = false;
        btnMessage.setColorFilter(ContextCompat.getColor(this, R.color.colorNavigationButton));
        btnForum.setColorFilter(ContextCompat.getColor(this, R.color.colorNavigationButton));
        btnHome.setColorFilter(ContextCompat.getColor(this, R.color.colorNavigationButton));
        btnProfile.setColorFilter(ContextCompat.getColor(this, R.color.colorNavigationButton));
        btnBooking.setColorFilter(ContextCompat.getColor(this, R.color.colorNavigationButton));
        switch (currentFragment) {
            case MESSAGES_FRAGMENT:
                toolbar.setTitle("Messages");
                btnSearch.setVisibility(View.GONE);
                ivTalrirenLogo.setVisibility(View.GONE);
                btnExtraAction.setVisibility(View.GONE);
                btnMessage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case PROFILE_FRAGMENT:
                btnSearch.setVisibility(View.GONE);
                toolbar.setTitle("Profile");
                ivTalrirenLogo.setVisibility(View.GONE);
                btnExtraAction.setVisibility(View.GONE);
                btnProfile.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case HOME_FRAGMENT:
                isHome = true;
                btnSearch.setVisibility(View.VISIBLE);
                toolbar.setTitle("");
                ivTalrirenLogo.setVisibility(View.VISIBLE);
                btnExtraAction.setVisibility(View.GONE);
                btnHome.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case FORUM_FRAGMENT:
                btnSearch.setVisibility(View.GONE);
                toolbar.setTitle("Feeds");
                ivTalrirenLogo.setVisibility(View.GONE);
                btnExtraAction.setVisibility(View.GONE);
                btnForum.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case BOOKING_FRAGMENT:
                btnSearch.setVisibility(View.GONE);
                toolbar.setTitle("Bookings");
                ivTalrirenLogo.setVisibility(View.GONE);
                btnExtraAction.setVisibility(View.GONE);
                btnBooking.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
        }
    }


    /**
     * Wraps the base context with Calligraphy so views inflated by this activity get its font
     * handling; this has to happen here because attachBaseContext runs before onCreate inflates
     * the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier gives 0 when no
     * such resource exists, and 0 is then returned; otherwise the result is the size in pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Logs a standard SELECT_CONTENT event from the item's id, name and content type; the accident
     * button, for example, sends id "btnAccident", name "Accident Assistant" and type "Button".
     */
    private void logEvent(FirebaseEventItem firebaseEventItem) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, firebaseEventItem.getItemId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, firebaseEventItem.getItemName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, firebaseEventItem.getContentType());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Logs a custom event by its name alone, with no parameters.
     */
    private void logEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * Pointer capture changes need no handling on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Rereads the login flag, then handles items for that state. When logged in, each item opens
     * its screen or the logout dialog; when logged out, only Contact and Home are acted on and
     * other items do nothing. The drawer closes in every case.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem navItem) {
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        if (isLoggedIn) {
            switch (navItem.getItemId()) {
                case R.id.nav_home:
                    // Finishes this instance and starts a fresh one. Its intent has no push_mode
                    // extra, so the new screen opens on the home fragment.
                    finish();
                    startActivity(new Intent(this, DashboardActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_account:
                    startActivity(new Intent(this, MyAccountActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_insurance:
                    startActivity(new Intent(this, AccidentListingActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_Booking:
                    startActivity(new Intent(this, BookingActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_feedback:
                    startActivity(new Intent(this, FeedbackActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_Contact:
                    startActivity(new Intent(this, ContactUsActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case R.id.nav_messages:
                    startActivity(new Intent(this, MessagesActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;

                // Logout asks first in a cancelable dialog without a title; only the yes button
                // clears the session, and cancel just dismisses it.
                case R.id.nav_logout:
                    final Dialog d = new Dialog(this);
                    d.setCancelable(true);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.custom_logout);
                    Button yes = d.findViewById(R.id.yes);
                    Button cancel = d.findViewById(R.id.cancel);

                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Blanks the stored user id, token, name and image, then clears the
                            // login, quotation and search flags in TinyDB and the current car held
                            // in Constants.
                            appUtils.setLoginuserid("");
                            appUtils.setToken("");
                            appUtils.setName("");
                            appUtils.setImage("");
                            d.dismiss();

                            tinyDB.putBoolean("isLoggedIn", false);
                            tinyDB.putBoolean("quotationAttrib", false);
                            tinyDB.putBoolean("searchAttrib", false);
                            Constants.currentCar = null;
                            isLoggedIn = false;
                            // Redraws the drawer for the logged-out state before the splash screen
                            // starts.
                            setupDrawer();
                            Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity in the task, this
                            // one included, so back cannot return to a logged-in screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            d.dismiss();

                        }
                    });
                    d.show();
                    break;
            }
        } else {

            switch (navItem.getItemId()) {
                case R.id.nav_Contact:
                    startActivity(new Intent(this, ContactUsActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;

                case R.id.nav_home:
                    finish();
                    startActivity(new Intent(this, DashboardActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
            }

        }
        drawer.closeDrawer(Gravity.START);

        // Returning false keeps the tapped item from being shown as selected in the drawer.
        return false;
    }

    /**
     * Shows or hides drawer items, the drawer's login button and the bottom navigation bar from
     * the stored login flag. When logged out, all six items looked up here are hidden, login is
     * shown and the bar is gone. When logged in, only logout and feedback are visible among them,
     * login is hidden and the bar shows. Called from onResume, the login receiver and the logout
     * handler.
     */
    final void setupDrawer() {
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);
        // Sets this activity again as item listener on the drawer view with the nav_view id.
        nvDrawer.setNavigationItemSelectedListener(this);
        Menu menu_nav = nvDrawer.getMenu();
        MenuItem nav_account = menu_nav.findItem(R.id.nav_account);
        MenuItem nav_logout = menu_nav.findItem(R.id.nav_logout);
        MenuItem nav_insurance = menu_nav.findItem(R.id.nav_insurance);
        MenuItem nav_booking = menu_nav.findItem(R.id.nav_Booking);
        MenuItem nav_messages = menu_nav.findItem(R.id.nav_messages);
        MenuItem nav_feedback = menu_nav.findItem(R.id.nav_feedback);
        isLoggedIn = tinyDB.getBoolean("isLoggedIn");
        if (!isLoggedIn) {
            nav_logout.setVisible(false);
            nav_account.setVisible(false);
            nav_insurance.setVisible(false);
            nav_booking.setVisible(false);

            nav_messages.setVisible(false);
            nav_feedback.setVisible(false);
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            navigationBar.setVisibility(View.GONE);
        } else {
            nav_logout.setVisible(true);
            nav_account.setVisible(false);
            nav_insurance.setVisible(false);
            nav_booking.setVisible(false);
            nav_messages.setVisible(false);
            nav_feedback.setVisible(true);
            findViewById(R.id.login).setVisibility(View.GONE);
            navigationBar.setVisibility(View.VISIBLE);
        }

    }
}
