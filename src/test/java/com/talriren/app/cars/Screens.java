package com.talriren.app.cars;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talriren.app.TestBackend;



import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the cars tests do as a person: pick a row in the open list dialog, read a Snackbar. */
final class Screens {
    private Screens() {
    }

    /** Picks the row showing `item` in the list dialog opened last (SpinnerDialog, SpinnerDialogWithLogo). */
    static void pick(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no list dialog open", d != null && d.isShowing());
        ListView list = first(d.getWindow().getDecorView(), ListView.class);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (String.valueOf(a.getItem(i)).equals(item)) {
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(item + " is not in the list");
    }

    /** The rows of the list dialog opened last. */
    static List<String> rows() {
        ListView list = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Taps a view and lets the main looper run; waits for the loader `pLoader` of `root` to go. */
    static void tapAndWait(View root, int id) {
        root.findViewById(id).performClick();
        waitLoaded(root);
    }

    static void waitLoaded(View root) {
        View loader = root.findViewById(com.talriren.app.R.id.pLoader);
        TestBackend.waitFor(() -> loader.getVisibility() != View.VISIBLE);
    }

    /** The text of the newest Snackbar on the activity's window. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> found = new ArrayList<>();
        all(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void all(View v, int id, List<TextView> into) {
        if (v.getId() == id && v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, into);
        }
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
