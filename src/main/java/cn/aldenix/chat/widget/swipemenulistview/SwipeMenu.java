package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: its items in the order they were added, left to right.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
