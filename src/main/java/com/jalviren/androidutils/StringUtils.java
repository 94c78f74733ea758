/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.jalviren.androidutils;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		if (str == null) {
			return true ;
		}
		if (str.trim().equals("")) {
			return true ;
		}
		return false ;
	}
	
}
