/*
 * Serializable holder for a server reply: a result word, a code, an error message, an arbitrary
 * info payload and the raw JSON text. Success is worked out from the result string each time
 * rather than stored.
 */
package com.talnovan.android.core.net;

import java.io.Serializable;

public class Response implements Serializable {

    /**
     * Key names and literal values for the result and code entries of a reply.
     */
    public static final String RESULT = "result";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String CODE = "code";

    private Boolean responseResult;

    private String result;

    private String code;

    private String err_msg;

    private Object info;

    private String responseJson;

    public String getCode() {
        return this.code;
    }

    public Object getInfo() {
        return info;
    }

    public String getResponseJson() {
        return this.responseJson;
    }

    /**
     * Returns true only when result equals "success" exactly and case-sensitively, so null, "fail"
     * or "Success" all give false.
     */
    public Boolean getResponseResult() {
        if (this.result != null && this.result.equals(SUCCESS)) {
            return true;
        }
        return false;
    }

    public String getResult() {
        return this.result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
