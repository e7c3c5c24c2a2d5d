package com.talriren.app.messages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talriren.app.TestBackend;
import com.talriren.app.fcm.TalrirenFirebaseIIDService;


import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Shared steps of the messages tests: bookings, replies, pushes and reading list rows. */
final class Support {
    private Support() {
    }

    static void start() {
        TestBackend.start();
    }

    static String newEmail() {
        return "m" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Books a service at the workshop for tomorrow; gives the booking id (its thread's id). */
    static String book(String token, String workshopId) {
        return TestBackend.post("api/BookTable", "client_token", token, "merchant_id", workshopId, "services", "1",
                "appointment_date", LocalDate.now().plusDays(1).toString(), "make", "Toyota", "model", "Corolla",
                "year", "2018").optString("details");
    }

    static JSONObject reply(String bookingId, String text) {
        return TestBackend.post("workshop/AddReply", "booking_id", bookingId, "booking_type", "1", "message", text);
    }

    static TalrirenFirebaseIIDService pushService() {
        return Robolectric.buildService(TalrirenFirebaseIIDService.class).create().get();
    }

    /** Delivers a push as the push host would: data pairs key, value. */
    static void push(String... data) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("to");
        for (int i = 0; i < data.length; i += 2) {
            b.addData(data[i], data[i + 1]);
        }
        pushService().onMessageReceived(b.build());
    }

    /** The laid-out rows of a list. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null) rows.add(h.itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row whose id view reads the given text, or null. */
    static View row(RecyclerView rv, int id, String value) {
        for (View r : rows(rv)) {
            if (text(r, id).equals(value)) return r;
        }
        return null;
    }
}
