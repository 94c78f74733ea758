package com.pelvavik.phone.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 对象序列化
 */
public class Serializer {

    private final static String TAG = Serializer.class.getSimpleName();

    /**
     * Writes o with Java serialization and turns the bytes into a Base64 String. Returns null on
     * IOException, which includes an object that is not Serializable.
     */
    public static String serialize(Object o) {

        String object2String = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bo);
            oos.writeObject(o);
            object2String = Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
            oos.close();
            bo.close();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "object2String()>>>e:" + e.getMessage());
        }

        return object2String;
    }

}
