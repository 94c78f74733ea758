/*
 * Shows a local image whose path comes from the "EXTRA_FILE_PATH" extra in a ZoomImageView, with a
 * share button and a back button. The image is loaded only if the path exists, and sharing checks
 * the path again when the button is tapped.
 */
package com.pelvavik.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.ImageLoader;
import com.pelvavik.phone.util.ShareUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.view.ZoomImageView;

public class ShowLocalPictureActivity extends Activity {
    private static String TAG = ShowLocalPictureActivity.class.getSimpleName();
    private Context mContext;
    private String filePath = "";
    private ImageView iv_back,iv_share;
    private ZoomImageView zoom_mage_view;

    private void initViews() {
        zoom_mage_view = findViewById(R.id.zoom_mage_view);
        iv_share = findViewById(R.id.iv_share);
        iv_back = findViewById(R.id.iv_back);
    }

    /**
     * Must run after initViews, which assigns the buttons it attaches listeners to.
     */
    private void registerListener() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is checked at tap time, so a file deleted after the screen opened gives
                // a toast instead of an empty share.
                if(FileUtils.pathExists(filePath)) {
                    ShareUtil.shareContent(mContext, "", "", "", "", filePath);
                }else{
                    ToastUtil.showCenterToast(mContext,getString(R.string.text_no_file_cannot_share));
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_local_picture);
        mContext = this;
        // initViews comes before initData because loading the image needs zoom_mage_view.
        initViews();
        initData();
        registerListener();
    }

    private void initData() {
        filePath = getIntent().getStringExtra("EXTRA_FILE_PATH");
        // A missing path or file leaves the image view empty with no message.
        if(FileUtils.pathExists(filePath)){
            ImageLoader.loadImage(this, filePath, zoom_mage_view);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
