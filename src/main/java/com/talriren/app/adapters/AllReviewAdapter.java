/*
 * Lists reviews with the reviewer's name and date on one line, the rating followed by a star and
 * the review text, and tints the rating badge by score.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.Review;

import java.util.ArrayList;
import java.util.List;

public class AllReviewAdapter extends RecyclerView.Adapter<AllReviewAdapter.ViewHolder> {

    List<Review> rev = new ArrayList<>();
    Activity activity;

    public AllReviewAdapter(Activity activity, List<Review> reviews) {
        this.rev = reviews;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewName.setText(rev.get(position).getName() + " " + rev.get(position).getDate());
        holder.count.setText(rev.get(position).getRating() + "\u2605");
        holder.review.setText(rev.get(position).getReview());
        // The rating is parsed as a Double. Below 2 gives red, 2 up to and including 3 gives
        // orange, and above 3 gives green, e.g. "3" is orange and "3.5" green. A non-numeric
        // rating throws, the error is only logged, and the badge keeps whatever background the
        // reused view already had.
        try {
            if (Double.valueOf(rev.get(position).getRating()) < 2) {
                holder.count.setBackgroundResource(R.drawable.rounded_red);
            } else if(Double.valueOf(rev.get(position).getRating()) <= 3) {
                holder.count.setBackgroundResource(R.drawable.rounded_orange);
            }else if(Double.valueOf(rev.get(position).getRating()) > 3) {
                holder.count.setBackgroundResource(R.drawable.rounded_green);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return rev.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName, count, review;

        ViewHolder(View v) {
            super(v);
            textViewName = v.findViewById(R.id.namedate);
            count = (TextView) v.findViewById(R.id.count);
            review = (TextView) v.findViewById(R.id.review);


        }

    }
}
