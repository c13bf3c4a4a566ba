/*
 * Caches the child views of one root view by id, calling findViewById only on the first request
 * for each id. The click and visibility helpers all go through getView, so they share the cache.
 */
package com.dornebex.util.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a dialog's views once and keeps them.
 */
public class ViewHolder {

    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // An id not found under root is stored as null, so get misses again and the lookup repeats
        // on every later call.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public View findViewById(int id) {
        return getView(id);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        // If id is not under root, getView returns null and this call, like setGone and
        // setInVisible, throws NullPointerException.
        getView(id).setOnClickListener(listener);
    }

    public void setGone(int id) {
        getView(id).setVisibility(View.GONE);
    }

    public void setInVisible(int id) {
        getView(id).setVisibility(View.INVISIBLE);
    }
}
