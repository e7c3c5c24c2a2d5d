/*
 * Shows a modal, searchable list of Make entries, each row holding a name and a logo fetched over
 * the network, and reports the picked name and its index to a bound OnSpinerItemClick. The caller
 * constructs it, binds the listener, then calls showSpinerDialog; the listener must be bound
 * before a row is clicked, since the row click calls it directly. Text typed in the search box
 * runs through the inner MakeAdapter's filter, which swaps the list the adapter renders while the
 * full list stays intact for index lookup.
 */
package com.talriren.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.models.Make;
import com.talriren.app.utils.Constants;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;

import java.util.ArrayList;

public class SpinnerDialogWithLogo
{
    /**
     * Full list given by the caller; the adapter shares this same list object, and clicks map back
     * to indexes in it.
     */
    private ArrayList<Make> items;
    private Activity context;
    private String dTitle, closeTitle="Close";
    private OnSpinerItemClick onSpinerItemClick;
    private AlertDialog alertDialog;
    /**
     * Animation style resource applied as the dialog window's windowAnimations.
     */
    private int style;
    /**
     * Index in items of the last clicked row, handed to the listener with the shown name.
     */
    private int pos;

    public SpinnerDialogWithLogo(Activity context, ArrayList<Make> items, String dialogTitle, int style, String closeTitle)
    {
        this.items = items;
        this.context = context;
        this.dTitle = dialogTitle;
        this.style = style;
        this.closeTitle=closeTitle;
    }


    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick1)
    {
        onSpinerItemClick = onSpinerItemClick1;
    }

    /**
     * Builds and shows the dialog only when items holds at least one entry; with null or empty
     * items nothing is shown and alertDialog is not created.
     */
    public void showSpinerDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = context.getLayoutInflater().inflate(R.layout.dialog_layout_with_logo, null);
        // Get Views  and Set Texts
        TextView tvClose = v.findViewById(R.id.close);
        TextView tvTitle = v.findViewById(R.id.spinerTitle);
        tvClose.setText(closeTitle);
        tvTitle.setText(dTitle);
        ListView listView = v.findViewById(R.id.list);
        final EditText searchBox = v.findViewById(R.id.searchBox);

        // Init Adapter


        if (items != null && items.size() > 0) {
            final MakeAdapter adapter = new MakeAdapter(context, items);
            // One filter for the box, so a newer text cancels an older pending filtering.
            final Filter filter = adapter.getFilter();
            listView.setAdapter(adapter);
            builder.setView(v);
            alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = style;
            // Back and outside touches do not close it, so it closes only through a row click or
            // the close text.
            alertDialog.setCancelable(false);
            listView.setOnItemClickListener((view, v1, position, id) -> {
                // Reads the shown name because list positions refer to the filtered list, not
                // items: with A, B, C filtered by "b", only B is shown at position 0, and if B's
                // toString equals its shown name the loop below sets pos to 1.
                TextView tvName = v1.findViewById(R.id.tvName);

                // Loop for search in original array list
                for (int i = 0; i < items.size(); i++) {
                    if (tvName.getText().toString().equalsIgnoreCase(items.get(i).toString())) {
                        pos = i;
                    }
                }
                onSpinerItemClick.onClick(tvName.getText().toString(), pos);

                alertDialog.dismiss();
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
                    // Each change filters again from the full list; clearing the box restores
                    // every row.
                    filter.filter(searchBox.getText().toString());
                }
            });
            tvClose.setOnClickListener(v12 -> alertDialog.dismiss());

            alertDialog.show();
        }

    }
    /**
     * Renders filteredData instead of the ArrayAdapter's own storage, so getCount and getView both
     * read filteredData.
     */
    public class MakeAdapter extends ArrayAdapter<Make> implements Filterable {
        private ArrayList<Make> makes, filteredData;

        MakeAdapter(Context ctx, ArrayList<Make> makes) {
            super(ctx, 0, makes);
            this.makes = makes;
            // Starts as the same list object as makes, so every row is shown before any filtering.
            this.filteredData=makes;
        }

        @Override
        public int getCount() {
            if(filteredData!= null){
                return filteredData.size();
            }
            return makes.size();
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // A new Filter is made on each call; performFiltering runs off the UI thread and
            // publishResults runs back on it.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Null or empty text maps back to the full list.
                    if (constraint == null || constraint.length() == 0) {
                        results.values = makes;
                        results.count = makes.size();
                    } else {
                        ArrayList<Make> filterList = new ArrayList<>();
                        for (Make make : makes) {
                            // Case-insensitive prefix match on the name: "to" keeps "Tower" but
                            // not "Auto".
                            if (make.getMakeName().toLowerCase().startsWith(((String) constraint).toLowerCase())) {
                                filterList.add(make);
                            }
                        }
                        results.values = filterList;
                        results.count = filterList.size();
                        Log.d("MakeAdapter", filterList.size()+"");
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the rendered list; notifyDataSetChanged makes the ListView call
                    // getCount and getView again.
                    filteredData = (ArrayList<Make>) results.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Make make = filteredData.get(position);
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_logo, parent, false);
            }
            TextView makeName = convertView.findViewById(R.id.tvName);
            ImageView makeImage = convertView.findViewById(R.id.ivLogo);
            makeName.setText(make.getMakeName());
            // The logo URL is the base URL, then the raw name, then ".jpg", joined with no
            // encoding of the name.
            String imageURL = Constants.LOGO_BASE_URL+make.getMakeName()+".jpg";
            Log.d("MakeAdapter", imageURL);
            // Picasso loads the image asynchronously into the row's ImageView, which may be a
            // recycled view.
            Picasso.get().load(imageURL).into(makeImage);
            return convertView;
        }
    }
}
