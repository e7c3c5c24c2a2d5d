/*
 * Shows location names and, on a tap, stores the chosen name in the shared Constants.location and
 * clears the stored coordinates. It then finishes the host activity with a slide animation.
 * filterList replaces the shown list and redraws it, and a tap reads from whichever list is
 * current, so a row in a filtered list maps to its filtered name.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.utils.Constants;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    Activity activity;
    private ArrayList<String> names;

    public LocationAdapter(Activity activity, ArrayList<String> names) {

        this.names = names;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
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
            Constants.location = names.get(getAdapterPosition());
            // Clearing latitude and longitude leaves only the name, so code that reads Constants
            // sees no coordinates left from an earlier pick.
            Constants.latitude = null;
            Constants.longitude = null;
            activity.finish();
            // Called straight after finish, so the closing transition uses these slide animations
            // instead of the default one.
            activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }
}
