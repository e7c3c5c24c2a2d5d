/*
 * Robolectric tests of MainActivity's home screen, signed out and signed in. Signed out, the login
 * view shows, the account drawer item is hidden, and letsgo checks that a place and then a make
 * are present before it starts ServicesActivity. The place and make are written straight into
 * Constants and appear in the fields after a pause and resume. Signed in, saved cars load, the
 * picked car survives a resume, and fault finding and the account screen open directly.
 */
package com.talriren.app.home;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.FaultFindActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.MainActivity;
import com.talriren.app.activities.MyAccountActivity;
import com.talriren.app.activities.PlacesActivity;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest extends HomeTestBase {

    @Test
    public void signedOutPlaceMakeAndHelp() {
        // The controller is kept so pause and resume can make the screen re-read Constants.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        NavigationView nav = m.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_account).isVisible());
        assertEquals(View.VISIBLE, m.findViewById(R.id.login).getVisibility());
        m.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), next(m));

        m.findViewById(R.id.letsgo).performClick();
        // With neither place nor make, the location message comes first.
        assertEquals(m.getString(R.string.select_any_location), ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.location).performClick();
        assertEquals(PlacesActivity.class.getName(), next(m));
        // PlacesActivity is not run here; the value it would share is set directly and picked up
        // on the next resume.
        Constants.location = "Deira";
        c.pause().resume();
        assertEquals("Deira", ((EditText) m.findViewById(R.id.location)).getText().toString());
        m.findViewById(R.id.letsgo).performClick();
        // Once a place is present, the missing make is reported next.
        assertEquals(m.getString(R.string.select_any_make), ShadowToast.getTextOfLatestToast());
        Constants.make = "Nissan";
        c.pause().resume();
        assertEquals("Nissan", ((EditText) m.findViewById(R.id.make)).getText().toString());
        m.findViewById(R.id.letsgo).performClick();
        // With both a place and a make, letsgo starts ServicesActivity.
        assertEquals(ServicesActivity.class.getName(), next(m));

        m.findViewById(R.id.btnNeedHelp).performClick();
        // The help button reveals helpContainer, which holds the fault-find entry.
        assertEquals(View.VISIBLE, m.findViewById(R.id.helpContainer).getVisibility());
        m.findViewById(R.id.btnFaultFind).performClick();
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signed out, fault finding goes through login with attribute 6.
        assertEquals(6, login.getIntExtra("login_attribute", 0));
    }

    @Test
    public void signedInSavedCarAndDrawer() {
        String token = TestBackend.signUp("main@example.com");
        TestBackend.addCar(token, "Toyota", "Camry", "2018", "2.5", "");
        // Two cars, so the kept choice can be told from the first car in the list.
        TestBackend.addCar(token, "Honda", "Civic", "2020", "1.8", "");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        NavigationView nav = m.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_account).isVisible());
        assertEquals(View.GONE, m.findViewById(R.id.login).getVisibility());

        m.findViewById(R.id.btnExpandCars).performClick();
        // The list is expanded first; tapRow waits for the rows to load.
        tapRow(m.findViewById(R.id.rvCars), "Civic");
        assertEquals("Honda", Constants.currentCar.getMake());
        assertEquals("Honda", ((TextView) m.findViewById(R.id.tvMake)).getText().toString());
        c.pause().resume();
        RecyclerView rv = m.findViewById(R.id.rvCars);
        // A resume reloads the cars; after both are back and the looper idles, the picked car must
        // still be current.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("Honda", Constants.currentCar.getMake());
        assertEquals("Civic", ((TextView) m.findViewById(R.id.tvModel)).getText().toString());

        m.findViewById(R.id.btnWhatsWrong).performClick();
        // Signed in, this button opens FaultFindActivity directly instead of going through login.
        assertEquals(FaultFindActivity.class.getName(), next(m));
        nav.getMenu().performIdentifierAction(R.id.nav_account, 0);
        // The account item, hidden when signed out, now starts MyAccountActivity.
        assertEquals(MyAccountActivity.class.getName(), next(m));
    }
}
