/*
 * Shows FullService entries as rows with a name and a CustomCheckBox, and writes each check change
 * back into the entry's selected flag. filterList swaps in another list and redraws every row.
 * Selection therefore lives in the FullService objects and carries over a filter whenever the same
 * objects appear in both lists.
 */
package com.talriren.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.FullService;

import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

public class FullServiceAdapter extends RecyclerView.Adapter<FullServiceAdapter.ViewHolder> {
    List<FullService> list;

   public FullServiceAdapter(List<FullService> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectservices_list, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(list.get(position).getName());
        // The old listener is removed before setChecked. Otherwise, restoring a reused row's state
        // would fire the previous binding's listener and overwrite another item's flag.
        holder.customCheckBox.setOnCheckedChangeListener(null);
        holder.customCheckBox.setChecked(list.get(position).isSelected());
        // The position is read when the check changes, not when the row is bound, so the flag goes
        // to the item the row shows at that moment.
        holder.customCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> list.get(holder.getAdapterPosition()).setSelected(isChecked));

        holder.textView.setOnClickListener(view -> {

        });
    }

    public void filterList(List<FullService> filterList) {
        list = filterList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        CustomCheckBox customCheckBox;

        public ViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.name);
            customCheckBox = v.findViewById(R.id.select);
        }

    }
}
