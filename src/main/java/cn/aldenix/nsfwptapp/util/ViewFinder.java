package cn.aldenix.nsfwptapp.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a recycled row. The views found are cached in the row's tag, so each id is
 * looked up only once per row.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static View find(View parent, int id) {
        SparseArray<View> cache;
        if (parent.getTag() instanceof SparseArray) {
            cache = (SparseArray<View>) parent.getTag();
        } else {
            cache = new SparseArray<View>();
            parent.setTag(cache);
        }
        View child = cache.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            cache.put(id, child);
        }
        return child;
    }
}
