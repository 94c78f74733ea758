/*
 * Returns free space on external storage in whole megabytes, truncated. For example, 1000 blocks
 * of 4096 bytes is 4,096,000 bytes, giving 3.
 */
package com.pelvavik.phone.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
	/**
	 * 计算sdcard上的剩余空间
	 * 
	 * @return 剩余空间（MB）
	 */
	public static long getAvailableSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		long availableBlocks = fs.getAvailableBlocks();
		return availableBlocks * blockSize / 1024 / 1024;
	}
}
