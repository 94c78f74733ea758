/*
 * Shows image paths or urls, given as strings, in a four-across grid, sizing each cell's height
 * from the screen width and loading it with Glide through a rounded transformation.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvavik.phone.R;
import com.pelvavik.phone.util.RoundedTransformation;

public class PhotoGridAdapter extends ListBaseAdapter<String> {

    public PhotoGridAdapter(Context context) {
        super(context, R.layout.photo_item);
    }

    public void removeItem(int position) {
        // With a List<String>, an int argument selects remove(int index), not remove(Object); an
        // index outside the list throws.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void convert(ItemViewHolder holder, String item, Context context, int position) {

        // 获取窗口管理器
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int deviceWidth = wm.getDefaultDisplay().getWidth();
        int number = 4;
        // 图片高度：(屏幕宽度 - 106) / 4
        int imageViewWidth = (deviceWidth - 106) / number;
        ImageView imageView = (ImageView) holder.findView(R.id.imageview8);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only the height changes; the width comes from the layout.
        params.height = imageViewWidth;
        imageView.setLayoutParams(params);

        Glide.with(context).load(item).placeholder(R.mipmap.logo_a).error(R.mipmap.logo_a).transform(new RoundedTransformation(context, 18))
                .into(imageView);
    }
}
