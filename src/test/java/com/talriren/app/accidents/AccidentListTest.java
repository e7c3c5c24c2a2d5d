/*
 * Checks the accident list screen against the test backend: the rows' order, status texts and
 * colours, where a row and the add button lead, and the empty state. The first test files three
 * reports for one car and moves two of them to other statuses before the list is built, then reads
 * the rows in adapter order through Views.rows. The second test first loads a client with no
 * reports, then points Constants.URL at a port with no listener and checks that the list shows the
 * server-error toast and the empty state.
 */
package com.talriren.app.accidents;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AccidentDetailActivity;
import com.talriren.app.activities.AccidentListingActivity;
import com.talriren.app.activities.ReportAccidentActivity;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * setUp starts the backend before each test, since both tests sign up a client on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccidentListTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void listShowsNewestFirstInStatusColoursAndOpensDetailAndReport() throws Exception {
        // A fresh client, so the list holds only the reports made below.
        String token = AccidentSteps.client();
        String car = TestBackend.addCar(token, "Toyota", "Corolla", "2016", "1.6", "Sedan");
        // Three reports in a row; the first stays pending, the second becomes ongoing and the
        // third cancelled.
        AccidentSteps.report(token, car);
        String ongoing = AccidentSteps.report(token, car);
        String cancelled = AccidentSteps.report(token, car);
        // Waits just over a second between the reports and each later change, so no two of these
        // steps fall within the same second.
        Thread.sleep(1100);
        // Accepting a quotation with status 3 is what makes this report ongoing.
        String quotation = AccidentSteps.quote(ongoing, "1", "300", "", "0");
        TestBackend.post("api/AccidentChangeStatus", "client_token", token, "quotation_id", quotation,
                "status", "3", "need_spare_parts", "true");
        Thread.sleep(1100);
        // Status 9 makes this report cancelled.
        AccidentSteps.status(cancelled, 9);

        AccidentListingActivity list = Robolectric.buildActivity(AccidentListingActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.accident_recycler);
        // The rows come from the backend after setup, so the wait holds until all three reports
        // are in the adapter.
        TestBackend.waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);
        List<View> rows = Views.rows(recycler);
        // colours and statuses are paired by row index: the newest report (cancelled) comes first
        // and the first-filed (pending) last.
        int[] colours = {R.color.colorGreen, R.color.colorOrange, R.color.colorYellow};
        String[] statuses = {"Cancelled", "Ongoing", "Pending"};
        for (int i = 0; i < 3; i++) {
            View status = rows.get(i).findViewById(R.id.status);
            assertEquals(statuses[i], ((TextView) status).getText().toString());
            // The status view's background is expected to be a ColorDrawable, so its colour can be
            // compared with the resource colour.
            assertEquals(ContextCompat.getColor(list, colours[i]), ((ColorDrawable) status.getBackground()).getColor());
            // Every row shows the same location and car, since all three reports share one car and
            // the report's location.
            assertEquals("Al Wasl Road, Dubai Toyota Corolla 1.6", text(rows.get(i), R.id.location) + " "
                    + text(rows.get(i), R.id.make) + " " + text(rows.get(i), R.id.model) + " " + text(rows.get(i), R.id.engine));
        }

        // Row 1 is the ongoing report; clicking its card starts the detail with that report's id
        // under "id".
        rows.get(1).findViewById(R.id.card_item).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(AccidentDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(ongoing, toDetail.getStringExtra("id"));
        // The add button leads to the report screen.
        list.findViewById(R.id.addaccident).performClick();
        assertEquals(ReportAccidentActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listWithoutReportsOrServerShowsTheEmptyState() throws Exception {
        // A signed-up client with no reports, against a running backend.
        AccidentSteps.client();
        AccidentListingActivity list = Robolectric.buildActivity(AccidentListingActivity.class).setup().get();
        // Once the loader is gone, the load has finished and the empty state must be shown.
        TestBackend.waitFor(() -> list.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.noContent).getVisibility());

        // Port 0 lets the system pick a free port, and leaving the block closes the socket, so
        // nothing listens on the port afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Constants.URL is shared, so every screen built after this line sends its requests to
            // the closed port.
            Constants.URL = "http://127.0.0.1:" + closed.getLocalPort() + "/mobileapp/api/";
        }
        // A second list screen, loaded with no server reachable.
        AccidentListingActivity offline = Robolectric.buildActivity(AccidentListingActivity.class).setup().get();
        // The toast shows up only after the failed request, hence the wait before reading it.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure is reported with the app's unknown server error string, and the list still
        // falls back to the empty state.
        assertEquals(list.getString(R.string.unknown_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noContent).getVisibility());
    }
}
