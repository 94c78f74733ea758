/*
 * Base class for ListView adapters that show one layout per item. getView obtains a recycled or
 * new CommonViewHolder for layoutId and hands it, together with the item, to the subclass's
 * convert. items may be null, which reads as an empty list; subclasses swap it directly and then
 * notify.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LayoutListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutId;

    public LayoutListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        items = list;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView,
                parent, layoutId, position);
        // convert runs on every call, even for a recycled row, so it must set each view it touches
        // in both states of an item.
        convert(holder, getItem(position));
        return holder.getItemView();
    }

    public abstract void convert(CommonViewHolder holder, T item);
}
