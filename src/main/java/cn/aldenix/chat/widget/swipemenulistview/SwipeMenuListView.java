package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows show a menu when dragged left: a horizontal drag of at least 40 dp opens the
 * row's menu, a drag right closes it, and a touch on another row only closes it. Clicking a menu button
 * closes the menu and calls {@link OnMenuItemClickListener#onMenuItemClick(int, SwipeMenu, int)} with the
 * row's position in the user adapter.
 */
public class SwipeMenuListView extends ListView {
    private static final int SWIPE_DP = 40;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /** Position of the row whose menu is open, or -1. */
    int openPosition = -1;

    private final int touchSlop;
    private final int swipeDistance;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;
    private boolean swallowing;
    private ListAdapter userAdapter;
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            openPosition = -1;
        }

        @Override
        public void onInvalidated() {
            openPosition = -1;
        }
    };

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDistance = (int) (SWIPE_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Wraps the adapter in a {@link SwipeMenuAdapter}; a list with a footer wraps that again. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (userAdapter != null) {
            userAdapter.unregisterDataSetObserver(closeOnChange);
        }
        openPosition = -1;
        userAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(closeOnChange);
        }
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    void onMenuButtonClick(int position, SwipeMenu menu, int index) {
        closeMenu();
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                // While a menu is open, a touch on any other row only closes it.
                swallowing = openPosition >= 0 && downPosition != openPosition;
                if (swallowing) {
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // From here on the gesture is a swipe: the list and the row see it cancelled.
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    if (dx <= -swipeDistance && openPosition != downPosition) {
                        openMenu(downPosition);
                    } else if (dx >= swipeDistance && openPosition == downPosition) {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallowing || swiping) {
                    swallowing = false;
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openMenu(int position) {
        closeMenu();
        SwipeMenuAdapter.RowView row = rowAt(position);
        if (row != null && row.hasMenu()) {
            openPosition = position;
            row.setOpen(true);
        }
    }

    private void closeMenu() {
        SwipeMenuAdapter.RowView row = rowAt(openPosition);
        if (row != null) {
            row.setOpen(false);
        }
        openPosition = -1;
    }

    private SwipeMenuAdapter.RowView rowAt(int position) {
        if (position < 0) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuAdapter.RowView ? (SwipeMenuAdapter.RowView) child : null;
    }
}
