package com.talriren.app;

import android.os.Looper;

import com.talriren.app.utils.Constants;
import com.talriren.app.ws.base.VolleyWrapper;
import com.talriren.backend.BackendServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: the backend stand-in on a free port of 127.0.0.1 with Constants pointed at it, a
 * fresh Volley queue for each test, and waiting for Volley's delivery on the main looper.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the server once for the JVM; points the app at it and drops the last test's queue. */
    public static BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        Constants.URL = server.getUrl();
        Constants.GET_OFFER_DETAILS_URL = Constants.URL + "GetOfferDetails";
        Constants.LOGO_BASE_URL = server.getLogoBaseUrl();
        try {
            Field f = VolleyWrapper.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            VolleyWrapper old = (VolleyWrapper) f.get(null);
            if (old != null) {
                old.getRequestQueue().stop();
            }
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
