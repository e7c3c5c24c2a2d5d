package com.talriren.app;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reading screens as a person does: the rows of a list, the texts shown, a view found by its type
 * or text, the Snackbar shown.
 */
public final class Views {
    private Views() {
    }

    /**
     * Lays the list (a RecyclerView or ViewPager) out 1080 wide and 5000 high, so that its rows exist, and gives
     * them; a RecyclerView's in adapter order, as after a reload the children need not stand in that order.
     */
    public static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            rows.removeIf(row -> recycler.getChildAdapterPosition(row) == RecyclerView.NO_POSITION);
            rows.sort(Comparator.comparingInt(recycler::getChildAdapterPosition));
        }
        return rows;
    }

    /** The text of the view `id` of each row (see rows) that has one. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView view = row.findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Every text shown in the list's rows (see rows), each followed by "|". */
    public static String allRowTexts(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        for (View row : rows(list)) {
            texts.append(allTexts(row));
        }
        return texts.toString();
    }

    /** The first row (see rows) with a TextView reading the text: the view `id`, any when id is View.NO_ID; or null. */
    public static View row(ViewGroup list, int id, String text) {
        for (View row : rows(list)) {
            if (find(row, TextView.class, view -> (id == View.NO_ID || view.getId() == id)
                    && text.contentEquals(view.getText())) != null) {
                return row;
            }
        }
        return null;
    }

    /** The text of the TextView `id` under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView `id`. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text shown under the view, each followed by "|". */
    public static String allTexts(View view) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : all(view, TextView.class, any -> true)) {
            texts.append(text.getText()).append('|');
        }
        return texts.toString();
    }

    /** The first view of the type under the view (the view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, any -> true);
    }

    /** The first view of the type under the view (the view itself included) that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<? super T> test) {
        List<T> found = all(view, type, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first TextView under the view reading the text, or null. */
    public static TextView withText(View view, String text) {
        return find(view, TextView.class, found -> text.contentEquals(found.getText()));
    }

    /** Every view of the type under the view (the view itself included) that passes the test, parents first. */
    public static <T extends View> List<T> all(View view, Class<T> type, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && test.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type, test));
            }
        }
        return found;
    }

    /** After letting the main looper run, the text of the newest Snackbar on the activity's window, or null. */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> shown = all(activity.getWindow().getDecorView(), TextView.class,
                view -> view.getId() == android.support.design.R.id.snackbar_text);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getText().toString();
    }
}
