/*
 * A serializable string-keyed map of arbitrary values, with typed getters that convert on read.
 * Each typed getter parses the stored value's toString form and returns the caller's default when
 * the key is missing, the value is null or parsing fails. Serializing it succeeds only if every
 * stored value is itself serializable.
 */
package com.jalviren.androidutils.os;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BundleObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Map<String , Object> objs ;
	
	public BundleObject() {
		objs = new HashMap<String, Object>() ;
	}
	
	public Object get(String key) {
		return objs.get(key) ;
	}
	
	public Boolean getBoolean(String key , Boolean def) {
		try {
			// parseBoolean gives true only for "true" in any case, so a missing key throws
			// NullPointerException and falls to def, but "yes" returns false, not def.
			return Boolean.parseBoolean(get(key).toString().toLowerCase()) ;
		} catch (Exception e) {}
		return def ;
	}
	
	public double getDouble(String key , double def) {
		try {
			return Double.parseDouble(get(key).toString().toLowerCase()) ;
		} catch (Exception e) {}
		return def ;
	}
	
	public float getFloat(String key , float def) {
		try {
			return Float.parseFloat(get(key).toString().toLowerCase()) ;
		} catch (Exception e) {}
		return def ;
	}
	
	public int getInt(String key , int def) {
		try {
			return Integer.parseInt(get(key).toString().toLowerCase()) ;
		} catch (Exception e) {}
		return def ;
	}
	
	public long getLong(String key , long def) {
		try {
			return Long.parseLong(get(key).toString().toLowerCase()) ;
		} catch (Exception e) {}
		return def ;
	}
	
	public String getString(String key) {
		// Missing or null values give null; others convert by string concatenation, so an Integer
		// 5 becomes "5".
		return objs.get(key) != null ? objs.get(key) + "" : null ;
	}

	public String getString(String key , String def) {
		return objs.get(key) != null ? objs.get(key) + "" : def ;
	}
	
	public void put(String key , Object value) {
		objs.put(key, value) ;
	}

	@Override
	public String toString() {
		Iterator<Entry<String, Object>> iter = objs.entrySet().iterator();
		String str = "" ;
		while (iter.hasNext()) {
		    Entry<String, Object> entry = iter.next();
		    String key = entry.getKey();
		    Object val = entry.getValue();
		    str += "[" + key + " = " + val + "] " ;
		}
		// An empty map falls back to Object's class@hash form.
		return str.equals("") ? super.toString() : str ;
	}
	
}
