/*
 * Tests drive the add-car screen through its three entry paths, plain, from an accident report and
 * from the search filter sheet, and check where each one ends. setUp clears the car-related
 * statics in Constants and signs up a fresh user, keeping the token so savedCars can list that
 * user's cars on the backend. Screens helpers pick make, model, year and engine in the screen's
 * dialogs. Other tests cover the order of missing-choice messages, a server refusal and an offline
 * reopen.
 */
package com.talriren.app.cars;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AddCarActivity;
import com.talriren.app.activities.ReportAccidentActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.fragments.FilterBottomFragment;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {
    /**
     * Token of the user created in setUp; each test uses a new address, so this user's car list
     * starts empty.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        Constants.currentCar = null;
        Constants.make = "";
        Constants.model = "";
        Constants.makes.clear();
        // Constants.makes is cleared before the sign-up so that open's wait for it to fill shows
        // the makes list was loaded by the new screen.
        token = TestBackend.signUp("cars-add-" + System.nanoTime() + "@example.com");
    }

    /**
     * Returns only once the screen has filled Constants.makes from the backend.
     */
    private AddCarActivity open(Intent intent) {
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> Constants.makes.size() > 0);
        return a;
    }

    private JSONArray savedCars() throws Exception {
        return TestBackend.post("api/GetCarClient", "client_token", token).getJSONArray("details");
    }

    @Test
    public void addCarFromAccidentReportSavesItAndGoesBack() throws Exception {
        // The report screen's add-car button starts the add-car screen, and that exact intent is
        // reused so its extras reach it.
        ReportAccidentActivity report = Robolectric.buildActivity(ReportAccidentActivity.class).setup().get();
        report.findViewById(R.id.car_add).performClick();
        Intent started = shadowOf(report).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), started.getComponent().getClassName());

        AddCarActivity a = open(started);
        Screens.chooseCar(a.getWindow().getDecorView(), "Toyota", "Corolla", "2015", "1.8");
        a.findViewById(R.id.getquote).performClick();
        // Launched from the report, saving stores the car on the backend and finishes without
        // starting any other screen.
        TestBackend.waitFor(a::isFinishing);

        JSONArray cars = savedCars();
        assertEquals(1, cars.length());
        assertEquals("Corolla", cars.getJSONObject(0).getString("model"));
        assertEquals("2015", cars.getJSONObject(0).getString("year"));
        assertEquals("1.8", cars.getJSONObject(0).getString("engine_capacity_liter"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void addCarWithoutReturnParameterGoesOnToSearchResults() throws Exception {
        // An empty intent carries no return extra, so after saving the screen continues to search
        // results and sets the current car.
        AddCarActivity a = open(new Intent());
        Screens.chooseCar(a.getWindow().getDecorView(), "BMW", "X5", "2019", "3.0");
        a.findViewById(R.id.getquote).performClick();
        // peek is used so the intent is still there for the getNextStartedActivity call below.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(SearchResultActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("X5", Constants.currentCar.getModel());
        assertEquals("2019", Constants.currentCar.getYear());
        assertEquals(1, savedCars().length());
    }

    /** Nothing in the app shows the filter sheet; it is shown on the search results it is written for. */
    private static FilterBottomFragment filterSheet() {
        // The results screen is built with location permission granted and a fixed position in
        // Constants, then the sheet is shown on it and the looper idled so its dialog exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Constants.location = "";
        Constants.latitude = 25.2;
        Constants.longitude = 55.27;
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        FilterBottomFragment sheet = FilterBottomFragment.getInstance();
        sheet.show(results.getSupportFragmentManager(), "FilterBottomFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void choosingACarFromTheFilterSheetKeepsItWithoutSaving() throws Exception {
        FilterBottomFragment sheet = filterSheet();
        SearchResultActivity results = (SearchResultActivity) sheet.getActivity();
        // Continue on the sheet starts the add-car screen from the results screen.
        sheet.getDialog().findViewById(R.id.btnContinue).performClick();
        Intent started = shadowOf(results).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), started.getComponent().getClassName());

        AddCarActivity a = open(started);
        Screens.chooseCar(a.getWindow().getDecorView(), "Nissan", "Patrol", "2012", "5.6");
        a.findViewById(R.id.getquote).performClick();

        // The screen finishes at once, without waiting on the backend; the car is kept only in
        // Constants with no id, and the user's saved list stays empty.
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("Nissan", "Patrol", "2012", "5.6"), Arrays.asList(Constants.currentCar.getMake(),
                Constants.currentCar.getModel(), Constants.currentCar.getYear(), Constants.currentCar.getEngine()));
        assertNull(Constants.currentCar.getId());
        assertEquals(0, savedCars().length());
    }

    @Test
    public void applyingTheFilterSheetWithoutACarClosesIt() {
        FilterBottomFragment sheet = filterSheet();
        // With no car chosen, Apply dismisses the sheet, which is detached once queued work runs.
        sheet.getDialog().findViewById(R.id.ibApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void eachMissingChoiceIsReportedInOrder() throws Exception {
        AddCarActivity a = open(new Intent());
        View root = a.getWindow().getDecorView();
        View save = a.findViewById(R.id.getquote);

        // Each save press reports only the first missing choice, in the order make, model, year,
        // engine; after each pick the test waits for the next list to load.
        save.performClick();
        assertEquals(a.getString(R.string.select_any_make), Views.snackbar(a));
        root.findViewById(R.id.btnMake).performClick();
        Screens.pick("Toyota");
        Screens.waitLoaded(root);
        save.performClick();
        assertEquals(a.getString(R.string.select_model), Views.snackbar(a));
        root.findViewById(R.id.btnModel).performClick();
        Screens.pick("Camry");
        Screens.waitLoaded(root);
        save.performClick();
        assertEquals(a.getString(R.string.select_year), Views.snackbar(a));
        root.findViewById(R.id.btnYear).performClick();
        // The year list's first row is 2020.
        assertEquals("2020", Screens.rows().get(0));
        Screens.pick("2014");
        Screens.waitLoaded(root);
        save.performClick();
        assertEquals(a.getString(R.string.select_engine_capacity), Views.snackbar(a));
        assertFalse(a.isFinishing());
        assertEquals(0, savedCars().length());
    }

    @Test
    public void refusedCarStaysOnTheScreenWithTheServerMessage() {
        AddCarActivity a = open(new Intent());
        Screens.chooseCar(a.getWindow().getDecorView(), "BMW", "X5", "2019", "3.0");
        // The stored token is replaced after the choices are made, so only the save request
        // carries it, and the backend's refusal text is shown in a snackbar.
        new AppUtils(RuntimeEnvironment.getApplication()).setToken("expired-session");
        a.findViewById(R.id.getquote).performClick();
        TestBackend.waitFor(() -> "Invalid client Token".equals(Views.snackbar(a)));
        // A refused save neither navigates nor closes the screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void makeTappedOfflineOnAReopenedScreenSaysNoMatches() {
        // The first screen fills Constants.makes and is closed; the second is built directly
        // because offline no makes would load for open to wait on, and tapping make then reports
        // no matches.
        open(new Intent()).finish();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        a.findViewById(R.id.btnMake).performClick();
        assertEquals(a.getString(R.string.no_matches), Views.snackbar(a));
    }
}
