/*
 * A circular check box drawn entirely in onDraw from one boolean. setChecked stores the state and
 * invalidates. Each draw then rebuilds the ring, disc and tick from the current width and height,
 * so the shape scales with whatever size the layout gives it.
 */
package com.talriren.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box: a grey ring when unchecked, a green disc with a white tick when checked. Only
 * the code sets it; the callers ask for no animation.
 */
public class SmoothCheckBox extends View {

    private static final int COLOR_CHECKED = Color.parseColor("#2E7D32");
    private static final int COLOR_UNCHECKED = Color.parseColor("#9E9E9E");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        // Invalidates even when the state is unchanged, so the view is redrawn on the next frame.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp. resolveSize lets an exact parent size win and an at-most limit cap it, so
        // a view with no limit is 72 px at density 3.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 90% of half the shorter side and the stroke is 15% of that. A 72 px square
        // gives a radius of 32.4 and a stroke of 4.86.
        float radius = Math.min(cx, cy) * 0.9f;
        float stroke = radius * 0.15f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
        // Insetting by half the stroke keeps the ring's outer edge on the radius, because a stroke
        // is centred on its path.
        canvas.drawCircle(cx, cy, radius - stroke / 2, paint);

        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_CHECKED);
            // The disc has the full radius, so it covers the ring and a checked box shows a single
            // green disc.
            canvas.drawCircle(cx, cy, radius, paint);

            tick.reset();
            // The tick points are fractions of the radius: left of centre, down to below centre,
            // then up to the right. The tick therefore scales with the view.
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
