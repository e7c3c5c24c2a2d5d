/*
 * Checks the launch flow against the test backend. A first start goes from the splash through
 * onboarding to the dashboard, and a second start in the same test skips onboarding. launch()
 * builds a splash, advances the main looper two seconds and returns the activity the splash
 * started.
 */
package com.talriren.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.SplashActivity;
import com.talriren.app.views.WelcomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Gives each test a fresh server and Volley queue before any activity is built.
        TestBackend.start();
    }

    @Test
    public void firstLaunchGoesThroughOnboardingAndLaterLaunchStraightToDashboard() {
        Intent next = launch();
        assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());

        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, next).setup().get();
        ViewPager pager = Views.find(welcome.getWindow().getDecorView(), ViewPager.class);
        // Moves to the last page first, where a user would reach the Get Started button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Views.withText(welcome.getWindow().getDecorView(), "Get Started").performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(DashboardActivity.class, next).setup().get());

        // Runs in the same test after onboarding was finished above, and depends on whatever that
        // left behind.
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }

    private static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper only advances when idled, so timed work the splash posts runs only
        // within these two simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }
}
