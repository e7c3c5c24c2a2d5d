/*
 * Robolectric tests drive the workshop detail screen against the test backend that setUp starts
 * before each test. The screen reads shared static state in Constants (search mode, current car,
 * chosen services, price), and the tests change that state, so setUp resets it each time. The open
 * helper builds the screen for a workshop id and blocks until its data is bound. The tests then
 * check what the page shows and the intents its buttons start. They also cover the rating dialog's
 * checks, with results read back from the backend, plus the offline loader, the all-reviews list
 * and the full-screen gallery with its zoom.
 */
package com.talriren.app.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;
import com.talriren.app.activities.AllReviewsActivity;
import com.talriren.app.activities.BookNowActivity;
import com.talriren.app.activities.GalleryViewActivity;
import com.talriren.app.activities.LoginActivity;
import com.talriren.app.activities.WorkshopDetailActivity;
import com.talriren.app.models.Car;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;
import com.talriren.app.views.imagezoom.TouchImageView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.talriren.app.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkshopPageTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // Tests in this class share these statics, so each one is cleared here; otherwise a car or
        // service added in one test would change the book button in the next.
        Constants.DIRECT_SEARCH = 0;
        Constants.currentCar = null;
        Constants.selectedServices.clear();
        // The first test expects the price view to contain "148.5 AED", so the shown price comes
        // from this value; the estimate test sets it to "0" to hide the price.
        Constants.price = "148.5";
    }

    /**
     * Waits until both the loader is hidden and the name has text, so assertions run only after
     * the backend response has been bound to the views.
     */
    private WorkshopDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkshopDetailActivity.class).putExtra("id", id);
        WorkshopDetailActivity a = Robolectric.buildActivity(WorkshopDetailActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.pLoader).getVisibility() == View.GONE
                && text(a, R.id.name).length() > 0);
        return a;
    }

    @Test
    public void workshopPageShowsTheWorkshopAndLeadsToDirectionsLoginAndBooking() {
        // No sign-up happens in setUp, so this first page is seen signed out.
        WorkshopDetailActivity page = open("1");

        assertEquals("Al Quoz Auto Care", text(page, R.id.name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.warashcertify).getVisibility());
        assertTrue(text(page, R.id.rating), text(page, R.id.rating).endsWith(" ★"));
        assertTrue(text(page, R.id.tot_rev), text(page, R.id.tot_rev).endsWith("ratings and reviews"));
        assertTrue(text(page, R.id.price), text(page, R.id.price).contains("148.5 AED"));
        assertTrue(text(page, R.id.time), text(page, R.id.time).contains("Sat-Thu"));
        String services = Views.allRowTexts(page.findViewById(R.id.recycle_cusine));
        assertTrue(services, services.contains("Engine oil change"));
        assertTrue(Views.allRowTexts(page.findViewById(R.id.facility)).contains("Wifi"));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager_introduction)).getAdapter().getCount());
        assertTrue(Views.allRowTexts(page.findViewById(R.id.rev_recycler)).contains("Quick oil change"));

        // The expected URI is a driving-directions link whose destination is the workshop's
        // position from the backend.
        page.findViewById(R.id.direction).performClick();
        Intent maps = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=25.1372,55.2285&travelmode=driving",
                maps.getData().toString());

        // Signed out: Book leads to the login screen with the workshop's id.
        page.findViewById(R.id.book).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("login_attribute"));

        // Signed in with a car and services chosen: Book opens the booking screen for this workshop.
        TestBackend.signUp("page-" + System.nanoTime() + "@example.com");
        // The page is opened again after sign-up and these choices so that it reads the new state
        // on load; the earlier page would keep its signed-out behaviour.
        Constants.currentCar = new Car();
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        WorkshopDetailActivity signedIn = open("1");
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.book).getVisibility());
        signedIn.findViewById(R.id.book).performClick();
        Intent book = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(BookNowActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("id"));
    }

    @Test
    public void signedInWithoutCarOrServicesHidesBookAndZeroPriceAsksForEstimate() {
        // Signed in but with no current car and no selected services, the book button is hidden
        // entirely.
        TestBackend.signUp("nocar-" + System.nanoTime() + "@example.com");
        WorkshopDetailActivity page = open("2");
        assertEquals(View.GONE, page.findViewById(R.id.book).getVisibility());

        Constants.currentCar = new Car();
        Constants.selectedServices.add(new SubServiceItem("Engine oil change", "1"));
        // With a car and a service chosen but a price of "0", the page drops the price line and
        // relabels the book button to ask for an estimate.
        Constants.price = "0";
        WorkshopDetailActivity quote = open("2");
        assertEquals(View.GONE, quote.findViewById(R.id.price).getVisibility());
        assertEquals("Get Estimate", text(quote, R.id.book));
    }

    /**
     * Opens the rating dialog and fills it by finding the RatingBar and EditText by type in the
     * dialog's view tree, then presses the positive button; each call opens a fresh dialog and
     * returns the latest one.
     */
    private AlertDialog rate(WorkshopDetailActivity page, int stars, String comment) {
        page.findViewById(R.id.rate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(android.R.id.custom);
        RatingBar bar = Views.find(dialog.getWindow().getDecorView(), RatingBar.class);
        EditText box = Views.find(dialog.getWindow().getDecorView(), EditText.class);
        bar.setRating(stars);
        box.setText(comment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private void waitForToast(String expected) {
        // Polls until the most recent toast has exactly the expected text, so a stale toast from
        // an earlier step does not satisfy it.
        TestBackend.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratingTheWorkshopAddsTheReviewAndRefusesNoStarsOrNoText() throws Exception {
        TestBackend.signUp("rater-" + System.nanoTime() + "@example.com");
        WorkshopDetailActivity page = open("3");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rate_layout).getVisibility());

        // The three submissions run in this order because each check only looks at the newest
        // toast: no stars, then empty text, then a valid review.
        rate(page, 0, "Nice");
        waitForToast("Please give one to five stars");
        rate(page, 4, "");
        waitForToast("Please write a review");
        rate(page, 4, "Fixed my brakes the same day");
        waitForToast("Review added");

        // The reviews are read back from the backend directly; the test expects the new review at
        // index 0, so the list comes back newest first.
        JSONArray reviews = TestBackend.post("api/MerchantReviews", "merchant_id", "3").getJSONArray("details");
        assertEquals("Fixed my brakes the same day", reviews.getJSONObject(0).getString("review"));
        assertEquals("4", reviews.getJSONObject(0).getString("rating"));
        // The review text appears exactly once, so the valid submission was stored a single time
        // and the two refused ones stored nothing with it.
        assertEquals(1, count(reviews, "Fixed my brakes the same day"));
    }

    /**
     * Linear scan counting rows whose review equals the given text; an empty array gives 0.
     */
    private static int count(JSONArray rows, String review) throws Exception {
        int n = 0;
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("review").equals(review)) n++;
        return n;
    }

    @Test
    public void offlineThePageAndARatingLeaveNoLoaderBehind() {
        // With a null active network the app sees no connection, so open cannot be used here: its
        // wait for a filled name would never end.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WorkshopDetailActivity page = Robolectric.buildActivity(WorkshopDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.pLoader).getVisibility());
        // The loader must stay hidden both after the offline load and after an offline rating
        // attempt, once queued main-looper work has run.
        rate(page, 4, "Fixed my brakes the same day");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.pLoader).getVisibility());
    }

    @Test
    public void allReviewsListsEveryReviewOfTheWorkshop() {
        WorkshopDetailActivity page = open("1");
        // The review card starts the all-reviews screen, which is built from that same intent so
        // it receives the workshop's extras.
        page.findViewById(R.id.card_review).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AllReviewsActivity.class.getName(), next.getComponent().getClassName());

        AllReviewsActivity all = Robolectric.buildActivity(AllReviewsActivity.class, next).setup().get();
        TestBackend.waitFor(() -> all.findViewById(R.id.progress).getVisibility() == View.GONE);
        RecyclerView list = all.findViewById(R.id.rev_recycler);
        String rows = Views.allRowTexts(list);
        assertTrue(rows, rows.contains("Omar K. 2024-11-02 10:15:00"));
        assertTrue(rows, rows.contains("Good work, waited a little."));
        // Workshop 1 has two reviews in the backend, and the list shows both.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void tappedPhotoOpensFirstFullScreenThenSwipesAndZooms() {
        WorkshopDetailActivity page = open("1");
        ViewPager pager = page.findViewById(R.id.pager_introduction);
        // The pager is moved to the second photo and the looper idled so that page is created
        // before it is tapped.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child is taken as the page now shown; its photo click carries the whole image
        // list and the position as the string "1".
        View photo = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.category_photo);
        photo.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), next.getComponent().getClassName());
        String[] images = next.getStringArrayExtra("images");
        assertEquals(2, images.length);
        assertTrue(images[1], images[1].endsWith("workshop-1-bay.png"));
        assertEquals("1", next.getStringExtra("pos"));

        ActivityController<GalleryViewActivity> c = Robolectric.buildActivity(GalleryViewActivity.class, next).setup();
        GalleryViewActivity gallery = c.get();
        ViewPager full = gallery.findViewById(R.id.GalleryViewPager);
        // The gallery opens on the tapped photo, position 1 of 2, and can be swiped back to the
        // first.
        assertEquals(1, full.getCurrentItem());
        assertEquals(2, full.getAdapter().getCount());
        full.setCurrentItem(0);
        assertEquals(0, full.getCurrentItem());

        View page0 = full.getChildAt(0);
        TouchImageView image = page0.findViewById(R.id.ivTouchImageView);
        // Picasso batches its results 200 ms later on its own thread: let the clock run.
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return page0.findViewById(R.id.pbPager).getVisibility() == View.GONE;
        });
        // The image needs a laid-out size and a zoom of 1 as a baseline before the taps can change
        // its matrix.
        image.layout(0, 0, 400, 400);
        image.setZoom(1f);
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        long t = android.os.SystemClock.uptimeMillis();
        // Two tap pairs 100 ms apart at the centre form a double tap; index 0 of the matrix values
        // is the X scale, which must grow.
        image.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        image.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        image.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 200, 200, 0));
        image.onTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 200, 200, 0));
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertTrue(after[0] + " > " + before[0], after[0] > before[0]);

        // The close button ends the gallery screen.
        gallery.findViewById(R.id.ivClose).performClick();
        assertTrue(gallery.isFinishing());
    }
}
