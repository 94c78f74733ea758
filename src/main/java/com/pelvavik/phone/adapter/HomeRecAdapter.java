package com.pelvavik.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.LocalPlayEntry;
import com.pelvavik.phone.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeRecAdapter extends RecyclerView.a {
    private Context context;
    private LayoutInflater inflater;
    private List<String> urls;

    private List<String> cachedUrls = new ArrayList<>();
    private List<String> cachedTitles = new ArrayList<>();

    public HomeRecAdapter(Context context, List<String> urls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.urls = urls;
    }

    @Override
    public int a() {
        return urls.size();
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        bindHolder((HomeHolder) holder, position);
    }

    public void bindHolder(HomeHolder holder, int position) {
        final String url = urls.get(position);
        g_2.b(context).a(url)
                .a(R.mipmap.logo_a)
                .a(holder.image);
        // The caption comes from MediaUtil.formatDuration applied to the URL itself.
        holder.title.setText(MediaUtil.formatDuration(url));
        // Set on every bind so a reused holder always stretches the image to fill the view.
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        // A new listener each bind, capturing this row's url.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an Activity or this cast throws.
                LocalPlayEntry.openLocalPlay((Activity)context, url);
            }
        });
    }

    public HomeHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_rec_item, parent, false);
        HomeHolder homeHolder = new HomeHolder(view);
        return homeHolder;
    }

    class HomeHolder extends RecyclerView.w {

        ImageView image;
        TextView title;

        public HomeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.home_rec_item_image);
            title = (TextView) itemView.findViewById(R.id.home_rec_item_text);
        }
    }
}
