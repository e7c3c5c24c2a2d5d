/*
 * Renders the chat messages of one thread. For each row it chooses the side and bubble background
 * from whether the sender id equals "client". It then fills the sender name, the message text and
 * a time formatted with Utils.getDefaultDateFormat().
 */
package com.talriren.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.MessageSingle;
import com.talriren.app.utils.Utils;

import java.util.List;

/**
 * The messages of one thread. The user's own messages (sender "client") sit at the end side in
 * their own colour; the workshop's at the start side.
 */
public class SingleMessageAdapter extends RecyclerView.Adapter<SingleMessageAdapter.ViewHolder> {
    private List<MessageSingle> messages;

    public SingleMessageAdapter(List<MessageSingle> messages) {
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_message_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageSingle message = messages.get(position);
        // Calling equals on the literal keeps a null sender id from throwing; such a message
        // simply counts as not the user's own.
        boolean mine = "client".equals(message.getSenderId());
        // Both gravity and background are set on every bind, whichever branch applies, because a
        // recycled holder still carries the side and colour of the message it showed before.
        holder.messageRow.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.drawable.message_bubble_mine : R.drawable.message_bubble_theirs);
        holder.tvSenderName.setText(message.getSenderName());
        holder.tvMessage.setText(message.getMessage());
        holder.tvTime.setText(Utils.getDefaultDateFormat().format(message.getTime()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * messageRow is the layout whose gravity is changed, which moves its child bubble to one
         * side; bubble is the layout that receives the background drawable.
         */
        LinearLayout messageRow, bubble;
        TextView tvSenderName, tvMessage, tvTime;

        ViewHolder(View v) {
            super(v);
            messageRow = v.findViewById(R.id.messageRow);
            bubble = v.findViewById(R.id.bubble);
            tvSenderName = v.findViewById(R.id.tvSenderName);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvTime = v.findViewById(R.id.tvTime);
        }
    }
}
