/*
 * Sends a form POST through OkHttpUtils and turns the JSON reply into a success or failure call on
 * a Callback2. A reply whose "Status" is 200 goes to onSuccess with the raw body. Every other
 * outcome goes to onFailure with a code and message, including transport errors and unparsable or
 * incomplete JSON. The callback may be null, and then results are only logged.
 */
package com.pelvavik.phone.util;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvavik.phone.log.LogUtil;

public class HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();

    public static void post(String url, Map<String, String> params, final Callback2 callback) {
        // Builds a key:value listing of the parameters only for the log line; a null map logs an
        // empty list.
        StringBuilder sb = new StringBuilder();
        if (null != params) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                sb.append(key).append(":").append(value).append("\n");
            }
        }
        LogUtil.logInfo(TAG, "url:" + url + " \n params:" + sb.toString());
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String result, int id) {
                        try {
                            LogUtil.logInfo(TAG, "onResponse:result:" + result);
                            // Example: {"Status":200} calls onSuccess with the whole string, while
                            // {"Status":500,"Message":"x"} calls onFailure(500, "x").
                            JSONObject resultObject = new JSONObject(result);
                            if (resultObject.has("Status")) {
                                int state = resultObject.getInt("Status");
                                if (state == 200) {
                                    if (null != callback) {
                                        callback.onSuccess(result);
                                    }
                                } else {
                                    if (null != callback) {
                                        // If "Message" is absent, getString throws and the catch
                                        // below reports -1 with the exception text instead.
                                        callback.onFailure(state, resultObject.getString("Message"));
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    // A reply without a "Status" field is reported with code -1.
                                    callback.onFailure(-1, "result is not has state");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onFailure(-1, e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.logInfo(TAG, "onError:Exception:" + e.getMessage());
                        if (null != callback) {
                            // The state passed here is the request id from OkHttpUtils, not a
                            // server status.
                            callback.onFailure(id, e.getMessage());
                        }
                    }

                });
    }

    public interface Callback2 {

        void onSuccess(String result);

        void onFailure(int state, String message);
    }
}
