package cn.aldenix.nsfwptapp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuListView;

/**
 * Pull-to-refresh list: a SwipeRefreshLayout around a {@link SwipeMenuListView} with a footer "已经是最后一页"
 * shown after {@link #setIsNoNextPage()}. With an {@link OnLoadMoreListener}, reaching the last row asks
 * for the next page once per page until setIsNoNextPage; a reload to no more rows than before starts the
 * paging over.
 */
public class PullToRefreshListView extends SwipeRefreshLayout {
    private final SwipeMenuListView listView;
    private final TextView footerText;
    private ListAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private OnLoadMoreListener pageListener;
    private boolean noNextPage;
    /** Row count when onLoadMore was last called. */
    private int requestedCount;
    /** Row count at the last data change. */
    private int knownCount;
    private final DataSetObserver resetOnReload = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter.getCount() <= knownCount) {
                resetPaging();
            }
            knownCount = adapter.getCount();
        }
    };

    public interface OnLoadMoreListener extends SwipeRefreshLayout.OnRefreshListener {
        /** The last row is visible: load the next page. */
        void onLoadMore();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new SwipeMenuListView(context);
        // the text sits in a wrapper so that the hidden footer takes no height
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setText("已经是最后一页");
        footerText.setTextColor(Color.GRAY);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, 24, 0, 24);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                if (pageListener != null && !noNextPage && adapter != null && adapter.getCount() > 0
                        && adapter.getCount() != requestedCount && first + visibleCount >= totalCount - 1) {
                    requestedCount = adapter.getCount();
                    pageListener.onLoadMore();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SwipeMenuListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(resetOnReload);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(resetOnReload);
        resetPaging();
        knownCount = adapter.getCount();
        listView.setAdapter(adapter);
    }

    /** Positions given to the listener index the adapter passed to {@link #setAdapter}. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** A plain refresh listener or an {@link OnLoadMoreListener}; called as soon as a pull is released. */
    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
        pageListener = listener instanceof OnLoadMoreListener ? (OnLoadMoreListener) listener : null;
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
