/*
 * Shows SubServiceItem rows in one of two modes, chosen per bind by whether a listener was given.
 * With a listener, tapping the row or its checkbox flips the item's selected flag, updates the
 * checkbox and reports the item and new state through OnSubServiceChangedListener. Without one,
 * the checkbox is hidden and a delete button removes the entry at the row's position from the
 * shared Constants.selectedServices list, then redraws.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

public class SubServiceAdapter extends RecyclerView.Adapter<SubServiceAdapter.ViewHolder> {
    private Context context;
    public List<SubServiceItem> services;

    /**
     * Null when built with the one-argument constructor, which puts every row in delete mode.
     */
    private OnSubServiceChangedListener listener;

    public SubServiceAdapter(List<SubServiceItem> services) {
        this.services = services;
    }

    public SubServiceAdapter(List<SubServiceItem> services, OnSubServiceChangedListener listener) {
        this.services = services;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectservices_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(services.get(position).getName());
        // Cleared before restoring the stored state so a recycled row's old listener is not run;
        // this adapter sets no new change listener, only click listeners.
        holder.cbService.setOnCheckedChangeListener(null);
        holder.cbService.setChecked(services.get(position).isSelected());

        // Read once at bind time; both toggle handlers use this index, so they act on the item the
        // row showed when it was last bound.
        int currentPosition = holder.getAdapterPosition();

        if (listener != null) {
            holder.ibDelete.setVisibility(View.GONE);

            // The row container and the checkbox run the same toggle: a checked box becomes
            // unchecked and is reported as false, an unchecked one becomes checked and is reported
            // as true.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cbService.isChecked()) {
                        services.get(currentPosition).setSelected(false);
                        holder.cbService.setChecked(false, true);
                        listener.onSubServiceChanged(services.get(currentPosition), false);
                    } else {
                        services.get(currentPosition).setSelected(true);
                        holder.cbService.setChecked(true, true);
                        listener.onSubServiceChanged(services.get(currentPosition), true);
                    }
                }
            });

            holder.cbService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cbService.isChecked()) {
                        services.get(currentPosition).setSelected(false);
                        holder.cbService.setChecked(false, true);
                        listener.onSubServiceChanged(services.get(currentPosition), false);
                    } else {
                        services.get(currentPosition).setSelected(true);
                        holder.cbService.setChecked(true, true);
                        listener.onSubServiceChanged(services.get(currentPosition), true);
                    }
                }
            });
        } else {
            // Delete mode: only the name and the delete button are shown.
            holder.ibDelete.setVisibility(View.VISIBLE);
            holder.cbService.setVisibility(View.GONE);

            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap before the list is laid out again has no position; the row is
                    // already gone.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // getAdapterPosition returns an int, so this calls List.remove(int) and drops
                    // the element at that index; row n removes element n of the shared list,
                    // whatever list this adapter displays.
                    Constants.selectedServices.remove(holder.getAdapterPosition());
                    // Redraws every row so the remaining rows rebind with their new positions.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Swaps in a new list and redraws all rows; filterList is identical.
     */
    public void updateList(List<SubServiceItem> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    public void filterList(List<SubServiceItem> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private CustomCheckBox cbService;
        private ConstraintLayout container;
        private ImageButton ibDelete;

        public ViewHolder(View v) {
            super(v);

            tvName = v.findViewById(R.id.name);
            cbService = v.findViewById(R.id.select);
            container = v.findViewById(R.id.container);
            ibDelete = v.findViewById(R.id.ibDelete);
        }
    }

    public interface OnSubServiceChangedListener {
        void onSubServiceChanged(SubServiceItem item, boolean selected);
    }
}
