package com.pelvavik.phone.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.ShareSDK;

import com.pelvavik.phone.R;

import java.io.File;

import onekeyshare.OnekeyShare;

public class ShareUtil {
    /**
     * Also shows shareText as a toast before opening the share screen.
     */
    public static void shareText(Context context, String shareText) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("标题");
        oks.setText("分享文本");
        oks.setUrl(shareText);
        ToastUtil.showToast(context, shareText);
        oks.show(context);
    }



    /**
     * 分享文本、图片、音乐、视频
     * @param context
     * @param title 标题
     * @param content 文本内容
     * @param musicUrl 音乐链接
     * @param imgUrl 图片
     * @param imgFilePath 分享图片的本地path地址
     */
    public static void shareContent(Context context, String title, String content, String musicUrl, String imgUrl, String imgFilePath) {
        // imgUrl must not be null, because isEmpty is called on it. A non-empty imgFilePath is the
        // local image shared, and a non-empty imgUrl the image URL. An empty or null title or
        // content falls back to fixed placeholder text.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // title标题
        if (title == null || title.isEmpty()) {
            oks.setTitle("标题");
        } else {
            oks.setTitle(title);
        }

        // text是分享文本
        if (content == null || content.isEmpty()) {
            oks.setText("分享文本");
        } else {
            oks.setText(content);
        }

        // 音乐url
        oks.setMusicUrl(musicUrl);

        // 本地图片路径
        if (imgFilePath != null && !imgFilePath.isEmpty()) {
            oks.setImagePath(imgFilePath);
        } else {
            oks.setImagePath("");
        }
        if (!imgUrl.isEmpty()) {
            oks.setImageUrl(imgUrl);
        }


        oks.show(context);

    }

    // 以下为单独分享视频到微信实现
    public static void shareVideoToWechat(Context context, String videoPath) {

        //打开微信分享界面
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        //分享video短视频
        File file = new File(videoPath);
        // If the file is missing, the intent is still sent, just without a type or stream.
        if (file != null && file.exists() && file.isFile()){
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        // NEW_TASK is required when context is not an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The package manager resolves nothing when WeChat is not installed, so a toast is shown
        // instead of crashing (Intent.resolveActivity would just hand back the set component).
        if (context.getPackageManager().resolveActivity(shareIntent, 0) != null) {//判断是否已安装微信
            context.startActivity(shareIntent);
        }else {
            ToastUtil.showCenterToast(context, context.getString(R.string.text_tip_wechat_error));
        }

    }
}
