// Stand-in for ChipsLayoutManager (com.beloo.widget, not served): a RecyclerView layout manager that lays chips out in rows.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the items left to right and starts a new row when the next one does not fit the width;
 * within its row each item is placed at the top, centre or bottom by the vertical part of its
 * gravity. The rows scroll vertically when scrolling is enabled. Every item is laid out at once,
 * which suits lists of chips (tags, genres, reasons).
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    /** Items in rows, the rows stacked downwards: the one orientation that is laid out. */
    public static final int HORIZONTAL = 1;
    /** Each row packed from its start: the one row strategy that is laid out. */
    public static final int STRATEGY_DEFAULT = 1;

    private final IChildGravityResolver gravityResolver;
    private final boolean scrollingEnabled;
    private int contentHeight;
    private int scrollOffset;

    private ChipsLayoutManager(IChildGravityResolver gravityResolver, boolean scrollingEnabled) {
        this.gravityResolver = gravityResolver;
        this.scrollingEnabled = scrollingEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private IChildGravityResolver gravityResolver = position -> Gravity.NO_GRAVITY;
        private boolean scrollingEnabled = true;

        /** The same gravity for every item. */
        public Builder setChildGravity(int gravity) {
            gravityResolver = position -> gravity;
            return this;
        }

        /** A gravity for each item, by its adapter position. */
        public Builder setGravityResolver(IChildGravityResolver resolver) {
            gravityResolver = resolver;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        /** Rows ({@link #HORIZONTAL}) are the one orientation laid out. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /** {@link #STRATEGY_DEFAULT} is the one row strategy laid out. */
        public Builder setRowStrategy(int strategy) {
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(gravityResolver, scrollingEnabled);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        List<View> row = new ArrayList<>();
        for (int position = 0; position < state.getItemCount(); position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (x + width > right && !row.isEmpty()) {
                placeRow(row, rowTop, rowHeight);
                row.clear();
                rowTop += rowHeight;
                rowHeight = 0;
                x = getPaddingLeft();
            }
            row.add(child);
            x += width;
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        placeRow(row, rowTop, rowHeight);
        contentHeight = rowTop + rowHeight + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void placeRow(List<View> row, int top, int rowHeight) {
        int left = getPaddingLeft();
        for (View child : row) {
            int width = outerWidth(child);
            int height = outerHeight(child);
            int gravity = gravityResolver.getItemGravity(getPosition(child)) & Gravity.VERTICAL_GRAVITY_MASK;
            int childTop = top;
            if (gravity == Gravity.BOTTOM) {
                childTop += rowHeight - height;
            } else if (gravity == Gravity.CENTER_VERTICAL) {
                childTop += (rowHeight - height) / 2;
            }
            layoutDecoratedWithMargins(child, left, childTop, left + width, childTop + height);
            left += width;
        }
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + dy, contentHeight - getHeight()));
        int scrolled = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
