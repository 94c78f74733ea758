/*
 * Wraps two SharedPreferences files: "pelvavik" for single strings and serialized display item
 * lists, and "historyList" for a short ordered history. getInstance must first be called with a
 * real Context, because getString and putString reuse the stored one.
 */
package com.pelvavik.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import onedriver.DisplayItem;

public class PrefsUtil {
	private static SharedPreferences prefs;
	private static PrefsUtil instance ;
      private static Context context;
	public static PrefsUtil getInstance(final Context c) {
		if (instance== null) {
			synchronized (PrefsUtil.class) {
				if (instance== null) {
					// Only the first call's context is kept; later contexts are ignored.
					context=c;
					instance= new PrefsUtil();
					SharedPreferences p = context.getSharedPreferences("pelvavik", Context.MODE_PRIVATE);
					prefs = p;
				}
			}
		}
		return instance;
	}
	public static String getString(final String key){
		getInstance(context);
		if(prefs==null){
			// A missing key and a missing instance both return "".
			return "";
		}
		return prefs.getString(key, "");
	}
	 
	/**
	 * Writes to the same "pelvavik" file that getInstance opens.
	 */
	public static synchronized void saveDisplayItems(Context context,String key,List<DisplayItem> scanResults){
		// 序列化成字符串，再保存
		String strJson = Serializer.serialize(scanResults);
		SharedPreferences sharedPreferences = getPrefs(context);
		sharedPreferences.edit().putString(key,strJson).commit();
	}
	
	public static void saveHistory(Context context,List<String> history){
		SharedPreferences sharedPrefs = context.getSharedPreferences("historyList",  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Trims only at exactly six entries. A six-item list loses its first entry, and the
		// caller's list is changed too. Longer lists are saved whole.
		if(history.size()==6)
			history.remove(0);
		editor.putInt("Status_size", history.size());
		for(int i=0;i<history.size();i++){
			// Keys past the new size remain but are never read, because loadHistory stops at
			// Status_size.
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, history.get(i));
		}
		editor.commit();
	}
	public static void putString(final String key, final String value) {
		getInstance(context);
		if(prefs!=null) {
			prefs.edit().putString(key, value).commit();
		}
	}
	public static SharedPreferences getPrefs(Context context) {
		
		return context.getSharedPreferences("pelvavik",
				Context.MODE_PRIVATE);
	}

	public static void loadHistory(Context context,List<String> history){
		SharedPreferences sharedPrefs = context.getSharedPreferences("historyList", Context.MODE_PRIVATE);
		history.clear();
		int size = sharedPrefs.getInt("Status_size", 0);

		for(int i=0;i<size;i++)
		{
			// A missing Status_ key adds null to the list.
			history.add(sharedPrefs.getString("Status_" + i, null));
		}
	}

}
