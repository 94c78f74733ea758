/*
 * Deserializes JSON into Message with Gson; Gson returns null for null or empty input, so
 * getMessageCode then throws NullPointerException.
 */
package com.pelvavik.phone.util;

import com.google.gson.Gson;
import com.pelvavik.phone.message.Message;

// 请求响应解析
public class MessageParser {

    public static Message parseMessage(String message) {
        return new Gson().fromJson(message, Message.class);
    }

    public static int getMessageCode(String message) {
        return parseMessage(message).code;
    }

}
