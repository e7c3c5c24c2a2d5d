// Stand-in for me.crosswall.lib:coverflow (not served): shrinks the pages beside the current one of a ViewPager.
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;

public class CoverFlow {

    /**
     * The library's builder also takes a Y rotation for the side pages; this stub has no such
     * option, so pages are only scaled and shifted, never rotated.
     */
    private CoverFlow(ViewPager viewPager, final float scale, float pagerMargin, final float spaceSize) {
        viewPager.setPageMargin(Math.round(pagerMargin));
        viewPager.setPageTransformer(false, (page, position) -> {
            float offset = Math.min(1f, Math.abs(position));
            float factor = 1f - scale * offset;
            page.setScaleX(factor);
            page.setScaleY(factor);
            page.setTranslationX(-position * spaceSize);
        });
    }

    public static class Builder {

        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(viewPager, scale, pagerMargin, spaceSize);
        }
    }
}
