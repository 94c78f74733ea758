/*
 * Shows one RecyclerView row per url, with the url's image loaded by Glide and a caption holding
 * the file's duration; tapping the image opens the url in local playback. prepare fills
 * cachedTitles from urls, and bindHolder reads captions by position from that cache. prepare must
 * therefore run after construction, and again after any change to urls, before rows are bound. The
 * urls list is kept by reference, so the row count follows it directly, while captions change only
 * on the next prepare.
 */
package com.pelvavik.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.LocalPlayEntry;
import com.pelvavik.phone.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeRecAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> urls;

    /**
     * Filled alongside cachedTitles in the same order, one entry per url.
     */
    private List<String> cachedUrls = new ArrayList<>();
    /**
     * Index i holds the caption for urls.get(i) as of the last prepare.
     */
    private List<String> cachedTitles = new ArrayList<>();

    public HomeRecAdapter(Context context, List<String> urls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.urls = urls;
    }

    /**
     * Works out each file's duration once, for the captions; call it again after urls changes. A
     * file whose duration can't be read gets an empty caption.
     */
    public void prepare() {
        // Clearing first keeps both caches aligned with urls instead of appending after older
        // entries.
        cachedUrls.clear();
        cachedTitles.clear();
        for (String url : urls) {
            String title = "";
            try {
                title = MediaUtil.formatDuration(url);
            } catch (RuntimeException e) {
            }
            cachedUrls.add(url);
            cachedTitles.add(title);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from urls, not the cache, so if urls holds more items than prepare saw,
        // binding the extra positions throws IndexOutOfBoundsException.
        return urls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HomeHolder) holder, position);
    }

    public void bindHolder(HomeHolder holder, int position) {
        // Captured as final so the click listener opens the url of this bind.
        final String url = urls.get(position);
        Glide.with(context).load(url)
                .placeholder(R.mipmap.logo_a)
                .into(holder.image);
        // The caption is the duration prepare() worked out for this position.
        holder.title.setText(cachedTitles.get(position));
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity, or this cast throws on the first tap.
                LocalPlayEntry.openLocalPlay((Activity)context, url);
            }
        });
    }

    public HomeHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_rec_item, parent, false);
        return new HomeHolder(view);
    }

    class HomeHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        public HomeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.home_rec_item_image);
            title = (TextView) itemView.findViewById(R.id.home_rec_item_text);
        }
    }
}
