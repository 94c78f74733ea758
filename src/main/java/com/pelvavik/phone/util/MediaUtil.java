/*
 * Reads a media file's duration in milliseconds and formats it as h:m:s, or as m:s under an hour,
 * with no zero padding.
 */
package com.pelvavik.phone.util;

import android.media.MediaMetadataRetriever;

public class MediaUtil {
    /**
     * 计算视频的时间长度
     * @param path
     * @return
     */
    public static String formatDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String   duration =mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // parseInt throws if the file has no duration metadata.
        int hour = Integer.parseInt(duration)/1000/60/60; //时
        int min = Integer.parseInt(duration)/1000/60; //分
        int sec = Integer.parseInt(duration)/1000; //秒
        //一小时等于60分，大于60分分取余，得到的分又大于一小时进行取余，得到的秒大于60又取余
        if(sec >=60){
            sec=sec%60;
        }
        if(min >=60){
            min=min%60;
        }
        if(hour >24){
            hour=hour%24;
        }
        String time;
        // Example: 3725000 ms gives hour 1, min 62 reduced to 2, and sec 3725 reduced to 5, so
        // "1:2:5". 125000 ms gives "2:5".
        if(hour<1){
            time =min+":"+sec;
        }else {
            time =hour+":"+min+":"+sec;
        }
        return time;
    }
}
