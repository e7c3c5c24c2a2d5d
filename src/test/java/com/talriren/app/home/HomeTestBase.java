package com.talriren.app.home;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.talriren.app.TestBackend;
import com.talriren.app.utils.Constants;

import net.ralphpina.permissionsmanager.PermissionsManagerProvider;

import com.talriren.backend.BackendServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for every home test: the providers the system creates at start, a clean home state. */
abstract class HomeTestBase {

    @Before
    public void setUpHome() {
        TestBackend.start();
        Robolectric.setupContentProvider(PermissionsManagerProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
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

    /** The device ids the backend stand-in holds for the account with this e-mail. */
    static List<?> devicesOf(String email) {
        try {
            Field f = BackendServer.class.getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(TestBackend.start());
            Method m = store.getClass().getDeclaredMethod("clientByEmail", String.class);
            m.setAccessible(true);
            Object client = m.invoke(store, email);
            Field d = client.getClass().getDeclaredField("devices");
            d.setAccessible(true);
            return (List<?>) d.get(client);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static String snackbar(Activity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
