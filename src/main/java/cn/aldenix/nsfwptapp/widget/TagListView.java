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
    private final int spacing;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setTags(List<Tag> tags) {
        removeAllViews();
        int paddingH = spacing + spacing / 2;
        for (Tag tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.getTitle());
            if (tag.getTextSize() > 0) {
                view.setTextSize(tag.getTextSize());
            }
            if (tag.getTextColor() != 0) {
                view.setTextColor(getResources().getColor(tag.getTextColor()));
            }
            if (tag.getBackgroundResId() != 0) {
                view.setBackgroundResource(tag.getBackgroundResId());
            }
            view.setPadding(paddingH, spacing / 2, paddingH, spacing / 2);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = place(maxWidth, false);
        setMeasuredDimension(resolveSize(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Measures (or lays out) the tags in rows; returns the height they need. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!layout) {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }
}
