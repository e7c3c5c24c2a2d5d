/*
 * Checks the quotation screens against the test backend: a single quotation's costs, buttons and
 * map, accepting it with or without parts, and the list of quotations opened with a report id.
 * setUp signs up a client and adds a car; each test files its own report and quotes on it through
 * AccidentSteps. The private open builds the single-quotation screen from an intent and waits
 * until it has loaded, and started builds the intent a quotation row would send. The first test
 * also reuses AccidentDetailTest's open and shows to follow the detail screen across the
 * acceptance.
 */
package com.talriren.app.accidents;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.MapFragment;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AccidentDetailActivity;
import com.talriren.app.activities.AccidentQuotationActivity;
import com.talriren.app.activities.SingleQuotationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test makes its own reports for the client and car set up before it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotationTest {
    /**
     * The client's token and the id of the car added for it, set anew before each test.
     */
    private String token;
    private String car;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        token = AccidentSteps.client();
        car = TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan");
    }

    @Test
    public void quotationShowsItsCostsAndAcceptingWithPartsMovesTheDetailToStatus3() throws Exception {
        String accident = AccidentSteps.report(token, car);
        // Workshop "1" quotes 300 for services with a Bumper at 120.
        String quotation = AccidentSteps.quote(accident, "1", "300", "Bumper", "120");
        ActivityController<AccidentDetailActivity> detail = AccidentDetailTest.open(accident,
                "Please review the quotations from different workshops and choose the best matching one for you.");
        RecyclerView quotations = detail.get().findViewById(R.id.quo_recycler);
        // Waits until the single quotation is in the adapter before reading rows.
        TestBackend.waitFor(() -> quotations.getAdapter() != null && quotations.getAdapter().getItemCount() == 1);
        Views.rows(quotations).get(0).performClick();
        Intent toQuotation = shadowOf(detail.get()).getNextStartedActivity();
        // The detail is paused while the quotation screen is in front, and resumed once that
        // screen has finished.
        detail.pause();

        SingleQuotationActivity single = open(toQuotation);
        // The screen prefixes the quotation id with "QT-" and shows the quoting workshop's name.
        assertEquals("QT-" + quotation + " Al Quoz Auto Care", text(single, R.id.tvAccidentId) + " " + text(single, R.id.tvWorkshopName));
        assertEquals("Body repair, Painting", text(single, R.id.tvServices));
        assertTrue(text(single, R.id.tvSpareParts).startsWith("Bumper"));
        // Unlike the detail's "AED 300.00" style, this screen shows one decimal with AED after:
        // 300 services + 120 parts + 15 VAT = 435.
        assertEquals("300.0 AED 120.0 AED 15.0 AED 435.0 AED", text(single, R.id.tvServiceCost) + " "
                + text(single, R.id.tvSpareCost) + " " + text(single, R.id.tvVat) + " " + text(single, R.id.tvTotalCost));
        // 217.5 is half of the 435 total.
        assertEquals("I'll pay the advance of 217.5 AED at Workshop", text(single, R.id.btnPayAtWorkshop));
        View map = ((MapFragment) single.getFragmentManager().findFragmentById(R.id.map)).getView();
        // This map's marker is at other coordinates than the accident's 25.20000, 55.27000 shown
        // on the detail, and is read to five decimals.
        TestBackend.waitFor(() -> Views.allTexts(map).contains("Talriren 25.13720, 55.22850|"));

        // Accepting finishes the quotation screen, and the resumed detail must then show the
        // accepted status with the part still in the booking.
        single.findViewById(R.id.btnAccept).performClick();
        TestBackend.waitFor(single::isFinishing);
        detail.resume();
        AccidentDetailTest.shows(detail.get(), AccidentDetailTest.ACCEPTED);
        assertEquals("Bumper AED 435.00", text(detail.get(), R.id.tvSpareParts) + " " + text(detail.get(), R.id.tvTotalCost));
    }

    @Test
    public void servicesOnlyDropsThePartsAndWithoutPartsTheWorkshopIsChosen() throws Exception {
        String withParts = AccidentSteps.report(token, car);
        SingleQuotationActivity single = open(started(AccidentSteps.quote(withParts, "1", "300", "Bumper", "120")));
        // Services only: the booking reaches status 3 with the spare parts cost at 0.0 and an
        // empty parts list, though the quote had a Bumper.
        single.findViewById(R.id.btnAcceptServOnly).performClick();
        TestBackend.waitFor(single::isFinishing);
        JSONObject accepted = AccidentSteps.details(token, withParts);
        assertEquals(3, accepted.getInt("status"));
        assertEquals("0.0 0", accepted.getDouble("spare_parts_cost") + " " + accepted.getJSONArray("spare_parts").length());

        String withoutParts = AccidentSteps.report(token, car);
        // A quote with no parts hides the services-only button and the spare cost, and the accept
        // button reads as choosing the workshop.
        single = open(started(AccidentSteps.quote(withoutParts, "2", "250", "", "0")));
        assertEquals(View.GONE, single.findViewById(R.id.btnAcceptServOnly).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.tvSpareCost).getVisibility());
        assertEquals("Choose this workshop", text(single, R.id.btnAccept));
        single.findViewById(R.id.btnAccept).performClick();
        TestBackend.waitFor(single::isFinishing);
        // Choosing the workshop still moves the report to status 3.
        assertEquals(3, AccidentSteps.details(token, withoutParts).getInt("status"));
    }

    @Test
    public void quotationListStartedWithAnAccidentIdListsItsQuotations() throws Exception {
        String accident = AccidentSteps.report(token, car);
        String first = AccidentSteps.quote(accident, "1", "300", "Bumper", "120");
        AccidentSteps.quote(accident, "2", "250", "", "0");
        // The list screen is started with the report id under "id".
        AccidentQuotationActivity list = Robolectric.buildActivity(AccidentQuotationActivity.class,
                new Intent().putExtra("id", accident)).setup().get();
        RecyclerView quotations = list.findViewById(R.id.quo_recycler);
        TestBackend.waitFor(() -> quotations.getAdapter() != null && quotations.getAdapter().getItemCount() == 2);
        List<View> rows = Views.rows(quotations);
        // Rows are in adapter order: workshop 1's quote first, workshop 2's second.
        assertTrue(Views.allTexts(rows.get(0)).startsWith("Quotation 1|AED 300|"));
        assertTrue(Views.allTexts(rows.get(1)).contains("Notes of 2|"));
        // Clicking a row starts the quotation screen with that quotation's id.
        rows.get(0).performClick();
        assertEquals(first, shadowOf(list).getNextStartedActivity().getStringExtra("quotation_id"));

        // An id with no report behind it makes the screen show a toast instead of a list.
        Robolectric.buildActivity(AccidentQuotationActivity.class, new Intent().putExtra("id", "no-such-report")).setup();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such accident report", ShadowToast.getTextOfLatestToast());
    }

    /** The quotation screen as a row of the quotations starts it. */
    private static Intent started(String quotation) {
        // The quotation id under "quotation_id", the same extra AccidentDetailTest and this class
        // see on the intents rows start.
        return new Intent().putExtra("quotation_id", quotation);
    }

    private static SingleQuotationActivity open(Intent intent) {
        // setup() starts the load; the wait below holds until the services text is filled in and
        // the loader is hidden, so callers read a loaded screen.
        SingleQuotationActivity single = Robolectric.buildActivity(SingleQuotationActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> !text(single, R.id.tvServices).isEmpty()
                && single.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        return single;
    }
}
