package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import cn.aldenix.chat.widget.swipemenulistview.SwipeMenu;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuCreator;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuListView;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.widget.ClearEditText;

import java.util.List;

/**
 * Search over a screen's list, on the views inside searchLayout: the box (edit_search), the results over
 * the page (list_search), "nothing found" (text_search_alert) and 取消 (text_search_cancel). While searching
 * the title bar (header) is hidden. Each change of the query goes to the callback, which fills the results.
 */
public class SearchPanel {
    private final Activity activity;
    private final View header;
    private final ClearEditText editText;
    private final SwipeMenuListView resultList;
    private final View alertView;
    private final View cancelView;
    private final SearchCallback callback;
    private List<?> data;
    /** True while hide() empties the box, so that no search runs. */
    private boolean muted;
    private SwipeMenuListView.OnMenuItemClickListener menuListener;

    public abstract static class SearchCallback {
        public void onTextChanged(String text) {
        }

        /** Fills listView with the entries of data that match edit's text and shows or hides it. */
        public abstract void onSearch(ClearEditText edit, ListView listView, List<?> data, View alert);
    }

    public SearchPanel(Activity activity, View searchLayout, View animLayout, View header, List<?> data, SearchCallback callback) {
        this.activity = activity;
        this.header = header;
        this.callback = callback;
        this.data = data;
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
                    search();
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
                // the screen's listener indexes its own list, which shows the entries of data
                int dataPosition = SearchPanel.this.data.indexOf(resultList.getItemAtPosition(position));
                if (dataPosition >= 0) {
                    menuListener.onMenuItemClick(dataPosition, menu, index);
                }
            }
        });
    }

    private void search() {
        boolean searching = editText.length() > 0;
        header.setVisibility(searching ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(searching ? View.VISIBLE : View.GONE);
        callback.onTextChanged(editText.getText().toString());
        callback.onSearch(editText, resultList, data, alertView);
        if (resultList.getVisibility() != View.VISIBLE) {
            // the callback may empty the list its last adapter shows; a hidden list lets it go
            resultList.setAdapter(null);
        }
    }

    /** The search kind (1 = taxpayers) and the hint of the search box. */
    public void setFilter(int type, String hint) {
        editText.setHint(hint);
    }

    /** Menus of the result rows; their clicks reach the listener given to {@link #setOnMenuItemClickListener}. */
    public void setMenuCreator(SwipeMenuCreator creator) {
        resultList.setMenuCreator(creator);
    }

    /** The screen; as a {@link SwipeMenuListView.OnMenuItemClickListener} it gets the result rows' menu clicks. */
    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    /** The entries searched, in the order of the screen's list; a running search is repeated. */
    public void setData(List<?> data) {
        this.data = data;
        if (editText.length() > 0) {
            search();
        }
    }

    /** Shows the results only with a match, else "nothing found" for a non-empty query. */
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
        header.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
