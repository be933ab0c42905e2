package cn.aldenix.nsfwptapp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuListView;

/**
 * Pull-to-refresh list: a SwipeRefreshLayout around a {@link SwipeMenuListView} with a footer that reads
 * "已经是最后一页" once {@link #setIsNoNextPage()} was called. With an {@link OnRefreshListener2}, reaching
 * the last row asks for the next page through onPullDown, once per page, until setIsNoNextPage.
 * Fewer rows than before (a reload from page 1) start the paging over.
 */
public class PullToRefreshListView extends SwipeRefreshLayout {
    private final SwipeMenuListView listView;
    private final TextView footerText;
    private ListAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private OnRefreshListener2 pageListener;
    private boolean noNextPage;
    /** Row count when onPullDown was last called; the next call waits for a new page. */
    private int requestedCount;
    /** Row count at the last data change. */
    private int knownCount;
    private final DataSetObserver resetOnReload = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count < knownCount) {
                resetPaging();
            }
            knownCount = count;
        }
    };

    public interface OnRefreshListener2 extends SwipeRefreshLayout.OnRefreshListener {
        /** The last row is visible: load the next page. */
        void onPullDown();
    }

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new SwipeMenuListView(context);
        // The text sits in a wrapper so the hidden footer takes no height.
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setText("已经是最后一页");
        footerText.setTextColor(Color.GRAY);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (pageListener == null || noNextPage || adapter == null) {
                    return;
                }
                int count = adapter.getCount();
                if (count > 0 && count != requestedCount
                        && firstVisibleItem + visibleItemCount >= totalItemCount - listView.getFooterViewsCount()) {
                    requestedCount = count;
                    pageListener.onPullDown();
                }
            }
        });
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SwipeMenuListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(resetOnReload);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(resetOnReload);
        }
        resetPaging();
        knownCount = adapter == null ? 0 : adapter.getCount();
        listView.setAdapter(adapter);
    }

    /** Positions given to the listener index the adapter passed to {@link #setAdapter}. */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && position < adapter.getCount()) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Takes a plain refresh listener or an {@link OnRefreshListener2}, which also gets onPullDown. The
     * listener is called as soon as a pull is released far enough, not when the spinner has settled.
     */
    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        pageListener = listener instanceof OnRefreshListener2 ? (OnRefreshListener2) listener : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasRefreshing && isRefreshing() && refreshListener != null) {
            refreshListener.onRefresh();
        }
        return handled;
    }

    /** No page follows: shows the footer and stops asking for pages. */
    public void setIsNoNextPage() {
        noNextPage = true;
        footerText.setVisibility(View.VISIBLE);
    }

    private void resetPaging() {
        noNextPage = false;
        requestedCount = 0;
        footerText.setVisibility(View.GONE);
    }
}
