/*
 * Shows past bookings from the static BookingFragment.booking_history list: merchant name,
 * relative booking date, services and a coloured status label. A row tap opens
 * BookingDetailsActivity. It keeps no list of its own, so count, binding and clicks all read that
 * shared field, and the activity supplies colours and starts the detail screen.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.activities.BookingDetailsActivity;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.models.BookingModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.GeneralUtil;

import java.util.Objects;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder> {


    private Activity context;

    public BookingHistoryAdapter(Activity context){
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookhistory_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        BookingModel booking = BookingFragment.booking_history.get(position);
        holder.name.setText(booking.getMerchant_name());
        // getSimpleDate converts the stored booking date. requireNonNull makes a null result fail
        // here with a NullPointerException before getRelativeTime sees it.
        holder.date.setText(GeneralUtil.getRelativeTime(Objects.requireNonNull(AppUtils.getSimpleDate(booking.getDate_booking()))));
        holder.services.setText(booking.getServices());
        String status = booking.getStatus();
        holder.status.setText(AppUtils.capitalizeFirstLetters(booking.getStatus()));

        // Status colours are case-sensitive: pending yellow, approved green, cancelled and ongoing
        // grey, finished blue, and anything else red, e.g. "rejected" is red. status must not be
        // null, since equals is called on it.
        holder.status.setBackgroundColor(
                status.equals("pending") ? context.getResources().getColor(R.color.colorYellow) :
                status.equals("approved") ? context.getResources().getColor(R.color.colorGreen) :
                status.equals("cancelled") ? context.getResources().getColor(R.color.colorGrey) :
                status.equals("ongoing") ? context.getResources().getColor(R.color.colorGrey) :
                status.equals("finished") ? context.getResources().getColor(R.color.colorBlue) :
                    context.getResources().getColor(R.color.colorRed));
    }

    @Override
    public int getItemCount() {
        return BookingFragment.booking_history.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView name, date, services, status;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            services = v.findViewById(R.id.services);
            status = v.findViewById(R.id.status);
            // The whole row is the click target, and the holder itself handles the tap.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Log.d("BookingClickListener","Item Clicked");

            if (BookingFragment.booking_history != null && BookingFragment.booking_history.size() > 0){

                Intent intent = new Intent(context, BookingDetailsActivity.class);
                // The detail screen receives the booking id and, under "position", the row's index
                // in booking_history.
                intent.putExtra("booking_id", BookingFragment.booking_history.get(getAdapterPosition()).getBooking_id());
                intent.putExtra("position", getAdapterPosition());
                context.startActivity(intent);
            }
        }
    }
}
