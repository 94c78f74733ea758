/*
 * Resolves storage paths: the app's internal files directory through the application singleton,
 * the external storage root with a fallback to the internal files directory when storage is not
 * mounted, and the last name in a path.
 */
package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtils {

    private static final String tag = PathUtils.class.getSimpleName();

    public static String getAppFilesPath() {
        return AgoraApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    public static String getExternalRootPath(Context context) {

        String rootPath = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  // 如果有SD卡
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = context.getFilesDir().getAbsolutePath();
        }
        return rootPath;
    }

    public static String getFileName(String pathandname) {
        if(!TextUtils.isEmpty(pathandname)) {
            // "/a/b.jpg" gives "b.jpg" and a trailing separator gives ""; a path with no separator
            // gives null, while null or empty input is returned as it is.
            int start = pathandname.lastIndexOf("" + File.separator);
            if (start == -1) {
                return null;
            } else {
                pathandname = pathandname.substring(start+1, pathandname.length());
            }
        }

        return pathandname;
    }

}
