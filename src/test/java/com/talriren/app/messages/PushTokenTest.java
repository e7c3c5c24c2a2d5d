/*
 * Checks that the device's push token reaches the backend and stays tied to the signed-in account.
 * Registrations are counted from logged replies. The push_to list of a workshop reply shows which
 * device tokens the backend would notify. The second test refreshes the token for an account that
 * has a car, then checks that a new booking's car chooser still lists that car.
 */
package com.talriren.app.messages;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.BookNowActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static com.talriren.app.messages.Support.book;
import static com.talriren.app.messages.Support.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The push token goes to the backend, and a refresh leaves the signed-in person's requests alone. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // currentCar is static and could carry a car from another test into the chooser check.
        Constants.currentCar = null;
    }

    /** Registrations the backend has answered (registerMobile has no listener; its reply is logged). */
    private static long registered() {
        // Entries under the "Response = " tag that contain "Device registered" are counted, so the
        // total rises by one for each answered registration.
        return ShadowLog.getLogsForTag("Response = ").stream()
                .filter(l -> l.msg.contains("Device registered")).count();
    }

    @Test
    public void aNewTokenIsRegisteredAndTheTokenSentAgainAfterSignIn() throws Exception {
        String email = Support.newEmail();
        // The account is created directly on the backend, so the registration being counted comes
        // only from the login screen.
        TestBackend.post("api/SignUp", "email", email, "password", "secret", "first_name", "Sam");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        // Signing in must produce exactly one registration.
        TestBackend.waitFor(() -> registered() == 1);
        // The booking uses the token the app stored at login, so the reply's push_to reflects this
        // device.
        String booking = book(new AppUtils(RuntimeEnvironment.getApplication()).getToken(), "1");
        JSONArray devices = reply(booking, "Hello").getJSONArray("push_to");
        // The first device in push_to must be this instance's Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), devices.getString(0));

        Support.pushService().onNewToken("refreshed-push-token");
        // A second registration follows the refresh. Only containment is checked, because
        // push_to's order and length are not fixed here.
        TestBackend.waitFor(() -> registered() == 2);
        devices = reply(booking, "Hello again").getJSONArray("push_to");
        assertTrue(devices.toString(), devices.toString().contains("refreshed-push-token"));
    }

    @Test
    public void aTokenRefreshKeepsTheSignedInPersonsCars() {
        String token = TestBackend.signUp(Support.newEmail());
        // The car is added before the refresh and must still appear in the chooser afterwards.
        TestBackend.addCar(token, "Nissan", "Patrol", "2020", "4.0", "");
        Support.pushService().onNewToken("refreshed-push-token");

        BookNowActivity booking = Robolectric.buildActivity(BookNowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookNowActivity.class).putExtra("id", "1")).setup().get();
        Fragment chooser = booking.getSupportFragmentManager().findFragmentByTag("ChooseCarFragment");
        TextView model = chooser.getView().findViewById(R.id.tvModel);
        // The chooser shows model and year together, so the wait expects "Patrol 2020".
        TestBackend.waitFor(() -> model.getText().toString().equals("Patrol 2020"));
        assertEquals("Nissan", ((TextView) chooser.getView().findViewById(R.id.tvMake)).getText().toString());
    }
}
