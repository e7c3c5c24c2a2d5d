/*
 * Lists the strings of the sort array as text rows, one per element, and reports row taps to a
 * listener that can be set or replaced at any time. Each ItemHolder keeps a reference to its
 * adapter and looks up the listener on every click. A listener set after the rows exist therefore
 * still receives taps.
 */
package com.talriren.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;

public class SampleSheetAdapter extends RecyclerView.Adapter<SampleSheetAdapter.ItemHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * The two-element default is replaced by the constructor argument; the row count follows that
     * array's length.
     */
    String[] sort = new String[2];


    public SampleSheetAdapter(String[] sort) {

        this.sort = sort;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_sheet_main, parent, false);
        // Passing the adapter lets the holder fetch the current listener at click time instead of
        // copying it once.
        return new ItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(sort[position]);
    }

    @Override
    public int getItemCount() {
        return sort.length;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        private SampleSheetAdapter adapter;

        public ItemHolder(View itemView, SampleSheetAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        public void bind(String result) {

            textView.setText(result);

        }

        @Override
        public void onClick(View v) {
            // Passes the holder and its current adapter position; a tap does nothing while no
            // listener is set.
            OnItemClickListener listener = adapter.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, getAdapterPosition());
            }
        }
    }


}
