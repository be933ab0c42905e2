/*
 * Holds the look of one swipe-menu button; SwipeMenuAdapter.RowView reads each getter when it
 * builds the button's TextView.
 */
package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;

/**
 * One button of a row's swipe menu: title, colours, text size (sp) and width (px).
 */
public class SwipeMenuItem {
    /**
     * Fields keep Java defaults until set: a width of 0 gives the button no space, and a colour of
     * 0 is fully transparent.
     */
    private String title;
    private int titleColor;
    private int titleSize;
    private int backgroundColor;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Used as the button's LayoutParams width in raw pixels, not scaled by density.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
