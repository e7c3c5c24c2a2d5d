package com.talriren.app.messages;

import com.google.firebase.messaging.RemoteMessage;
import com.talriren.app.TestBackend;
import com.talriren.app.fcm.TalrirenFirebaseIIDService;


import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.UUID;

/** Shared steps of the messages tests: bookings, replies and pushes. */
final class Support {
    private Support() {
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
}
