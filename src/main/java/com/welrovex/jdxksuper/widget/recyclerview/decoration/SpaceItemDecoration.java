package com.welrovex.jdxksuper.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the items of a list or grid (none at the outer edges). In a grid the columns
 * are horizontalSpacing apart and the rows verticalSpacing apart; in a plain list the items are
 * spaced along its orientation (1 = vertical, 0 = horizontal). Made through Builder.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    private SpaceItemDecoration(Builder builder) {
        orientation = builder.orientation;
        horizontalSpacing = builder.horizontalSpacing;
        verticalSpacing = builder.verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            int groupIndex = lookup.getSpanGroupIndex(position, spanCount);
            // Each column gives up the same share of the gaps, so all columns stay equally wide.
            outRect.left = spanIndex * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (spanIndex + spanSize) * horizontalSpacing / spanCount;
            outRect.top = groupIndex > 0 ? verticalSpacing : 0;
        } else if (position > 0) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.top = verticalSpacing;
            } else {
                outRect.left = horizontalSpacing;
            }
        }
    }

    public static class Builder {
        private int orientation = RecyclerView.VERTICAL;
        private int horizontalSpacing;
        private int verticalSpacing;

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setHorizontalSpacing(int spacing) {
            this.horizontalSpacing = spacing;
            return this;
        }

        public Builder setVerticalSpacing(int spacing) {
            this.verticalSpacing = spacing;
            return this;
        }

        public SpaceItemDecoration build() {
            return new SpaceItemDecoration(this);
        }
    }
}
