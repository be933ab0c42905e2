package cn.aldenix.chat.widget.swipemenulistview;

/**
 * Fills the menu of one row; item is that row's data item.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu, Object item);
}
