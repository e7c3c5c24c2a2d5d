/*
 * Exercises the choose-car dialog opened from the search results screen, both with a signed-up
 * account and signed out. Each test builds SearchResultActivity and opens the dialog through
 * openDialog, which waits for the server's makes. It then either taps a saved car or builds one
 * with Screens.chooseCar. Results are read back from three places: Constants.currentCar, the model
 * label on the results screen, and the account's cars at the GetCarClient endpoint. setUp grants
 * location permission and resets coordinates and the shared statics, so each test starts from the
 * same state.
 */
package com.talriren.app.cars;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.SearchResultActivity;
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
public class ChooseCarTest {
    /**
     * Token of the account created by signUp. savedCars needs it, so signUp must run first.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Constants.currentCar = null;
        Constants.make = "";
        Constants.makes.clear();
        Constants.IS_LOGBOOK = false;
        Constants.location = "";
        Constants.latitude = 25.2;
        Constants.longitude = 55.27;
    }

    private void signUp() {
        token = TestBackend.signUp("cars-choose-" + System.nanoTime() + "@example.com");
    }

    /** The search results' "set car" button opens the dialog; waits for the makes. */
    private static DialogFragment openDialog(SearchResultActivity results) {
        // Cleared first, so the wait below sees the makes loaded by this opening, not a list left
        // over from an earlier one.
        Constants.makes.clear();
        results.findViewById(R.id.btnSetCar).performClick();
        // Runs the posted fragment transaction, so the dialog exists before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.waitFor(() -> Constants.makes.size() > 0);
        return (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("ChooseCarFragment");
    }

    private int savedCars() throws Exception {
        // Counts the cars stored on the server for the account, independent of what any screen
        // shows.
        return TestBackend.post("api/GetCarClient", "client_token", token).getJSONArray("details").length();
    }

    private static SearchResultActivity results() {
        return Robolectric.buildActivity(SearchResultActivity.class).setup().get();
    }

    private static String shownModel(SearchResultActivity results) {
        return ((TextView) results.findViewById(R.id.tvModel)).getText().toString();
    }

    @Test
    public void pickASavedCarInTheDialog() {
        signUp();
        TestBackend.addCar(token, "Toyota", "Corolla", "2015", "1.8", "");
        TestBackend.addCar(token, "BMW", "X5", "2018", "3.0", "");
        SearchResultActivity results = results();
        DialogFragment dialog = openDialog(results);
        RecyclerView cars = dialog.getView().findViewById(R.id.rvCars);
        // Both saved cars must be listed before the expand button and row 1 are used.
        TestBackend.waitFor(() -> cars.getChildCount() == 2);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.tvMake).getVisibility());

        dialog.getView().findViewById(R.id.btnExpandCars).performClick();
        cars.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking a saved car closes the dialog and sets a car that carries a server id.
        assertFalse(dialog.isAdded());
        assertEquals("X5", Constants.currentCar.getModel());
        assertTrue(Constants.currentCar.getId() != null && !Constants.currentCar.getId().isEmpty());
        assertEquals("X5", shownModel(results));
    }

    @Test
    public void buildANewCarSavedToTheAccountOrNot() throws Exception {
        signUp();
        SearchResultActivity results = results();
        DialogFragment dialog = openDialog(results);
        View v = dialog.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cbSaveCar).getVisibility());
        Screens.chooseCar(v, "Nissan", "Altima", "2016", "2.5");
        // Turns on saving to the account for this car, which the later count of one confirms.
        v.findViewById(R.id.tvSaveToAccount).performClick();
        v.findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertEquals("Altima", shownModel(results));
        // A hand-built car has no id even though it is being saved, because the save runs
        // separately; hence the wait below.
        assertNull(Constants.currentCar.getId());
        // The save reaches the server asynchronously, so the count is polled. savedCars throws a
        // checked exception, so it is rethrown unchecked inside the condition.
        TestBackend.waitFor(() -> {
            try {
                return savedCars() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        DialogFragment again = openDialog(results);
        // Reopening the dialog keeps the previous choice, with the make button showing Nissan.
        assertEquals("Nissan", ((TextView) again.getView().findViewById(R.id.btnMake)).getText().toString());
        Screens.chooseCar(again.getView(), "BMW", "3 Series", "2019", "2.0");
        again.getView().findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 Series", shownModel(results));
        // The second car was applied without turning on saving, so the account still holds only
        // the first car.
        assertEquals(1, savedCars());
    }

    @Test
    public void signedOutTheDialogChecksEachChoiceAndOffersNoSaving() {
        // Marks the session as signed out before the activity is built, which is why this test
        // never signs up.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("isLoggedIn", false);
        SearchResultActivity results = results();
        DialogFragment dialog = openDialog(results);
        View v = dialog.getView();
        assertEquals(View.GONE, v.findViewById(R.id.cbSaveCar).getVisibility());
        View apply = v.findViewById(R.id.btnApply);

        // Apply is tried after each choice, and each toast names the first missing field in the
        // order make, model, year, engine.
        apply.performClick();
        assertEquals(results.getString(R.string.select_any_make), ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.btnMake).performClick();
        Screens.pick("Toyota");
        Screens.waitLoaded(v);
        apply.performClick();
        assertEquals(results.getString(R.string.select_model), ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.btnModel).performClick();
        Screens.pick("Camry");
        Screens.waitLoaded(v);
        apply.performClick();
        assertEquals(results.getString(R.string.select_year), ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.btnYear).performClick();
        Screens.pick("2013");
        Screens.waitLoaded(v);
        apply.performClick();
        assertEquals(results.getString(R.string.select_engine_capacity), ShadowToast.getTextOfLatestToast());
        // With the engine still missing, the dialog stays open and no car is set.
        assertTrue(dialog.isAdded());
        assertNull(Constants.currentCar);
    }
}
