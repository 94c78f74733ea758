// Replacement for OkGo/OkServer (com.lzy), not the library: only the members this project calls, done with okhttp3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Runs on the network thread and turns the raw answer into the body. */
    T convertResponse(okhttp3.Response response) throws Exception;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
