/*
 * Covers the My Cars list reached from the home screen's profile button. Two cars added on the
 * server appear as rows, and tapping one opens services with that car copied into Constants.
 * Deleting each row in turn empties the list, shows the empty view and removes the cars on the
 * server. setUp signs up a new account each time, so every test starts with no cars.
 */
package com.talriren.app.cars;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.ServicesActivity;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Constants.currentCar = null;
        token = TestBackend.signUp("cars-mine-" + System.nanoTime() + "@example.com");
    }

    private static void waitForRows(RecyclerView list, int n) {
        // Both the adapter count and the laid-out children must equal n, so a delete has to show
        // on screen and not only in the data, and rows can be found and clicked.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && list.getChildCount() == n);
    }

    @Test
    public void myCarsListsOpensServicesAndDeletesDownToAnEmptyList() {
        TestBackend.addCar(token, "Toyota", "Corolla", "2015", "1.8", "Sedan");
        TestBackend.addCar(token, "BMW", "X5", "2018", "3.0", "SUV");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        a.findViewById(R.id.btnProfile).performClick();
        // The profile content is added after the click, so the list view itself is awaited before
        // use.
        TestBackend.waitFor(() -> a.findViewById(R.id.cardList) != null);
        RecyclerView list = a.findViewById(R.id.cardList);
        waitForRows(list, 2);
        // Rows are found by their make text rather than by position, and the label joins model,
        // body type and engine.
        assertEquals("X5 SUV 3.0", Views.text(Views.row(list, R.id.make, "BMW"), R.id.model));

        Views.row(list, R.id.make, "BMW").performClick();
        assertEquals(ServicesActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("X5", Constants.currentCar.getModel());
        assertEquals("BMW", Constants.make);
        assertEquals("3.0", Constants.capacity);

        // Deleting goes through each row's own delete view, and the count is awaited after each
        // delete.
        Views.row(list, R.id.make, "Toyota").findViewById(R.id.delete).performClick();
        waitForRows(list, 1);
        Views.row(list, R.id.make, "BMW").findViewById(R.id.delete).performClick();
        waitForRows(list, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noContent).getVisibility());
        // The empty state is confirmed on the server as well, where no cars remain.
        assertEquals(0, TestBackend.post("api/GetCarClient", "client_token", token).optJSONArray("details").length());
    }
}
