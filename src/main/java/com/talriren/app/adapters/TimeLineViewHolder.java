/*
 * Holds one timeline row's date, message and line views, and shapes the line for the row's view
 * type as soon as it is built.
 */
package com.talriren.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.vipulasri.timelineview.TimelineView;

/**
 * One timeline row; its views are bound by TimeLineViewHolder_ViewBinding.
 */
public class TimeLineViewHolder extends RecyclerView.ViewHolder {
    TextView mDate;
    TextView mMessage;
    TimelineView mTimelineView;

    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);
        // Fills the three view fields, so it must run before initLine reads mTimelineView.
        ButterKnife.bind(this, itemView);
        mTimelineView.initLine(viewType);
    }
}
