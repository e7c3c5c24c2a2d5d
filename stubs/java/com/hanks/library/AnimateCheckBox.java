// Stand-in for com.hanks:animatecheckbox (not served): a round checkbox that fills and draws a tick when checked.
package com.hanks.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimateCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF1976D2;
    private static final int UNCHECKED_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public AnimateCheckBox(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View, so the library's own XML attributes for colours, line width
     * and duration have no effect here; the colours and the 250 ms animation are fixed.
     */
    public AnimateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> setChecked(!checked));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 12f;
        float cx = getPaddingLeft() + size / 2;
        float cy = getPaddingTop() + size / 2;
        float radius = size / 2 - stroke / 2;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(UNCHECKED_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CHECKED_COLOR);
            canvas.drawCircle(cx, cy, radius * progress, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(Math.round(255 * progress));
            tick.reset();
            tick.moveTo(cx - size * 0.25f, cy);
            tick.lineTo(cx - size * 0.07f, cy + size * 0.18f);
            tick.lineTo(cx + size * 0.25f, cy - size * 0.17f);
            canvas.drawPath(tick, paint);
            paint.setAlpha(255);
        }
    }
}
