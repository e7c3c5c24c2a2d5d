/*
 * Pushes are handed to the push service as RemoteMessages built by Support.push, and the
 * notification they post is read back from the shadow NotificationManager. One test replays the
 * notification's content intent into DashboardActivity for push_mode "1", "2" and "3" and checks
 * where each leads. The other tests open a thread list, booking details or accident details and
 * change data on the backend. They then push and wait for the screen that is already open to show
 * the change. Each test starts with a fresh backend and a newly signed-up account.
 */
package com.talriren.app.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.AccidentDetailActivity;
import com.talriren.app.activities.AccidentListingActivity;
import com.talriren.app.activities.BookingDetailsActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.MessagesActivity;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.fragments.MessagesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.talriren.app.Views.rows;
import static com.talriren.app.Views.text;
import static com.talriren.app.messages.Support.book;
import static com.talriren.app.messages.Support.push;
import static com.talriren.app.messages.Support.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push posts a notification, its tap opens the dashboard, and it refreshes the open screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Client token of the account made in setUp; the bookings and the accident report below belong
     * to it.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        token = TestBackend.signUp(Support.newEmail());
    }

    /** Delivers the push and gives the dashboard its notification's tap opens. */
    private static DashboardActivity tapNotificationOf(String mode, String title, String message) {
        // The data pairs travel as a push would carry them, and push_mode picks the screen that
        // the tap leads to.
        push("title", title, "message", message, "push_mode", mode);
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is taken because one test calls this three times and every
        // earlier call has posted its own.
        Notification n = all.get(all.size() - 1);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is the one inside the PendingIntent, so building the dashboard from it
        // replays the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
    }

    private static Fragment shown(DashboardActivity a) {
        // The fragment in content_frame is the dashboard tab currently shown.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aPushPostsANotificationWhoseTapOpensTheDashboardOnItsTab() {
        DashboardActivity messages = tapNotificationOf("1", "Al Quoz Auto Care", "Your car is ready");
        // Mode "1" opens the messages tab with the bottom navigation visible.
        assertTrue(shown(messages) instanceof MessagesFragment);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.navigationBar).getVisibility());

        DashboardActivity bookings = tapNotificationOf("2", "Booking update", "Your booking was accepted");
        // Mode "2" opens the bookings tab.
        assertTrue(shown(bookings) instanceof BookingFragment);

        DashboardActivity accidents = tapNotificationOf("3", "Accident report", "A workshop sent a quotation");
        // Mode "3" is checked through the activities it starts. Every started intent is drained,
        // so the check does not depend on the order in which the dashboard starts them.
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(accidents).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        // Passing the list as the message shows everything that was started if the listing is
        // missing.
        assertTrue(started.toString(), started.contains(AccidentListingActivity.class.getName()));
    }

    @Test
    public void aPushRefreshesTheOpenThreadList() {
        MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        // Before any booking exists, the list is empty and the empty state is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noContent).getVisibility());

        String booking = book(token, "1");
        reply(booking, "We have your car");
        // This push has no push_mode, yet the open list is still expected to reload and show the
        // new thread.
        push("title", "Talriren", "message", "We have your car");
        RecyclerView rv = a.findViewById(R.id.rvMessages);
        // The list can only reach one row by fetching again after the push.
        TestBackend.waitFor(() -> rows(rv).size() == 1);
        assertEquals("We have your car", text(rows(rv).get(0), R.id.tvMessage));
        assertEquals(View.GONE, a.findViewById(R.id.noContent).getVisibility());
    }

    @Test
    public void aBookingOrAccidentPushRefreshesItsOpenDetails() {
        String booking = book(token, "1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class)
                .putExtra("booking_id", booking).putExtra("position", 0);
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, i).setup().get();
        TextView cost = details.findViewById(R.id.tvServiceCost);
        // A cost label starting with AED marks the first load as done.
        TestBackend.waitFor(() -> cost.getText().toString().startsWith("AED"));
        // The backend sets status 2 with a cost of 100, and the mode "2" push must make the open
        // screen fetch again and show AED 100.00.
        TestBackend.post("workshop/SetBookingStatus", "booking_id", booking, "status", "2", "cost", "100");
        push("title", "Booking", "message", "Quotation received", "push_mode", "2");
        TestBackend.waitFor(() -> cost.getText().toString().equals("AED 100.00"));

        // The post's details value is the new accident's id, which is passed as the id extra.
        String accident = TestBackend.post("api/AddAccidentDetails", "client_token", token,
                "location_coordinates", "25.2,55.3", "location", "Deira", "make", "Toyota", "model", "Corolla",
                "year", "2018").optString("details");
        AccidentDetailActivity report = Robolectric.buildActivity(AccidentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccidentDetailActivity.class).putExtra("id", accident))
                .setup().get();
        TextView status = report.findViewById(R.id.status);
        // Any text in the status means the first load is done, and that value is kept to compare
        // against.
        TestBackend.waitFor(() -> status.getText().length() > 0);
        String before = status.getText().toString();
        // After status 9 and a mode "3" push, the shown status only has to differ from before; no
        // particular label is checked.
        TestBackend.post("workshop/SetAccidentStatus", "accident_id", accident, "status", "9");
        push("title", "Accident", "message", "Rejected", "push_mode", "3");
        TestBackend.waitFor(() -> !status.getText().toString().equals(before));
    }
}
