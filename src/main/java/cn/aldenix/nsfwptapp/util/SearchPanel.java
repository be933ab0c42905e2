package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import cn.aldenix.chat.widget.swipemenulistview.SwipeMenu;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuCreator;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuListView;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Search over a screen's list. Works on views of the screen's layout: inside searchLayout the search box
 * (edit_search), the result list over the page (list_search, a SwipeMenuListView), the "nothing found"
 * text (text_search_alert) and the cancel button (text_search_cancel). While a query is typed the title
 * bar (header) is hidden and animLayout slides up in its place; {@link #hide()} undoes it.
 * Each change of the query goes to the callback, which fills and shows the result list.
 */
public class SearchPanel {
    private final Activity activity;
    private final View animLayout;
    private final View header;
    private final ClearEditText editText;
    private final SwipeMenuListView resultList;
    private final View alertView;
    private final View cancelView;
    private final SearchCallback callback;
    private List<?> data;
    private SwipeMenuListView.OnMenuItemClickListener menuListener;
    private boolean searching;
    /** True while hide() empties the box, so that no search runs. */
    private boolean muted;

    public abstract static class SearchCallback {
        public void onTextChanged(String text) {
        }

        /** Fills listView with the entries of data that match edit's text and shows or hides it. */
        public abstract void onSearch(ClearEditText edit, ListView listView, List<?> data, View alert);
    }

    public SearchPanel(Activity activity, View searchLayout, View animLayout, View header, List<?> data, SearchCallback callback) {
        this.activity = activity;
        this.animLayout = animLayout;
        this.header = header;
        this.callback = callback;
        this.data = data == null ? new ArrayList<Object>() : data;
        editText = (ClearEditText) searchLayout.findViewById(R.id.edit_search);
        resultList = (SwipeMenuListView) searchLayout.findViewById(R.id.list_search);
        alertView = searchLayout.findViewById(R.id.text_search_alert);
        cancelView = searchLayout.findViewById(R.id.text_search_cancel);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!muted) {
                    search(s.toString());
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        resultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The screen's listener indexes its own list, which shows the same entries as data.
                int dataPosition = SearchPanel.this.data.indexOf(resultList.getAdapter().getItem(position));
                if (menuListener != null && dataPosition >= 0) {
                    menuListener.onMenuItemClick(dataPosition, menu, index);
                }
            }
        });
    }

    private void search(String query) {
        if (query.length() > 0) {
            open();
        }
        callback.onTextChanged(query);
        callback.onSearch(editText, resultList, data, alertView);
        if (resultList.getVisibility() != View.VISIBLE) {
            // The callback may have emptied the list its last adapter shows; a hidden list lets it go.
            resultList.setAdapter(null);
        }
    }

    /** Enters search mode: the title bar goes and the content slides up. */
    private void open() {
        if (searching) {
            return;
        }
        searching = true;
        int headerHeight = header.getHeight();
        header.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, headerHeight, 0);
        animation.setDuration(200);
        animLayout.startAnimation(animation);
    }

    /** The search kind (1 = taxpayers) and the hint of the search box. */
    public void setFilter(int type, String hint) {
        editText.setHint(hint);
    }

    /** Menus of the result rows; their clicks reach the listener given to {@link #setCloseListener}. */
    public void setMenuCreator(SwipeMenuCreator creator) {
        resultList.setMenuCreator(creator);
    }

    /**
     * The screen; when it is a {@link SwipeMenuListView.OnMenuItemClickListener} it gets the menu clicks
     * of the result rows, with the position of the entry in the data list.
     */
    public void setCloseListener(Object listener) {
        menuListener = listener instanceof SwipeMenuListView.OnMenuItemClickListener
                ? (SwipeMenuListView.OnMenuItemClickListener) listener : null;
    }

    /** The entries searched; the screen's list must show them in this order. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<Object>() : data;
        if (editText.length() > 0) {
            search(editText.getText().toString());
        }
    }

    /** Shows the results only with a match; "nothing found" shows for a query without visible results. */
    public void updateState(boolean hasMatch) {
        if (!hasMatch) {
            resultList.setVisibility(View.INVISIBLE);
        }
        boolean shown = resultList.getVisibility() == View.VISIBLE;
        alertView.setVisibility(editText.length() > 0 && !shown ? View.VISIBLE : View.GONE);
    }

    /** Empties the query, hides the results and the keyboard and brings the title bar back. */
    public void hide() {
        muted = true;
        editText.setText("");
        muted = false;
        resultList.setVisibility(View.INVISIBLE);
        resultList.setAdapter(null);
        alertView.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (searching) {
            searching = false;
            header.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
        }
    }
}
