// Stand-in for the OneDrive SDK, not the SDK: the result of a request, delivered on the main thread.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
