/*
 * Shows a list of cars in a RecyclerView, one simple_car_item row each with make, model and
 * engine, and reports row taps to the caller as an adapter position. The list is kept by reference
 * and read on every bind and count, so the caller must call the adapter's notify methods after
 * changing it.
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

public class AccidentCarAdapter extends RecyclerView.Adapter<AccidentCarAdapter.ViewHolder> {

    private ArrayList<Car> items;
    /**
     * Called from every row tap, so it must be non-null when rows can be clicked.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void OnItemClick(int pos);
    }

    public AccidentCarAdapter(ArrayList<Car> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_car_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Car car = items.get(position);
        holder.tvMake.setText(car.getMake());
        holder.tvModel.setText(car.getModel());
        // The engine value goes into the view named tvCapacity.
        holder.tvCapacity.setText(car.getEngine());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvMake;
        private TextView tvModel;
        private TextView tvCapacity;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tvMake = itemView.findViewById(R.id.tvMake);
            tvModel = itemView.findViewById(R.id.tvModel);
            tvCapacity = itemView.findViewById(R.id.tvCapacity);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and that value is passed on unchanged.
            listener.OnItemClick(getAdapterPosition());
        }
    }
}
