/*
 * Shows MakeModel entries as chip rows, each with a name and an AnimateCheckBox. In selectable
 * mode, a tap on the chip container or on the box toggles the box and writes the new state into
 * the model's selected flag. It also tells a SelectedItemListener that the make was added or
 * removed. With the two-argument constructor and noCheckNeeded true, the box is hidden and no taps
 * are handled, giving a read-only list.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hanks.library.AnimateCheckBox;
import com.talriren.app.R;
import com.talriren.app.models.MakeModel;

import java.util.List;

public class MakesChipAdapter extends RecyclerView.Adapter<MakesChipAdapter.ChipViewHolder> {

    private Activity activity;
    private List<MakeModel> makes;
    private SelectedItemListener listener;
    /**
     * False unless the two-argument constructor sets it. It decides on every bind whether rows can
     * be selected.
     */
    private boolean noCheckNeeded = false;

    public MakesChipAdapter(Activity activity, List<MakeModel> makes, SelectedItemListener listener) {

        this.activity = activity;
        this.makes = makes;
        this.listener = listener;
    }

    /**
     * Pass true here. This constructor leaves the listener null, and the selectable path calls the
     * listener on every tap.
     */
    public MakesChipAdapter(List<MakeModel> makes, boolean noCheckNeeded) {

        this.makes = makes;
        this.noCheckNeeded = noCheckNeeded;
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make, parent, false);
        return new ChipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {

        MakeModel model = makes.get(position);
        holder.tvName.setText(model.getName());
        // Taken once at bind time and captured by both click lambdas below, so both taps act on
        // makes.get(pos).
        int pos = holder.getAdapterPosition();

        if (noCheckNeeded) {
            holder.animateCheckBox.setVisibility(View.GONE);
        } else {
            // The change listener is detached before setChecked, so restoring a reused row's state
            // cannot fire a leftover listener.
            holder.animateCheckBox.setOnCheckedChangeListener(null);
            holder.animateCheckBox.setChecked(model.getSelected());

            holder.makeContainer.setOnClickListener(view -> {

                // On removal, the listener is called before the flag is cleared. On adding, it is
                // called after the flag is set. In both cases the listener sees the model with
                // selected still true.
                if (holder.animateCheckBox.isChecked()) {
                    listener.onItemRemoved(makes.get(pos));
                    holder.animateCheckBox.setChecked(false);
                    makes.get(pos).setSelected(false);
                } else {
                    holder.animateCheckBox.setChecked(true);
                    makes.get(pos).setSelected(true);
                    listener.onItemAdded(makes.get(pos));
                }
            });

            // Uses the same toggle as the container tap, so a tap on the box gives the same result
            // as a tap anywhere on the chip.
            holder.animateCheckBox.setOnClickListener(view -> {

                if (holder.animateCheckBox.isChecked()) {
                    listener.onItemRemoved(makes.get(pos));
                    holder.animateCheckBox.setChecked(false);
                    makes.get(pos).setSelected(false);
                } else {
                    holder.animateCheckBox.setChecked(true);
                    makes.get(pos).setSelected(true);
                    listener.onItemAdded(makes.get(pos));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return makes.size();
    }

    class ChipViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        AnimateCheckBox animateCheckBox;
        ConstraintLayout makeContainer;

        ChipViewHolder(View v) {
            super(v);

            tvName = v.findViewById(R.id.serv_name);
            animateCheckBox = v.findViewById(R.id.animateCheckBox);
            makeContainer = v.findViewById(R.id.makeContainer);
        }
    }

    /**
     * Gets one call for each tap: onItemAdded when a make turns on, onItemRemoved when it turns
     * off.
     */
    public interface SelectedItemListener {
        void onItemAdded(MakeModel model);

        void onItemRemoved(MakeModel model);
    }
}
