// Replacement for okhttputils (com.zhy), not the library: only the members this project calls, done with okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Runs the request off the main thread; onBefore, inProgress, onResponse and onError run on
     * the main thread. A cancelled call or a non-2xx answer ends in onError. The id is always 0.
     */
    public void execute(final Callback callback) {
        final int id = 0;
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        delivery.post(() -> callback.onBefore(request, id));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                delivery.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) throw new IOException("Canceled");
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                    Object result = callback.parseNetworkResponse(response, id);
                    delivery.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    delivery.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
