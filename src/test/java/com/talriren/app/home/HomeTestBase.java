package com.talriren.app.home;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.utils.Constants;


import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What every home test starts from: the backend stand-in and a clean home state. */
abstract class HomeTestBase {

    @Before
    public void setUpHome() {
        TestBackend.start();
        // Location services off unless a test turns them on, so no permission screen opens.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Constants.location = "";
        Constants.latitude = null;
        Constants.longitude = null;
        Constants.make = "";
        Constants.currentCar = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A field of the backend stand-in's store, or of an object in it. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object store() {
        return field(TestBackend.server(), "store");
    }

    static Object client(String email) {
        try {
            Method m = store().getClass().getDeclaredMethod("clientByEmail", String.class);
            m.setAccessible(true);
            return m.invoke(store(), email);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the list's rows, then taps the one holding the text. */
    static void tapRow(RecyclerView rv, String text) {
        TestBackend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        Views.row(rv, View.NO_ID, text).performClick();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
