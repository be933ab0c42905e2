package cn.aldenix.chat.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows show their menu when dragged left by 40 dp; a drag right or a touch on another
 * row closes it. A menu button click closes the menu and reaches
 * {@link OnMenuItemClickListener#onMenuItemClick(int, SwipeMenu, int)} with the row's position.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /** Position of the row whose menu is open, or INVALID_POSITION. */
    int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private final int swipeDistance;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    /** Wraps the adapter in a {@link SwipeMenuAdapter}; a list with a footer wraps that again. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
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
        openMenu(INVALID_POSITION);
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
            if (downPosition != openPosition) {
                openMenu(INVALID_POSITION);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // from here on the gesture is a swipe: the list and the row see it cancelled
                swiping = true;
                requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                if (dx <= -swipeDistance) {
                    openMenu(downPosition);
                } else if (dx >= swipeDistance) {
                    openMenu(INVALID_POSITION);
                }
                return true;
            }
        } else if (swiping) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Closes the open menu and opens the one at position (none for INVALID_POSITION). */
    private void openMenu(int position) {
        SwipeMenuAdapter.RowView row = rowAt(openPosition);
        if (row != null) {
            row.setOpen(false);
        }
        openPosition = INVALID_POSITION;
        row = rowAt(position);
        if (row != null && row.hasMenu()) {
            openPosition = position;
            row.setOpen(true);
        }
    }

    private SwipeMenuAdapter.RowView rowAt(int position) {
        View child = position < 0 ? null : getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuAdapter.RowView ? (SwipeMenuAdapter.RowView) child : null;
    }
}
