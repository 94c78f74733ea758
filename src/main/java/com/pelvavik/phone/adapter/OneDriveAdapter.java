/*
 * Shows OneDrive items as rounded thumbnails, with a check mark on items selected by long click,
 * using the shared CommonViewHolder rows.
 */
package com.pelvavik.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.ImageLoader;
import com.pelvavik.phone.util.Logger;

import java.util.List;

import onedriver.DisplayItem;
import onedriver.OneDriveManager;

public class OneDriveAdapter extends LayoutListAdapter<DisplayItem> {

    private static String TAG = OneDriveAdapter.class.getSimpleName();

    public OneDriveAdapter(Context context, List<DisplayItem> list) {
        super(context, list, R.layout.item_photo_for_onedriver);
    }

    @Override
    public void convert(CommonViewHolder holder, DisplayItem item) {
        // Stays empty when the item has no thumbnails, and the empty url is still handed to
        // ImageLoader.
        String imageUrl = "";
        if (OneDriveManager.getInstance().hasThumbnails(item.getItem())) {
            // Uses the medium size of the first thumbnail set on the current page.
            imageUrl = item.getItem().thumbnails.getCurrentPage().get(0).medium.url;
        }

        Logger.debug("ONE_DRIVER", TAG + ">>>convert---->>>imageUrl:" + imageUrl);
        // Skips loading once the hosting Activity is destroyed; the adapter's context must be an
        // Activity for this cast.
        if (!((Activity) context).isDestroyed()) {
            ImageLoader.loadRoundedImage(context, imageUrl, holder.<ImageView>findView(R.id.iv));
        }

        if (item.longClickSelected) {
            holder.<ImageView>findView(R.id.iv_check).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so rows do not shift when
            // the selection changes.
            holder.<ImageView>findView(R.id.iv_check).setVisibility(View.INVISIBLE);
        }

    }

    public void setItems(List<DisplayItem> items) {
        // Takes the list by reference, then redraws.
        this.items = items;
        notifyDataSetChanged();
    }

}
