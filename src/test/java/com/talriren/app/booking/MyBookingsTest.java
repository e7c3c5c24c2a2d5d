/*
 * Covers the booking list, the booking details screen and their actions under Robolectric against
 * the test backend. Bookings are created directly through api/BookTable and moved between statuses
 * with workshop/SetBookingStatus, acting as the workshop side. Screens are then opened, and their
 * texts, started intents and the resulting backend records are checked. BookingFragment keeps
 * loaded bookings in static lists, which the tests poll to know when loading is done. Details
 * screens are ready once both their loaders hide.
 */
package com.talriren.app.booking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talriren.app.R;

import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.BookingActivity;
import com.talriren.app.activities.BookingDetailsActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.SingleMessageActivity;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.fragments.BookingHistoryFragment;
import com.talriren.app.fragments.CurrentBookingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        token = TestBackend.signUp("mine-" + System.nanoTime() + "@example.com");
    }

    private String book(String merchant, String services) throws Exception {
        // Books three days ahead with fixed contact and car details and returns the reply's
        // "details" field, which the tests use as the booking id.
        return TestBackend.post("api/BookTable", "client_token", token, "merchant_id", merchant, "services", services,
                "appointment_date", LocalDate.now().plusDays(3).toString(), "notes", "", "contact_phone", "+971501234567",
                "make", "Toyota", "model", "Corolla", "year", "2018", "engine_capacity_liter", "1.6").getString("details");
    }

    private static void workshopSets(String booking, String... fields) {
        // Puts the booking id pair before the given name-value pairs, so workshopSets("7",
        // "status", "2") posts booking_id 7 and status 2; no client token is sent with the
        // workshop call.
        String[] all = new String[fields.length + 2];
        all[0] = "booking_id";
        all[1] = booking;
        System.arraycopy(fields, 0, all, 2, fields.length);
        TestBackend.post("workshop/SetBookingStatus", all);
    }

    private JSONObject details(String booking) throws Exception {
        return TestBackend.post("api/GetBookingDetails", "client_token", token, "booking_id", booking).getJSONObject("details");
    }

    /**
     * Returns the cardList of the first child fragment of the given tab class that has a view;
     * throws when no such tab has a view yet.
     */
    private static RecyclerView list(BookingFragment host, Class<? extends Fragment> tab) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.cardList);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void myBookingsSplitCurrentAndHistoryNewestFirstAndCancelFromTheList() throws Exception {
        String older = book("2", "1");
        String done = book("1", "2");
        String newer = book("1", "1,2");
        // The pauses of over a second give each status change a later time than the bookings and
        // than each other; the order check expects older, changed last, to lead the current list.
        Thread.sleep(1100);
        workshopSets(done, "status", "8");
        Thread.sleep(1100);
        workshopSets(older, "status", "2");

        BookingActivity screen = Robolectric.buildActivity(BookingActivity.class).setup().get();
        BookingFragment host = (BookingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The static lists are filled once the screen's requests return: two bookings still
        // current, and the one set to status 8 in history.
        TestBackend.waitFor(() -> BookingFragment.booking_current.size() == 2 && BookingFragment.booking_history.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView current = list(host, CurrentBookingFragment.class);
        String rows = Views.allRowTexts(current);
        // older was booked with merchant 2 and newer with merchant 1, so the workshop names show
        // the order of their rows.
        assertTrue(rows, rows.indexOf("Deira Motors Workshop") < rows.indexOf("Al Quoz Auto Care"));
        assertTrue(rows, rows.contains("Approved") && rows.contains("Pending"));
        assertTrue(rows, rows.contains("Engine oil change, Oil filter replacement"));
        String history = Views.allRowTexts(list(host, BookingHistoryFragment.class));
        assertTrue(history, history.contains("Finished") && history.contains("Oil filter replacement"));

        // Cancel the second current row (the newer booking, still pending).
        current.getChildAt(1).findViewById(R.id.cancel).performClick();
        TestBackend.waitFor(() -> "Booking cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9", details(newer).getString("current_status_code"));
        assertEquals("cancelled", details(newer).getString("status"));
        assertEquals("2", details(older).getString("current_status_code"));

        // A row tap opens its details.
        current.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details intent carries the tapped booking's id.
        assertEquals(older, next.getStringExtra("booking_id"));
    }

    @Test
    public void noBookingsShowsTheEmptyStateAndCancellingAFinishedOneIsRefused() throws Exception {
        BookingActivity screen = Robolectric.buildActivity(BookingActivity.class).setup().get();
        BookingFragment host = (BookingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With no bookings, every tab shows its empty view once the host's loader is gone.
        TestBackend.waitFor(() -> host.getView().findViewById(R.id.pLoader).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            assertEquals(View.VISIBLE, f.getView().findViewById(R.id.noContent).getVisibility());
        }

        String id = book("1", "1");
        workshopSets(id, "status", "5");
        // A new screen is built so the list is fetched again with the booking now at status 5.
        screen = Robolectric.buildActivity(BookingActivity.class).setup().get();
        BookingFragment again = (BookingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestBackend.waitFor(() -> BookingFragment.booking_current.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView current = list(again, CurrentBookingFragment.class);
        Views.rows(current);
        current.getChildAt(0).findViewById(R.id.cancel).performClick();
        // The backend refuses this cancel, and the status stays 5.
        TestBackend.waitFor(() -> "This booking can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", details(id).getString("current_status_code"));
    }

    @Test
    public void bookingsTabOfTheDashboardThenAnotherTabThenAPushDoesNotCrash() throws Exception {
        book("1", "1");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnBooking).performClick();
        TestBackend.waitFor(() -> BookingFragment.booking_current.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BookingFragment);

        // Switching to the message tab before the broadcast checks that a booking fragment no
        // longer shown does not take the dashboard down when the broadcast arrives.
        dashboard.findViewById(R.id.btnMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("TAG_BROADCAST_RECIEVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dashboard.isFinishing());
    }

    private ActivityController<BookingDetailsActivity> openDetails(String booking) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class)
                .putExtra("booking_id", booking).putExtra("position", 0);
        ActivityController<BookingDetailsActivity> c = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup();
        waitLoaded(c.get());
        return c;
    }

    private static void waitLoaded(BookingDetailsActivity a) {
        // Both the progress view and the loader must be hidden before the screen's texts are
        // final.
        TestBackend.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE
                && a.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingDetailsShowCostsTimelineMapAndApproveWithoutSpareParts() throws Exception {
        String id = book("1", "1");
        workshopSets(id, "status", "2", "cost", "200", "spare_parts", "Brake pads,Brake fluid", "spare_parts_cost", "100");
        BookingDetailsActivity a = openDetails(id).get();

        assertEquals("BK-" + id, text(a, R.id.tvBookingId));
        assertEquals("Al Quoz Auto Care", text(a, R.id.tvWorkshopName));
        assertEquals("Engine oil change", text(a, R.id.tvServices));
        assertEquals("Toyota", text(a, R.id.tvMake));
        // The expected figures add up: a service cost of 200 plus 10 VAT plus 100 for parts gives
        // the 310 total and balance, and the advance of 155.0 is half of that.
        assertEquals("AED 200.00", text(a, R.id.tvServiceCost));
        assertEquals("AED 10.00", text(a, R.id.tvVat));
        assertEquals("AED 100.00", text(a, R.id.tvSpareCost));
        assertEquals("AED 310.00", text(a, R.id.tvTotalCost));
        assertEquals("AED 310.00", text(a, R.id.tvBalanceToPay));
        assertEquals("Brake pads, Brake fluid", text(a, R.id.tvSpareParts));
        String timeline = Views.allRowTexts(a.findViewById(R.id.recyclerView));
        assertTrue(timeline, timeline.contains("Booking placed") && timeline.contains("Approved by the workshop"));
        // The map fragment is found through the platform fragment manager, and its texts are read
        // together.
        String map = Views.allTexts(a.getFragmentManager().findFragmentById(R.id.map).getView());
        assertTrue(map, map.contains("Talriren 25.1372"));
        assertEquals("I'll pay advance of 155.0 AED at Workshop", text(a, R.id.btnPayAtWorkshop));
        // The services-only button shows because the quote has spare parts; pressing it approves
        // the booking and sets the parts cost to zero.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAcceptServOnly).getVisibility());

        a.findViewById(R.id.btnAcceptServOnly).performClick();
        TestBackend.waitFor(a::isFinishing);
        JSONObject d = details(id);
        assertEquals("3", d.getString("current_status_code"));
        assertEquals("0", d.getString("spare_parts_cost"));
    }

    @Test
    public void approvalWithPartsPayingAtWorkshopAndCancelFollowTheStatus() throws Exception {
        // Quote without parts: a single Approve.
        String plain = book("1", "1");
        workshopSets(plain, "status", "2");
        BookingDetailsActivity a = openDetails(plain).get();
        // Without parts the services-only button is hidden and btnPay reads Approve.
        assertEquals(View.GONE, a.findViewById(R.id.btnAcceptServOnly).getVisibility());
        assertEquals("Approve", text(a, R.id.btnPay));
        a.findViewById(R.id.btnPay).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals("3", details(plain).getString("current_status_code"));

        // Quote with parts: approve with them keeps the parts.
        String parts = book("1", "1");
        workshopSets(parts, "status", "2", "spare_parts", "Filter", "spare_parts_cost", "40");
        a = openDetails(parts).get();
        a.findViewById(R.id.btnPay).performClick();
        TestBackend.waitFor(a::isFinishing);
        // Approving through btnPay keeps the parts cost of 40.
        assertEquals("40", details(parts).getString("spare_parts_cost"));

        // Pay at the workshop, then cancel while waiting for its acknowledgment.
        String later = book("1", "1");
        workshopSets(later, "status", "2");
        a = openDetails(later).get();
        a.findViewById(R.id.btnPayAtWorkshop).performClick();
        TestBackend.waitFor(a::isFinishing);
        // Reopening the screen after choosing to pay at the workshop shows the waiting text and a
        // cancel button.
        a = openDetails(later).get();
        assertEquals("Waiting for Workshop acknowledgment.", text(a, R.id.btnPay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCancelBooking).getVisibility());
        a.findViewById(R.id.btnCancelBooking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BookingDetailsActivity cancelling = a;
        TestBackend.waitFor(cancelling::isFinishing);
        assertEquals("9", details(later).getString("current_status_code"));
        // Once cancelled, the screen shows the cancelled text and hides the cancel button.
        a = openDetails(later).get();
        assertEquals("This booking is cancelled/rejected", text(a, R.id.btnPay));
        assertEquals(View.GONE, a.findViewById(R.id.btnCancelBooking).getVisibility());
    }

    @Test
    public void workshopStatusShowsAfterReloadAndRatingFollowsTheRepair() throws Exception {
        String id = book("4", "1");
        ActivityController<BookingDetailsActivity> c = openDetails(id);
        BookingDetailsActivity a = c.get();
        // The screen is opened before any workshop change, so it first shows the
        // waiting-for-approval text.
        assertEquals("Waiting for Workshop Approval", text(a, R.id.btnPay));

        // The status is walked through 2 to 6 while the screen stays open; the broadcast named
        // BookingDetailsActivity then makes it reload.
        workshopSets(id, "status", "2", "cost", "80");
        workshopSets(id, "status", "3");
        workshopSets(id, "status", "4");
        workshopSets(id, "status", "5");
        workshopSets(id, "status", "6");
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("BookingDetailsActivity"));
        TestBackend.waitFor(() -> text(a, R.id.btnPay).equals("I'll pay amount at Workshop"));
        TestBackend.waitFor(() -> Views.allRowTexts(a.findViewById(R.id.recyclerView)).contains("Repair finished"));
        // A balance of 84.0 fits the cost of 80 plus the same 5 percent VAT as above.
        assertEquals("I'll pay balance of 84.0 AED at Workshop", text(a, R.id.btnPayAtWorkshop));

        // The latest dialog is the rating prompt the reload opened.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        EditText review = rating.findViewById(R.id.etRating);
        RatingBar stars = rating.findViewById(R.id.rbRating);
        // The review is checked before the stars: with both empty the review message shows, and
        // with a review but zero stars the rating message shows.
        stars.setRating(0);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please give your reviews", ShadowToast.getTextOfLatestToast());
        review.setText("Clean job");
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please give your rating", ShadowToast.getTextOfLatestToast());
        stars.setRating(4);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertFalse(rating.isShowing());
        // Merchant 4's reviews are polled until the submitted text appears, and a failed request
        // counts as not there yet.
        TestBackend.waitFor(() -> {
            try {
                return TestBackend.post("api/MerchantReviews", "merchant_id", "4").toString().contains("Clean job");
            } catch (Exception e) {
                return false;
            }
        });

        // Help opens the booking's chat thread.
        a.findViewById(R.id.btnNeedHelp).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("booking_id"));
        assertEquals("1", chat.getStringExtra("booking_type"));
        // workshop_name is read as a CharSequence extra and compared as a string.
        assertEquals("Al Barsha Car Clinic", String.valueOf(chat.getCharSequenceExtra("workshop_name")));

        // Pay the balance at the workshop.
        a.findViewById(R.id.btnPay).performClick();
        // btnPay now settles the balance at the workshop and closes the screen, leaving status 11
        // on the backend.
        TestBackend.waitFor(a::isFinishing);
        assertEquals("11", details(id).getString("current_status_code"));
    }

    @Test
    public void payingThroughTheAppIsHiddenAndRecordsNothingAsPaid() throws Exception {
        String id = book("1", "1");
        workshopSets(id, "status", "2", "cost", "200");
        BookingDetailsActivity a = openDetails(id).get();
        View payByApp = a.findViewById(R.id.btnPayByCard);
        assertEquals(View.GONE, payByApp.getVisibility());
        // The advance of 105.0 fits half of 200 plus its 10 VAT.
        assertEquals("Pay advance of 105.0 AED with Talriren Gateway", text(a, R.id.btnPayByCard));

        // Its own listener, were it shown: the stand-in answers unpaid and nothing is recorded.
        payByApp.performClick();
        TestBackend.waitFor(a::isFinishing);
        JSONObject d = details(id);
        assertEquals("0", d.getString("payment_advance"));
        assertEquals("2", d.getString("current_status_code"));
    }
}
