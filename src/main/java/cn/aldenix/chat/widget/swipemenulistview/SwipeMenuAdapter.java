/*
 * Wraps the user's ListAdapter for SwipeMenuListView: count, items and ids pass straight through,
 * while getView wraps each user row in a RowView with a strip of menu buttons. Each getView call
 * asks the list's SwipeMenuCreator for a fresh menu, and bind turns its items into TextViews. The
 * strip is shown only for the row at the list's openPosition, and button clicks go back to
 * SwipeMenuListView.onMenuButtonClick.
 */
package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the user's adapter: each row is the user's row view followed by the row's menu buttons, GONE
 * until the row is swiped open. The list's SwipeMenuCreator builds each row's menu from its item.
 */
public class SwipeMenuAdapter extends BaseAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // After a data change a position may point at another item, so the open menu is
                // dropped instead of reappearing on a different row.
                listView.openPosition = ListView.INVALID_POSITION;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }

    /** The user's adapter. */
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only RowViews are recycled; the old row's content is handed to the user's adapter as its
        // convertView, so the user's rows recycle too.
        RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(parent.getContext());
        // The menu is rebuilt on every call; with no creator set it stays empty and the row can
        // never open.
        SwipeMenu menu = new SwipeMenu();
        if (listView.getMenuCreator() != null) {
            listView.getMenuCreator().create(menu, adapter.getItem(position));
        }
        row.bind(position, adapter.getView(position, row.content, parent), menu);
        // Visibility is set on every bind because a recycled row may still show the menu of the
        // position it held before.
        row.setOpen(position == listView.openPosition);
        return row;
    }

    /** One row: the user's view, then the menu buttons. */
    class RowView extends LinearLayout {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        RowView(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View content, SwipeMenu menu) {
            this.position = position;
            this.menu = menu;
            if (content != this.content) {
                removeView(this.content);
                this.content = content;
                // Width 0 with weight 1 gives the content whatever width the menu leaves: in a
                // 1080 px row with two 200 px buttons open, the content gets 680 px; with the menu
                // GONE it gets 1080 px.
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(item.getTitleSize());
                button.setBackgroundColor(item.getBackgroundColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and menu are read from the row at click time, so a recycled row
                        // reports its latest binding; index is fixed per button.
                        listView.onMenuButtonClick(RowView.this.position, RowView.this.menu, index);
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        boolean hasMenu() {
            return !menu.getMenuItems().isEmpty();
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open && hasMenu() ? VISIBLE : GONE);
        }
    }
}
