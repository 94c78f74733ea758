/*
 * Generic ListView adapter that owns its item list and binds rows through an abstract convert.
 * replaceItems and addItems change that list in place and notify. getView reuses the
 * ItemViewHolder from a recycled row's tag, or inflates layoutId and tags a new one, then calls
 * convert with the item, context and position. ItemViewHolder caches child views by id in a
 * HashMap.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 泛型适配器
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    /**
     * Created empty in the constructor and changed in place afterwards; subclasses remove from it
     * directly.
     */
    public List<T> items;
    private int layoutId;
    private Context context;

    public ListBaseAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        items = new ArrayList<T>();
    }

    public void replaceItems(List<T> items) {
        // Clearing before adding means that passing this adapter's own items list leaves it empty,
        // since nothing is left to copy.
        this.items.clear();
        notifyDataSetChanged();
        addItems(items);
    }

    public void addItems(List<T> items) {
        // Null or empty input is ignored without a notify, so replaceItems with an empty list ends
        // with only the notify after the clear.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract void convert(ItemViewHolder holder, T item, Context context, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();

        } else {
            // Inflated with no parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        convert(holder, items.get(position), context, position);

        return convertView;
    }

    class ItemViewHolder {

        View itemView;

        Map<Integer, View> views = new HashMap<Integer, View>();

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View findView(int id) {
            View view;
            // containsKey also caches an id that found nothing, so a missing view is searched for
            // only once.
            if (views.containsKey(id)) {
                view = views.get(id);
            } else {
                view = itemView.findViewById(id);
                views.put(id, view);
            }

            return view;
        }
    }
}
