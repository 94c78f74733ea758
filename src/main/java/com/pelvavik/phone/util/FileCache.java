/*
 * Stores one Java-serialized object per file and reads it back. It first creates the directory and
 * an empty file, so each read and write has a file to open. Read, write and delete never throw:
 * failures are logged or printed, and read returns null.
 */
package com.pelvavik.phone.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileCache {
	private static String logTag = FileCache.class.getSimpleName();

	@SuppressWarnings("unchecked")
	public static <T> T read(String path, String fileName) {
		Object object = null;
		Logger.debug(logTag, ">>>query>>>>>>path:" + path + ",name:" + fileName);
		try {
			fileExist(path, fileName);
			// Opening the stream reads the serialization header. On a freshly created empty file
			// it fails here with EOFException, and read returns null.
			ObjectInputStream fis = new ObjectInputStream(new FileInputStream(new File(path, fileName)));
			int fileLines=FileUtils.countLinesPath(path+File.separator+fileName);
			Logger.debug(logTag, ">>>query>>>>>>fileLines:" + fileLines);
			// Reads only when FileUtils.countLinesPath reports at least one line.
			if(fileLines>0){
				object = fis.readObject();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			object = null;
		} catch (EOFException e) {
			Logger.debug(logTag, ">>>query>>>>>EOFException:" + e.getMessage());
			object = null;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(logTag, ">>>query>>>>>Exception:" + e.getMessage());
			object = null;
		}
		return (T) object;
	}
	//>>>读，写，缓存，判断是否存在检测

	public static <T> void write(String path, String fileName, T o) {
		try {
			fileExist(path, fileName);
			// false means the file is truncated. Each write replaces the whole file with one
			// object, and a failed write is only printed.
			ObjectOutputStream fos = new ObjectOutputStream(new FileOutputStream(new File(path, fileName), false));
			fos.writeObject(o);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delete(String path, String fileName) {
		File path2 = new File(path);
		// Creates the directory even when deleting. A missing file is not an error.
		if (!path2.exists())
			path2.mkdirs();
		File file = new File(path, fileName);
		if (file.exists())
			file.delete();
	}

	private static void fileExist(String path, String fileName) throws IOException {
		Logger.debug(logTag, ">>>fileExist>>>>>>path:" + path + ",name:" + fileName);
		File path2 = new File(path);
		if (!path2.exists())
			path2.mkdirs();
		File file = new File(path, fileName);
		if (!file.exists())
			file.createNewFile();
	}


}
