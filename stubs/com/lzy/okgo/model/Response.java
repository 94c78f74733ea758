// Replacement for OkGo/OkServer (com.lzy), not the library: only the members this project calls, done with okhttp3.
package com.lzy.okgo.model;

public final class Response<T> {
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(okhttp3.Response rawResponse, Throwable exception) {
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    /** The failure's message, else the HTTP reason phrase. */
    public String message() {
        return exception != null ? exception.getMessage() : rawResponse.message();
    }
}
