/*
 * Drives the message thread list against a backend that is started before each test. The first
 * test seeds two bookings, workshop replies and a client message, then opens the Messages tab of
 * the dashboard. It waits until the request queue is empty and the images have loaded, then checks
 * each row and the intent a row click starts. The second test checks the empty state for a fresh
 * account. It then points the shared base URL at a port where nothing listens and expects the
 * generic server error toast.
 */
package com.talriren.app.messages;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.MessagesActivity;
import com.talriren.app.activities.SingleMessageActivity;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.Utils;
import com.talriren.app.ws.base.VolleyWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static com.talriren.app.Views.row;
import static com.talriren.app.Views.rows;
import static com.talriren.app.Views.text;
import static com.talriren.app.messages.Support.book;
import static com.talriren.app.messages.Support.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The list of message threads (Messages tab, MessagesActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadsTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void messagesTabListsOneRowPerThreadAndARowOpensItsThread() throws Exception {
        // The random email gives each test its own account, and the returned client token is used
        // for the bookings and the AddMessage post below.
        String token = TestBackend.signUp(Support.newEmail());
        // The assertions below expect booking 1 to be at Al Quoz Auto Care and booking 2 at Deira
        // Motors Workshop, and each id is also its thread's id.
        String first = book(token, "1");
        String second = book(token, "2");
        reply(first, "Your car is ready");
        // The client writes in the second thread before the workshop's last reply, so that row
        // must show the newest message rather than the first.
        TestBackend.post("api/AddMessage", "client_token", token, "booking_id", second, "booking_type", "1",
                "message", "Can I come at noon?");
        // The reply's details are kept so the expected time is built from the server's own
        // date_created, not from a clock read here.
        JSONObject last = reply(second, "Noon is fine").getJSONObject("details");

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.btnMessage).performClick();
        // The tab asks for its list twice and builds a new adapter on each reply: let every reply in.
        TestBackend.waitFor(() -> {
            // cancelAll with a filter that always returns false cancels nothing; it only visits
            // every queued request and records whether any is still there.
            boolean[] pending = {false};
            VolleyWrapper.getInstance(null).getRequestQueue().cancelAll(r -> {
                pending[0] = true;
                return false;
            });
            // The wait ends only when no request is left and the list exists, so the adapter read
            // next is the last one built.
            return !pending[0] && activity.findViewById(R.id.rvMessages) != null;
        });
        RecyclerView rv = activity.findViewById(R.id.rvMessages);
        // Picasso hands its results over in batches after a delay: let the clock run meanwhile.
        TestBackend.waitFor(() -> {
            // Each poll advances the main looper clock by 50 ms so that delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View shown = row(rv, R.id.tvSenderName, "Deira Motors Workshop");
            // The wait ends once the Deira row's thumbnail holds a BitmapDrawable.
            return shown != null && ((ImageView) shown.findViewById(R.id.ivUserThumb)).getDrawable() instanceof BitmapDrawable;
        });

        // Two threads give two rows, although the second thread holds three messages.
        assertEquals(2, rows(rv).size());
        // The first thread's row is found by its message text and must carry the name of booking
        // 1's workshop.
        assertEquals("Al Quoz Auto Care", text(row(rv, R.id.tvMessage, "Your car is ready"), R.id.tvSenderName));
        View row = row(rv, R.id.tvSenderName, "Deira Motors Workshop");
        assertEquals("Noon is fine", text(row, R.id.tvMessage));
        assertEquals("Toyota Corolla 2018", text(row, R.id.tvVehicle));
        // The app's own parser and formatter turn the server date into the expected text, so the
        // check follows the app's format instead of a fixed string.
        assertEquals(Utils.getDefaultDateFormat().format(AppUtils.getDefaultDate(last.getString("date_created"))),
                text(row, R.id.tvTime));
        // With rows present, the empty-state view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.noContent).getVisibility());

        row.performClick();
        // The row click must start SingleMessageActivity with the booking id, booking type "1" and
        // workshop name. SingleMessageTest.open builds the same extras by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleMessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second, started.getStringExtra("booking_id"));
        assertEquals("1", started.getStringExtra("booking_type"));
        assertEquals("Deira Motors Workshop", started.getStringExtra("workshop_name"));
    }

    @Test
    public void noThreadsShowTheEmptyStateAndAFailedRequestTheServerError() throws Exception {
        // A fresh account has no bookings, so the list must come back empty.
        TestBackend.signUp(Support.newEmail());
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // The loader turning GONE marks the end of the first request.
        TestBackend.waitFor(() -> activity.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noContent).getVisibility());
        assertEquals(0, rows(activity.findViewById(R.id.rvMessages)).size());

        // Binding port 0 picks a free local port. Once the socket closes, nothing listens there,
        // so requests to this base URL fail.
        try (ServerSocket s = new ServerSocket(0)) {
            Constants.URL = "http://127.0.0.1:" + s.getLocalPort() + "/mobileapp/api/";
        }
        // A second activity sends its request to the closed port.
        Robolectric.buildActivity(MessagesActivity.class).setup();
        // The test waits for any toast, then requires it to be the generic server error.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_server_error),
                ShadowToast.getTextOfLatestToast());
    }
}
