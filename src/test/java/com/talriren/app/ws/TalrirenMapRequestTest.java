/*
 * Robolectric tests send a TalrirenMapRequest to the test backend or to a closed port and check
 * what reaches its OnFetchCompletedListener. An answer gives code 0, the body and the task, and a
 * failure gives code 1, an empty body and the task. A listener that throws is called only once.
 * The shared listener writes the three fields, and code staying null until the call is what the
 * first two tests wait on.
 */
package com.talriren.app.ws;

import android.os.Looper;

import com.talriren.app.TestBackend;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalrirenMapRequestTest {
    /**
     * Null until the listener runs; the tests wait for it to be set.
     */
    private Integer code;
    private String body;
    private int task;
    private final OnFetchCompletedListener listener = (c, r, t) -> {
        code = c;
        body = r;
        task = t;
    };

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void answerReachesListenerWithCodeZeroBodyAndTask() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("get", "make");
        new TalrirenMapRequest(RuntimeEnvironment.getApplication(), params, listener,
                Constants.URL + "GetVehicleDetails", Constants.TASK_MAKE).executeRequest("makes");
        TestBackend.waitFor(() -> code != null);

        assertEquals(0, (int) code);
        assertEquals(Constants.TASK_MAKE, task);
        // The body is parsed as JSON, and its details array must name Toyota; the raw body is the
        // failure message.
        assertTrue(body, new JSONObject(body).getJSONArray("details").toString().contains("Toyota"));
    }

    @Test
    public void failedRequestReachesListenerWithCodeOneAndEmptyBody() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and try-with-resources closes the socket at once,
        // so nothing is listening there when the request is sent.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        new TalrirenMapRequest(RuntimeEnvironment.getApplication(), new HashMap<>(), listener,
                "http://127.0.0.1:" + closedPort + "/mobileapp/api/GetVehicleDetails", 7).executeRequest("down");
        TestBackend.waitFor(() -> code != null);

        assertEquals(1, (int) code);
        assertEquals("", body);
        assertEquals(7, task);
    }

    @Test
    public void listenerThatFailsOnAFailedRequestIsCalledOnce() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // A one-element array, since the lambda can only change state through an effectively final
        // reference.
        int[] calls = {0};
        new TalrirenMapRequest(RuntimeEnvironment.getApplication(), new HashMap<>(), (c, r, t) -> {
            calls[0]++;
            // A listener that throws on the failure path must not be called a second time.
            throw new IllegalStateException("screen closed");
        }, "http://127.0.0.1:" + closedPort + "/mobileapp/api/GetVehicleDetails", 7).executeRequest("down");
        TestBackend.waitFor(() -> calls[0] > 0);
        // Runs any tasks still on the main looper, so a second call that was queued would be
        // counted before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
    }
}
