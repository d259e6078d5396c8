package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Half the spacing around every grid item, so neighbours are the spacing apart; the callers pad
 * the list by the other half so the outer gaps match.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halves: spacing 16 gives 8 per side and 16 between items, but an odd 15 gives 7
        // per side and only 14 between.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
