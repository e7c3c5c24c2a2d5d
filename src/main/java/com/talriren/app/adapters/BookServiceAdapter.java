/*
 * Shows the names of the services in the shared static Constants.selectedServices list, one
 * service_book_item row each. It holds no list of its own, so whatever changes that list must
 * notify this adapter for the rows to follow.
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

public class BookServiceAdapter extends RecyclerView.Adapter<BookServiceAdapter.ViewHolder> {

    public Activity activity;

    public BookServiceAdapter(Activity activity) {

        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_book_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // position indexes straight into the shared list, which must not shrink between
        // getItemCount and this bind.
        holder.textViewName.setText(Constants.selectedServices.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return Constants.selectedServices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;

        ViewHolder(View v) {
            super(v);
            textViewName =  v.findViewById(R.id.serv_item);

        }

    }
}
