package com.pelvavik.phone.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 对象序列化
 */
public class Serializer {

    private final static String TAG = Serializer.class.getSimpleName();

    /**
     * Writes o with Java serialization and turns the bytes into a String using the default
     * charset. Returns null on IOException, which includes an object that is not Serializable.
     */
    public static String serialize(Object o) {

        String object2String = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bo);
            oos.writeObject(o);
            object2String = new String(bo.toByteArray());
            oos.close();
            bo.close();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "object2String()>>>e:" + e.getMessage());
        }

        return object2String;
    }

}
