package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Wraps the user's adapter: each row is the user's row view followed by the row's menu buttons, which
 * stay GONE until the row is swiped open. The menu is built per row by the list's SwipeMenuCreator from
 * the row's item, so rows may have different menus.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;
    private final DataSetObservable observers = new DataSetObservable();
    private final DataSetObserver forward = new DataSetObserver() {
        @Override
        public void onChanged() {
            observers.notifyChanged();
        }

        @Override
        public void onInvalidated() {
            observers.notifyChanged();
        }
    };

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
        adapter.registerDataSetObserver(forward);
    }

    /** The user's adapter. */
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(parent.getContext());
        View content = adapter.getView(position, row.content, parent);
        SwipeMenu menu = new SwipeMenu(parent.getContext());
        if (listView.getMenuCreator() != null) {
            listView.getMenuCreator().create(menu, adapter.getItem(position));
        }
        row.bind(position, content, menu);
        row.setOpen(position == listView.openPosition);
        return row;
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
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    /** One row: the user's view, then the menu buttons (GONE while closed). */
    class RowView extends LinearLayout {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        RowView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View content, SwipeMenu menu) {
            this.position = position;
            this.menu = menu;
            if (content != this.content) {
                if (this.content != null) {
                    removeView(this.content);
                }
                this.content = content;
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setBackgroundColor(item.getBackgroundColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listView.onMenuButtonClick(RowView.this.position, RowView.this.menu, index);
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open && hasMenu() ? VISIBLE : GONE);
        }
    }
}
