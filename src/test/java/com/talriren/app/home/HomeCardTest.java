/*
 * Robolectric tests of the search card on the home screens: the location field, the make or
 * saved-car choice, and the service cards that start searches or other flows. Values chosen in
 * PlacesActivity or MakesActivity reach the home screen through static Constants fields and appear
 * when it is restarted or resumed, since no activity result is delivered. HomeTestBase clears
 * those fields and turns location providers off before each test. The AddressBook shadow answers
 * Geocoder reverse lookups from one static address the test sets.
 */
package com.talriren.app.home;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.ListServiceActivity;
import com.talriren.app.activities.MainActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.MakesActivity;
import com.talriren.app.activities.PlacesActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.fragments.MileageChooserFragment;
import com.talriren.app.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeCardTest extends HomeTestBase {

    /** The platform geocoder's part: the address of the place the test stands at. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Read by every shadowed Geocoder call; null stands for a place with no known address,
         * giving an empty list. It is static so the test can change it between two taps without
         * reaching the shadow instance.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude, longitude and max are ignored, so at most one address is returned whatever
            // the position.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void currentPositionFillsTheLocationField() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched back on, since HomeTestBase turns it off, and both location permissions
        // are granted so the position is read directly.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1383);
        here.setLongitude(55.2301);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix is what the home screen gets as the current position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.getDefault());
        address.setSubLocality("Al Quoz");
        address.setLocality("Dubai");
        // The address has both a sub-locality and a locality, and the field is expected to show
        // the sub-locality.
        AddressBook.address = address;

        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Location and geocoder work posted to the main looper runs during this idle, before the
        // field is read.
        idle();
        assertEquals("Al Quoz", ((EditText) a.findViewById(R.id.etLocation)).getText().toString());
        assertEquals(25.1383, Constants.latitude, 1e-6);

        // The older home: a place with no address found keeps the coordinates; then the address.
        AddressBook.address = null;
        // Cleared so the next latitude assertion proves MainActivity wrote the value itself rather
        // than it being left over from the dashboard.
        Constants.latitude = null;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.current_location).performClick();
        idle();
        assertEquals(25.1383, Constants.latitude, 1e-6);
        // With an empty geocoder answer, the coordinates are still stored but the field stays as
        // the empty string.
        assertEquals("", ((EditText) m.findViewById(R.id.location)).getText().toString());
        AddressBook.address = address;
        // The same tap, now with an address available, fills the field with the sub-locality.
        m.findViewById(R.id.current_location).performClick();
        idle();
        assertEquals("Al Quoz", ((EditText) m.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void placeFromTheListGoesInTheField() {
        // The controller is kept so the home can be stopped while the places list is open and
        // restarted afterwards.
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity a = home.get();
        a.findViewById(R.id.etLocation).performClick();
        // The recorded intent is reused to build PlacesActivity, so the list gets the same extras
        // the home sent.
        Intent places = shadowOf(a).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), places.getComponent().getClassName());
        home.pause().stop();
        PlacesActivity p = Robolectric.buildActivity(PlacesActivity.class, places).setup().get();
        // tapRow first waits for the list's adapter to have rows, because the names load
        // asynchronously.
        tapRow(p.findViewById(R.id.rvNames), "Deira");
        assertTrue(p.isFinishing());
        // Nothing is passed back with receiveResult, so the chosen place must reach the home
        // through shared state read during restart and resume.
        home.restart().start().resume();
        assertEquals("Deira", ((EditText) a.findViewById(R.id.etLocation)).getText().toString());
    }

    @Test
    public void makeOrSavedCar() {
        // Signed out: the make chosen in MakesActivity shows on the card.
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity a = home.get();
        a.findViewById(R.id.etMake).performClick();
        Intent makes = shadowOf(a).getNextStartedActivity();
        assertEquals(MakesActivity.class.getName(), makes.getComponent().getClassName());
        home.pause().stop();
        MakesActivity m = Robolectric.buildActivity(MakesActivity.class, makes).setup().get();
        tapRow(m.findViewById(R.id.rvNames), "Nissan");
        home.restart().start().resume();
        assertEquals("Nissan", ((EditText) a.findViewById(R.id.etMake)).getText().toString());
        // Signed out with no saved cars, the expand-cars button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnExpandCars).getVisibility());
        // The first home is destroyed before a signed-in one is built, so two instances never run
        // at the same time.
        home.pause().stop().destroy();

        // Signed in: the saved cars load; the one picked stays on the card after coming back.
        Constants.make = "";
        // signUp returns the token needed to attach the two saved cars to the new account.
        String token = TestBackend.signUp("cars@example.com");
        TestBackend.addCar(token, "Toyota", "Camry", "2018", "2.5", "");
        TestBackend.addCar(token, "Honda", "Civic", "2020", "1.8", "");
        // A new activity is built so the saved cars load when it is created.
        home = Robolectric.buildActivity(DashboardActivity.class).setup();
        a = home.get();
        RecyclerView rv = a.findViewById(R.id.rvCars);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnExpandCars).getVisibility());
        a.findViewById(R.id.btnExpandCars).performClick();
        assertTrue(((net.cachapa.expandablelayout.ExpandableLayout) a.findViewById(R.id.carsContainer)).isExpanded());
        // Picking the second car, not the first, lets the later check tell a kept choice from a
        // reset to the first car in the list.
        tapRow(rv, "Civic");
        assertEquals("Honda", Constants.currentCar.getMake());
        assertEquals(View.VISIBLE, a.findViewById(R.id.makeModelContainer).getVisibility());
        assertEquals("Honda", ((TextView) a.findViewById(R.id.tvMake)).getText().toString());
        // A full stop and restart makes the list reload; the wait for both rows and the idle let
        // the card redraw before it is checked.
        home.pause().stop().restart().start().resume();
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        idle();
        // After reloading, the card must still show the picked car and not the first one in the
        // list.
        assertEquals("Honda", ((TextView) a.findViewById(R.id.tvMake)).getText().toString());
        assertEquals("Civic", ((TextView) a.findViewById(R.id.tvModel)).getText().toString());

        // The search cards search with it.
        Constants.location = "Deira";
        // With the place set and the car picked, the maintenance card's search opens results that
        // show the picked model.
        a.findViewById(R.id.carMaintenanceLayout).performClick();
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Civic", ((TextView) s.findViewById(R.id.tvModel)).getText().toString());
    }

    @Test
    public void cardsStartTheirFlows() {
        // Signed out and with an empty location, as HomeTestBase leaves it.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(a).clearNextStartedActivities();
        // No place yet: the searches ask for one.
        for (int id : new int[]{R.id.bodyServiceLayout, R.id.carMaintenanceLayout, R.id.otherServiceLayout}) {
            a.findViewById(id).performClick();
            assertEquals(a.getString(R.string.please_select_location), ShadowToast.getTextOfLatestToast());
            // next returns null when no intent was recorded, so each click must show the toast and
            // start nothing.
            assertNull(next(a));
        }
        a.findViewById(R.id.moreServicesLayout).performClick();
        // The more-services card uses a different message from the three search cards.
        assertEquals(a.getString(R.string.select_any_location), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        // Both the shared value and the field are set, so the check that the place is present
        // passes either way.
        Constants.location = "Deira";
        ((EditText) a.findViewById(R.id.etLocation)).setText("Deira");
        int[] cards = {R.id.bodyServiceLayout, R.id.carMaintenanceLayout, R.id.otherServiceLayout};
        for (int i = 0; i < cards.length; i++) {
            a.findViewById(cards[i]).performClick();
            assertEquals(SearchResultActivity.class.getName(), next(a));
            // Each card sets its own id in order: body 1, maintenance 2, other 3.
            assertEquals(i + 1, Constants.CURRENT_SUPER_PARENT_ID);
        }
        a.findViewById(R.id.moreServicesLayout).performClick();
        assertEquals(ServicesActivity.class.getName(), next(a));

        a.findViewById(R.id.quickServiceLayout).performClick();
        Intent quick = shadowOf(a).getNextStartedActivity();
        assertEquals(ListServiceActivity.class.getName(), quick.getComponent().getClassName());
        // Quick service starts the list in mode "1" and sets parent_ids to the single entry "12";
        // the tyre card uses the same activity and mode, and its ids are not checked.
        assertEquals("1", quick.getStringExtra("MODE"));
        assertEquals(Collections.singletonList("12"), Constants.parent_ids);
        a.findViewById(R.id.tyreLayout).performClick();
        Intent tyre = shadowOf(a).getNextStartedActivity();
        assertEquals(ListServiceActivity.class.getName(), tyre.getComponent().getClassName());
        assertEquals("1", tyre.getStringExtra("MODE"));

        a.findViewById(R.id.logBookLayout).performClick();
        // The idle lets the dialog fragment commit before it is looked up by its tag.
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("MileageChooserFragment");
        assertTrue(f instanceof MileageChooserFragment);
        ((MileageChooserFragment) f).dismiss();
        // The idle after dismiss lets the fragment's removal run before the next clicks.
        idle();

        a.findViewById(R.id.btnMainReportAccident).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing extra would fail here; signed out, accident
        // reporting goes to login with 4 and fault finding with 6.
        assertEquals(4, login.getIntExtra("login_attribute", 0));
        a.findViewById(R.id.btnWhatsWrongWithMyCar).performClick();
        login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(6, login.getIntExtra("login_attribute", 0));
    }
}
