/*
 * Null-tolerant file helpers: each String variant turns the path into a File through toFile, which
 * gives null for an empty path, and passes it to the File variant, which treats null as missing or
 * as failure. countLines counts newline bytes in a file.
 */
package com.pelvavik.phone.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    private static int smallBufferSize = 1024;
    /**
     * Read buffer size in bytes for countLines.
     */
    private static int bufferSize      = 10*1024;

    public static File toFile(String path) {
        if(StringUtil.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file;
    }

    /**
     * An IOException on close is printed and swallowed.
     */
    public static void closeQuietly(Closeable close) {

        if(close != null) {
            try {
                close.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean exists(File file) {
        return (file == null) ? false : file.exists();
    }

    public static boolean pathExists(String path) {
        return  exists(toFile(path));
    }

    // 是否是目录,只判断路径在文件系统中是否是目录，不处理其他文件类型
    public static boolean isDirectory(File file) {
        return exists(file) ? file.isDirectory() : false;
    }

    public static boolean isDirectoryPath(String path) {
        return isDirectory(toFile(path));
    }

    // 若目标不存在则创建该目录，若已存在则返回其是否为目录
    public static boolean createDirectory(File dir) {
        // An existing plain file at this path gives false; mkdirs also creates missing parent
        // directories.
        if(dir == null) {
            return false;
        } else if(dir.exists()) {
            return dir.isDirectory();
        } else {
            boolean success = dir.mkdirs();
            return success;
        }
    }
    
    public static boolean createDirectoryPath(String path) {
        return createDirectory(toFile(path));
    }
    
    // 若目标存在且是文件则删除，若目标不存在则当作已删除
    public static boolean deleteFile(File file) {
        // Null gives false, a missing target counts as deleted and gives true, and a directory is
        // never deleted and gives false.
        return file == null ? false : (file.exists() ? (file.isFile() ? file.delete() : false) : true);
    }
    
    public static boolean deleteFilePath(String path) {
        return deleteFile(toFile(path));
    }

    public static int countLines(File file) {

        // Starts at 1 and adds one per '\n' byte: an empty file gives 1 and "a\nb\n" gives 3; a
        // missing file or read error returns the count so far, while a null file throws
        // NullPointerException from FileInputStream, which is not caught.
        int lineCount = 1;

        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buff = new byte[FileUtils.bufferSize];
            int n = 0;
            while ((n = bis.read(buff)) != -1) {
                for (int i = 0; i < n; i++) {
                    if (buff[i] == '\n') {
                        lineCount++;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bis);
        }

        return lineCount;
    }

    public static int countLinesPath(String path) {
        return countLines(toFile(path));
    }

}
