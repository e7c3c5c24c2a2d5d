/*
 * Robolectric tests drive the service-choice flow. A home card opens a service list whose search
 * box filters rows, and ticks and name taps fill a cart shown as a badge count. The continue
 * button then shows a toast or starts login, car listing or workshop results, depending on what is
 * chosen, who is signed in and whether there is a car. Choices travel between screens through
 * static Constants fields, which setUp resets and the tests read directly. fromDashboard returns
 * the Intent a card starts, serviceList builds the list from it and waits for the expected row
 * count, and texts and row run the main looper before reading rows.
 */
package com.talriren.app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.CartPageActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.ListServiceActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.models.Car;
import com.talriren.app.utils.Constants;


import net.igenius.customcheckbox.CustomCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android classes, so activities are built, clicked and
 * inspected on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceListTest {

    /**
     * Runs before every test; the Constants fields are static, so what one test's screens write
     * would otherwise carry over to the next.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        Constants.selectedServices.clear();
        Constants.parent_ids.clear();
        Constants.currentCar = null;
        Constants.IS_LOGBOOK = false;
        // Starting at 0 lets serviceCategoryOpensItsServiceList see that opening Brakes sets it to
        // 2.
        Constants.CURRENT_SUPER_PARENT_ID = 0;
        // A place name with no coordinates; the category test relies on a place being chosen.
        Constants.location = "Al Quoz";
        Constants.latitude = null;
        Constants.longitude = null;
    }

    /**
     * The car the signed-in tests put in Constants.currentCar; with it continue reaches search
     * results, and its make Toyota is later read back from Constants.make.
     */
    static Car camry() {
        Car car = new Car();
        car.setMake("Toyota");
        car.setModel("Camry");
        car.setYear("2018");
        car.setEngine("2.5");
        return car;
    }

    /** After letting the main looper run (a search filters there), the texts of the rows' view `id`. */
    static List<String> texts(RecyclerView rv, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return Views.rowTexts(rv, id);
    }

    /** After letting the main looper run, the row whose view `id` reads the text, or null. */
    static View row(RecyclerView rv, int id, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return Views.row(rv, id, text);
    }

    /** The home card as the person taps it; gives the screen it starts, set up. */
    private static Intent fromDashboard(int card) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and take clicks.
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(card).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Drops any further Intents the tap queued, so later getNextStartedActivity calls see only
        // what later taps start.
        shadowOf(home).clearNextStartedActivities();
        return started;
    }

    /**
     * Fails at once with the class name if the Intent opens another screen, then waits until
     * exactly `rows` names show, for example 3 for quick service and 2 for tyres; the controller
     * is returned so a test can pause and resume the list later.
     */
    private static ActivityController<ListServiceActivity> serviceList(Intent intent, int rows) {
        assertEquals(ListServiceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ListServiceActivity> c = Robolectric.buildActivity(ListServiceActivity.class, intent).setup();
        RecyclerView rv = c.get().findViewById(R.id.serv_lst);
        TestBackend.waitFor(() -> texts(rv, R.id.name).size() == rows);
        return c;
    }

    /**
     * The header badge text, read as the number of chosen services: "1" after one tick, "0" after
     * the cart is cleared.
     */
    private static String badge(Activity a) {
        return Views.text(a, R.id.badge);
    }

    /**
     * Signed in and with a car, so this is the path on which continue reaches workshop results.
     */
    @Test
    public void quickServiceListSearchChooseCartAndResults() {
        TestBackend.signUp("quick@example.com");
        Constants.currentCar = camry();
        ActivityController<ListServiceActivity> c = serviceList(fromDashboard(R.id.quickServiceLayout), 3);
        ListServiceActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.serv_lst);
        assertEquals(Arrays.asList("Engine oil change", "Oil filter replacement", "Air filter replacement"),
                texts(rv, R.id.name));

        ((EditText) a.findViewById(R.id.editTextSearch)).setText("FILTER");
        // The search ignores case: "FILTER" keeps both filter rows and drops "Engine oil change".
        assertEquals(Arrays.asList("Oil filter replacement", "Air filter replacement"), texts(rv, R.id.name));
        // Ticking the checkbox adds the service to the chosen set, so the badge reads 1.
        row(rv, R.id.name, "Oil filter replacement").findViewById(R.id.select).performClick();
        assertEquals("1", badge(a));
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("");
        // With the box empty all three rows are back; tapping a name also chooses its service, so
        // these two taps bring the count to 3.
        row(rv, R.id.name, "Engine oil change").findViewById(R.id.name).performClick();
        row(rv, R.id.name, "Air filter replacement").findViewById(R.id.name).performClick();
        assertEquals("3", badge(a));
        // Tapping the tick of a chosen row takes it out again: 3 becomes 2.
        row(rv, R.id.name, "Air filter replacement").findViewById(R.id.select).performClick();
        assertEquals("2", badge(a));

        // The cart: remove one, then see the list keep the other.
        a.findViewById(R.id.selectedServicesContainer).performClick();
        Intent cartIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(CartPageActivity.class.getName(), cartIntent.getComponent().getClassName());
        CartPageActivity cart = Robolectric.buildActivity(CartPageActivity.class, cartIntent).setup().get();
        RecyclerView cartRows = cart.findViewById(R.id.rvServices);
        // Rows come in the order chosen: Oil filter was ticked first, then Engine oil; Air filter
        // was taken out.
        assertEquals(Arrays.asList("Oil filter replacement", "Engine oil change"), texts(cartRows, R.id.name));
        View delete = cartRows.getChildAt(0).findViewById(R.id.ibDelete);
        delete.performClick();
        delete.performClick(); // a quick second tap while the row leaves
        // Only the first row goes: the second tap on the same button must not remove Engine oil
        // change as well.
        assertEquals(Arrays.asList("Engine oil change"), texts(cartRows, R.id.name));
        // The list was covered while the cart was open; after pause and resume its badge must show
        // the cart's removal.
        c.pause().resume();
        assertEquals("1", badge(a));

        // Again with text in the search box: the removed one no longer shows ticked.
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("filter");
        // With "filter" in the box only the two filter rows show; ticking Air filter makes two
        // chosen services again.
        row(rv, R.id.name, "Air filter replacement").findViewById(R.id.select).performClick();
        a.findViewById(R.id.selectedServicesContainer).performClick();
        cart = Robolectric.buildActivity(CartPageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        cartRows = cart.findViewById(R.id.rvServices);
        // Air filter comes after Engine oil change, since the cart keeps the order of choosing.
        assertEquals(Arrays.asList("Engine oil change", "Air filter replacement"), texts(cartRows, R.id.name));
        cartRows.getChildAt(1).findViewById(R.id.ibDelete).performClick();
        c.pause().resume();
        assertEquals("1", badge(a));
        // The row shown under the active search must lose its tick too, not only the badge.
        assertFalse(((CustomCheckBox) row(rv, R.id.name, "Air filter replacement").findViewById(R.id.select)).isChecked());
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("");

        // Continue, signed in with a car: the results for the chosen service (five workshops do it).
        a.findViewById(R.id.button_back).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Toyota", Constants.make);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        // The loader going away is taken as the sign that the results have loaded.
        TestBackend.waitFor(() -> results.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        assertEquals("5 workshops", ((android.support.v7.widget.Toolbar) results.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * No sign-in and no car, so successive presses of continue meet each check in turn: nothing
     * chosen, not signed in, no car.
     */
    @Test
    public void cartClearAndContinueBranches() {
        ActivityController<ListServiceActivity> c = serviceList(fromDashboard(R.id.quickServiceLayout), 3);
        ListServiceActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.serv_lst);

        a.findViewById(R.id.button_back).performClick();
        // With no service chosen, continue only shows a toast and starts nothing.
        assertEquals("Please select any services", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        row(rv, R.id.name, "Engine oil change").findViewById(R.id.select).performClick();
        a.findViewById(R.id.button_back).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default 0 keeps a missing login_attribute extra from passing.
        assertEquals(5, login.getIntExtra("login_attribute", 0));

        // Signed in now, but Constants.currentCar is still null, so continue opens the car list
        // instead of results.
        TestBackend.signUp("nocar@example.com");
        a.findViewById(R.id.button_back).performClick();
        assertEquals(CarListingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Built with no Intent, the cart shows Constants.selectedServices, which still holds
        // Engine oil change.
        CartPageActivity cart = Robolectric.buildActivity(CartPageActivity.class).setup().get();
        // Clear empties the chosen set and swaps the list for the no-content view.
        cart.findViewById(R.id.btnClear).performClick();
        assertEquals(0, Constants.selectedServices.size());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.noContent).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rvServices).getVisibility());
        c.pause().resume();
        assertEquals("0", badge(a));
        // After resume, the list's row must also lose its tick, not just show 0.
        assertFalse(((CustomCheckBox) row(rv, R.id.name, "Engine oil change").findViewById(R.id.select)).isChecked());
    }

    /**
     * Both list screens use the same Constants.selectedServices: a service ticked on the first and
     * then tapped by name on the second stays one entry.
     */
    @Test
    public void choosingAgainAServiceChosenOnAnEarlierListCountsItOnce() {
        RecyclerView first = serviceList(fromDashboard(R.id.quickServiceLayout), 3).get().findViewById(R.id.serv_lst);
        row(first, R.id.name, "Engine oil change").findViewById(R.id.select).performClick();
        ListServiceActivity a = serviceList(fromDashboard(R.id.quickServiceLayout), 3).get();
        row(a.findViewById(R.id.serv_lst), R.id.name, "Engine oil change").findViewById(R.id.name).performClick();
        assertEquals("1", badge(a));
        assertEquals(1, Constants.selectedServices.size());
    }

    @Test
    public void tyreCardListsTyreServicesAndSearchKeepsTheChoice() {
        TestBackend.signUp("tyre@example.com");
        Constants.currentCar = camry();
        // The quick-service card is tapped first and its Intent discarded; the tyre list that
        // follows must still show only tyre services.
        fromDashboard(R.id.quickServiceLayout);
        ActivityController<ListServiceActivity> c = serviceList(fromDashboard(R.id.tyreLayout), 2);
        ListServiceActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.serv_lst);
        assertEquals(Arrays.asList("Tyre replacement", "Wheel alignment"), texts(rv, R.id.name));

        row(rv, R.id.name, "Tyre replacement").findViewById(R.id.select).performClick();
        // Signed in with a car, so continue goes straight to results.
        a.findViewById(R.id.button_back).performClick();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> results.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        // Two workshops replace tyres (three do some tyre work); the price of the choice shows.
        RecyclerView rows = results.findViewById(R.id.rvWorkshops);
        assertEquals(Arrays.asList("Marina Brake and Tyre", "Deira Motors Workshop"), texts(rows, R.id.name));
        // Prices follow the row order: AED 450.0 at Marina Brake and Tyre, AED 400.0 at Deira
        // Motors Workshop.
        assertEquals(Arrays.asList("AED 450.0", "AED 400.0"), texts(rows, R.id.price));
    }

    @Test
    public void serviceCategoryOpensItsServiceList() {
        // From "more services" on the home screen, with a place chosen.
        Intent intent = fromDashboard(R.id.moreServicesLayout);
        assertEquals(ServicesActivity.class.getName(), intent.getComponent().getClassName());
        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, intent).setup().get();
        RecyclerView grid = services.findViewById(R.id.rvServices);
        // Tapping the Brakes tile in the category grid starts the service list with MODE "1".
        row(grid, R.id.text, "Brakes").performClick();
        Intent list = shadowOf(services).getNextStartedActivity();
        assertEquals("1", list.getStringExtra("MODE"));
        RecyclerView rv = serviceList(list, 2).get().findViewById(R.id.serv_lst);
        assertEquals(Arrays.asList("Brake pads replacement", "Brake disc skimming"), texts(rv, R.id.name));
        // By now opening Brakes has moved CURRENT_SUPER_PARENT_ID from its starting 0 to 2.
        assertEquals(2, Constants.CURRENT_SUPER_PARENT_ID);

        // Each category lists its own services.
        String[][] categories = {{"Engine", "Engine diagnostics", "Spark plugs replacement"},
                {"Air conditioning", "AC gas refill"}, {"Electrical", "Battery replacement"}};
        for (String[] category : categories) {
            row(grid, R.id.text, category[0]).performClick();
            // subList drops the tile name: {"Air conditioning", "AC gas refill"} gives ["AC gas
            // refill"], and its size 1 is the row count serviceList waits for.
            List<String> own = Arrays.asList(category).subList(1, category.length);
            // The same grid screen is tapped again for each category, and each tap's Intent
            // becomes a fresh list screen.
            RecyclerView ownRows = serviceList(shadowOf(services).getNextStartedActivity(), own.size())
                    .get().findViewById(R.id.serv_lst);
            assertEquals(own, texts(ownRows, R.id.name));
        }
    }
}
