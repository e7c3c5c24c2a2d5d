// Stand-in for ru.dimorinny:floating-text-button (not served): a raised, pill-shaped clickable text; the title comes from setTitle or android:text.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingTextButton extends TextView {

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            TypedValue accent = new TypedValue();
            int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                    ? accent.data : 0xFF00897B;
            GradientDrawable pill = new GradientDrawable();
            pill.setColor(color);
            pill.setCornerRadius(28 * density);
            setBackground(pill);
            setTextColor(Color.WHITE);
        }
        setGravity(Gravity.CENTER);
        setTypeface(getTypeface(), Typeface.BOLD);
        setMinHeight(Math.round(48 * density));
        setPadding(Math.round(20 * density), Math.round(8 * density), Math.round(20 * density), Math.round(8 * density));
        setElevation(6 * density);
        setClickable(true);
        setFocusable(true);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
