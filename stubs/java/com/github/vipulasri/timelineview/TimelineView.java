// Stand-in for com.github.vipulasri:timelineview (not served): a vertical timeline cell drawing a marker with a line above and below it.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private static final int LINE_COLOR = 0xFFBDBDBD;
    private static final int MARKER_COLOR = 0xFF1976D2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean startLine = true;
    private boolean endLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are ignored in this stub, so the marker and line size and colour
     * cannot be set from layout XML as they can in the library. Unless setMarker is called, the
     * marker is a blue circle up to 24dp wide.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        startLine = viewType == NORMAL || viewType == END;
        endLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(Math.min(24 * density, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom())));
        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int top = cy - size / 2;
        int bottom = top + size;
        paint.setColor(LINE_COLOR);
        paint.setStrokeWidth(2 * density);
        if (startLine) {
            canvas.drawLine(cx, 0, cx, top, paint);
        }
        if (endLine) {
            canvas.drawLine(cx, bottom, cx, getHeight(), paint);
        }
        if (marker != null) {
            marker.setBounds(cx - size / 2, top, cx - size / 2 + size, bottom);
            marker.draw(canvas);
        } else {
            paint.setColor(MARKER_COLOR);
            canvas.drawCircle(cx, cy, size / 2f, paint);
        }
    }
}
