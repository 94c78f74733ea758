/*
 * Groups three jobs: naming Wi-Fi P2P device states, debouncing repeated user actions, and
 * building the list of account names to try.
 */
package com.pelvavik.phone.util;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class ConnectionUtil {

	/**
	 * Any code outside the five WifiP2pDevice constants comes back as "Unknown".
	 */
	public static String statusToString(int status) {
		String state = "Unknown";
		switch (status) {
		case WifiP2pDevice.CONNECTED:
			state = "Connected";
			break;
		case WifiP2pDevice.INVITED:
			state = "Invited";
			break;
		case WifiP2pDevice.FAILED:
			state = "Failed";
			break;
		case WifiP2pDevice.AVAILABLE:
			state = "Available";
			break;
		case WifiP2pDevice.UNAVAILABLE:
			state = "Unavailable";
			break;
		}
		return state;
	}

	/**
	 * Shared by both debounce methods and updated only on an accepted call.
	 */
	private static long lastCall = 0;

	public static boolean isRapidCall() {
		long rapid = SystemClock.elapsedRealtime();
		if ((rapid - lastCall) <= 1000) {
			return true;
		}
		lastCall = rapid;
		return false;
	}

	public static boolean isRapidCallWithin(long timeSpan) {
		long rapid = SystemClock.elapsedRealtime();
		// Example with a span of 500: a call accepted at 5000 sets lastCall to 5000. A call at
		// 5300 is rapid and leaves lastCall at 5000. A call at 5600 is 600 later, so it is
		// accepted.
		if ((rapid - lastCall) <= timeSpan) {
			return true;
		}
		lastCall = rapid;
		return false;
	}

	/**
	 * 构建连接集合
	 *
	 * @return 账号列表，无子账号时为null
	 */
	public static List<String> buildCandidates() {
		List<String> list = new LinkedList<>();
		String childAccount = Preference.childAccount.get();
		if (TextUtils.isEmpty(childAccount)) {
			return null;
		}

		list.add(Preference.mainAccount.get());

		// Drops the last character and appends 0 to 3. Child "abc7" gives abc0 to abc3 after the
		// main account, five entries in all.
		String prefix = childAccount.substring(0, childAccount.length() - 1);
		for (int i = 0; i <= 3; i++) {
			list.add(prefix + i);
		}

		return list;
	}
}
