/*
 * Drives the screen for one booking's conversation against a fresh backend. Each test signs up and
 * books at workshop "1", so every thread starts empty. Messages are seeded through AddMessage and
 * workshop replies, and the screen opens with the extras a thread row passes. Its rows are then
 * compared with the thread that GetMessageDetails returns from the server. The cases cover order
 * and sending, a blank message, a booking owned by another account, and replies that arrive while
 * the screen is open.
 */
package com.talriren.app.messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.SingleMessageActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talriren.app.Views.rows;
import static com.talriren.app.Views.text;
import static com.talriren.app.messages.Support.book;
import static com.talriren.app.messages.Support.reply;
import static org.junit.Assert.assertEquals;

/** One thread (SingleMessageActivity). */
@RunWith(RobolectricTestRunner.class)
public class SingleMessageTest {
    private String token;
    /**
     * Booking id used by open; aThreadThatIsNotThePersonsIsRefused replaces it before opening.
     */
    private String booking;

    @Before
    public void setUp() {
        TestBackend.start();
        token = TestBackend.signUp(Support.newEmail());
        booking = book(token, "1");
    }

    /** Started as a row of the thread list starts it. */
    private ActivityController<SingleMessageActivity> open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleMessageActivity.class);
        i.putExtra("booking_id", booking);
        i.putExtra("booking_type", "1");
        i.putExtra("workshop_name", "Al Quoz Auto Care");
        // setup runs the activity through create, start and resume, so the thread load has already
        // begun when this returns.
        return Robolectric.buildActivity(SingleMessageActivity.class, i).setup();
    }

    private static List<View> messages(SingleMessageActivity a) {
        return rows((RecyclerView) a.findViewById(R.id.rvMessages));
    }

    private JSONArray serverThread() throws Exception {
        // Reading the thread from the server keeps the send and refusal checks independent of what
        // the screen shows.
        return TestBackend.post("api/GetMessageDetails", "client_token", token, "booking_id", booking,
                "booking_type", "1").getJSONArray("details");
    }

    @Test
    public void threadShowsItsMessagesInOrderUnderTheWorkshopAndSendsOne() throws Exception {
        // A client message followed by a workshop reply, so the screen must list them in that
        // order.
        TestBackend.post("api/AddMessage", "client_token", token, "booking_id", booking, "booking_type", "1",
                "message", "Is my car ready?");
        reply(booking, "Tomorrow morning");
        SingleMessageActivity a = open().get();
        // Both rows must be bound before they are read.
        TestBackend.waitFor(() -> messages(a).size() == 2);

        assertEquals("Al Quoz Auto Care", a.getSupportActionBar().getTitle().toString());
        assertEquals("Is my car ready?", text(messages(a).get(0), R.id.tvMessage));
        assertEquals("Tomorrow morning", text(messages(a).get(1), R.id.tvMessage));
        // The workshop's row shows the sender name Al Quoz Auto Care.
        assertEquals("Al Quoz Auto Care", text(messages(a).get(1), R.id.tvSenderName));

        ((EditText) a.findViewById(R.id.etMessage)).setText("Thanks");
        a.findViewById(R.id.btnSend).performClick();
        // After sending, a third row appears, the input is cleared, and the server thread holds
        // the text at index 2.
        TestBackend.waitFor(() -> messages(a).size() == 3);
        assertEquals("Thanks", text(messages(a).get(2), R.id.tvMessage));
        assertEquals("", ((EditText) a.findViewById(R.id.etMessage)).getText().toString());
        assertEquals("Thanks", serverThread().getJSONObject(2).getString("message"));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        SingleMessageActivity a = open().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.pLoader).getVisibility() == View.GONE);
        // An empty thread finishes loading with the loader hidden and the empty state shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noContent).getVisibility());

        ((EditText) a.findViewById(R.id.etMessage)).setText("   ");
        // Three spaces count as empty. The toast is read right after the click with no wait, the
        // loader stays hidden, and the server thread keeps zero messages.
        a.findViewById(R.id.btnSend).performClick();

        assertEquals(a.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.pLoader).getVisibility());
        assertEquals(0, serverThread().length());
    }

    @Test
    public void aThreadThatIsNotThePersonsIsRefused() {
        // The booking is made by a different account, at workshop 2.
        booking = book(TestBackend.signUp(Support.newEmail()), "2");
        // Another sign-up follows, and the screen opened after it is expected to be refused this
        // thread.
        TestBackend.signUp(Support.newEmail());
        SingleMessageActivity a = open().get();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refused load shows the generic server error.
        assertEquals(a.getString(R.string.unknown_server_error), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.etMessage)).setText("Hello?");
        a.findViewById(R.id.btnSend).performClick();
        // The send button becoming enabled again marks the end of the send request.
        TestBackend.waitFor(() -> a.findViewById(R.id.btnSend).isEnabled());
        // The server's refusal text is shown as a toast, and the typed message stays in the input.
        assertEquals("No such conversation", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello?", ((EditText) a.findViewById(R.id.etMessage)).getText().toString());
    }

    @Test
    public void aWorkshopReplyShowsAfterAReloadOrAMessagePush() {
        ActivityController<SingleMessageActivity> controller = open();
        SingleMessageActivity a = controller.get();
        TestBackend.waitFor(() -> a.findViewById(R.id.pLoader).getVisibility() == View.GONE);

        reply(booking, "We start at nine");
        // The reply was added after the first load, so pausing and resuming must fetch the thread
        // again.
        controller.pause().resume();
        TestBackend.waitFor(() -> messages(a).size() == 1);
        assertEquals("We start at nine", text(messages(a).get(0), R.id.tvMessage));

        reply(booking, "All done");
        // A mode "1" push must refresh the open thread in the same way.
        Support.push("title", "Al Quoz Auto Care", "message", "All done", "push_mode", "1");
        TestBackend.waitFor(() -> messages(a).size() == 2);
        assertEquals("All done", text(messages(a).get(1), R.id.tvMessage));
    }
}
