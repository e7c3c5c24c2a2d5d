/*
 * Robolectric tests of DashboardActivity's home screen when signed in and when signed out. Each
 * test builds the activity with setup(), drives it by tab clicks, drawer menu actions, back
 * presses and a broadcast, then checks the fragment in content_frame, the visibility of views and
 * menu items, and the intents the activity's shadow recorded as started. Sign-in state comes from
 * TestBackend.signUp, either before the activity is built or before the broadcast under
 * DashboardActivity.TAG. HomeTestBase starts the backend and clears the shared Constants fields
 * before each test.
 */
package com.talriren.app.home;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.ContactUsActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.FeedbackActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.activities.WorkshopSearchActivity;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.fragments.DashboardFragment;
import com.talriren.app.fragments.ForumFragment;
import com.talriren.app.fragments.MessagesFragment;
import com.talriren.app.fragments.ProfileFragment;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeTestBase {

    /**
     * Reads content_frame only after moving the main looper's clock on by one second, so work
     * posted with up to that delay has run. Every tab assertion goes through here rather than
     * asking the fragment manager directly.
     */
    private static Fragment shown(DashboardActivity a) {
        // A person's taps are seconds apart: the fade of the last tab is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void signedInTabsDrawerSearchAndBack() {
        // Signing up before the activity is built makes it start signed in, so the tab bar shows
        // and the login view is gone.
        TestBackend.signUp("tabs@example.com");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(shown(a) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.navigationBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login).getVisibility());

        a.findViewById(R.id.btnBooking).performClick();
        // The message argument prints whichever fragment is actually shown if the check fails;
        // each call to shown advances the clock another second.
        assertTrue(String.valueOf(shown(a)), shown(a) instanceof BookingFragment);
        a.findViewById(R.id.btnForum).performClick();
        assertTrue(shown(a) instanceof ForumFragment);
        a.findViewById(R.id.btnMessage).performClick();
        assertTrue(shown(a) instanceof MessagesFragment);
        a.findViewById(R.id.btnProfile).performClick();
        assertTrue(shown(a) instanceof ProfileFragment);
        // Back from a tab brings home back; Back on home leaves.
        a.onBackPressed();
        assertTrue(shown(a) instanceof DashboardFragment);
        // The first back press only swaps the Profile tab for the home fragment and leaves the
        // activity running.
        assertFalse(a.isFinishing());

        NavigationView nav = a.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_feedback).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        // getNextStartedActivity pops intents from a queue, so it is emptied here; otherwise the
        // next read could return an intent recorded during setup instead of the feedback one.
        shadowOf(a).clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The feedback intent was already consumed by the previous read, so this read sees only
        // the Contact item's intent.
        nav.getMenu().performIdentifierAction(R.id.nav_Contact, 0);
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.home_search).performClick();
        assertEquals(WorkshopSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back pressed on the home tab, unlike on the other tabs, finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signedOutShowsLoginNotTabs() {
        // Built without signing up first, so the screen starts signed out: login shown, tabs
        // hidden, and only Contact left visible in the drawer.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.navigationBar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_feedback).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_Contact).isVisible());
        shadowOf(a).clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        // The hidden feedback item's action starts nothing; the queue was just cleared, so null
        // means no intent at all.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signed in on the login screen meanwhile: its broadcast brings the tabs.
        TestBackend.signUp("later@example.com");
        // The broadcast is delivered on the main looper, hence the idle; the same nav reference
        // then shows the logout item, because the activity updates its existing views in place.
        AppUtils.sendBroadcast(a, DashboardActivity.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.navigationBar).getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void aLeftDashboardHearsNoLaterSignIn() {
        // The controller is kept so the activity can be taken through its lifecycle before the
        // broadcast arrives.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity a = c.get();
        // One pause and resume cycle and a nav_home action come before the destroy, so the check
        // also covers an activity that has been through those paths.
        c.pause().resume();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // After destroy, the sign-up and broadcast must leave the activity's views untouched, so
        // the tab bar stays GONE.
        c.pause().stop().destroy();
        TestBackend.signUp("after@example.com");
        AppUtils.sendBroadcast(a, DashboardActivity.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.navigationBar).getVisibility());
    }
}
