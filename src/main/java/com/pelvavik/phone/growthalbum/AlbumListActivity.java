/*
 * Shows at most one album, the logged-in parent's child, rebuilt from saved preferences on every
 * onResume. onCreate sets up the views and the adapter. onResume then fills the shared albums list
 * and notifies the adapter. The adapter reads that same list directly. Tapping a row hands the
 * album's faceid to ImageListActivity, and the title button opens one of two screens chosen by the
 * isTeacher extra.
 */
package com.pelvavik.phone.growthalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvavik.phone.R;
import com.pelvavik.phone.growthalbum.view.EmptyRecyclerView;
import com.pelvavik.phone.util.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * The growth album's list of albums (extra isTeacher): the album of the child of the logged-in
 * parent, from the saved login answer; a tap opens its photos (ImageListActivity). The title
 * bar's button opens the album settings after a parent login, or the album menu (log in, change
 * password) when opened from the Grow tab.
 */
public class AlbumListActivity extends Activity implements View.OnClickListener {

    private static String TAG = AlbumListActivity.class.getSimpleName();
    private Context mContext;

    ImageView iv_back, iv_setting;
    TextView title;
    EmptyRecyclerView recyclerView;
    private boolean isTeacher;
    /**
     * Shared with AlbumAdapter and rebuilt by initData; it holds zero or one entry.
     */
    private List<ParentLoginResponseBean> albums = new ArrayList<>();
    /**
     * Built when the field is initialised, but nothing is bound until onCreate has set mContext
     * and attached it to the list.
     */
    private AlbumAdapter adapter = new AlbumAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        mContext = this;
        // Missing extra means false, so the settings button opens GrowAlbumSettingActivity.
        isTeacher = getIntent().getBooleanExtra("isTeacher", false);
        initViews();
        registerListener();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_header);
        title.setText(getString(R.string.str_grow_picture_parent));
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Shown while albums is empty, that is, while no parent is logged in.
        recyclerView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, refreshes the list after returning from the login,
        // settings or logout screens.
        initData();
    }

    // The album shows while a parent is logged in (log out clears the saved password).
    private void initData() {
        // Cleared first so that repeated resumes replace the entry instead of adding a duplicate.
        albums.clear();
        String response = Preference.parentLoginResponse.get();
        // Both values must be non-empty: after logout the password is empty, so the saved response
        // is ignored and the empty view shows.
        if (!TextUtils.isEmpty(Preference.growPicturePassword.get()) && !TextUtils.isEmpty(response)) {
            albums.add(new Gson().fromJson(response, ParentLoginResponseBean.class));
        }
        adapter.notifyDataSetChanged();
    }

    private void registerListener() {
        iv_back.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_setting) {
            // isTeacher true opens GrowPictureMainActivity, false opens GrowAlbumSettingActivity.
            Intent intent = new Intent(this, isTeacher ? GrowPictureMainActivity.class : GrowAlbumSettingActivity.class);
            startActivity(intent);
        } else if (v == iv_back) {
            onBackPressed();
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of simple_list_item_1 is a TextView, which is what onBindViewHolder casts
            // itemView to.
            View v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so that the click listener below can capture it.
            final ParentLoginResponseBean album = albums.get(position);
            ((TextView) holder.itemView).setText(album.childname + " " + album.classname);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageListActivity.class);
                    // faceid tells ImageListActivity whose photos to load.
                    intent.putExtra("faceid", album.faceid);
                    startActivity(intent);
                }
            });
        }
    }
}
