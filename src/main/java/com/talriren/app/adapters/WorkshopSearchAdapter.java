/*
 * Lists Service search results with a name and a circular image, and opens WorkshopDetailActivity
 * for the tapped result. filterList replaces the displayed list and redraws, and each tap sets
 * Constants.DIRECT_SEARCH to 1 before launching the detail screen with the service id.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.activities.WorkshopDetailActivity;
import com.talriren.app.models.Service;
import com.talriren.app.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class WorkshopSearchAdapter extends RecyclerView.Adapter<WorkshopSearchAdapter.ViewHolder> {
    private Activity context;
    /**
     * Package-visible and replaced by filterList; the adapter keeps the caller's reference.
     */
    List<Service> list;

    public WorkshopSearchAdapter(Activity context, List<Service> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_searchlistitem, parent,
                false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.textView.setText(list.get(holder.getAdapterPosition()).getName());

        // An image path equal to the empty string starts no Picasso load; getImage must not return
        // null here.
        if (!list.get(position).getImage().equals("")) {
            Picasso.get().load(list.get(position).getImage()).into(holder.imageView);
        }
    }

    /**
     * Swaps the reference and redraws every row, so the new results show at once.
     */
    public void filterList(List<Service> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (CircleImageView) itemView.findViewById(R.id.servicecenter_img);
            textView = (TextView) itemView.findViewById(R.id.servicecenter_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No position right after filterList replaced the list; the tap is ignored then.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(context, WorkshopDetailActivity.class);
            // Set before startActivity so the flag is already 1 when the detail screen is
            // launched; the id extra is the Service's id, read at the current position.
            Constants.DIRECT_SEARCH = 1;
            intent.putExtra("id", list.get(getAdapterPosition()).getId());
            context.startActivity(intent);
        }
    }
}
