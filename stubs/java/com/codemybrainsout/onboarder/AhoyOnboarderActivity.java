// Stand-in for com.codemybrainsout:ahoy-onboarding (not served): pages through its cards in a ViewPager, with dots, arrows and a finish button on the last page.
package com.codemybrainsout.onboarder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AhoyOnboarderActivity extends AppCompatActivity {

    private final List<AhoyOnboarderCard> pages = new ArrayList<>();
    private List<Integer> backgroundColors;
    private int activeIndicatorColor = android.R.color.white;
    private int inactiveIndicatorColor = android.R.color.darker_gray;
    private boolean navigationControls;

    private FrameLayout root;
    private ViewPager pager;
    private LinearLayout dots;
    private TextView previous;
    private TextView next;
    private Button finishButton;

    public abstract void onFinishButtonPressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.DKGRAY);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        bottom.setPadding(dp(16), dp(16), dp(16), dp(24));

        finishButton = new Button(this);
        finishButton.setText("Finish");
        finishButton.setVisibility(View.INVISIBLE);
        finishButton.setOnClickListener(v -> onFinishButtonPressed());
        bottom.addView(finishButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout navigation = new LinearLayout(this);
        navigation.setGravity(Gravity.CENTER_VERTICAL);
        previous = arrow("\u2039");
        next = arrow("\u203A");
        dots = new LinearLayout(this);
        dots.setGravity(Gravity.CENTER);
        navigation.addView(previous, new LinearLayout.LayoutParams(dp(48), dp(48)));
        navigation.addView(dots, new LinearLayout.LayoutParams(0, dp(48), 1f));
        navigation.addView(next, new LinearLayout.LayoutParams(dp(48), dp(48)));
        previous.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        next.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        bottom.addView(navigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage();
            }
        });
        pager.setAdapter(new CardAdapter());
        updatePage();
    }

    public void setOnboardPages(List<AhoyOnboarderCard> cards) {
        pages.clear();
        pages.addAll(cards);
        pager.getAdapter().notifyDataSetChanged();
        dots.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            dots.addView(dot, params);
        }
        updatePage();
    }

    public void showNavigationControls(boolean show) {
        navigationControls = show;
        updatePage();
    }

    public void setColorBackground(List<Integer> colorRes) {
        backgroundColors = colorRes;
        updatePage();
    }

    public void setActiveIndicatorColor(int colorRes) {
        activeIndicatorColor = colorRes;
        updatePage();
    }

    public void setInactiveIndicatorColor(int colorRes) {
        inactiveIndicatorColor = colorRes;
        updatePage();
    }

    public void setFinishButtonTitle(CharSequence title) {
        finishButton.setText(title);
    }

    public void setFinishButtonDrawableStyle(Drawable drawable) {
        finishButton.setBackground(drawable);
    }

    private void updatePage() {
        int position = pager.getCurrentItem();
        boolean last = position >= pages.size() - 1;
        // The background switches to the new page's colour only once a page is selected, unlike
        // the library, which blends the two neighbouring colours as the pager is swiped.
        if (backgroundColors != null && position < backgroundColors.size()) {
            root.setBackgroundColor(ContextCompat.getColor(this, backgroundColors.get(position)));
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(this, i == position ? activeIndicatorColor : inactiveIndicatorColor));
            dots.getChildAt(i).setBackground(dot);
        }
        previous.setVisibility(navigationControls && position > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(navigationControls && !last ? View.VISIBLE : View.INVISIBLE);
        finishButton.setVisibility(last && !pages.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    private TextView arrow(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class CardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AhoyOnboarderCard card = pages.get(position);
            LinearLayout page = new LinearLayout(AhoyOnboarderActivity.this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(dp(32), dp(24), dp(32), dp(96));

            ImageView image = new ImageView(AhoyOnboarderActivity.this);
            image.setImageResource(card.imageResourceId);
            image.setAdjustViewBounds(true);
            page.addView(image, new LinearLayout.LayoutParams(dp(160), dp(160)));

            page.addView(text(card.title, card.titleTextSize, card.titleColor, 22));
            page.addView(text(card.description, card.descriptionTextSize, card.descriptionColor, 16));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private TextView text(String value, float sp, int colorRes, float defaultSp) {
            TextView view = new TextView(AhoyOnboarderActivity.this);
            view.setText(value);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(12), 0, 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp > 0 ? sp : defaultSp);
            view.setTextColor(colorRes != 0 ? ContextCompat.getColor(AhoyOnboarderActivity.this, colorRes) : Color.WHITE);
            return view;
        }
    }
}
