/*
 * Shows reviews from four parallel String arrays, where index i of each array belongs to the same
 * review. The row count comes from rev_review, so the other arrays must be at least that long.
 * Each row shows the reviewer name with a relative time, a rating badge coloured by its value, and
 * the review text.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
    Activity activity;
    String[] rev_count, rev_date, rev_name, rev_review;

    public ReviewAdapter(Activity activity, String[] rev_count, String[] rev_date, String[] rev_name, String[] rev_review) {
        this.activity = activity;
        this.rev_count = rev_count;
        this.rev_date = rev_date;
        this.rev_name = rev_name;
        this.rev_review = rev_review;
    }

    @Override
    public ReviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReviewAdapter.ViewHolder holder, final int position) {

        // Dates must match yyyy-MM-dd HH:mm:ss and are read in the device's default time zone. On
        // a ParseException, the name view is not set for this row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            long time = sdf.parse(rev_date[position]).getTime();
            // Relative to the current time, for example "3 hours ago".
            CharSequence ago = DateUtils.getRelativeTimeSpanString(time);
            holder.textViewName.setText(rev_name[position] + " " + ago);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Badge colours: below 2 is red, 2 to 3 inclusive is orange, above 3 is green. For
            // example, 1.5 is red, 3 is orange and 3.5 is green. Non-numeric or null text throws
            // and is caught, leaving the background unchanged.
            Double count = Double.valueOf(rev_count[position]);

            if (count < 2) {
                holder.count.setBackgroundResource(R.drawable.rounded_red);

            } else if (count <= 3) {
                holder.count.setBackgroundResource(R.drawable.rounded_orange);

            } else if (count > 3) {
                holder.count.setBackgroundResource(R.drawable.rounded_green);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The raw string is shown with a star even when it did not parse as a number.
        holder.count.setText(rev_count[position] + " ★");



        holder.review.setText(rev_review[position]);

    }

    @Override
    public int getItemCount() {
        return rev_review.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView count;
        TextView review;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.namedate);
            count = itemView.findViewById(R.id.count);
            review = itemView.findViewById(R.id.review);

        }


    }
}
