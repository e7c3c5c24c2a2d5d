/*
 * Shared backend and device steps for the accident tests. client signs up a fresh client and
 * clears the static car choice in Constants; report, quote, status and details then post to the
 * backend as the client or the workshop, with report and quote returning the new ids taken from
 * the "details" field of the reply. DeviceGeocoder stands in for Geocoder as a Robolectric shadow.
 * notification and smsCode read what the app has posted to the shadow NotificationManager.
 */
package com.talriren.app.accidents;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.talriren.app.TestBackend;
import com.talriren.app.utils.Constants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the accident tests: the client's and the workshop's side on the backend, and notifications. */
final class AccidentSteps {
    /**
     * Counts the clients signed up in this run; with System.nanoTime it keeps each sign-up email
     * distinct.
     */
    private static int clients;

    private AccidentSteps() {
    }

    /** The device's geocoder: an address line for any coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Reports a geocoder as available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            // Locale.US keeps the decimal point a dot; 25.2, 55.27 becomes "Street at 25.20,
            // 55.27, Dubai".
            address.setAddressLine(0, String.format(Locale.US, "Street at %.2f, %.2f, Dubai", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** A signed-up client, with the shared car choice cleared. */
    static String client() {
        // These Constants fields are static, so values set earlier in the same process would
        // otherwise still be there when the next screen reads them.
        Constants.make = Constants.model = Constants.year = Constants.capacity = Constants.transmission = "";
        Constants.currentCar = null;
        return TestBackend.signUp("accidents" + (++clients) + "-" + System.nanoTime() + "@example.com");
    }

    /** A report as the app files it, with one small photo. */
    static String report(String token, String carId) throws Exception {
        // The location and coordinates here are the ones the detail and list tests expect to see
        // on screen; the reply's "details" field is the new report's id.
        return TestBackend.post("api/AddAccidentDetails", "client_token", token, "contact_phone", "+971501234567",
                "location", "Al Wasl Road, Dubai", "location_coordinates", "25.2,55.27", "client_vehicle_id", carId,
                "accident_details", "Rear bumper", "accident_images", "[/9j/4AAQSkZJRg==]").getString("details");
    }

    /**
     * Posts a quotation as workshop merchant for the report; parts may be "" with a cost of "0"
     * for a services-only quote. Returns the new quotation's id.
     */
    static String quote(String accidentId, String merchant, String amount, String parts, String partsCost) throws Exception {
        JSONObject r = TestBackend.post("workshop/AddQuotation", "accident_id", accidentId, "merchant_id", merchant,
                "service_amount", amount, "services", "Body repair,Painting", "spare_parts", parts,
                "spare_parts_cost", partsCost, "notes", "Notes of " + merchant);
        return r.getString("details");
    }

    /**
     * Sets the report's status from the workshop side, bypassing any client screen.
     */
    static void status(String accidentId, int status) {
        TestBackend.post("workshop/SetAccidentStatus", "accident_id", accidentId, "status", String.valueOf(status));
    }

    /**
     * The report as the client's own API returns it, used to read its status and costs straight
     * from the backend.
     */
    static JSONObject details(String token, String accidentId) throws Exception {
        return TestBackend.post("api/GetAccidentDetails", "client_token", token, "id", accidentId).getJSONObject("details");
    }

    /** Title and text of the notification posted under the id, or "" when there is none. */
    static String notification(int id) {
        // The shadow notification manager records what the app posts, so the notification can be
        // looked up by id.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // If either extra is missing, string concatenation writes "null" in its place.
        return n == null ? "" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The verification code of the latest SMS stand-in notification. */
    static String smsCode() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String code = null;
        // Walks all posted notifications and keeps the last one whose text starts with the code
        // phrase, so later codes win.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().startsWith("Your verification code")) {
                // The code is taken as the text's last six characters.
                code = text.toString().substring(text.length() - 6);
            }
        }
        // Null when no notification matched.
        return code;
    }
}
