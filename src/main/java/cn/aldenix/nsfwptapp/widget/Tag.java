package cn.aldenix.nsfwptapp.widget;

/**
 * One tag shown by {@link TagListView}. The text colour and the background are resource ids
 * (a colour resource and a drawable), resolved by the view; 0 keeps the default.
 */
public class Tag {
    private int id;
    private String title;
    private int textSize;
    private int textColor;
    private int backgroundResId;

    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTextSize() {
        return textSize;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    /** A colour resource id, e.g. R.color.main. */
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
