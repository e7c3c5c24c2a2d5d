/*
 * Works like the location picker but for vehicle makes. Rows of names use the location_item
 * layout, and a tap writes the chosen name into Constants.make and closes the host activity with a
 * slide animation. filterList swaps in a new list and redraws every row.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.utils.Constants;

import java.util.ArrayList;

public class MakesAdapter extends RecyclerView.Adapter<MakesAdapter.ViewHolder> {
    Activity activity;
    /**
     * Replaced by filterList. The holder reads it through the enclosing adapter, so a tap always
     * sees the latest list.
     */
    private ArrayList<String> names;

    public MakesAdapter(Activity activity, ArrayList<String> names) {

        this.names = names;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewName.setText(names.get(position));

    }

    public void filterList(ArrayList<String> filterList) {
        names = filterList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return names.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewName;

        ViewHolder(View v) {
            super(v);
            textViewName = v.findViewById(R.id.locationName);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The list is read at tap time. For example, after filterList with ["Toyota"], a tap
            // on row 0 stores "Toyota". No other Constants value is changed here.
            Constants.make = names.get(getAdapterPosition());
            activity.finish();
            activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }
}
