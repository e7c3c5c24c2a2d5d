/*
 * Lists Car objects with make, model and engine text in each row, and reports a tap on a row to
 * the OnItemClickListener by its adapter position.
 */
package com.talriren.app.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.Car;

import java.util.ArrayList;

public class SimpleCarAdapter extends RecyclerView.Adapter<SimpleCarAdapter.ViewHolder> {

    /**
     * Kept by reference; the adapter has no method to replace it.
     */
    private ArrayList<Car> items;

    private OnItemClickListener listener;

    public SimpleCarAdapter(ArrayList<Car> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_car_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Car carModel = items.get(position);

        holder.tvMake.setText(carModel.getMake());
        holder.tvModel.setText(carModel.getModel());
        // The capacity view shows the car's engine value.
        holder.tvCapacity.setText(carModel.getEngine());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvMake;
        private TextView tvModel;
        private TextView tvCapacity;

        public ViewHolder(View v) {
            super(v);
            // The whole row view is clickable, not only one of its text fields.
            v.setOnClickListener(this);

            tvMake = v.findViewById(R.id.tvMake);
            tvModel = v.findViewById(R.id.tvModel);
            tvCapacity = v.findViewById(R.id.tvCapacity);
        }

        @Override
        public void onClick(View view) {
            // The listener passed to the constructor must not be null; the position it receives is
            // RecyclerView.NO_POSITION if the row is pending removal or layout.
            listener.OnItemClick(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {

        void OnItemClick(int position);
    }
}
