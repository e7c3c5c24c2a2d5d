/*
 * Shows a full-screen splash for two seconds, then opens WelcomeScreen on the first launch or
 * DashboardActivity after that, based on a stored isFirstOpen flag. It applies the saved language,
 * English by default, and wraps the base context for Calligraphy fonts.
 */
package com.talriren.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriren.app.R;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.WelcomeScreen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
private GoogleMap mMap;
    /**
     * Delay in milliseconds before the splash moves on.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets Calligraphy fonts apply to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splashscreen);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppUtils.setLocale(new TinyDB(this).getString("language", "en"), this);

        TinyDB tinyDB = new TinyDB(this);

        // Read before the delay, so the branch below uses the value as it was when the splash
        // opened.
        final boolean isFirstOpen = tinyDB.getBoolean("isFirstOpen");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set to true here, so later launches go to the dashboard. Both
                // branches call finish so that Back does not return to the splash.
                if (!isFirstOpen) {
                    new TinyDB(SplashActivity.this).putBoolean("isFirstOpen", true);
                    Intent i = new Intent(SplashActivity.this, WelcomeScreen.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    finish();
                } else {

                    Intent i = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    finish();

                }
            }
        }, SPLASH_TIME_OUT);
    }
}
