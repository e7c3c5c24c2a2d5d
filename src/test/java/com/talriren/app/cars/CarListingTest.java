/*
 * Checks the saved-car list against two cars added through the backend. Tapping a row copies that
 * car's make, model, year and engine into Constants and opens search results. The add button opens
 * AddCarActivity with no extras.
 */
package com.talriren.app.cars;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.AddCarActivity;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarListingTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Constants.currentCar = null;
        // A stale model is planted here, so the later check that Constants.model is X5 proves the
        // tap overwrote it.
        Constants.model = "Camry";
    }

    @Test
    public void tappingASavedCarGoesOnToSearchResultsWithThatCarAndAddingGoesThroughAddCar() {
        String token = TestBackend.signUp("cars-listing-" + System.nanoTime() + "@example.com");
        TestBackend.addCar(token, "Nissan", "Altima", "2016", "2.5", "Sedan");
        TestBackend.addCar(token, "BMW", "X5", "2018", "3.0", "SUV");
        CarListingActivity a = Robolectric.buildActivity(CarListingActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.cardList);
        // The list fills asynchronously after the server answers, so both rows are awaited before
        // any is read.
        TestBackend.waitFor(() -> list.getChildCount() == 2);
        // Row 1 is the second car added, and its label joins model and engine capacity.
        assertEquals("X5 3.0", ((TextView) list.getChildAt(1).findViewById(R.id.model)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(SearchResultActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The tapped car is kept whole in currentCar, and its fields are also split into the
        // separate statics below.
        assertEquals("X5", Constants.currentCar.getModel());
        assertEquals("BMW", Constants.make);
        assertEquals("X5", Constants.model);
        assertEquals("2018", Constants.year);
        assertEquals("3.0", Constants.capacity);

        a.findViewById(R.id.btnAddCar).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), add.getComponent().getClassName());
        // Null extras mean the add button passes nothing about any listed car.
        assertNull(add.getExtras());
    }
}
