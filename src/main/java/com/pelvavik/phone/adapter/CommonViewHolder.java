/*
 * Holds one inflated list row and caches its child views by id, so adapters built on BaseAdapter
 * look up each child only once per row. obtain either inflates a fresh row or recovers the holder
 * stored in a recycled row's tag.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder {
    private View itemView;
    private SparseArray<View> views;
    private int position;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets obtain get this holder back when the ListView hands the same row in again.
        itemView.setTag(this);
    }

    public static CommonViewHolder obtain(Context context, View itemView, ViewGroup parent,
            int layoutId, int position) {
        CommonViewHolder holder = null;
        if (itemView == null) {
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // A non-null itemView must be a row this class inflated, or the cast of its tag fails.
            holder = (CommonViewHolder) itemView.getTag();
            // Refreshed because a recycled row now shows a different item.
            holder.position = position;
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A lookup that finds nothing stores null, which reads back as a miss, so an absent id is
        // searched for again on each call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Returns this so calls can be chained; the id must name a TextView.
     */
    public CommonViewHolder setText(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

}
