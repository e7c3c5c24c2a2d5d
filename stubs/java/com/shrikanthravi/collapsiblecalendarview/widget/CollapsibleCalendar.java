// Stand-in for com.shrikanthravi:collapsiblecalendarview (not served): shows one month's days with previous/next month buttons and reports the day picked.
package com.shrikanthravi.collapsiblecalendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.data.Day;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Unlike the library's widget, this stub always shows the full month: it cannot collapse to a
 * single week, has no expand or collapse calls and keeps no event tags.
 */
public class CollapsibleCalendar extends LinearLayout {

    public interface CalendarListener {
        void onDaySelect();

        void onItemClick(View v);

        void onDataUpdate();

        void onMonthChange();

        /**
         * Nothing in this stub calls onWeekChange, since it has no collapsed week view; the
         * library calls it when the collapsed calendar moves to another week.
         */
        void onWeekChange(int position);
    }

    private static final int SELECTED_COLOR = 0xFF1976D2;
    private static final int TODAY_COLOR = 0xFF1976D2;
    private static final int TEXT_COLOR = 0xFF212121;

    private final TextView monthLabel;
    private final LinearLayout grid;
    private final Calendar month = Calendar.getInstance();
    private CalendarListener listener;
    private Day selectedDay;

    public CollapsibleCalendar(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to the superclass here, so the colors stay fixed, whereas the library
     * reads its colors from XML attributes.
     */
    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = cell("\u2039", 24);
        monthLabel = cell("", 16);
        monthLabel.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = cell("\u203A", 24);
        header.addView(previous, new LayoutParams(dp(48), dp(48)));
        header.addView(monthLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(v -> changeMonth(-1));
        next.setOnClickListener(v -> changeMonth(1));

        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = cell(names[Calendar.SUNDAY + i], 12);
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        render();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public Day getSelectedDay() {
        return selectedDay;
    }

    private void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        render();
        if (listener != null) {
            listener.onMonthChange();
        }
    }

    private void render() {
        monthLabel.setText(month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR));
        grid.removeAllViews();
        Calendar today = Calendar.getInstance();
        int year = month.get(Calendar.YEAR);
        int monthIndex = month.get(Calendar.MONTH);
        int leading = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < leading + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(7);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
            }
            int dayOfMonth = cell - leading + 1;
            TextView view = cell(dayOfMonth > 0 ? String.valueOf(dayOfMonth) : "", 14);
            row.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            if (dayOfMonth <= 0) {
                continue;
            }
            boolean isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == monthIndex
                    && today.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
            boolean isSelected = selectedDay != null && selectedDay.getYear() == year
                    && selectedDay.getMonth() == monthIndex && selectedDay.getDay() == dayOfMonth;
            if (isSelected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTED_COLOR);
                view.setBackground(circle);
                view.setTextColor(Color.WHITE);
            } else if (isToday) {
                view.setTextColor(TODAY_COLOR);
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            final Day day = new Day(year, monthIndex, dayOfMonth);
            view.setOnClickListener(v -> {
                selectedDay = day;
                render();
                if (listener != null) {
                    listener.onDaySelect();
                    listener.onItemClick(v);
                }
            });
        }
        if (listener != null) {
            listener.onDataUpdate();
        }
    }

    private TextView cell(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
