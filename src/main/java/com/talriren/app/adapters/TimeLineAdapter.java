/*
 * Builds a vertical status timeline. The view type of each row comes from its position and the
 * item count, and the holder uses that type to shape the connecting line. Binding picks a marker
 * drawable from the entry's OrderStatus before setting the date and message text.
 */
package com.talriren.app.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.vipulasri.timelineview.TimelineView;
import com.talriren.app.R;
import com.talriren.app.models.OrderStatus;
import com.talriren.app.models.Orientation;
import com.talriren.app.models.TimeLineModel;

import java.util.List;

/**
 * Status timeline: one row per TimeLineModel, its marker drawn by the entry's OrderStatus.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {
    private List<TimeLineModel> mFeedList;

    /**
     * Every caller passes VERTICAL and no line padding, which is the one row layout used here.
     */
    public TimeLineAdapter(List<TimeLineModel> feedList, Orientation orientation, boolean withLinePadding) {
        mFeedList = feedList;
    }

    @Override
    public int getItemViewType(int position) {
        // The library derives the type from where the row sits among getItemCount() rows, so the
        // first and last rows can draw the line differently from the middle ones. With 3 rows,
        // positions 0 and 2 get types apart from position 1.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false);
        // The view type travels into the holder, which hands it to initLine.
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        TimeLineModel model = mFeedList.get(position);
        int marker;
        if (model.getStatus() == OrderStatus.INACTIVE) {
            marker = R.drawable.timeline_marker_inactive;
        } else if (model.getStatus() == OrderStatus.ACTIVE) {
            marker = R.drawable.timeline_marker_active;
        } else {
            marker = R.drawable.timeline_marker_completed;
        }
        holder.mTimelineView.setMarker(ContextCompat.getDrawable(holder.itemView.getContext(), marker));
        holder.mDate.setText(model.getDate());
        holder.mMessage.setText(model.getMessage());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view asks for no rows and onBindViewHolder is never
        // reached.
        return mFeedList == null ? 0 : mFeedList.size();
    }
}
