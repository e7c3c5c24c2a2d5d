/*
 * Lists message summaries. Each row shows the message text, the vehicle, the sender name, a
 * formatted time and a round sender thumbnail loaded with Picasso. Tapping a row starts
 * SingleMessageActivity with the booking id, booking type and sender name of that row's message.
 * Every bind also reads "merchant_id" from TinyDB into userId.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talriren.app.R;
import com.talriren.app.activities.SingleMessageActivity;
import com.talriren.app.models.MessageSingle;
import com.talriren.app.utils.TinyDB;
import com.talriren.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private List<MessageSingle> messageSingles;
    private Context context;
    /**
     * Filled on every bind from a new TinyDB read, so it holds whatever value was stored when the
     * latest row was bound.
     */
    private String userId;

    public MessageAdapter(Context context, List<MessageSingle> messageSingles) {
        this.messageSingles = messageSingles;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The holder is stored as the row view's tag, so code that has only the View can reach its
        // holder.
        view.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MessageSingle mSingle = messageSingles.get(position);
        userId = new TinyDB(context).getString("merchant_id");

        holder.tvMessage.setText(mSingle.getMessage());
        holder.tvVehicle.setText(mSingle.getVehicle());
        holder.tvSenderName.setText(mSingle.getSenderName());
        // Every row formats its time with the shared format returned by
        // Utils.getDefaultDateFormat, so all rows use the same pattern.
        holder.tvTime.setText(Utils.getDefaultDateFormat().format(mSingle.getTime()));

        // When the thumbnail URL is empty, the profile_bg placeholder is set. This also replaces
        // any image a recycled row showed before, once a load still pending for it is cancelled.
        if (Utils.isNotEmpty(mSingle.getUserThumb()))
            Picasso.get()
                    .load(mSingle.getUserThumb())
                    .into(holder.ivUserThumb);
        else {
            Picasso.get().cancelRequest(holder.ivUserThumb);
            holder.ivUserThumb.setImageResource(R.drawable.profile_bg);
        }
    }

    @Override
    public int getItemCount() {
        return messageSingles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvVehicle;
        TextView tvMessage;
        TextView tvTime;
        TextView tvSenderName;
        CircleImageView ivUserThumb;

        ViewHolder(View v) {
            super(v);

            tvVehicle = v.findViewById(R.id.tvVehicle);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvTime = v.findViewById(R.id.tvTime);
            tvSenderName = v.findViewById(R.id.tvSenderName);
            ivUserThumb = v.findViewById(R.id.ivUserThumb);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // When the list is empty, the tap opens nothing. Otherwise, the message at the
            // tap-time position supplies all three extras.
            if (messageSingles.size() > 0) {
                Intent i = new Intent(context, SingleMessageActivity.class);
                i.putExtra("booking_id", messageSingles.get(getAdapterPosition()).getBookingid());
                // Appending to "" sends the booking type as a String extra whatever its type. For
                // example, a type of 2 is sent as "2".
                i.putExtra("booking_type", "" + messageSingles.get(getAdapterPosition()).getBookingType());
                i.putExtra("workshop_name", messageSingles.get(getAdapterPosition()).getSenderName());
                context.startActivity(i);
            }
        }
    }
}
