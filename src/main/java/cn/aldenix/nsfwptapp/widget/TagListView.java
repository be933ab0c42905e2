/*
 * Lays tags out as wrapping rows of TextViews. setTags rebuilds one child per Tag. onMeasure
 * measures every child at its natural size and asks place for the height the rows need. onLayout
 * runs the same place pass again, this time positioning the children. Since both passes go through
 * place, the measured height and the final positions agree whenever the width is the same.
 */
package cn.aldenix.nsfwptapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one TextView per {@link Tag}, left to right, wrapping to a new line when a tag does not fit.
 */
public class TagListView extends ViewGroup {
    /**
     * Pixel gap between tags in a row and between rows; it is also each tag's inner padding, full
     * width at the sides and half at top and bottom.
     */
    private static final int SPACING = 16;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<Tag> tags) {
        // Earlier children are dropped first, so calling setTags again replaces the tags instead
        // of adding to them.
        removeAllViews();
        for (Tag tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.getTitle());
            view.setTextSize(tag.getTextSize());
            view.setTextColor(getResources().getColor(tag.getTextColor()));
            view.setBackgroundResource(tag.getBackgroundResId());
            view.setPadding(SPACING, SPACING / 2, SPACING, SPACING / 2);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED lets every tag take its full text width, so a tag is never squeezed to fit
        // the row.
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec as given; the height is what place needs, limited by
        // resolveSize to what the parent allows.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Places (or only measures) the tags in rows; returns the height they need. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A tag wraps only when its row already holds a tag, so a tag wider than the view
            // still gets a row of its own. Example: width 300, no padding, tags 120 and 200 wide:
            // after the first, x is 136, and 136 + 200 > 300, so the second tag starts the next
            // row at y = rowHeight + 16.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Top of the last row, plus its tallest tag, plus bottom padding; with no tags this is
        // just the two paddings.
        return y + rowHeight + getPaddingBottom();
    }
}
