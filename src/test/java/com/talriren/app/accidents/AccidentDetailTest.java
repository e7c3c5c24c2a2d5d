/*
 * Drives the accident detail screen through the life of one report against the test backend. setUp
 * signs up a fresh client, adds a car and files a report. Each test then changes that report from
 * the workshop side through AccidentSteps before opening the screen. open builds the activity with
 * the report id and waits, through shows, until the expected status text is up and the loader is
 * hidden, so every assertion after it reads a loaded screen. QuotationTest reuses open, shows and
 * ACCEPTED, and the private accept helper quotes and accepts in one step for the tests that begin
 * after acceptance.
 */
package com.talriren.app.accidents;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.gms.maps.MapFragment;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AccidentDetailActivity;
import com.talriren.app.activities.SingleMessageActivity;
import com.talriren.app.activities.SingleQuotationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own client, car and report from setUp, so no test depends on what another
 * left on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccidentDetailTest {
    /**
     * The status text the detail shows once a quotation is accepted with status 3; QuotationTest
     * waits on the same text after accepting from the quotation screen.
     */
    static final String ACCEPTED = "Please bring car to the workshop. Follow the map above for navigation.";
    /**
     * The signed-up client's token and the id of the report filed for it, both set anew before
     * each test.
     */
    private String token;
    private String accident;

    @Before
    public void setUp() throws Exception {
        // The backend has to be running before signUp, addCar and report below can post to it.
        TestBackend.start();
        token = AccidentSteps.client();
        // addCar returns the car's id, and the report is filed against that car, so the detail
        // shows this make, model and engine.
        accident = AccidentSteps.report(token, TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan"));
    }

    /** The detail as a row of the accident list opens it. */
    static ActivityController<AccidentDetailActivity> open(String accident, String status) {
        // The "id" extra is what a row of the accident list puts on its intent, as
        // AccidentListTest checks.
        Intent intent = new Intent().putExtra("id", accident);
        // setup() runs the activity through create, start and resume, so its loading of the report
        // has already begun.
        ActivityController<AccidentDetailActivity> detail = Robolectric.buildActivity(AccidentDetailActivity.class, intent).setup();
        // Returns only once the screen shows this status; any other status text keeps the wait
        // going.
        shows(detail.get(), status);
        return detail;
    }

    static void shows(AccidentDetailActivity detail, String status) {
        // Both conditions are needed: the status text alone does not show that the loader has been
        // hidden and the rest of the screen filled.
        TestBackend.waitFor(() -> text(detail, R.id.status).equals(status)
                && detail.findViewById(R.id.pLoader).getVisibility() == View.GONE);
    }

    @Test
    public void detailWaitsThenListsQuotationsWithPhotoAndMarkerAndOpensOne() throws Exception {
        // No quotation exists yet, so the screen shows the waiting status and the quotation list
        // stays hidden.
        ActivityController<AccidentDetailActivity> controller = open(accident, "Waiting for workshops to submit their quotations");
        AccidentDetailActivity detail = controller.get();
        assertEquals(View.GONE, detail.findViewById(R.id.quo_recycler).getVisibility());
        // Workshop "1" quotes 300 for services plus a Bumper at 120; workshop "2" quotes 250 with
        // no parts. Only the first id is kept, for the click below.
        String first = AccidentSteps.quote(accident, "1", "300", "Bumper", "120");
        AccidentSteps.quote(accident, "2", "250", "", "0");

        // The screen was loaded before the quotes existed; the test expects the new status after
        // this pause and resume, so it relies on the resume reloading the report.
        controller.pause().resume();
        shows(detail, "Please review the quotations from different workshops and choose the best matching one for you.");
        RecyclerView quotations = detail.findViewById(R.id.quo_recycler);
        // The adapter can still be null until the quotations arrive, hence the null check before
        // counting the two items.
        TestBackend.waitFor(() -> quotations.getAdapter() != null && quotations.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, quotations.getVisibility());
        // rows gives the rows in adapter order, so row 0 is workshop 1's quotation.
        List<View> rows = Views.rows(quotations);
        assertTrue(Views.allTexts(rows.get(0)).startsWith("Quotation 1|AED 300|"));
        // The services were posted as "Body repair,Painting" without a space and are expected back
        // joined by ", "; the notes are the "Notes of " text AccidentSteps.quote sends.
        assertTrue(Views.allTexts(rows.get(0)).contains("|Body repair, Painting|Notes of 1|"));
        // The location comes from the report that AccidentSteps.report files, the rest from the
        // car added in setUp.
        assertEquals("Toyota Corolla 1.6 - 2016 Al Wasl Road, Dubai", text(detail, R.id.make) + " "
                + text(detail, R.id.model) + " " + text(detail, R.id.engine) + " " + text(detail, R.id.location));
        RecyclerView gallery = detail.findViewById(R.id.rvGallery);
        // One gallery item for the single photo in the report, and a single item decoration
        // between the photos.
        assertEquals("1 photo, 1 spacing", gallery.getAdapter().getItemCount() + " photo, " + gallery.getItemDecorationCount() + " spacing");
        View map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getView();
        // The marker stands for the report's coordinates 25.2,55.27, shown to five decimals; the
        // map fills in later than the screen, hence the wait.
        TestBackend.waitFor(() -> Views.allTexts(map).contains("Marker 25.20000, 55.27000|"));

        // Clicking a quotation row starts the quotation screen with that quotation's id under
        // "quotation_id".
        rows.get(0).performClick();
        Intent toQuotation = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleQuotationActivity.class.getName(), toQuotation.getComponent().getClassName());
        assertEquals(first, toQuotation.getStringExtra("quotation_id"));
    }

    @Test
    public void eachStepAfterAcceptanceShowsCostsWorkshopTimelineAndHelp() throws Exception {
        // Accepts workshop 1's quotation with its spare part before the screen opens, so it opens
        // straight at the accepted status.
        String quotation = accept();
        AccidentDetailActivity detail = open(accident, ACCEPTED).get();
        assertEquals("Body repair, Painting|Bumper", text(detail, R.id.tvServices) + "|" + text(detail, R.id.tvSpareParts));
        // The figures add up as 120 spare parts + 300 services + 15 VAT = 435; 15 is 5% of the 300
        // service amount only, and 217.50 is half of 435.
        assertEquals("AED 120.00 AED 300.00 AED 15.00 AED 435.00 AED 217.50 AED 435.00",
                text(detail, R.id.tvSpareCost) + " " + text(detail, R.id.tvServiceCost) + " " + text(detail, R.id.tvVat)
                        + " " + text(detail, R.id.tvTotalCost) + " " + text(detail, R.id.tvAdvancePaid)
                        + " " + text(detail, R.id.tvBalanceToPay));
        assertEquals("Workshop Location: Al Quoz Auto Care", text(detail, R.id.tvLocationLabel) + ": " + text(detail, R.id.tvWorkshopName));
        RecyclerView timeline = detail.findViewById(R.id.rvTimeLine);
        // Three timeline entries are expected at this point; the last one names the workshop whose
        // quotation was accepted.
        TestBackend.waitFor(() -> timeline.getAdapter().getItemCount() == 3);
        assertTrue(Views.allTexts(timeline).contains("You accepted the quotation of Al Quoz Auto Care|"));

        // Need help starts the chat screen with the accepted quotation's id as booking id, the
        // booking type "2" and the workshop's name.
        detail.findViewById(R.id.btnNeedHelp).performClick();
        Intent toChat = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleMessageActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(quotation + " 2 Al Quoz Auto Care", toChat.getStringExtra("booking_id") + " "
                + toChat.getStringExtra("booking_type") + " " + toChat.getCharSequenceExtra("workshop_name"));

        // steps and shown are paired by index: each status is set on the backend, then a fresh
        // detail screen must show the paired text.
        int[] steps = {4, 5, 7, 8, 11, 9};
        String[] shown = {"Car is at workshop for repairing", "Repairing Started", "Car is ready to Pick",
                "Booking is Finished. Thank you for using our application. Please rate the workshop.",
                "Please make the balance payment at workshop.", "This booking is Cancelled/Rejected"};
        // Each pass opens a new activity rather than reusing one, so each status is read from a
        // fresh load.
        for (int i = 0; i < steps.length; i++) {
            AccidentSteps.status(accident, steps[i]);
            open(accident, shown[i]);
        }
    }

    @Test
    public void afterTheRepairTheRatingReachesTheWorkshopAndPayingAtTheWorkshopMovesTo11() throws Exception {
        // Status 6 is the point at which the detail expects a rating: the screen opens with the
        // rating dialog already shown.
        accept();
        AccidentSteps.status(accident, 6);
        AccidentDetailActivity detail = open(accident, "Repairing is Finished, Please make the balance payment.").get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Submitting checks the review text first and the rating second, so each empty field
        // produces its own toast in that order.
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please give your reviews", ShadowToast.getTextOfLatestToast());
        ((EditText) rating.findViewById(R.id.etRating)).setText("Like new again");
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please give your rating", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rbRating)).setRating(4);
        // With both review text and rating filled in, submitting closes the dialog.
        rating.findViewById(R.id.btnSubmit).performClick();
        assertTrue(!rating.isShowing());
        // The review is posted for merchant "1", the workshop whose quotation accept() accepted,
        // so it turns up in that workshop's reviews.
        TestBackend.waitFor(() -> TestBackend.post("api/MerchantReviews", "merchant_id", "1").toString().contains("Like new again"));

        // Both payment buttons state the 435.00 total from accept(): 120 parts + 300 services + 15
        // VAT.
        assertEquals("I'll pay the amount of AED 435.00 at Workshop", text(detail, R.id.btnPayAtWorkshop));
        assertEquals("Pay the balance amount of 435.00 AED with Talriren Gateway", text(detail, R.id.btnPayByCard));
        // Proceeding finishes the screen and leaves the report at status 11, whose text in the
        // step table above asks for the balance payment at the workshop.
        detail.findViewById(R.id.btnProceed).performClick();
        TestBackend.waitFor(detail::isFinishing);
        assertEquals(11, AccidentSteps.details(token, accident).getInt("status"));
    }

    @Test
    public void cancelAsksFirstThenCancelsTheBooking() throws Exception {
        accept();
        // Status 10 is the one that shows the cancel button in this test.
        AccidentSteps.status(accident, 10);
        AccidentDetailActivity detail = open(accident, "Please bring car at workshop and make the advance payment at workshop.").get();
        detail.findViewById(R.id.btnCancelBooking).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the confirmation must leave the report at status 10 on the backend.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(10, AccidentSteps.details(token, accident).getInt("status"));
        detail.findViewById(R.id.btnCancelBooking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(detail::isFinishing);
        assertEquals(9, AccidentSteps.details(token, accident).getInt("status"));
    }

    /** Workshop 1 quotes with a spare part and the client accepts it with the part. */
    private String accept() throws Exception {
        // The same quotation values as the detail test's first quote, so the costs it asserts are
        // the same.
        String quotation = AccidentSteps.quote(accident, "1", "300", "Bumper", "120");
        // Status "3" with need_spare_parts "true" is the acceptance that keeps the Bumper and its
        // 120 cost in the booking.
        TestBackend.post("api/AccidentChangeStatus", "client_token", token, "quotation_id", quotation,
                "status", "3", "need_spare_parts", "true");
        return quotation;
    }
}
