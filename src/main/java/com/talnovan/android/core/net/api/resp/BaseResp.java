/*
 * Generic serializable envelope for API replies: a code, a message, a typed data payload, a token,
 * a string map of extras and the raw JSON text. Subclasses fix T to the payload type of one call.
 * Equality compares only code, message and json.
 */
package com.talnovan.android.core.net.api.resp;

import java.io.Serializable;
import java.util.HashMap;

public class BaseResp<T> implements Serializable {

    private String code;
    private String message;
    private T data;
    private Object error_detail;

    private String token;
    private HashMap<String, String> extra;

    private String json;

    // null and empty strings are treated as equal
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        BaseResp<T> r;
        try {
            // The cast is unchecked; a non-BaseResp argument throws ClassCastException, which the
            // catch below turns into false.
            r = (BaseResp<T>) o;
            // Example: code null against "" passes this check, while "200" against "404" returns
            // false.
            if (!(code == null ? "" : code).equals(r.getCode() == null ? "" : r.getCode())) {
                return false;
            }
            if (!(message == null ? "" : message).equals(r.getMessage() == null ? "" : r.getMessage())) {
                return false;
            }
            if (!(json == null ? "" : json).equals(r.getJson() == null ? "" : r.getJson())) {
                return false;
            }

            // Data, token, extra and error_detail do not affect the result, so two replies that
            // differ only in payload compare equal.
            return true;

        } catch (Exception e) {

        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }


    public HashMap<String, String> getExtra() {
        return extra;
    }

    public String getJson() {
        return json;
    }


    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
