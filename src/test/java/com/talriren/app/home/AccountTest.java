/*
 * Tests home-screen features on top of HomeTestBase: the offers carousel through offer detail to
 * booking, an offer opened while offline, the profile tabs with a switch to Arabic, and the
 * drawer's contact and feedback screens. Several checks read what the backend stored, through
 * inherited helpers, rather than what the screen shows. The language test saves and restores the
 * default Locale, so the process is not left in Arabic.
 */
package com.talriren.app.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.BookNowActivity;
import com.talriren.app.activities.ContactUsActivity;
import com.talriren.app.activities.DashboardActivity;
import com.talriren.app.activities.FeedbackActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.OfferDetailActivity;
import com.talriren.app.activities.SplashActivity;
import com.talriren.app.models.Car;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;

import me.crosswall.lib.coverflow.core.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HomeTestBase {

    @Test
    public void offersCarouselDetailAndBook() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = ((PagerContainer) a.findViewById(R.id.pager_container)).getViewPager();
        // The carousel's adapter is set only once the offers arrive, so it is awaited before
        // counting the three offers.
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.offersLayout).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        Views.row(pager, View.NO_ID, "Oil change offer").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the offer id as a string, "1" for this offer.
        assertEquals("1", detail.getStringExtra("offer_id"));

        OfferDetailActivity o = Robolectric.buildActivity(OfferDetailActivity.class, detail).setup().get();
        TextView title = o.findViewById(R.id.tvTitle);
        // The detail loads asynchronously, and a non-empty title is the sign that it arrived.
        TestBackend.waitFor(() -> title.getText().length() > 0);
        assertEquals("Oil change offer", title.getText().toString());
        assertEquals("15%", ((TextView) o.findViewById(R.id.tvDiscount)).getText().toString());
        assertEquals(2, ((ViewGroup) o.findViewById(R.id.carCategoryLayout)).getChildCount());
        assertEquals(2, ((RecyclerView) o.findViewById(R.id.rvServices)).getAdapter().getItemCount());

        // Not signed in yet, booking goes to login tagged with attribute 8.
        o.findViewById(R.id.btnBookOffer).performClick();
        Intent login = shadowOf(o).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(8, login.getIntExtra("login_attribute", 0));

        TestBackend.signUp("offer@example.com");
        Car car = new Car();
        car.setMake("Toyota");
        Constants.currentCar = car;
        // Once signed up with a current car set, the same button goes straight to booking with the
        // offer's two services selected.
        o.findViewById(R.id.btnBookOffer).performClick();
        assertEquals(BookNowActivity.class.getName(), next(o));
        assertEquals(2, Constants.selectedServices.size());
        String after = ((TextView) o.findViewById(R.id.tvCostAfterDiscount)).getText().toString();
        // The discounted price on screen matches Constants.price with the AED prefix, so booking
        // carries the discounted figure.
        assertEquals(after, "AED " + Constants.price);
        assertTrue(Constants.IS_OFFER);
        // IS_OFFER is static and would outlast this test, so it is reset here.
        Constants.IS_OFFER = false;
    }

    @Test
    public void offerOpenedOfflineOffersNoBooking() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent detail = new Intent(app, OfferDetailActivity.class).putExtra("offer_id", "1");
        OfferDetailActivity o = Robolectric.buildActivity(OfferDetailActivity.class, detail).setup().get();
        // Offline, the offer detail hides its booking button.
        assertEquals(View.GONE, o.findViewById(R.id.btnBookOffer).getVisibility());
    }

    @Test
    public void profileTabAndLanguageSwitch() {
        String token = TestBackend.signUp("profile@example.com");
        TestBackend.addCar(token, "Kia", "Rio", "2019", "1.4", "");
        TinyDB tinyDB = new TinyDB(org.robolectric.RuntimeEnvironment.getApplication());
        // As VerifyPhoneActivity stores a verified number.
        tinyDB.putString("phone", "+971501234567");
        // Together with the stored phone, this marks the number as verified, which the badge check
        // below relies on.
        tinyDB.putBoolean("is_verified", true);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        a.findViewById(R.id.btnProfile).performClick();
        idle();
        assertEquals("Sam", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
        RecyclerView cars = a.findViewById(R.id.cardList);
        TestBackend.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 1);

        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the tab switch's pending work before the phone view is read.
        idle();
        TextView phone = a.findViewById(R.id.tvPhoneNumber);
        // Only the digits are compared, so any formatting of the number passes; the first argument
        // shows the actual text on failure.
        assertTrue(phone.getText().toString(), phone.getText().toString().replaceAll("[^0-9]", "").endsWith("501234567"));
        ImageView verified = a.findViewById(R.id.ivVerified);
        // The badge must have been built from the verified drawable resource.
        assertEquals(R.drawable.verified, shadowOf(verified.getDrawable()).getCreatedFromResId());

        // The language switch changes the process-wide default Locale, so it is restored in
        // finally even if an assertion fails.
        Locale before = Locale.getDefault();
        try {
            a.findViewById(R.id.languageCard).performClick();
            RecyclerView languages = a.findViewById(R.id.rvLanguages);
            Views.row(languages, View.NO_ID, a.getString(R.string.arabic)).performClick();
            // The restart through the splash screen happens asynchronously, so the started
            // activity is peeked without being taken before it is read.
            TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(SplashActivity.class.getName(), next(a));
            assertEquals("ar", tinyDB.getString("language", "en"));
            assertEquals("ar", Locale.getDefault().getLanguage());
            // The new language is also sent to the server and stored on this client's record.
            assertEquals("ar", field(client("profile@example.com"), "lang"));
            // Restarted, the screens lay out right to left.
            DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            again.findViewById(R.id.btnProfile).performClick();
            idle();
            // A dashboard built after the switch lays out right to left.
            assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
        } finally {
            Locale.setDefault(before);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> storedFeedback() {
        // The store's feedback list comes back untyped, hence the unchecked cast and its
        // suppression.
        return (List<Map<String, Object>>) field(store(), "feedback");
    }

    @Test
    public void contactUsAndFeedbackFromTheDrawer() {
        TestBackend.signUp("feedback@example.com");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Drawer items are triggered through the menu directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_Contact, 0);
        Intent contact = shadowOf(a).getNextStartedActivity();
        ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class, contact).setup().get();
        assertTrue(Views.withText(c.getWindow().getDecorView(), c.getString(R.string.contact_email)) != null);

        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) f.findViewById(R.id.etTitle)).setText("Booking");
        // A title alone is rejected: the body field gets an error and the screen stays open.
        f.findViewById(R.id.btnSubmit).performClick();
        assertEquals(f.getString(R.string.feedback_enter_text),
                String.valueOf(((EditText) f.findViewById(R.id.etFeedback)).getError()));
        assertFalse(f.isFinishing());

        // The count is taken before submitting, so the check holds whatever earlier tests stored.
        int before = storedFeedback().size();
        ((EditText) f.findViewById(R.id.etFeedback)).setText("Quick and friendly workshop");
        f.findViewById(R.id.btnSubmit).performClick();
        // Finishing is awaited as the sign that the submission went through.
        TestBackend.waitFor(f::isFinishing);
        assertEquals(f.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> stored = storedFeedback();
        assertEquals(before + 1, stored.size());
        // The newest entry is last in the list and holds the typed text.
        assertEquals("Quick and friendly workshop", stored.get(stored.size() - 1).get("feedback"));
    }
}
