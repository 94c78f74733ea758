/*
 * Holds app-wide static settings: storage paths built on the external storage root, intent and
 * preference key strings, command words, and public non-final fields that any code may change.
 * Four paths end in the main account and are filled by setAccountPaths, which the static block
 * runs at class load and which is public so it can run again for a new account. The four file
 * names at the bottom are final and read the account once, so they do not follow later calls.
 * Nothing here synchronizes the mutable fields.
 */
package com.pelvavik.phone.util;

import android.os.Environment;

import java.io.File;
import java.util.List;

import onedriver.DisplayItem;

public class Constants {

    /**
     * Read once when the class loads; every path below that starts with externalRoot is a plain
     * string built from this value.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Null until some caller assigns a list; nothing here creates one.
     */
    public static List<DisplayItem> downloadItems;
    public static List<DisplayItem> selectedItems;

    public static boolean isSyncing = false;
    public static boolean isPaused = false;

    //录制视频保存路径
    public static String videoSavePath;
    //抓拍图片保存路径
    public static String photoSavePath;
    /**
     * Unlike photoSavePath it has a trailing separator and no account, so photoSavePath equals
     * photoDir followed by the account name.
     */
    public static String photoDir = externalRoot+"/PELVAVIK_DATA/Photos/";

    // update 下载调用
    public static String updateDir          = Constants.externalRoot+"/PELVAVIK_DATA/Update/";

    public static String currentUrl         = "";
    public static String currentName        = "";
    public static String currentPath        = "";

    public static String photoRelativePath;

    public static String videoRelativePath;

    static {
        // Runs after the fields above are initialized in source order, and reads
        // Preference.mainAccount, so loading Constants also loads Preference.
        setAccountPaths();
    }

    /**
     * Sets the paths that end in the main account to the account stored now: when the class loads,
     * and again when a robot is bound, so that each use reads the account bound then.
     */
    public static void setAccountPaths() {
        // When no account is stored and Preference.get returns null, concatenation turns it into
        // the text "null", so the path ends in "/Videos/null".
        videoSavePath = externalRoot+"/PELVAVIK_DATA/Videos/"+ Preference.mainAccount.get();
        photoSavePath = externalRoot+"/PELVAVIK_DATA/Photos/"+ Preference.mainAccount.get();
        // With "/" as separator and account abc this gives "/PELVAVIK_DATA/ONEDRIVER/PHOTO/abc";
        // the video path below has no leading separator and gives
        // "PELVAVIK_DATA/ONEDRIVER/VIDEO/abc".
        photoRelativePath = File.separator + "PELVAVIK_DATA"
                + File.separator + "ONEDRIVER" + File.separator + "PHOTO"
                + File.separator + Preference.mainAccount.get();
        videoRelativePath = "PELVAVIK_DATA"
                + File.separator + "ONEDRIVER" + File.separator + "VIDEO"
                + File.separator + Preference.mainAccount.get();
    }

    // 崩溃日志、截屏及 WiFi 直连文件存储路径
    public static class Dirs {

        /**
         * These two are absolute with no trailing separator; the two WiFi dirs below are relative
         * and start and end with a separator.
         */
        public static final String crashDir         = externalRoot + File.separator + "PELVAVIK_DATA" + File.separator + "crash";
        public static final String screenshotDir    = externalRoot + File.separator + "PELVAVIK_DATA" + File.separator + "screenshot";

        public static String wifiImageDir = File.separator + "PELVAVIK_DATA" + File.separator + "WIFIDIRECT" + File.separator + "IMAGE" + File.separator;
        public static String wifiVideoDir = File.separator + "PELVAVIK_DATA" + File.separator + "WIFIDIRECT" + File.separator + "VIDEO" + File.separator;

    }

    public static class Types {
        /**
         * Types.typeOne is 1 while OneClick.typeOne is 0, so the two same-named fields are not
         * interchangeable.
         */
        public static int typeTwo = 2;
        public static int typeOne = 1;
    }

    public static class OneClick {
        public static int typeOne = 0;
    }

    public static int selectedTab = 0;

    // 下载对象KEY值
    public static String downloadUrlExtraKey = "INTENT_EXTRA_KEY_FILE_DOWNLOAD_URL_ONEDRIVER";
    public static String fileNameExtraKey    = "INTENT_EXTRA_KEY_FILENAME_ONEDRIVER";
    public static String  displayItemExtraKey = "intent_extra_displayitem";

    public static class AlertTags {

        public static String tagAlertInfo = "tag_alertinfo";

    }

    // 交互命令项
    public static class Commands {
        public static String danceCommand = "DANCE";                                                                // 跳舞
        public static String stopCommand  = "STOP";
        public static String noneCommand  = "";
    }

    public static class PrefKeys {
        public static String remoteControlStopKey = "key_sp_status_remote_control_stop";
        public static String isLoginKey = "key_sp_status_islogin";
        public static String growPictureMobileKey = "key_sp_mobile_number_for_grow_picture";
        public static String growPicturePasswordKey = "key_sp_password_for_grow_picture";
        public static String parentLoginResponseKey = "key_sp_parent_login_response_str";
    }


    // HomeFragment Tag
    public static String homeFragmentTag = "homeFragment";

    public static final String logoAsset           = File.separator + "assets" + File.separator + "logo_a.png";
    /**
     * These file names capture mainAccount at class load.
     */
    public static final String audioPropsFile       = Preference.mainAccount.get() + "_AUDIO.properties";
    public static final String audioXmlFile        = Preference.mainAccount.get() + "_AUDIO.xml";
    public static final String videoXmlFile        = Preference.mainAccount.get() + "_VIDEO.xml";
    public static final String videoPropsFile       = Preference.mainAccount.get() + "_VIDEO.properties";

}
