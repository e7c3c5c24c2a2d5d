// Stand-in for com.github.vivchar:ViewPagerIndicator (not served): a row of dots, one per page, following a ViewPager.
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot for each adapter page, 8 dp across and 16 dp apart, centered in the padded area,
 * with the current page darker. It follows page selection and, through a data-set observer,
 * changes in the adapter's page count.
 */
public class ViewPagerIndicator extends View {

    private static final int SELECTED_COLOR = 0xFF424242;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int count;
    private int selected;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager == null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selected = position;
                    invalidate();
                }
            });
        }
        this.viewPager = viewPager;
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        update();
    }

    private void update() {
        count = adapter == null ? 0 : adapter.getCount();
        selected = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private float dot() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = dot();
        int width = Math.round(count * dot * 2) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(dot * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = dot();
        float start = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * dot * 2) / 2 + dot;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(start + i * dot * 2, cy, dot / 2, paint);
        }
    }
}
