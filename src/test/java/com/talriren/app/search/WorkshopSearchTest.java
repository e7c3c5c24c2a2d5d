/*
 * One Robolectric test opens the workshop search from the results screen's search button and types
 * into its box. It checks which workshops remain, that no match shows the empty view, and that
 * tapping a row opens the workshop page with its id and sets Constants.DIRECT_SEARCH to 1. setUp
 * resets the static Constants the screens read, with location Deira and super parent 3.
 */
package com.talriren.app.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.activities.WorkshopDetailActivity;
import com.talriren.app.activities.WorkshopSearchActivity;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.talriren.app.search.ServiceListTest.row;
import static com.talriren.app.search.ServiceListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkshopSearchTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Constants.selectedServices.clear();
        Constants.currentCar = null;
        Constants.IS_LOGBOOK = false;
        Constants.CURRENT_SUPER_PARENT_ID = 3;
        Constants.location = "Deira";
        // Starts at 0, so the last check shows the row tap set it to 1.
        Constants.DIRECT_SEARCH = 0;
    }

    @Test
    public void typingFiltersWorkshopsAndRowOpensPageWithoutBooking() {
        // Built with no Intent, so the screen works only from the Constants set above.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        results.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertEquals(WorkshopSearchActivity.class.getName(), intent.getComponent().getClassName());
        WorkshopSearchActivity a = Robolectric.buildActivity(WorkshopSearchActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvWorkshops);
        // The search screen counts as ready once all six workshops are listed.
        TestBackend.waitFor(() -> texts(rv, R.id.servicecenter_name).size() == 6);

        ((EditText) a.findViewById(R.id.editTextSearch)).setText("al");
        // "al" leaves two of the six, in this order.
        TestBackend.waitFor(() -> texts(rv, R.id.servicecenter_name).size() == 2);
        assertEquals(Arrays.asList("Al Quoz Auto Care", "Al Barsha Car Clinic"), texts(rv, R.id.servicecenter_name));

        ((EditText) a.findViewById(R.id.editTextSearch)).setText("nothing like it");
        TestBackend.waitFor(() -> texts(rv, R.id.servicecenter_name).isEmpty());
        // With no match there are no rows and the no-content view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noContent).getVisibility());

        ((EditText) a.findViewById(R.id.editTextSearch)).setText("BARSHA");
        // Upper-case "BARSHA" still finds the one workshop.
        TestBackend.waitFor(() -> texts(rv, R.id.servicecenter_name).size() == 1);
        row(rv, R.id.servicecenter_name, "Al Barsha Car Clinic").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkshopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The workshop id travels as a String extra: "4" for Al Barsha Car Clinic.
        assertEquals("4", detail.getStringExtra("id"));
        assertEquals(1, Constants.DIRECT_SEARCH);
    }
}
