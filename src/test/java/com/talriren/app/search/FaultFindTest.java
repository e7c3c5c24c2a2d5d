/*
 * Walks the fault finder from start to finish. A test picks an issue, answers yes or no questions
 * shown one page at a time in a ViewPager, and taps Finish on the answer page. It then reads the
 * result dialog with the likely problem and its services. setUp resets the static Constants that
 * the activity and dialog read and write, so no test inherits another's selection or car.
 * Submitting goes to search results when a car is set and to the car listing when none is. An
 * answer without services shows its text alone.
 */
package com.talriren.app.search;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.activities.CarListingActivity;
import com.talriren.app.activities.FaultFindActivity;
import com.talriren.app.activities.SearchResultActivity;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talriren.app.search.ServiceListTest.row;
import static com.talriren.app.search.ServiceListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaultFindTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // nanoTime makes the email unique, so every test signs up a new account.
        TestBackend.signUp("fault" + System.nanoTime() + "@example.com");
        Constants.selectedServices.clear();
        Constants.currentCar = null;
        Constants.IS_LOGBOOK = false;
        // The category id and location are static and are set the same way for every test here.
        Constants.CURRENT_SUPER_PARENT_ID = 2;
        Constants.location = "Al Quoz";
    }

    private static FaultFindActivity start(String issue) {
        FaultFindActivity a = Robolectric.buildActivity(FaultFindActivity.class).setup().get();
        RecyclerView issues = a.findViewById(R.id.rvIssues);
        // The test waits for the issue row to load from the backend, then taps it to start the
        // questions.
        TestBackend.waitFor(() -> row(issues, R.id.tvIssue, issue) != null);
        row(issues, R.id.tvIssue, issue).performClick();
        return a;
    }

    /** Waits for the page asking this question to be the one shown, and taps its button. */
    private static void answer(FaultFindActivity a, String question, int button) {
        ViewPager pager = a.findViewById(R.id.questionPager);
        // The question must be on the page in view, not just on any page the pager keeps, so the
        // tap never lands on a neighbouring page.
        TestBackend.waitFor(() -> page(pager, question) != null);
        page(pager, question).findViewById(button).performClick();
    }

    private static View page(ViewPager pager, String question) {
        // Pending main looper work runs first, so page changes posted by the last tap are applied.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at a fixed 1080 by 1800 gives each page a real left edge to
        // compare with the scroll offset.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        // A hidden pager or one without an adapter means the questions have not arrived yet.
        if (pager.getVisibility() != View.VISIBLE || pager.getAdapter() == null) return null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            TextView q = p.findViewById(R.id.tvQuestion);
            // The shown page has its left edge equal to the pager's scroll. For example, with
            // 1080-wide pages and no margin, the second page sits at 1080 once scrollX is 1080.
            if (q.getText().toString().equals(question) && p.getLeft() == pager.getScrollX()) return p;
        }
        return null;
    }

    private static View result(FaultFindActivity a) {
        TestBackend.waitFor(() -> {
            // The result is a framework DialogFragment, so the framework fragment manager's
            // pending transactions are run before the lookup.
            a.getFragmentManager().executePendingTransactions();
            return a.getFragmentManager().findFragmentByTag("FaultResultFragment") != null;
        });
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag("FaultResultFragment")).getView();
    }

    private static List<String> names() {
        List<String> out = new ArrayList<>();
        // Names of the services the dialog has put into the shared selection, in order.
        for (SubServiceItem s : Constants.selectedServices) out.add(s.getName());
        return out;
    }

    @Test
    public void questionsLeadToTheLikelyProblemAndItsServicesThenResults() {
        // With a car set, submitting leads to search results.
        Constants.currentCar = ServiceListTest.camry();
        FaultFindActivity a = start("My Car Does Not Start");
        // Two yes answers lead to the spark plug answer, and its Finish button opens the result.
        answer(a, "Does The Engine Turn Over When You Turn The Key?", R.id.btnYes);
        answer(a, "Do You Smell Fuel After Trying To Start?", R.id.btnYes);
        answer(a, "The Spark Plugs Are Probably Worn", R.id.btnFinish);

        View dialog = result(a);
        assertEquals("The Spark Plugs Are Probably Worn", ((TextView) dialog.findViewById(R.id.tvProblem)).getText().toString());
        // The dialog lists this answer's services in order.
        assertEquals(Arrays.asList("Spark plugs replacement", "Engine diagnostics"),
                texts(dialog.findViewById(R.id.rvServices), R.id.name));
        dialog.findViewById(R.id.btnSubmit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // Submitting leaves the services in the shared selection and copies the car's model into
        // Constants.model.
        assertEquals(Arrays.asList("Spark plugs replacement", "Engine diagnostics"), names());
        assertEquals("Camry", Constants.model);
    }

    @Test
    public void noAnswersTakeTheOtherBranchAndWithoutCarGoToCarListing() {
        // currentCar is still null from setUp, so submitting leads to the car listing.
        FaultFindActivity a = start("My Car Does Not Start");
        answer(a, "Does The Engine Turn Over When You Turn The Key?", R.id.btnNo);
        answer(a, "Do The Dashboard Lights Dim Or Stay Off?", R.id.btnYes);
        answer(a, "The Battery Is Flat", R.id.btnFinish);
        View dialog = result(a);
        // The selection already holds the battery service before submit is tapped.
        assertEquals(Arrays.asList("Battery replacement"), names());
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(CarListingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerWithoutServicesShowsTheTextAlone() {
        FaultFindActivity a = start("My Brakes Make A Noise");
        answer(a, "Do You Hear A Squeal When Braking Lightly?", R.id.btnNo);
        answer(a, "Does The Steering Wheel Shake When Braking?", R.id.btnNo);
        answer(a, "Have The Brakes Inspected By A Workshop", R.id.btnFinish);
        View dialog = result(a);
        // This answer has no services, so its text goes in the no-service view and both the submit
        // button and the service list are hidden.
        assertEquals("Have The Brakes Inspected By A Workshop",
                ((TextView) dialog.findViewById(R.id.tvProblemWithoutService)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noServiceLayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rvServices).getVisibility());
    }
}
