package com.talriren.app;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.talriren.app.utils.AppUtils;

import com.talriren.app.utils.Constants;
import com.talriren.app.ws.base.VolleyWrapper;
import com.talriren.backend.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    /**
     * Starts the server afresh from its data file; points the app at it and drops the last test's queue. Also
     * does the host's part of a start that Robolectric leaves out: creating the manifest's providers.
     */
    public static BackendServer start() {
        try {
            // Picasso keeps one instance per process: each test's application gets its own.
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            Context app = RuntimeEnvironment.getApplication();
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(0);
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

    /** The server the last start() began. */
    public static BackendServer server() {
        return server;
    }

    /**
     * Posts form fields to the server directly, as another program would: `path` is "api/Name" for
     * the app's endpoints or "workshop/Name" for the workshop side's. Fields go as name, value pairs.
     */
    public static JSONObject post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                    + "/mobileapp/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    reply.write(b, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates an account on the server and stores its session as LoginActivity does; gives the token. */
    public static String signUp(String email) {
        try {
            JSONObject d = post("api/SignUp", "email", email, "password", "secret", "first_name", "Sam")
                    .getJSONObject("details");
            AppUtils.storeSession(RuntimeEnvironment.getApplication(), d);
            return d.getString("token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves a car to the client's list on the server; gives its id. */
    public static String addCar(String token, String make, String model, String year, String engine, String body) {
        try {
            return post("api/AddCarClient", "client_token", token, "make", make, "model", model,
                    "year", year, "engine_capacity_liter", engine, "car_body", body).getString("details");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
