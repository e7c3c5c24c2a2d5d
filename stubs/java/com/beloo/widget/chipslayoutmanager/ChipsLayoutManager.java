// Stand-in for com.beloo.widget:ChipsLayoutManager (not served): a RecyclerView.LayoutManager laying items out in wrapping rows, scrolling vertically.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    private int childGravity = Gravity.CENTER_VERTICAL;
    private boolean scrollingEnabled = true;
    private int maxViewsInRow = Integer.MAX_VALUE;
    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is bound and laid out on each pass, and scrolling only shifts the attached
        // views without recycling the ones that leave the screen, unlike the library, which lays
        // out and keeps only the visible rows.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int y = getPaddingTop();
        int rowStart = 0;
        while (rowStart < count) {
            int x = left;
            int rowHeight = 0;
            int rowEnd = rowStart;
            while (rowEnd < count && rowEnd - rowStart < maxViewsInRow) {
                View child = recycler.getViewForPosition(rowEnd);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                int width = getDecoratedMeasuredWidth(child) + margins(child, true);
                if (rowEnd > rowStart && x + width > right) {
                    removeAndRecycleView(child, recycler);
                    break;
                }
                x += width;
                rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(child) + margins(child, false));
                rowEnd++;
            }
            x = left;
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(getChildCount() - (rowEnd - i));
                int width = getDecoratedMeasuredWidth(child) + margins(child, true);
                int height = getDecoratedMeasuredHeight(child) + margins(child, false);
                int top = y - scrollOffset;
                if ((childGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                    top += (rowHeight - height) / 2;
                } else if ((childGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    top += rowHeight - height;
                }
                layoutDecoratedWithMargins(child, x, top, x + width, top + height);
                x += width;
            }
            y += rowHeight;
            rowStart = rowEnd;
        }
        contentHeight = y + getPaddingBottom();
        int clamped = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(scrollOffset - clamped);
        scrollOffset = clamped;
    }

    private int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    public static class Builder {

        private final ChipsLayoutManager manager = new ChipsLayoutManager();

        public Builder setChildGravity(int gravity) {
            manager.childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            manager.scrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int maxViewsInRow) {
            manager.maxViewsInRow = maxViewsInRow;
            return this;
        }

        /**
         * The orientation is ignored here, so items always wrap into rows that scroll vertically,
         * unlike the library, which also offers a horizontal layout.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /**
         * The row strategy is ignored, so each row stays packed against the start edge with any
         * spare space left at its end, unlike the library, which can spread or centre the items of
         * a row.
         */
        public Builder setRowStrategy(int rowStrategy) {
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            return manager;
        }
    }
}
