/*
 * Shows WorkshopModel cards with image, name, rating, review count, location, time, distance and,
 * when priced, an original and a discounted price. Tapping a card stores that workshop and its
 * discount price in Constants and opens WorkshopDetailActivity with the workshop id. The
 * three-argument constructor also reads the quotationAttrib flag from TinyDB.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.activities.WorkshopDetailActivity;
import com.talriren.app.models.WorkshopModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.views.RoundedImageView;

import java.util.List;

public class WorkshopListAdapter extends RecyclerView.Adapter<WorkshopListAdapter.ViewHolder> {

    private Activity context;
    private List<WorkshopModel> workshops;
    private int type;
    private TinyDB tinyDB;
    /**
     * Set only by the three-argument constructor; false otherwise.
     */
    private boolean needQuotation;

    public WorkshopListAdapter(Activity context, List<WorkshopModel> workshops) {
        this.context = context;
        this.workshops = workshops;
        tinyDB = new TinyDB(context);
    }

    public WorkshopListAdapter(Activity context, List<WorkshopModel> workshops, int type) {
        this.context = context;
        this.workshops = workshops;
        this.type = type;
        tinyDB = new TinyDB(context);
        needQuotation=tinyDB.getBoolean("quotationAttrib");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workshop_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WorkshopModel wm = workshops.get(holder.getAdapterPosition());

        holder.name.setText(wm.getName());
        // Example: a rating of 4.5 shows as "4.5 ★", and 12 ratings show as "(12) " followed by
        // the reviews string.
        holder.rating.setText(wm.getRating() + " ★");
        holder.totalrated.setText("(" + wm.getTotalrated() + ") " + context.getResources().getString(R.string.reviews));

        holder.location.setText(wm.getLocation());

        holder.time.setText(wm.getTime());

        // The distance goes through AppUtils.round with 2 before being formatted as "<value> km
        // away".
        holder.tvAway.setText(String.format("%s km away", String.valueOf(AppUtils.round(wm.getDistance(), 2))));


        // The price string must parse as a double; a value of exactly 0.0 hides the whole price
        // group, any other value shows it.
        if (Double.parseDouble(wm.getPrice()) == 0.0) {
            holder.priceLayout.setVisibility(View.GONE);
        } else {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(String.format("AED %s", String.valueOf(AppUtils.round(Double.parseDouble(wm.getPrice()), 2))));
            // Adds the strike-through flag to the existing paint flags, so the original price
            // appears crossed out next to the discount price.
            holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The doubled percent sign prints one literal %, so a discount of 20 shows as "20%
            // OFF".
            holder.tvDiscountPercent.setText(String.format("%s%% OFF", wm.getDiscountPercent()));
            holder.tvDiscountPrice.setText(String.format("AED %s", String.valueOf(AppUtils.round(Double.parseDouble(wm.getDiscountPrice()), 2))));
        }

        // Picasso loads the image asynchronously into the rounded image view.
        Picasso.get().load(wm.getImage()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return workshops.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView imageView;
        TextView name, rating, totalrated, location, time, tvPrice, tvDiscountPrice, tvDiscountPercent, tvAway;
        Group priceLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            rating = itemView.findViewById(R.id.rating);
            totalrated = itemView.findViewById(R.id.total);
            location = itemView.findViewById(R.id.location);
            time = itemView.findViewById(R.id.time);
            tvPrice = itemView.findViewById(R.id.price);
            priceLayout = itemView.findViewById(R.id.price_layout);
            tvDiscountPrice = itemView.findViewById(R.id.discountPrice);
            tvDiscountPercent = itemView.findViewById(R.id.discountPercent);
            tvAway = itemView.findViewById(R.id.tvAway);

            // The whole card is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing while the list is null or empty.
            if (workshops != null && workshops.size() > 0) {
                WorkshopModel workshopModel = workshops.get(getAdapterPosition());
                Intent intent = new Intent(context, WorkshopDetailActivity.class);
                intent.putExtra("id", workshopModel.getId());
                // Both values are set before startActivity, so they already hold this workshop
                // when the detail screen is launched.
                Constants.currentWorkshop = workshopModel;
                Constants.price = workshopModel.getDiscountPrice();
                context.startActivity(intent);
                // The slide animations replace the default transition for this launch.
                context.overridePendingTransition(R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left);
            }
        }
    }


}
