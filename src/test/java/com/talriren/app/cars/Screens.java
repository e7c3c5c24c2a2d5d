package com.talriren.app.cars;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talriren.app.R;
import com.talriren.app.TestBackend;
import com.talriren.app.Views;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the cars tests do as a person: pick a row in the open list dialog, choose a car in its four lists. */
final class Screens {
    private Screens() {
    }

    /** Picks the row showing `item` in the list dialog opened last (SpinnerDialog, SpinnerDialogWithLogo). */
    static void pick(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no list dialog open", d != null && d.isShowing());
        ListView list = Views.find(d.getWindow().getDecorView(), ListView.class);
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
        ListView list = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Waits for the loader `pLoader` under `root` to go. */
    static void waitLoaded(View root) {
        View loader = root.findViewById(R.id.pLoader);
        TestBackend.waitFor(() -> loader.getVisibility() != View.VISIBLE);
    }

    /** Make, model, year and engine, each from the list the server gave for the choice before. */
    static void chooseCar(View root, String make, String model, String year, String engine) {
        root.findViewById(R.id.btnMake).performClick();
        pick(make);
        waitLoaded(root);
        root.findViewById(R.id.btnModel).performClick();
        pick(model);
        waitLoaded(root);
        root.findViewById(R.id.btnYear).performClick();
        pick(year);
        waitLoaded(root);
        root.findViewById(R.id.btnEngine).performClick();
        pick(engine);
    }
}
