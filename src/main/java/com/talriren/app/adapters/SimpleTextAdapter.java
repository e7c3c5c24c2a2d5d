/*
 * Lists strings as text rows and turns a tap on a row into a callback with its adapter position.
 * Each ViewHolder registers itself as its row's click listener when created. onClick reads the
 * adapter's listener field, which stays null when the one-argument constructor is used.
 */
package com.talriren.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;

import java.util.List;

/**
 * One text row per string; a tap reports the row position to the listener, when one is given.
 */
public class SimpleTextAdapter extends RecyclerView.Adapter<SimpleTextAdapter.ViewHolder> {
    private List<String> items;
    /**
     * Null when built with the one-argument constructor, in which case taps are ignored.
     */
    private OnItemClickListener listener;

    public SimpleTextAdapter(List<String> items) {
        this.items = items;
    }

    public SimpleTextAdapter(List<String> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvText;

        ViewHolder(View v) {
            super(v);
            tvText = v.findViewById(R.id.tvText);
            // Set once per holder rather than on every bind, because the position is read when the
            // tap happens, not when the row is bound.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION while a row is being removed or before a
            // pending data change is laid out; passing that on would hand the listener -1.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
