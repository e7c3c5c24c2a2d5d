/*
 * Gives each RecyclerView item the same margin on all four sides, read once in whole pixels when
 * the decoration is built, so two neighbouring items sit two offsets apart.
 */
package com.talriren.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same offset, a dimension resource, on every side of each item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int offsetId) {
        // getDimensionPixelSize rounds to whole pixels, and a non-zero size never rounds down to
        // 0.
        offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
