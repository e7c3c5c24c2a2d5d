/*
 * Tests the logbook flow that starts from the home screen's logbook tile. mileageDialog opens the
 * mileage fragment, and submit types the current and previous mileage and taps the quotation
 * button. The tests then check where the app goes: search results in logbook mode when signed in
 * with a car, the car listing when signed in without one, and login when signed out. Invalid
 * mileages are rejected one check at a time while the dialog stays open. summary waits for the
 * service fragment shown over the results and returns its service list.
 */
package com.talriren.app.cars;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.models.Car;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogbookTest {

    @Before
    public void setUp() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Constants.currentCar = null;
        Constants.IS_LOGBOOK = false;
        // Parent ids and selected services live in statics, so they are cleared to keep an earlier
        // test's services out of the summaries checked below.
        Constants.parent_ids.clear();
        Constants.selectedServices.clear();
        Constants.location = "";
        Constants.latitude = 25.2;
        Constants.longitude = 55.27;
    }

    /** The home screen's logbook tile opens the mileage dialog; the two mileages are typed in. */
    private static DialogFragment mileageDialog(Activity home) {
        home.findViewById(R.id.logBookLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast to DashboardActivity reaches the support fragment manager, where the mileage
        // dialog is registered.
        return (DialogFragment) ((DashboardActivity) home).getSupportFragmentManager()
                .findFragmentByTag("MileageChooserFragment");
    }

    private static void submit(DialogFragment dialog, String current, String previous) {
        ((EditText) dialog.getView().findViewById(R.id.btnCurrentMileage)).setText(current);
        ((EditText) dialog.getView().findViewById(R.id.btnLastMileage)).setText(previous);
        dialog.getView().findViewById(R.id.btnGetQuotation).performClick();
        // Idling runs the click's work on the main looper, so the next started activity or toast
        // can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DashboardActivity home() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The summary of the logbook's services over the results, once it shows. */
    private static RecyclerView summary(SearchResultActivity results) {
        // This fragment lives in the platform fragment manager, not the support one, hence the
        // framework DialogFragment cast below.
        TestBackend.waitFor(() -> results.getFragmentManager().findFragmentByTag("LogbookServiceFragment") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.app.DialogFragment) results.getFragmentManager()
                .findFragmentByTag("LogbookServiceFragment")).getView().findViewById(R.id.rvServices);
    }

    @Test
    public void logbookWithACarGoesToSearchResultsInLogbookModeWithItsServiceSummary() {
        TestBackend.signUp("cars-logbook-" + System.nanoTime() + "@example.com");
        Car car = new Car();
        car.setMake("Toyota");
        car.setModel("Corolla");
        car.setYear("2015");
        car.setEngine("1.8");
        // A car placed directly in Constants stands for one chosen earlier, and it routes the
        // submit to search results instead of the car listing.
        Constants.currentCar = car;
        DashboardActivity home = home();
        submit(mileageDialog(home), "50500", "39000");

        // 50500 over 39000 passes every check, and both mileages are kept in Constants as the
        // typed strings.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Constants.IS_LOGBOOK);
        assertEquals("50500", Constants.currentMileage);
        assertEquals("39000", Constants.previousMileage);
        assertEquals("Corolla", Constants.model);

        // The captured intent is replayed to build the results screen with the extras the home
        // screen set.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        RecyclerView services = summary(results);
        assertEquals(1, services.getChildCount());
        // With these mileages the summary holds a single entry, Major service.
        assertEquals("Major service", ((TextView) services.getChildAt(0)).getText().toString());

        // Back, and a second logbook search: its summary and the choice hold its services alone.
        results.onBackPressed();
        // A second pair of mileages is submitted from the same home screen, and the new intent is
        // replayed in the same way.
        submit(mileageDialog(home), "23500", "18200");
        RecyclerView second = summary(Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get());
        assertEquals(1, second.getChildCount());
        assertEquals("Minor service", ((TextView) second.getChildAt(0)).getText().toString());
        // selectedServices holds one entry, so the first search's Major service was not carried
        // into the second.
        assertEquals(1, Constants.selectedServices.size());
    }

    @Test
    public void mileagesAreCheckedInOrderAndTheDialogStaysOpen() {
        // No account is needed to reach the mileage checks.
        DashboardActivity home = home();
        DialogFragment dialog = mileageDialog(home);

        // Each submit fills one field and leaves the next one failing, so the toasts follow the
        // order: empty current, empty previous, then current not above previous.
        submit(dialog, "", "1000");
        assertEquals(home.getString(R.string.please_give_mileage), ShadowToast.getTextOfLatestToast());
        submit(dialog, "1000", "");
        assertEquals(home.getString(R.string.please_give_previous_mileage), ShadowToast.getTextOfLatestToast());
        submit(dialog, "1000", "1000");
        // Equal mileages of 1000 and 1000 also fail, so current must be strictly higher than
        // previous.
        assertEquals(home.getString(R.string.current_must_be_higher), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertFalse(Constants.IS_LOGBOOK);
        // After all three refusals logbook mode stays off and nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logbookSignedOutGoesToLoginWithSevenAndSignedInWithoutCarToCarListing() {
        // Signed out, a valid submit goes to login, tagged with login_attribute 7.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("isLoggedIn", false);
        DashboardActivity home = home();
        submit(mileageDialog(home), "1200", "200");
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(7, login.getIntExtra("login_attribute", 0));

        // After signing up, a fresh home screen with currentCar still null from setUp sends the
        // same submit to the car listing.
        TestBackend.signUp("cars-logbook-nocar-" + System.nanoTime() + "@example.com");
        DashboardActivity signedIn = home();
        submit(mileageDialog(signedIn), "1200", "200");
        assertEquals(CarListingActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }
}
