/*
 * Lists local audio files by display name and marks the selected file through the selected state
 * of both its name and its play icon.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;

import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.EcLocalAudioBean;

import java.util.List;

public class AudioListAdapter extends LayoutListAdapter<EcLocalAudioBean> {

    public AudioListAdapter(Context context, List<EcLocalAudioBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, EcLocalAudioBean item) {
        holder.setText(R.id.tv_name, item.getDisplayName());
        // Selected is set on every bind, true or false, which clears any state a recycled row kept
        // from its previous item.
        holder.findView(R.id.tv_name).setSelected(item.isSelected());
        holder.findView(R.id.iv_play).setSelected(item.isSelected());
    }

    public void setItems(List<EcLocalAudioBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
