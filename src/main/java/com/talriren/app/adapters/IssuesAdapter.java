/*
 * Lists IssueItem questions, each with an icon chosen from a fixed set of drawables by the item's
 * id. Taps go to an ItemClickListener together with the item and its current position. Each bind
 * does four things: picks the icon, passes the trimmed question through
 * AppUtils.capitalizeFirstLetters, installs a new click listener, and stores the item as the row's
 * tag.
 */
package com.talriren.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriren.app.R;
import com.talriren.app.models.IssueItem;
import com.talriren.app.utils.AppUtils;

import java.util.List;

public class IssuesAdapter extends RecyclerView.Adapter<IssuesAdapter.ViewHolder> {

    /**
     * Used only to resolve the icon drawables through ContextCompat.
     */
    public Context context;
    private List<IssueItem> items;
    /**
     * Called on every row tap with no null check, so it must be set before any row can be clicked.
     */
    private ItemClickListener listener;

    public IssuesAdapter(Context context, List<IssueItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder hRow, int position) {

        final IssueItem item = items.get(position);
        // Only these ids have an icon. Any other id clears the drawable, so a recycled row does not
        // keep the icon of the item it showed before.
        switch (item.getId()) {
            // For example, id 22 shows the ignition drawable. Any id other than 20 to 24 or 605
            // reaches the default branch.
            case 20:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.brakes));
                break;
            case 21:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.steering));
                break;
            case 22:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ignition));
                break;
            case 23:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sound));
                break;
            case 24:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.radiator));
                break;
            case 605:
                hRow.ivTemplate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.snow_flakes));
                break;
            default:
                hRow.ivTemplate.setImageDrawable(null);
                break;

        }
        // getQuestion must not return null here because trim is called on it. For example, "
        // brake noise " becomes "brake noise" before it is capitalised.
        hRow.tvQuestion.setText(AppUtils.capitalizeFirstLetters(item.getQuestion().trim()));

        hRow.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is the one captured at bind time, while the position is read at tap
                // time. Both refer to the same row as long as the list has not changed since the
                // bind.
                listener.onClick(item, hRow.getAdapterPosition());
            }
        });

        // The tag lets code that holds only the row View get its IssueItem back.
        hRow.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvQuestion;
        private ImageView ivTemplate;

        public ViewHolder(View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.tvIssue);
            ivTemplate = itemView.findViewById(R.id.ivTemplate);
        }
    }

    public interface ItemClickListener {
        void onClick(IssueItem issueItem, int position);
    }
}
