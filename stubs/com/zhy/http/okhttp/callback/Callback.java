// Replacement for okhttputils (com.zhy), not the library: only the members this project calls, done with okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    /** progress is the fraction done, 0 to 1; total is the body length in bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on the network thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
