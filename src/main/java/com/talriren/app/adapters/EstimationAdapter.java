/*
 * Shows a list of SubServiceItem rows, each with a name and a SmoothCheckBox that mirrors the
 * item's selected flag. onBindViewHolder reads the item at the row position, sets the box from
 * that item and then turns off direct taps on the box, so the list only shows selection that is
 * held in the items.
 */
package com.talriren.app.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.views.SmoothCheckBox;

import java.util.List;

public class EstimationAdapter extends RecyclerView.Adapter<EstimationAdapter.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * Kept by reference and read by position only, so changes the owner makes to this list appear
     * once the RecyclerView is told to rebind.
     */
    private List<SubServiceItem> items;

    public EstimationAdapter(OnItemClickListener listener, List<SubServiceItem> items) {
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_estimation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        SubServiceItem item = items.get(position);
        holder.tvServiceName.setText(item.getName());
        // The item's flag is set on every bind because holders are reused, so a row that showed a
        // selected item must be reset when it next shows an unselected one.
        holder.cbService.setChecked(item.isSelected(), false);
        // Set again on each bind, so the box changes only through the data and never through a tap
        // on the box itself.
        holder.cbService.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvCost;
        private TextView tvServiceName;
        private SmoothCheckBox cbService;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            tvCost = itemView.findViewById(R.id.tvCost);
            tvServiceName = itemView.findViewById(R.id.tvServiceName);
            cbService = itemView.findViewById(R.id.cbService);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int pos);
    }
}
