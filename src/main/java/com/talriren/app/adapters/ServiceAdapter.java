/*
 * Shows each string of the service array as the label of a button in a cusine_item row, so the row
 * count equals the array length.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talriren.app.R;
import com.talriren.app.models.WorkshopDetail;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    WorkshopDetail workshopDetail = new WorkshopDetail();
    String[] service;
    Activity activity;

    public ServiceAdapter(Activity activity, String[] service) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public ServiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cusine_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceAdapter.ViewHolder holder, int position) {
        holder.textViewName.setText(service[position]);

    }

    @Override
    public int getItemCount() {
        return service.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
         /**
          * A Button used to display the service name; this adapter attaches no click handler to
          * it.
          */
         Button textViewName;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.cusine);
        }
    }
}
