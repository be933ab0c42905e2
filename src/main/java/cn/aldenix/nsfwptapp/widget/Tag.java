package cn.aldenix.nsfwptapp.widget;

/**
 * One tag shown by {@link TagListView}: its title, text size (sp), text colour (a colour resource id) and
 * background (a drawable resource id); 0 keeps the default.
 */
public class Tag {
    private final String title;
    private int textSize;
    private int textColor;
    private int backgroundResId;

    public Tag(int id, String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColorResId) {
        this.textColor = textColorResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }
}
