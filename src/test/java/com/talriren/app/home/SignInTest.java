/*
 * Robolectric tests of sign-in and sign-out: Google and Facebook from the dashboard's login card,
 * e-mail login and account creation on LoginActivity with onward routing by login_attribute,
 * log-out through the splash, and refused or invalid attempts. For a social sign-in, the test
 * builds the provider's sign-in activity from the intent the dashboard started for a result, fills
 * it in, and hands its result back with receiveResult. Results are read from the TinyDB keys
 * isLoggedIn and name, the token in AppUtils, the dashboard's views through signedInMenu, and the
 * TestBackend store through HomeTestBase's reflection helpers. Sign-in finishes asynchronously, so
 * checks wait with TestBackend.waitFor.
 */
package com.talriren.app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginStandInActivity;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.FaultFindActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.ReportAccidentActivity;
import com.talriren.app.activities.SplashActivity;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.talriren.app.Views.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends HomeTestBase {

    /**
     * True only when all three hold: logout item visible, tab bar visible and login view gone. A
     * half-updated screen gives false, so waiting on it waits for the whole switch.
     */
    private static boolean signedInMenu(DashboardActivity a) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_logout).isVisible()
                && a.findViewById(R.id.navigationBar).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.login).getVisibility() == View.GONE;
    }

    @Test
    public void googleFromTheHomeCard() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginLayout).getVisibility());
        assertFalse(signedInMenu(a));

        a.findViewById(R.id.connectWithGoogle).performClick();
        // This intent is used both to build the sign-in activity and to hand the result back, so
        // receiveResult can match it to the dashboard's original request.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity google = Robolectric.buildActivity(SignInStandInActivity.class, signIn).setup().get();
        ((EditText) google.findViewById(SignInStandInActivity.ID_EMAIL)).setText("lina@example.com");
        ((EditText) google.findViewById(SignInStandInActivity.ID_NAME)).setText("Lina Haddad");
        google.findViewById(SignInStandInActivity.ID_OK).performClick();
        // Delivers the OK code with the result intent the sign-in screen set when OK was tapped.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, shadowOf(google).getResultIntent());

        TinyDB tinyDB = new TinyDB(a);
        // The stored flag appears only after the handled result's backend call completes, so the
        // test waits instead of asserting at once.
        TestBackend.waitFor(() -> tinyDB.getBoolean("isLoggedIn"));
        assertEquals("Lina Haddad", tinyDB.getString("name"));
        assertFalse(new AppUtils(a).getToken().isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.loginLayout).getVisibility());
        TestBackend.waitFor(() -> signedInMenu(a));
        // Reads the backend client record for this e-mail by reflection and waits until its
        // devices list has an entry.
        TestBackend.waitFor(() -> !((java.util.List<?>) field(client("lina@example.com"), "devices")).isEmpty());
    }

    /** Continue with Facebook; on its screen, the person types an e-mail and a name and taps OK, or Cancel. */
    private static void facebook(DashboardActivity a, String email, String first, String last) {
        a.findViewById(R.id.connectWithFacebook).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity fb = Robolectric.buildActivity(LoginStandInActivity.class, login).setup().get();
        ((EditText) fb.findViewById(LoginStandInActivity.ID_EMAIL)).setText(email);
        ((EditText) fb.findViewById(LoginStandInActivity.ID_FIRST_NAME)).setText(first);
        ((EditText) fb.findViewById(LoginStandInActivity.ID_LAST_NAME)).setText(last);
        // A null e-mail selects Cancel, otherwise OK; the null first and last names are typed in
        // as well.
        fb.findViewById(email == null ? LoginStandInActivity.ID_CANCEL : LoginStandInActivity.ID_OK).performClick();
        // The result code is taken from the screen itself, so a Cancel passes back whatever code
        // that screen set.
        shadowOf(a).receiveResult(login, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
    }

    @Test
    public void facebookFromTheHomeCard() {
        // The isFirstOpen flag is stored before the dashboard is built, as in the log-out test.
        new TinyDB(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("isFirstOpen", true);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        facebook(a, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancelled Facebook sign-in, the person is still signed out.
        assertFalse(new TinyDB(a).getBoolean("isLoggedIn"));
        assertFalse(signedInMenu(a));

        facebook(a, "rami@example.com", "Rami", "Saleh");
        TestBackend.waitFor(() -> signedInMenu(a));
        // The stored name joins first and last names with a space, while the backend keeps the
        // last name in its own field.
        assertEquals("Rami Saleh", new TinyDB(a).getString("name"));
        assertEquals("Saleh", field(client("rami@example.com"), "lastName"));

        // Logged out, back through the splash: a second person signs in the same way.
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The splash's delay runs on the main looper clock, so three seconds pass before it starts
        // the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DashboardActivity out = Robolectric.buildActivity(DashboardActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertFalse(signedInMenu(out));
        facebook(out, "nour@example.com", "Nour", "");
        TestBackend.waitFor(() -> signedInMenu(out));
        // With an empty last name, the stored name is the first name alone.
        assertEquals("Nour", new TinyDB(out).getString("name"));
        assertEquals("Nour", field(client("nour@example.com"), "firstName"));
    }

    @Test
    public void loginScreenAccountsAndRoutes() {
        // Create an account from accident assistance: on to the accident report.
        Intent four = new Intent().putExtra("login_attribute", 4);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, four).setup().get();
        // Switching mode turns the form into account creation, which needs the name field.
        l.findViewById(R.id.tvSwitchMode).performClick();
        ((EditText) l.findViewById(R.id.etName)).setText("Omar");
        ((EditText) l.findViewById(R.id.etEmail)).setText("omar@example.com");
        ((EditText) l.findViewById(R.id.etPassword)).setText("pass1");
        l.findViewById(R.id.btnLogin).performClick();
        TestBackend.waitFor(l::isFinishing);
        // Attribute 4 sends a new account on to the accident report once the login screen
        // finishes.
        assertEquals(ReportAccidentActivity.class.getName(), next(l));
        assertTrue(new TinyDB(l).getBoolean("isLoggedIn"));

        // A wrong password is refused with the server's message.
        l = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login_attribute", 6)).setup().get();
        ((EditText) l.findViewById(R.id.etEmail)).setText("omar@example.com");
        ((EditText) l.findViewById(R.id.etPassword)).setText("wrong");
        l.findViewById(R.id.btnLogin).performClick();
        // l is reassigned later, so an effectively final copy is needed for the lambda.
        LoginActivity wrong = l;
        TestBackend.waitFor(() -> snackbar(wrong) != null);
        // The snackbar shows the server's own message, and the login screen stays open.
        assertEquals("Wrong e-mail or password", snackbar(l));
        assertFalse(l.isFinishing());

        // The right one signs in, on to fault finding.
        ((EditText) l.findViewById(R.id.etPassword)).setText("pass1");
        l.findViewById(R.id.btnLogin).performClick();
        // The same activity retries with the right password; attribute 6 routes to fault finding.
        TestBackend.waitFor(wrong::isFinishing);
        assertEquals(FaultFindActivity.class.getName(), next(l));

        // From the dashboard's own login, no attribute: it only closes.
        l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) l.findViewById(R.id.etEmail)).setText("omar@example.com");
        ((EditText) l.findViewById(R.id.etPassword)).setText("pass1");
        l.findViewById(R.id.btnLogin).performClick();
        LoginActivity plain = l;
        TestBackend.waitFor(plain::isFinishing);
        // Without an attribute, the login screen only finishes and starts no other activity.
        assertNull(next(l));
    }

    @Test
    public void logOutBackThroughTheSplash() {
        TestBackend.signUp("out@example.com");
        new TinyDB(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("isFirstOpen", true);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(signedInMenu(a));
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation first; only the dialog's yes button signs out.
        d.findViewById(R.id.yes).performClick();

        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is started with FLAG_ACTIVITY_CLEAR_TASK so that nothing from before the
        // log-out stays on the back stack.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", new AppUtils(a).getToken());
        // The token and user id are reset to empty strings, not removed.
        assertEquals("", new AppUtils(a).getLoginuserid());
        assertFalse(new TinyDB(a).getBoolean("isLoggedIn"));

        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        DashboardActivity out = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        assertFalse(signedInMenu(out));
        // The dashboard the splash opens shows the login card and hides the tabs.
        assertEquals(View.VISIBLE, out.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.navigationBar).getVisibility());
    }

    @Test
    public void refusedSignIns() {
        // Google sign-in given up: still signed out, the card stays.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        a.findViewById(R.id.connectWithGoogle).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled Google result with no data leaves the person signed out.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new TinyDB(a).getBoolean("isLoggedIn"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginLayout).getVisibility());

        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        l.findViewById(R.id.btnLogin).performClick();
        // Fields are checked in order, e-mail, then password, then the name in create mode, so
        // each message shows only once the earlier fields are filled.
        assertEquals(l.getString(R.string.login_enter_email), snackbar(l));
        ((EditText) l.findViewById(R.id.etEmail)).setText("taken@example.com");
        l.findViewById(R.id.btnLogin).performClick();
        assertEquals(l.getString(R.string.login_enter_password), snackbar(l));
        l.findViewById(R.id.tvSwitchMode).performClick();
        ((EditText) l.findViewById(R.id.etPassword)).setText("pw");
        l.findViewById(R.id.btnLogin).performClick();
        assertEquals(l.getString(R.string.login_enter_name), snackbar(l));

        // The e-mail is registered first, so creating it again gets the server's
        // already-registered message and the screen stays open.
        TestBackend.signUp("taken@example.com");
        ((EditText) l.findViewById(R.id.etName)).setText("Second");
        l.findViewById(R.id.btnLogin).performClick();
        LoginActivity twice = l;
        TestBackend.waitFor(() -> "This e-mail is already registered".equals(snackbar(twice)));
        assertFalse(l.isFinishing());
    }
}
