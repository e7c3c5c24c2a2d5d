/*
 * Lists accident reports, binding location, car details, a relative time and a coloured status
 * label to each row, and opens AccidentDetailActivity when a card is tapped. The activity supplies
 * the colours and starts the detail screen. The list is kept by reference and read again on each
 * bind.
 */
package com.talriren.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.activities.AccidentDetailActivity;
import com.talriren.app.models.AccidentList;
import com.talriren.app.utils.AppUtils;
import com.talriren.app.utils.GeneralUtil;

import java.util.List;

public class AccidentListingAdapter extends RecyclerView.Adapter<AccidentListingAdapter.ViewHolder> {

    List<AccidentList> accident;
    Activity activity;
    AppUtils appUtils;

    public AccidentListingAdapter(Activity activity, List<AccidentList> accidents) {
        this.accident = accidents;
        this.activity = activity;
        this.appUtils = new AppUtils(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accident_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final AccidentList item = accident.get(position);
        holder.location.setText(item.getLocation());
        holder.make.setText(item.getMake());
        holder.model.setText(item.getModel());
        // Formatting with "%s" always yields a String, so the value is shown as text whatever its
        // type; a null engine shows as "null".
        holder.engine.setText(String.format("%s", item.getEngine()));
        holder.date.setText(GeneralUtil.getRelativeTime(item.getDate()));
        holder.status.setText(AppUtils.capitalizeFirstLetters(item.getStatus()));

        // Matching is case-sensitive: exactly "pending" gives yellow, exactly "ongoing" orange,
        // and every other value green, e.g. "Pending" becomes green. getStatus() must not return
        // null here, since equals is called on it.
        holder.status.setBackgroundColor(item.getStatus().equals("pending")
                ? activity.getResources().getColor(R.color.colorYellow) :
                item.getStatus().equals("ongoing")
                        ? activity.getResources().getColor(R.color.colorOrange) :
                        activity.getResources().getColor(R.color.colorGreen));

        // The listener is replaced on every bind; item is final, so the click uses the accident
        // bound last to this row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AccidentDetailActivity.class);
                // Only the accident's id goes to the detail screen, under the key "id".
                intent.putExtra("id",item.getId());
                activity.startActivity(intent);
                // Replaces the default transition with the slide animations; it has to follow
                // startActivity to apply to that start.
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }


    @Override
    public int getItemCount() {
        return accident.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView location,make,model,engine,date,status;
        ConstraintLayout cardView;

        ViewHolder(View v) {
            super(v);
            location = (TextView) v.findViewById(R.id.location);
            make = (TextView) v.findViewById(R.id.make);
            model = (TextView) v.findViewById(R.id.model);
            engine = (TextView) v.findViewById(R.id.engine);
            date = (TextView) v.findViewById(R.id.date);
            status = (TextView) v.findViewById(R.id.status);
            cardView = (ConstraintLayout) v.findViewById(R.id.card_item);
        }

    }
}
