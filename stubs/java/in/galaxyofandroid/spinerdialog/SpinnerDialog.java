// Stand-in for in.galaxyofandroid:spinerdialog (not served): a searchable list dialog reporting the picked item and its index.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerDialog {

    private final Activity context;
    private final ArrayList<String> items;
    private final String title;
    private final int style;
    private final String closeTitle;
    private OnSpinerItemClick onSpinerItemClick;

    public SpinnerDialog(Activity context, ArrayList<String> items, String title, int style, String closeTitle) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.style = style;
        this.closeTitle = closeTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);

        final EditText searchBox = new EditText(context);
        searchBox.setSingleLine(true);
        searchBox.setHint(android.R.string.search_go);
        root.addView(searchBox);

        ListView listView = new ListView(context);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView close = new TextView(context);
        close.setText(closeTitle);
        close.setGravity(Gravity.END);
        close.setPadding(pad, pad, 0, 0);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(root).create();
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.setCancelable(false);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = adapter.getItem(position);
            if (onSpinerItemClick != null) {
                // The index comes from indexOf on the original list, so it stays the item's
                // original position while the list is filtered, but duplicate strings all report
                // the first copy's index.
                onSpinerItemClick.onClick(item, items.indexOf(item));
            }
            dialog.dismiss();
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
