// Stand-in for me.ithebk:barchart (not served): draws one column per BarChartModel against a maximum value, its text below.
package me.ithebk.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private static final int TEXT_COLOR = 0xFF424242;
    private static final int TRACK_COLOR = 0xFFEEEEEE;

    private final List<BarChartModel> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barMaxValue = 100;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarMaxValue(int barMaxValue) {
        this.barMaxValue = barMaxValue;
        invalidate();
    }

    public void addBar(List<BarChartModel> models) {
        bars.addAll(models);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bars.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) bars.size();
        float textSize = 11 * getResources().getDisplayMetrics().scaledDensity;
        float textArea = textSize * 1.8f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - textArea;
        for (int i = 0; i < bars.size(); i++) {
            BarChartModel bar = bars.get(i);
            float centre = getPaddingLeft() + slot * (i + 0.5f);
            float half = Math.min(slot * 0.3f, 16 * density);
            barPaint.setColor(TRACK_COLOR);
            canvas.drawRect(centre - half, top, centre + half, bottom, barPaint);
            float fraction = barMaxValue > 0 ? Math.min(1f, Math.max(0f, bar.getBarValue() / (float) barMaxValue)) : 0f;
            barPaint.setColor(bar.getBarColor());
            canvas.drawRect(centre - half, bottom - (bottom - top) * fraction, centre + half, bottom, barPaint);
            if (bar.getBarText() != null) {
                textPaint.setTextSize(textSize);
                float width = textPaint.measureText(bar.getBarText());
                if (width > slot * 0.95f) {
                    textPaint.setTextSize(textSize * slot * 0.95f / width);
                }
                canvas.drawText(bar.getBarText(), centre, bottom + textSize * 1.3f, textPaint);
            }
        }
    }
}
