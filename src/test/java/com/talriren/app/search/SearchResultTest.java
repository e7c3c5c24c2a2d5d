/*
 * Covers the workshop search results screen. The screen reads the chosen services, car, category
 * and location from static Constants and asks the backend for workshops. It lists them with
 * prices, discounts and distances, four to a page, with more loaded as the list scrolls. Tests
 * change services through the chooser and the cart, set a car through the car chooser and toggle
 * the two sort buttons. They also check the empty state, a dropped connection and refused
 * requests. setUp resets the shared values because every test and the activity use them.
 */
package com.talriren.app.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.ListServiceActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.activities.WorkshopDetailActivity;
import com.talriren.app.fragments.ChooseCarFragment;
import com.talriren.app.fragments.ChooseServiceFragment;
import com.talriren.app.fragments.SelectedServicesFragment;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import java.time.Duration;
import java.util.Arrays;

import static com.talriren.app.search.ServiceListTest.row;
import static com.talriren.app.search.ServiceListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Constants.selectedServices.clear();
        Constants.currentCar = null;
        Constants.IS_LOGBOOK = false;
        Constants.CURRENT_SUPER_PARENT_ID = 2;
        Constants.location = "Al Quoz";
        // Coordinates are cleared so none are left over from an earlier test.
        Constants.latitude = null;
        Constants.longitude = null;
    }

    private static SearchResultActivity open() {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        // open returns only after the first load has ended.
        loaded(a);
        return a;
    }

    private static void loaded(SearchResultActivity a) {
        // The loader turning GONE is the signal of a finished load used throughout these tests.
        TestBackend.waitFor(() -> a.findViewById(R.id.pLoader).getVisibility() == View.GONE);
    }

    private static String title(SearchResultActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static <T extends Fragment> T dialog(SearchResultActivity a, Class<T> type) {
        // Queued transactions run first because a dialog shown from a click is added by a pending
        // transaction. The first fragment of the requested type is returned, or null if there is
        // none.
        a.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void chosenServiceGivesWorkshopsPricedAndPagedThenSortedAndOpened() {
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        // With a car set, the screen shows its make in the panel.
        Constants.currentCar = ServiceListTest.camry();
        SearchResultActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rvWorkshops);

        // Nearest first from Al Quoz, four to a page; the fifth comes as the list scrolls.
        assertEquals("5 workshops", title(a));
        assertEquals("Toyota", ((TextView) a.findViewById(R.id.tvMake)).getText().toString());
        assertEquals(Arrays.asList("Al Quoz Auto Care", "Al Barsha Car Clinic", "Jumeirah Express Service",
                "Marina Brake and Tyre"), texts(rv, R.id.name).subList(0, 4));
        // Prices before and after discount: 120.0 at 10% off gives 108.0, 115.0 at 5% gives
        // 109.25, 95.0 at 20% gives 76.0, and 140.0 at 15% gives 119.0.
        assertEquals(Arrays.asList("AED 120.0", "AED 115.0", "AED 95.0", "AED 140.0"), texts(rv, R.id.price).subList(0, 4));
        assertEquals(Arrays.asList("AED 108.0", "AED 109.25", "AED 76.0", "AED 119.0"),
                texts(rv, R.id.discountPrice).subList(0, 4));
        assertEquals("20% OFF", texts(rv, R.id.discountPercent).get(2));
        // Distance of the nearest workshop from Al Quoz.
        assertEquals("0.2 km away", texts(rv, R.id.tvAway).get(0));
        // Scrolling to the last item asks for the next page, and the wait ends when a fifth name
        // is bound.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestBackend.waitFor(() -> texts(rv, R.id.name).size() == 5);
        assertEquals("Deira Motors Workshop", texts(rv, R.id.name).get(4));
        // The adapter then holds exactly five items.
        assertEquals(5, rv.getAdapter().getItemCount());

        // Sorting by cost: cheapest after discount first.
        a.findViewById(R.id.btnSortByCost).performClick();
        loaded(a);
        // The order follows the discounted price: Jumeirah at 76.0 comes first, and Al Quoz at
        // 108.0 comes before Al Barsha at 109.25. Deira's price is not checked, but it sorts
        // second.
        assertEquals(Arrays.asList("Jumeirah Express Service", "Deira Motors Workshop", "Al Quoz Auto Care",
                "Al Barsha Car Clinic"), texts(rv, R.id.name).subList(0, 4));

        // Distance and cost sorting exclude each other.
        a.findViewById(R.id.btnSortByDistance).performClick();
        loaded(a);
        // Choosing distance unchecks cost and puts the nearest workshop back first.
        assertFalse(((ToggleButton) a.findViewById(R.id.btnSortByCost)).isChecked());
        assertEquals("Al Quoz Auto Care", texts(rv, R.id.name).get(0));

        row(rv, R.id.name, "Al Quoz Auto Care").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkshopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The click passes workshop id "1" and stores its discounted price, shown as AED 108.0, as
        // the string "108".
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("108", Constants.price);
    }

    @Test
    public void changingServicesAndCarSearchesAgain() {
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        SearchResultActivity a = open();
        assertEquals("5 workshops", title(a));

        // Add brake pads from the service chooser, then apply: three workshops do both.
        a.findViewById(R.id.btnAddService).performClick();
        // The chooser's grid shows categories first, and tapping Brakes loads that category's
        // services.
        ChooseServiceFragment chooser = dialog(a, ChooseServiceFragment.class);
        RecyclerView grid = chooser.getView().findViewById(R.id.rvServices);
        row(grid, R.id.text, "Brakes").performClick();
        TestBackend.waitFor(() -> texts(grid, R.id.name).contains("Brake pads replacement"));
        // The row's select control adds the service, and ibApply closes the chooser; the cart
        // count then reads 2.
        row(grid, R.id.name, "Brake pads replacement").findViewById(R.id.select).performClick();
        chooser.getView().findViewById(R.id.ibApply).performClick();
        assertEquals("2", ((TextView) a.findViewById(R.id.tvCart)).getText().toString());
        // The search runs again only when the screen's apply button is tapped, and it returns
        // three workshops.
        a.findViewById(R.id.btnApply).performClick();
        loaded(a);
        assertEquals("3 workshops", title(a));

        // Remove the oil change in the cart: brake pads alone.
        a.findViewById(R.id.tvCart).performClick();
        SelectedServicesFragment cart = dialog(a, SelectedServicesFragment.class);
        RecyclerView cartRows = cart.getView().findViewById(R.id.rvServices);
        // Deleting the oil change in the cart and applying leaves brake pads alone; the count is
        // still three and the cart reads 1.
        row(cartRows, R.id.name, "Engine oil change").findViewById(R.id.ibDelete).performClick();
        cart.getView().findViewById(R.id.btnApply).performClick();
        loaded(a);
        assertEquals("3 workshops", title(a));
        assertEquals("Brake pads replacement", Constants.selectedServices.get(0).getName());
        assertEquals("1", ((TextView) a.findViewById(R.id.tvCart)).getText().toString());

        // A car from the car chooser shows in the panel and is searched with.
        a.findViewById(R.id.btnSetCar).performClick();
        ChooseCarFragment car = dialog(a, ChooseCarFragment.class);
        View v = car.getView();
        ((TextView) v.findViewById(R.id.btnMake)).setText("Toyota");
        ((TextView) v.findViewById(R.id.btnModel)).setText("Corolla");
        ((TextView) v.findViewById(R.id.btnYear)).setText("2015");
        ((TextView) v.findViewById(R.id.btnEngine)).setText("1.8");
        v.findViewById(R.id.btnApply).performClick();
        // The panel shows the model and the set-car button is relabelled. The loader shows right
        // after apply, before the new result arrives.
        assertEquals("Corolla", ((TextView) a.findViewById(R.id.tvModel)).getText().toString());
        assertEquals("Change Car", ((Button) a.findViewById(R.id.btnSetCar)).getText().toString());
        a.findViewById(R.id.btnApply).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pLoader).getVisibility());
        loaded(a);
        assertEquals("3 workshops", title(a));
    }

    @Test
    public void closingTheServiceChooserBeforeItsListArrivesLogsNoToken() throws Exception {
        // Signing up creates a client token whose absence from the logs is checked at the end.
        String token = TestBackend.signUp("chooser-" + System.nanoTime() + "@example.com");
        SearchResultActivity a = open();
        a.findViewById(R.id.btnAddService).performClick();
        ChooseServiceFragment chooser = dialog(a, ChooseServiceFragment.class);
        // A server that takes the request, answers nothing until the chooser is closed, then goes away.
        try (ServerSocket s = new ServerSocket(0)) {
            Constants.URL = "http://127.0.0.1:" + s.getLocalPort() + "/mobileapp/api/";
            // The logs are cleared so only entries from the chooser's request are searched.
            ShadowLog.clear();
            row(chooser.getView().findViewById(R.id.rvServices), R.id.text, "Brakes").performClick();
            // The chooser is closed while its request is still unanswered, and idling runs the
            // close; leaving the try closes the socket.
            chooser.getView().findViewById(R.id.ibClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test waits until the request has logged its url, then requires that no log line
        // contains the token.
        TestBackend.waitFor(() -> !ShadowLog.getLogsForTag("url = ").isEmpty());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(token)));
    }

    @Test
    public void noResultShowsTheEmptyState() {
        Constants.selectedServices.add(new SubServiceItem("Full body painting", "13"));
        Constants.selectedServices.add(new SubServiceItem("Tyre replacement", "14"));
        SearchResultActivity a = open();
        // This pair of services gives zero results, so the empty container shows and the list is
        // hidden.
        assertEquals("0 workshops", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noResultContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rvWorkshops).getVisibility());
    }

    @Test
    public void goingOfflineKeepsTheWorkshopsListed() {
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        // The connection drops while the first page is on its way; the next page can't be asked.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loaded(a);
        RecyclerView rv = a.findViewById(R.id.rvWorkshops);
        // Scrolling to the end would ask for page two. Offline, no new page arrives, so the four
        // rows stay and the list remains visible.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertEquals(4, texts(rv, R.id.name).size());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.noResultContainer).getVisibility());
    }

    @Test
    public void categoryWithoutServicesShowsNoPricesAndNoPricePanel() {
        // Category 1 with no selected services lists a single workshop, with no price and the
        // price panel hidden.
        Constants.CURRENT_SUPER_PARENT_ID = 1;
        SearchResultActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rvWorkshops);
        assertEquals(Arrays.asList("Business Bay Body Shop"), texts(rv, R.id.name));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.price).getVisibility());
        assertEquals(PanelState.HIDDEN, ((SlidingUpPanelLayout) a.findViewById(R.id.search_filter_sliding_layout)).getPanelState());
    }

    @Test
    public void refusedRequestsShowTheEmptyStateAndAServerError() throws Exception {
        int closedPort;
        // The socket closes at the end of the try, so nothing listens on the port and the search
        // requests fail.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Constants.URL = "http://127.0.0.1:" + closedPort + "/mobileapp/api/";
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        SearchResultActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noResultContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rvWorkshops).getVisibility());

        // parent_ids is static; holding the single id "12" with MODE "1", the service list loads
        // from the same closed URL and shows the server error toast.
        Constants.parent_ids.clear();
        Constants.parent_ids.add("12");
        ListServiceActivity list = Robolectric.buildActivity(ListServiceActivity.class,
                new Intent().putExtra("MODE", "1")).setup().get();
        TestBackend.waitFor(() -> list.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        assertEquals(list.getString(R.string.unknown_server_error), ShadowToast.getTextOfLatestToast());
    }
}
