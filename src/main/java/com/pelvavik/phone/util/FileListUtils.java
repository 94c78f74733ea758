package com.pelvavik.phone.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileListUtils {

    /**
     * Reads the file as properties and returns the keys that start with prefix, in no order; null
     * when the file cannot be read.
     */
    public static List<String> getItemsByPrefix(String prefix, String propsPath) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(propsPath)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                items.add(key);
            }
        }
        return items;
    }
}
