/*
 * Typed handle for one stored value: each static instance pairs a storage kind with a key, and
 * getOrDefault, get and save branch on that kind. SharedPreferences values go through PrefsUtil as
 * strings, ObjectStream values through FileObjectStore under baseDir, and ApplicationContext
 * values into the in-memory appCache map; DataBase stores nothing. The constructor is private, so
 * the instances declared here are the only ones, and the login status is reached only through its
 * two static accessors.
 */
package com.pelvavik.phone.util;

import com.jalviren.androidutils.tools.FileObjectStore;
import com.talnovan.android.core.net.DinoHeader;
import com.talnovan.android.core.net.api.bean.Profile;

import java.util.HashMap;

public class Preference<T> {

    /**
     * Shared by every ObjectStream entry, so their names must differ.
     */
    private static String baseDir = "/";

    private StorageType storage;
    private String name;

    /**
     * Lives only in memory, so ApplicationContext values are lost when the process ends; it is a
     * plain HashMap shared by all callers.
     */
    public static HashMap<String, Object> appCache = new HashMap<String, Object>();

    public static Preference<DinoHeader> dinoHeader = new Preference<DinoHeader>(StorageType.ObjectStream, "DinoHeader");                                           // Dino 接口请求头

    private enum StorageType {
        ApplicationContext,
        DataBase,
        ObjectStream,
        SharedPreferences;
    }

    public static Preference<String> accessToken    = new Preference<String>(StorageType.SharedPreferences, "AccessToken");                                        // 用户TOKEN
    public static Preference<String> historySearch  = new Preference<String>(StorageType.SharedPreferences, "HistoryRearch");                                     // 搜索历史记录

    public static Preference<Profile> profile = new Preference<Profile>(StorageType.ObjectStream, "Profile");

    public static Preference<String> mainAccount    = new Preference<String>(StorageType.SharedPreferences, "MainAccount");

    public static Preference<String> authority = new Preference<String>(StorageType.SharedPreferences, "Authority");

    public static Preference<String> childAccount   = new Preference<String>(StorageType.SharedPreferences, "ChildAccount");

    public static Preference<String> childPassword  = new Preference<String>(StorageType.SharedPreferences, "ChildPassword");

    public static Preference<String> hostId  = new Preference<String>(StorageType.SharedPreferences, "HostID");

    public static Preference<String> isFirstWelcome  = new Preference<String>(StorageType.SharedPreferences, "IsFirstWelcome");

    public static Preference<String> receiveSwitchBaby = new Preference<String>(StorageType.SharedPreferences, "ReceiveSwitchBaby");

    public static Preference<String> switchBaby = new Preference<String>(StorageType.SharedPreferences, "SwitchBaby");

    public static Preference<String> switchHumiture = new Preference<String>(StorageType.SharedPreferences, "SwitchHumiture");

    public static Preference<String> receiveSwitchHumiture = new Preference<String>(StorageType.SharedPreferences, "ReceiveSwitchHumiture");

    public static Preference<String> logOutType = new Preference<String>(StorageType.SharedPreferences, "LogOutType");

    public static Preference<String> messageAlertAmount = new Preference<String>(StorageType.SharedPreferences, "MessageAlertAmount");

    public static Preference<String> ecodeLogoutKicked = new Preference<String>(StorageType.SharedPreferences, "key_sp_ecode_logout_e_kicked");
    /**
     * The key comes from Constants.PrefKeys, a separate nested class, so reading it does not run
     * the Constants static block that itself reads mainAccount.
     */
    public static Preference<String> remoteControlStopStatus = new Preference<String>(StorageType.SharedPreferences, Constants.PrefKeys.remoteControlStopKey);

    private static Preference<String> loginStatus = new Preference<String>(StorageType.SharedPreferences, Constants.PrefKeys.isLoginKey);
    public static Preference<String> growPictureMobile = new Preference<String>(StorageType.SharedPreferences, Constants.PrefKeys.growPictureMobileKey);
    public static Preference<String> growPicturePassword = new Preference<String>(StorageType.SharedPreferences, Constants.PrefKeys.growPicturePasswordKey);
    public static Preference<String> parentLoginResponse = new Preference<String>(StorageType.SharedPreferences, Constants.PrefKeys.parentLoginResponseKey);

    public static String getLoginStatus() {
        // Gives "LOGIN_STATUS_UNLOGIN" when no status is stored.
        return loginStatus.getOrDefault("LOGIN_STATUS_UNLOGIN");
    }

    public static void setLoginStatus(String loginStatusStr){
        loginStatus.save(loginStatusStr);
    }

    private Preference(StorageType storage, String name) {
        this.storage = storage;
        this.name = name;
    }

    /**
     * Falls back to defaultVal when the stored value is null, for DataBase, and when an
     * ObjectStream read throws; the SharedPreferences branch casts a String to T unchecked, so a
     * non-String T fails only where the caller uses the value.
     */
    public T getOrDefault(T defaultVal) {

        T val = defaultVal;

        if (StorageType.ApplicationContext.equals(storage)) {
            Object tmp = appCache.get(name);
            if (tmp != null) {
                val = (T)tmp;
            }
        } else if (StorageType.SharedPreferences.equals(storage)) {
            String tmp = PrefsUtil.getString(name);
            if (tmp != null) {
                val = (T)tmp;
            }
        } else if (StorageType.DataBase.equals(storage)) {
            // 数据库存储未实现
        } else if (StorageType.ObjectStream.equals(storage)) {
            try{
                Object tmp = FileObjectStore.read(baseDir, name);
                if (tmp != null)
                    val = (T)tmp;
            }catch(Exception e){}
        }

        return val;
    }

    /**
     * Same lookup as getOrDefault without a default: gives null when nothing is stored, for
     * DataBase, or when an ObjectStream read throws.
     */
    public T get() {

        Object val = null;

        if(StorageType.ApplicationContext.equals(storage)) {
            val = appCache.get(name);
        } else if(StorageType.SharedPreferences.equals(storage)) {
            val = PrefsUtil.getString(name);
            if(val != null)
            	return (T)val;

        } else if(StorageType.DataBase.equals(storage)) {
            // 数据库存储未实现

        } else if(StorageType.ObjectStream.equals(storage)) {
            try{
                return (T)FileObjectStore.read(baseDir, name);
            }catch(Exception e){}
        }

        return (T)val;
    }

    /**
     * Always returns true, even when a write throws, since those exceptions are swallowed.
     */
    public boolean save(T value) {

        if(StorageType.ApplicationContext.equals(storage)) {
            appCache.put(name, value);
        } else if(StorageType.SharedPreferences.equals(storage)) {
            // A null value is saved as the string "null", which get later returns as that text,
            // not as null.
            PrefsUtil.putString(name, value + "");
        } else if(StorageType.DataBase.equals(storage)) {
            // 数据库存储未实现
        } else if(StorageType.ObjectStream.equals(storage)) {
            try {
                // For ObjectStream a null value deletes the stored object instead of writing it.
                if (value == null) {
                    FileObjectStore.delete(baseDir, name);
                } else {
                    FileObjectStore.write(baseDir, value, name);
                }
            } catch (Exception e) {}
        }

        return true;
    }
}
