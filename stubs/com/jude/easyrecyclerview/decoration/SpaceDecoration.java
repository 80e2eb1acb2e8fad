// Stands in for EasyRecyclerView's com.jude.easyrecyclerview.decoration.SpaceDecoration (library not served):
// space between the rows of a vertical list.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    /** Space left and right of each row. */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /** Space above the first row. */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /** RecyclerArrayAdapter here has no header or footer rows, so this changes nothing. */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (paddingStart || parent.getChildAdapterPosition(view) > 0) outRect.top = space;
        if (paddingEdgeSide) outRect.left = outRect.right = space;
    }
}
