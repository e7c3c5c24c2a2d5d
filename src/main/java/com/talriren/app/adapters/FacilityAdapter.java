/*
 * Lists facility names as plain text rows, one for each entry of the String array given to the
 * constructor. The row count is the array length, so an empty array shows no rows.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.WorkshopDetail;

import java.util.ArrayList;
import java.util.List;

public class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.ViewHolder> {
    List<WorkshopDetail> serviceItems = new ArrayList<>();
    WorkshopDetail workshopDetail = new WorkshopDetail();
    Activity activity;
    /**
     * Held by reference and only read, by index, in bind and count.
     */
    String[] facility;

    public FacilityAdapter(Activity activity, String[] facility) {
        this.facility = facility;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facilities_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The index is the row position, so position 2 shows facility[2].
        holder.textViewName.setText(facility[position]);

    }

    @Override
    public int getItemCount() {
        return facility.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;

        ViewHolder(View v) {
            super(v);
            textViewName = v.findViewById(R.id.fac_name);
        }

    }
}
