/*
 * Lists common video files with a rounded preview image loaded from the file path, a display name
 * and a check mark on selected items, bound through LayoutListAdapter's recycled rows.
 */
package com.pelvavik.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.CommonFileBean;
import com.pelvavik.phone.util.ImageLoader;

import java.util.List;

public class VideoListAdapter extends LayoutListAdapter<CommonFileBean> {

    private static String TAG = VideoListAdapter.class.getSimpleName();

    public VideoListAdapter(Context context, List<CommonFileBean> list) {
        super(context, list, R.layout.item_common_video);
    }

    @Override
    public void convert(CommonViewHolder holder, CommonFileBean item) {
        // Preview and name load only while the hosting Activity is alive. After it is destroyed, a
        // recycled row keeps its old preview and name, and a context that is not an Activity makes
        // this cast throw.
        if (!((Activity)context).isDestroyed()) {
            ImageLoader.loadRoundedImage(context, item.getPath(), holder.<ImageView>findView(R.id.iv));
            holder.<TextView>findView(R.id.tv_name).setText(item.getDisplayName());
        }
        if (item.isSelected()) {
            // The check mark is set on every bind, in both states, so recycled rows match their
            // new item; INVISIBLE keeps its space.
            holder.<ImageView>findView(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            holder.<ImageView>findView(R.id.iv_check).setVisibility(View.INVISIBLE);
        }
    }

    public void setItems(List<CommonFileBean> items) {
        // Takes the caller's list by reference and redraws all rows.
        this.items = items;
        notifyDataSetChanged();
    }

}
