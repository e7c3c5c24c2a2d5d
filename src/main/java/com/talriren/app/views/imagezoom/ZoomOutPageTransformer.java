/*
 * ViewPager calls this for each visible page as it scrolls. Position is 0 when the page is centred
 * and ±1 when it is a full page to either side.
 */
package com.talriren.app.views.imagezoom;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to 85% and fade to half as they leave the centre; pages further off are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale follows 1 - |position| but stops at 0.85, which it reaches 0.15 of a page off
        // centre.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float gapX = page.getWidth() * (1 - scale) / 2;
        float gapY = page.getHeight() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? gapX - gapY / 2 : -gapX + gapY / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1, so a scale of 0.925 gives an alpha of
        // 0.75.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
