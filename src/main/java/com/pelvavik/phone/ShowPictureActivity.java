/*
 * Shows one picture in a zoomable view and lets it be shared. init prefers a local copy named
 * after the fileId extra under Constants.photoSavePath and falls back to the photoUrl extra.
 * setonClick passes that local path to ShareUtil.shareContent.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.ShareUtil;
import com.pelvavik.phone.view.ZoomImageView;

import java.io.File;

public class ShowPictureActivity extends Activity {

    ZoomImageView banner;
    RelativeLayout topRelativelayout;
    ImageView  share;

    boolean isTopVisible = false;
    private String imageUrl = "";
    private String photoPath;
    private String fileId;

    void setonClick(View v) {

        ShareUtil.shareContent(ShowPictureActivity.this, "", "", "", "", photoPath);

    }

    void init() {
        imageUrl = getIntent().getStringExtra("photoUrl");
        fileId = getIntent().getStringExtra("fileId");
        photoPath = Constants.photoSavePath + "/" + fileId + ".jpg";
        // A local file wins even when photoUrl is set. When no local copy exists, the photoUrl
        // extra must be present, since isEmpty is called on it.
        if (new File(photoPath).exists()) {
            Glide.with(ShowPictureActivity.this).load(photoPath).into(banner);
        } else if (!imageUrl.isEmpty()) {
            Glide.with(ShowPictureActivity.this).load(imageUrl).into(banner);
        }
    }

    /** The views' binders (HasViews of androidannotations-api 3.x) call this non-generic form. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
