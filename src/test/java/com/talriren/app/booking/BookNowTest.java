/*
 * Checks the booking confirmation screen and phone verification under Robolectric against the test
 * backend. setUp signs up a fresh account and fills the static Constants with a workshop, a car,
 * two services and a price, which BookNowActivity reads when open() builds it. Tests then tap the
 * form and check the outcome through backend endpoints, toasts, dialogs and started intents.
 * pickDay drives the calendar widget through its child views and returns the date it expects the
 * backend to store. sentCode reads the verification code out of posted notifications.
 */
package com.talriren.app.booking;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.BookNowActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.EstimationActivity;
import com.talriren.app.activities.VerifyPhoneActivity;
import com.talriren.app.models.Car;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.models.WorkshopModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookNowTest {
    private String token;
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        TestBackend.start();
        // Calendar read and write permissions are granted before any booking screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // nanoTime in the address gives each test a new account, so its booking list starts empty.
        token = TestBackend.signUp("book-" + System.nanoTime() + "@example.com");
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        WorkshopModel workshop = new WorkshopModel();
        workshop.setId("1");
        workshop.setName("Al Quoz Auto Care");
        workshop.setLocation("Street 8, Al Quoz Industrial 3, Dubai");
        Constants.currentWorkshop = workshop;
        Car car = new Car();
        car.setMake("Toyota");
        car.setModel("Corolla");
        car.setYear("2018");
        car.setEngine("1.6");
        Constants.currentCar = car;
        Constants.body = "Sedan";
        Constants.IS_OFFER = false;
        // selectedServices is static, so it is cleared before the two services are added;
        // otherwise items left by an earlier test would join them.
        Constants.selectedServices.clear();
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        Constants.selectedServices.add(new SubServiceItem("Oil filter replacement", "2"));
        Constants.price = "148.5";
    }

    private BookNowActivity open() {
        // The "id" extra is "1", matching the id of the workshop set in setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNowActivity.class).putExtra("id", "1");
        return Robolectric.buildActivity(BookNowActivity.class, intent).setup().get();
    }

    /**
     * Stores the number and the verified flag the same way a successful VerifyPhoneActivity does,
     * so the form treats that number as verified.
     */
    private void verified(String phone) {
        tinyDB.putString("phone", phone);
        tinyDB.putBoolean("is_verified", true);
    }

    /** Taps the given day in the calendar, moving forward `months` months first; gives "yyyy-MM-d". */
    static String pickDay(CollapsibleCalendar calendar, int months, int day) {
        // The calendar's first child is its header and its third is the day grid; the header's
        // third child is pressed once per month to move forward.
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        for (int i = 0; i < months; i++) header.getChildAt(2).performClick();
        ViewGroup grid = (ViewGroup) calendar.getChildAt(2);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                // Rows are scanned top to bottom, and the first cell whose text equals the day
                // number is tapped.
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    cell.performClick();
                    // The returned date is today's calendar plus the months moved, with a
                    // two-digit month and day; one month on from a December date gives January of
                    // the next year, so day 15 becomes "<next year>-01-15".
                    Calendar when = Calendar.getInstance();
                    when.add(Calendar.MONTH, months);
                    return String.format("%d-%02d-%02d", when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, day);
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void bookingStoresServicesAndPriceThenShowsIdAndGoesToDashboard() throws Exception {
        verified("+971501234567");
        BookNowActivity book = open();
        assertEquals("Toyota", text(book, R.id.make));
        // The model line joins the model, body type and engine size from Constants.
        assertEquals("Corolla Sedan 1.6", text(book, R.id.model));
        assertEquals("148.5 AED", text(book, R.id.price));
        assertEquals("+971501234567", text(book, R.id.phone));
        assertEquals(View.GONE, book.findViewById(R.id.btnVerify).getVisibility());

        // Day 15 of next month always lies in the future, so the date check passes.
        String day = pickDay(book.findViewById(R.id.calendarView), 1, 15);
        ((EditText) book.findViewById(R.id.comments)).setText("Please check the brakes too");
        book.findViewById(R.id.confirm).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
        // The booking id is taken from the success dialog's text and used to fetch the stored
        // booking.
        Matcher m = Pattern.compile("Your booking id is (\\d+)\\.").matcher(shown);
        assertTrue(shown, m.find());
        JSONObject details = TestBackend.post("api/GetBookingDetails", "client_token", token, "booking_id", m.group(1))
                .getJSONObject("details");
        assertEquals("Engine oil change, Oil filter replacement", details.getString("services"));
        // The price sent as "148.5" comes back stored with two decimals.
        assertEquals("148.50", details.getString("cost"));
        assertEquals(day, details.getString("appointment_date"));
        assertEquals("Please check the brakes too", details.getString("notes"));
        assertEquals("+971501234567", details.getString("contact_phone"));
        assertEquals("Toyota", details.getString("make"));
        assertEquals("1", details.getString("current_status_code"));

        dialog.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard is started with FLAG_ACTIVITY_CLEAR_TOP set, the booking screen finishes
        // and the static service list is emptied.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(book.isFinishing());
        assertTrue(Constants.selectedServices.isEmpty());
    }

    @Test
    public void estimateShowsTheChosenServicesAndTheirCost() {
        // No verified phone is stored here; the estimate screen opens without one.
        BookNowActivity book = open();
        book.findViewById(R.id.btnShowEstimation).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(EstimationActivity.class.getName(), next.getComponent().getClassName());

        EstimationActivity estimate = Robolectric.buildActivity(EstimationActivity.class, next).setup().get();
        String rows = Views.allRowTexts(estimate.findViewById(R.id.rvServices));
        assertTrue(rows, rows.contains("Engine oil change") && rows.contains("Oil filter replacement"));
        assertEquals("148.5 AED", text(estimate, R.id.tvTotal));
        assertEquals("Al Quoz Auto Care", text(estimate, R.id.tvWorkshopName));
    }

    @Test
    public void eachCheckOfTheFormShowsItsMessageAndSendsNothing() throws Exception {
        BookNowActivity book = open();
        EditText phone = book.findViewById(R.id.phone);

        // Unverified phone.
        phone.setText("0501234567");
        book.findViewById(R.id.confirm).performClick();
        assertEquals("Please verify your mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btnVerify).getVisibility());

        // A number that cannot be verified.
        phone.setText("12345");
        book.findViewById(R.id.btnVerify).performClick();
        // An invalid number gets an error on the field and starts no verification screen.
        assertEquals("Enter a valid mobile", phone.getError().toString());
        assertEquals(null, shadowOf(book).getNextStartedActivity());

        // Verified, then changed: asks again, and Verify sends the new number on.
        verified("+971501234567");
        phone.setText("0509999999");
        book.findViewById(R.id.confirm).performClick();
        assertEquals("Please verify your mobile number", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.btnVerify).performClick();
        Intent verify = shadowOf(book).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), verify.getComponent().getClassName());
        // VerifyPhoneActivity receives the number exactly as it was typed.
        assertEquals("0509999999", verify.getStringExtra("phone"));

        // Verified number, no date yet.
        phone.setText("+971501234567");
        book.findViewById(R.id.confirm).performClick();
        assertEquals(book.getString(R.string.please_select_date), ShadowToast.getTextOfLatestToast());

        // Today cannot be booked.
        pickDay(book.findViewById(R.id.calendarView), 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(book.getString(R.string.select_a_valid_date), ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.confirm).performClick();
        assertEquals(book.getString(R.string.please_select_date), ShadowToast.getTextOfLatestToast());

        // None of the refused taps created a booking on the backend.
        assertEquals(0, TestBackend.post("api/GetUserBookings", "client_token", token)
                .getJSONArray("details").length());
    }

    @Test
    public void refusedBookingShowsTheServerMessageNotASuccess() throws Exception {
        verified("+971501234567");
        // The stored token is replaced before the screen opens, so the booking call gets the
        // backend's error message, which the screen shows as a toast.
        new AppUtils(RuntimeEnvironment.getApplication()).setToken("expired-session");
        BookNowActivity book = open();
        pickDay(book.findViewById(R.id.calendarView), 1, 15);
        book.findViewById(R.id.confirm).performClick();
        TestBackend.waitFor(() -> "Invalid client Token".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void confirmingOfflineTakesTheLoaderAway() {
        verified("+971501234567");
        BookNowActivity book = open();
        pickDay(book.findViewById(R.id.calendarView), 1, 15);
        // Clearing the active network makes the connectivity check fail; the assertions run right
        // after the click with no waiting, so the toast and the hidden loader must both be set at
        // once.
        shadowOf((ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        book.findViewById(R.id.confirm).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, book.findViewById(R.id.pLoader).getVisibility());
    }

    @Test
    public void confirmingWithoutACarBooksNothing() throws Exception {
        // With no current car, the confirm tap must end with the loader hidden and nothing booked.
        Constants.currentCar = null;
        verified("+971501234567");
        BookNowActivity book = open();
        pickDay(book.findViewById(R.id.calendarView), 1, 15);
        book.findViewById(R.id.confirm).performClick();
        View loader = book.findViewById(R.id.pLoader);
        TestBackend.waitFor(() -> loader.getVisibility() == View.GONE);
        assertEquals(0, TestBackend.post("api/GetUserBookings", "client_token", token)
                .getJSONArray("details").length());
    }

    /**
     * Returns the first six-digit number that follows "is " in the text of any posted
     * notification, or null while none has arrived.
     */
    private String sentCode() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Matcher m = Pattern.compile("is (\\d{6})").matcher(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if (m.find()) return m.group(1);
        }
        return null;
    }

    @Test
    public void verifyingThePhoneTakesOnlyTheCodeThatArrived() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class)
                .putExtra("phone", "0501234567");
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> sentCode() != null);
        String code = sentCode();
        EditText etCode = verify.findViewById(R.id.etCode);

        verify.findViewById(R.id.btnVerify).performClick();
        assertEquals("Please type the OTP we sent to your number.", ShadowToast.getTextOfLatestToast());

        // The wrong code can never equal the one sent: it is "000000" unless that was sent, and
        // "111111" otherwise.
        etCode.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnVerify).performClick();
        TestBackend.waitFor(() -> "Invalid code entered...".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the number unverified and the screen open.
        assertFalse(tinyDB.getBoolean("is_verified"));
        assertFalse(verify.isFinishing());

        etCode.setText(code);
        verify.findViewById(R.id.btnVerify).performClick();
        TestBackend.waitFor(verify::isFinishing);
        // Success stores the number in international form and sets the verified flag.
        assertEquals("+971501234567", tinyDB.getString("phone"));
        assertTrue(tinyDB.getBoolean("is_verified"));

        // Back on the booking screen the number shows as verified.
        BookNowActivity book = open();
        assertEquals("+971501234567", text(book, R.id.phone));
        assertEquals(View.GONE, book.findViewById(R.id.btnVerify).getVisibility());
    }
}
