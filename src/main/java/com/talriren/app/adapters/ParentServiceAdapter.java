/*
 * Shows ParentServiceModel entries as cards with a name and an image, and reports a tap on a card
 * to an optional OnItemClickListener as an adapter position. The image comes from the model's
 * Drawable when set, otherwise from its resource id in intImage.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.ParentServiceModel;
import com.talriren.app.views.SmoothCheckBox;

import java.util.List;

public class ParentServiceAdapter extends RecyclerView.Adapter<ParentServiceAdapter.ViewHolder> {

    private List<ParentServiceModel> items;
    private OnItemClickListener listener;
    /**
     * Only the three-argument constructor sets this; it is needed to resolve intImage.
     */
    private Context context;

    public ParentServiceAdapter(List<ParentServiceModel> items) {
        this.items = items;
    }

    public ParentServiceAdapter(List<ParentServiceModel> modelList, OnItemClickListener listener) {
        this.items = modelList;
        this.listener = listener;
    }

    public ParentServiceAdapter(List<ParentServiceModel> modelList, OnItemClickListener listener, Context context) {
        this.items = modelList;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.parent_service_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ParentServiceModel model = items.get(i);
        viewHolder.text.setText(model.name);
        // Models without a Drawable need an adapter built with a Context, because the fallback
        // resolves intImage through context.
        if (model.image != null)
            viewHolder.image.setImageDrawable(model.image);
        else
            viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, model.intImage));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView text;
        public CardView parentView;
        public SmoothCheckBox cbItem;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target. The position is read at tap time, so it follows
            // recycling, and it is passed on unchecked even when it is RecyclerView.NO_POSITION
            // (-1).
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.ivImage);
            text = itemView.findViewById(R.id.text);
            parentView = itemView.findViewById(R.id.parentView);
            cbItem = itemView.findViewById(R.id.cbCheck);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.OnParentItemClicked(getAdapterPosition());
            }
        }

    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void OnParentItemClicked(int position);
    }
}
