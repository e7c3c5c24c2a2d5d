/*
 * Shows a list of SubServiceItem rows, each with a name and a CustomCheckBox, and keeps two
 * selection records in step: the selected flag on each list item and the shared
 * Constants.selectedServices list. Tapping the name or the checkbox flips the flag, then adds an
 * entry to the shared list when its id is not there yet, or removes the entry with the same id.
 * After either change the selection count is written to the badge when the context is a
 * ListServiceActivity. The checkbox's change listener also stores the new state and forwards it to
 * the optional OnChangedListener.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.activities.ListServiceActivity;
import com.talriren.app.models.SubServiceItem;
import com.talriren.app.utils.Constants;

import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

public class ServiceListItemsAdapter extends RecyclerView.Adapter<ServiceListItemsAdapter.ViewHolder> {

    /**
     * The adapter keeps the reference it is given, so changes the caller makes to this list appear
     * at the next bind; updateList and filterList replace it wholesale.
     */
    public List<SubServiceItem>  list;
    private Context context;
    
    /**
     * Optional: null when the two-argument constructor is used, so it is checked before each call.
     */
    private OnChangedListener listener;

    public ServiceListItemsAdapter(Context context, List<SubServiceItem> list) {
        this.list = list;
        this.context = context;
    }

    public ServiceListItemsAdapter(Context context, List<SubServiceItem> list, OnChangedListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's layout params but not attached; RecyclerView attaches the row
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectservices_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // One fresh object per bind; it is only filled and added to the shared list when a tap
        // selects a service whose id is not there yet.
        SubServiceItem item = new SubServiceItem();

        holder.Name.setText(list.get(position).getName());
        // Cleared first so that restoring the stored state on a recycled row cannot reach a
        // listener left from the item the row showed before.
        holder.selectionState.setOnCheckedChangeListener(null);
        holder.selectionState.setChecked(list.get(position).isSelected());
        holder.selectionState.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                // Writes the new state through the holder's current adapter position, then reports
                // the item to the listener if one was given.
                list.get(holder.getAdapterPosition()).setSelected(isChecked);
                if (listener != null)
                    listener.onChanged(list.get(position), isChecked);
            }
        });

        // The name acts as a second toggle: the current checkbox state decides whether this tap
        // deselects or selects.
        holder.Name.setOnClickListener(view -> {

            if (holder.selectionState.isChecked()) {

                list.get(position).setSelected(false);
                holder.selectionState.setChecked(false);
                SubServiceItem subServiceItem = null;
                // Found by id rather than by object, because entries in the shared list are
                // separate SubServiceItem objects created in the select branch.
                for (SubServiceItem subService :
                        Constants.selectedServices) {
                    if (subService.getId().equals(list.get(holder.getAdapterPosition()).getId())) {
                        subServiceItem = subService;
                        break;
                    }
                }
                // If no entry has this id the shared list is left as it is.
                if (subServiceItem != null) Constants.selectedServices.remove(subServiceItem);

                // The badge is a view on ListServiceActivity, so it is updated only when this
                // adapter was created with that activity as its context.
                if (context instanceof ListServiceActivity) {
                    ((ListServiceActivity) context).badge.setText(String.valueOf(Constants.selectedServices.size()));


                }
                Log.d("POS_REMOVED>>", String.valueOf(position));
                Log.d("Count after remove", Constants.selectedServices.size() + "");
            } else {

                list.get(position).setSelected(true);
                holder.selectionState.setChecked(true, true);

                // Matched by id, as on removal: the global list may already hold a separate
                // entry for this service.
                boolean chosen = false;
                for (SubServiceItem subService : Constants.selectedServices)
                    chosen |= subService.getId().equals(list.get(position).getId());
                // Example: the shared list holds 3 services and the tapped id is new, so item gets
                // that id and name, is added, and the badge shows 4; if the id was already there
                // nothing is added and the badge is not touched.
                if (!chosen) {
                    item.setId(list.get(position).getId());
                    item.setName(list.get(position).getName());
                    Constants.selectedServices.add(item);
                    if (context instanceof ListServiceActivity) {
                        ((ListServiceActivity) context).badge.setText(String.valueOf(Constants.selectedServices.size()));

                    }
                    Log.d("POS_ADDED>>", String.valueOf(position));
                    Log.d("Count after add", Constants.selectedServices.size() + "");

                }
            }

        });
        // Same toggle as tapping the name, run when the checkbox itself is tapped, so both paths
        // keep the flag, the shared list and the badge in step.
        holder.selectionState.setOnClickListener(view -> {
            if (holder.selectionState.isChecked()) {
                list.get(position).setSelected(false);
                holder.selectionState.setChecked(false);
                SubServiceItem subServiceItem = null;
                for (SubServiceItem subService :
                        Constants.selectedServices) {
                    if (subService.getId().equals(list.get(holder.getAdapterPosition()).getId())) {
                        subServiceItem = subService;
                        break;
                    }
                }
                if (subServiceItem != null) Constants.selectedServices.remove(subServiceItem);
                if (context instanceof ListServiceActivity) {
                    ((ListServiceActivity) context).badge.setText(String.valueOf(Constants.selectedServices.size()));
                }
                Log.d("POS_REMOVED>>", String.valueOf(position));
                Log.d("Count after remove", Constants.selectedServices.size() + "");

            } else {
                list.get(position).setSelected(true);
                holder.selectionState.setChecked(true, true);

                boolean chosen = false;
                for (SubServiceItem subService : Constants.selectedServices)
                    chosen |= subService.getId().equals(list.get(position).getId());
                if (!chosen) {
                    item.setId(list.get(position).getId());
                    item.setName(list.get(position).getName());
                    Constants.selectedServices.add(item);
                    if (context instanceof ListServiceActivity) {
                        ((ListServiceActivity) context).badge.setText(String.valueOf(Constants.selectedServices.size()));
                    }
                    Log.d("POS_ADDED>>", String.valueOf(position));
                    Log.d("Count after add", Constants.selectedServices.size() + "");

                }

            }
        });
    }

    /**
     * Swaps in a new list and redraws every row; filterList below does the same.
     */
    public void updateList(List<SubServiceItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void filterList(List<SubServiceItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Name;
        CustomCheckBox selectionState;

        public ViewHolder(View itemView) {
            super(itemView);

            Name = itemView.findViewById(R.id.name);

            selectionState = itemView.findViewById(R.id.select);

        }
    }

    /**
     * Receives the item and its new checked state whenever the checkbox's change listener runs.
     */
    public interface OnChangedListener {
        void onChanged(SubServiceItem item, boolean selected);
    }
}
