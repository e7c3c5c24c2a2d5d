package com.talriren.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites list. Its caller hands it no data and nothing stores favourites, so it is empty.
 */
public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {
    private Context context;
    private List<String> favourites = new ArrayList<>();

    public FavouritesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.simple_text_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(favourites.get(position));
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;

        ViewHolder(View v) {
            super(v);
            tvText = v.findViewById(R.id.tvText);
        }
    }
}
