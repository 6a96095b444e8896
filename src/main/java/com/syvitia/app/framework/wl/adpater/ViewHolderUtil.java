/*
 * Finds child views by id and caches them per container, so repeated lookups on the same row view
 * skip findViewById.
 */
package com.syvitia.app.framework.wl.adpater;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolderUtil {

    public static <T extends View> T findView(View container, int id) {
        SparseArray<Object> viewCache = getViewCache(container);
        @SuppressWarnings("unchecked")
        T childView = (T) viewCache.get(id);
        // A miss calls findViewById and stores the result; an id absent from the container stores
        // null, so it is looked up again on every call.
        if (childView == null) {
            childView = (T) container.findViewById(id);
            viewCache.put(id, childView);
        }
        return childView;
    }

    // Child views are cached in a SparseArray kept as the container's tag
    private static SparseArray<Object> getViewCache(View container) {
        // The container's tag must be unset or already this cache; any other tag object fails the
        // cast.
        @SuppressWarnings("unchecked")
        SparseArray<Object> viewCache = (SparseArray<Object>) container
                .getTag();
        if (viewCache == null) {
            viewCache = new SparseArray<Object>();
            container.setTag(viewCache);
        }
        return viewCache;
    }

}
