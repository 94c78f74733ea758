/*
 * Binds audio folder beans into a ListView adapter, showing each folder's name and marking the
 * selected folder with a tinted background.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.EcAudioFolderBean;

import java.util.List;

public class AudioFolderAdapter extends LayoutListAdapter<EcAudioFolderBean> {

    public AudioFolderAdapter(Context context, List<EcAudioFolderBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, EcAudioFolderBean item) {
        holder.setText(R.id.tv_name, item.name);

        View itemView = holder.getItemView();
        // Both branches set the selection and the background because rows are recycled; a reused
        // view would otherwise keep the previous folder's tint.
        if (item.selected) {
            itemView.setSelected(true);
            itemView.setBackgroundColor(Color.parseColor("#5566CDAA"));
        } else {
            itemView.setSelected(false);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setItems(List items) {
        // Takes a raw List by reference, so the caller must pass EcAudioFolderBean items or
        // convert fails when its argument is cast.
        this.items = items;
        notifyDataSetChanged();
    }

}
