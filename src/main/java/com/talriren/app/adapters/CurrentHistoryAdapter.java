/*
 * Shows current bookings from the static BookingFragment.booking_current list, with a cancel
 * button on each row, and opens BookingDetailsActivity when a row is tapped. A cancel tap posts
 * the client token and booking id to the CancelBooking endpoint through TalrirenMapRequest, with
 * this adapter as the callback. onFetchCompleted then toasts the server's msg and, where needed,
 * an error. The adapter holds no list of its own, so count, binding and clicks all read that
 * shared field.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talriren.app.R;
import com.talriren.app.activities.BookingDetailsActivity;
import com.talriren.app.fragments.BookingFragment;
import com.talriren.app.interfaces.OnFetchCompletedListener;
import com.talriren.app.models.BookingModel;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.Constants;
import com.talriren.app.utils.GeneralUtil;
import com.talriren.app.utils.NetworkUtil;
import com.talriren.app.ws.TalrirenMapRequest;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentHistoryAdapter  extends RecyclerView.Adapter<CurrentHistoryAdapter.ViewHolder>
        implements OnFetchCompletedListener {


    private Activity context;

    public CurrentHistoryAdapter(Activity context){
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.currentbookking,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        BookingModel booking = BookingFragment.booking_current.get(holder.getAdapterPosition());
        holder.name.setText(booking.getMerchant_name());
        // requireNonNull makes a booking date that getSimpleDate returns null for fail here with a
        // NullPointerException.
        holder.date.setText(GeneralUtil.getRelativeTime(Objects.requireNonNull(AppUtils.getSimpleDate(booking.getDate_booking()))));
        holder.services.setText(booking.getServices());
        String status = booking.getStatus();
        holder.status.setText(AppUtils.capitalizeFirstLetters(booking.getStatus()));

        // Colours match case-sensitively: pending yellow, approved green, cancelled and ongoing
        // grey, finished blue, and anything else red. status must not be null, since equals is
        // called on it.
        holder.status.setBackgroundColor(
                status.equals("pending") ? context.getResources().getColor(R.color.colorYellow) :
                status.equals("approved") ? context.getResources().getColor(R.color.colorGreen) :
                status.equals("cancelled") ? context.getResources().getColor(R.color.colorGrey) :
                status.equals("ongoing") ? context.getResources().getColor(R.color.colorGrey) :
                status.equals("finished") ? context.getResources().getColor(R.color.colorBlue) :
                    context.getResources().getColor(R.color.colorRed));

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking is looked up when the button is tapped, from the holder's current
                // position. The id sent therefore belongs to the row as it stands at the tap, not
                // as it was bound.
                String booking_id = BookingFragment.booking_current.get(holder.getAdapterPosition()).getBooking_id();
                makeBookingcancelRequest(booking_id);
            }
        });
    }

    private void makeBookingcancelRequest(String booking_id) {

        // A new AppUtils is built for each request to read the stored client token.
        String token = new AppUtils(context).getToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("client_token", token);
        params.put("booking_id", booking_id);

        Log.d("PARAMS>>", params.toString());

        // With no network the request is not sent and no callback follows.
        if (NetworkUtil.isNetworkAvailable(context, true)){

            // The URL is Constants.URL with "CancelBooking" appended, and this adapter is the
            // listener that receives the reply.
            TalrirenMapRequest request = new TalrirenMapRequest(context, params, this, Constants.URL + "CancelBooking", Constants.TASK_CANCEL_BOOKING);
            request.executeRequest("CancelBooking");
        }
    }

    @Override
    public int getItemCount() {
        return BookingFragment.booking_current.size();
    }

    @Override
    public void onFetchCompleted(int responseCode, String response, int taskId) {

        if (response != null) {
            try {

                // The reply must be a JSON object with a string "msg", which is toasted, e.g.
                // {"msg":"Booking cancelled"} shows that text. A reply that is not such JSON is
                // only logged.
                JSONObject jsonObject = new JSONObject(response);
                String msg = jsonObject.getString("msg");

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null reply always shows the unknown-server-error toast. A reply with response code 1 shows
        // it as well, after any "msg" toast; other codes add nothing.
        if (response != null) {


            switch (responseCode) {

                case Constants.FAILURE:
                    Toast.makeText(context, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

                    break;

            }
        } else {

            Toast.makeText(context, R.string.unknown_server_error, Toast.LENGTH_SHORT).show();

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView name, date, services,status;
        Button cancel;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            services = v.findViewById(R.id.services);
            status = v.findViewById(R.id.status);
            cancel = v.findViewById(R.id.cancel);
            // The whole row opens the details. The cancel button has its own listener, set in
            // onBindViewHolder, so its taps are handled there.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Log.d("BookingClickListener","Item Clicked");

            if (BookingFragment.booking_current != null && BookingFragment.booking_current.size() > 0){

                Intent intent = new Intent(context, BookingDetailsActivity.class);
                // The detail screen receives the booking id and, under "position", the row's index
                // in booking_current.
                intent.putExtra("booking_id", BookingFragment.booking_current.get(getAdapterPosition()).getBooking_id());
                intent.putExtra("position", getAdapterPosition());
                context.startActivity(intent);
            }
        }
    }

}
