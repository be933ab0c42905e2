package cn.aldenix.chat.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row: its items, left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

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
