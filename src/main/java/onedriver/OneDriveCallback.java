package onedriver;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.pelvavik.phone.util.Logger;

/**
 * A OneDrive request's callback bound to a screen; by default it only logs a failure.
 */
public class OneDriveCallback<T> implements ICallback<T> {
    protected Context context;

    public OneDriveCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(T result) {
    }

    @Override
    public void failure(ClientException ex) {
        Logger.error("ONE_DRIVER", "OneDriveCallback>>>failure()>>>:" + ex.getMessage());
    }
}
