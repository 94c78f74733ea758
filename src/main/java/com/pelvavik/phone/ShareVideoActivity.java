/*
 * Passes the "url" extra to ShareUtil.shareText and finishes at once, so the activity exists only
 * to launch the share.
 */
package com.pelvavik.phone;

import android.os.Bundle;

import com.pelvavik.phone.util.ShareUtil;

public class ShareVideoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);
        String url = getIntent().getStringExtra("url");
        ShareUtil.shareText(context, url);
        finish();
    }
}
