/*
 * Drives the accident-car form under Robolectric against the test backend with a freshly signed-up
 * account. It picks a make and a model from the server's lists, then checks three things: the year
 * step reports that no years came back, saving is refused with a prompt for the year, and the
 * account on the server still holds no cars.
 */
package com.talriren.app.cars;

import android.view.View;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AddingAccidentCarActivity;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Nothing starts AddingAccidentCarActivity; started directly it reads the years in another shape than the server's. */
@RunWith(RobolectricTestRunner.class)
public class AddingAccidentCarTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // Constants fields are static and outlive each test, so a car or a make list from an
        // earlier test could otherwise leak into this one.
        Constants.currentCar = null;
        Constants.makes.clear();
    }

    @Test
    public void makeAndModelComeFromTheServerButItsYearStepFindsNoYears() throws Exception {
        String token = TestBackend.signUp("cars-accident-" + System.nanoTime() + "@example.com");
        AddingAccidentCarActivity a = Robolectric.buildActivity(AddingAccidentCarActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        Screens.waitLoaded(root);
        View save = a.findViewById(R.id.getquote);

        // Saving before any choice stops at the first check, the make.
        save.performClick();
        assertEquals(a.getString(R.string.select_make), Views.snackbar(a));
        root.findViewById(R.id.btnMake).performClick();
        Screens.pick("Toyota");
        Screens.waitLoaded(root);
        root.findViewById(R.id.btnModel).performClick();
        Screens.pick("Corolla");
        Screens.waitLoaded(root);
        // Choosing the model triggers the year lookup, and the snackbar reports that none came
        // back.
        assertEquals(a.getString(R.string.years_not_available), Views.snackbar(a));
        root.findViewById(R.id.btnYear).performClick();
        assertEquals(a.getString(R.string.no_matches), Views.snackbar(a));
        save.performClick();
        assertEquals(a.getString(R.string.select_year), Views.snackbar(a));
        // The refused save keeps the activity open, and nothing reaches the server, so the
        // account's car list stays at zero.
        assertFalse(a.isFinishing());
        assertEquals(0, TestBackend.post("api/GetCarClient", "client_token", token).getJSONArray("details").length());
    }
}
