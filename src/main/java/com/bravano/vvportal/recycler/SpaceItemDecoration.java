package com.bravano.vvportal.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a list (orientation {@link RecyclerView#HORIZONTAL} or
 * {@link RecyclerView#VERTICAL}) or, when spanCount is above 0, between the cells of a grid.
 * The space is in pixels; no space follows the last item of a list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int spanCount;
    private final int space;

    public SpaceItemDecoration(Context context, int orientation, int spanCount, int space) {
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets from this
        // decoration.
        if (position == RecyclerView.NO_POSITION) return;
        if (spanCount > 0) {
            // Each cell takes column*space/spanCount on the left and the rest of space on the
            // right, so every inner gap totals space and outer edges get 0. For example, with
            // space 30 and spanCount 3 the left/right offsets are 0/20, 10/10 and 20/0.
            int column = position % spanCount;
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            // Only rows after the first get top space, so the grid starts flush.
            if (position >= spanCount) outRect.top = space;
            return;
        }
        // This compares against the adapter's current count, so after an append the old last item
        // keeps zero space until it is redecorated.
        boolean last = position == state.getItemCount() - 1;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = last ? 0 : space;
        } else {
            outRect.bottom = last ? 0 : space;
        }
    }
}
