// Stand-in for the OneDrive SDK and its Microsoft sign-in, not the SDK: the drive is a folder on
// this machine (standin.OneDriveFiles.dir(): the system property onedrive.drive, by default
// target/onedrive), whose files are downloaded over plain HTTP from standin.OneDriveFiles. The
// sign-in asks nobody and succeeds; when the system property onedrive.signin.error is set, it fails
// with that text as the message. Requests run on a thread of their own; callbacks come on the main
// thread.
package com.onedrive.sdk.extensions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.util.concurrent.Callable;

import standin.OneDriveFiles;

public class OneDriveClient {

    public static void login(Context context, ICallback<OneDriveClient> callback) {
        run(() -> {
            String error = System.getProperty("onedrive.signin.error");
            if (error != null) {
                throw new ClientException(error, null);
            }
            OneDriveFiles.dir().mkdirs();
            return new OneDriveClient();
        }, callback);
    }

    /** The signed-in account's drive (this client: it has one drive). */
    public OneDriveClient getDrive() {
        return this;
    }

    /** The item with this id ("root" for the drive's top folder). */
    public ItemRequest getItems(String id) {
        return new ItemRequest(id);
    }

    static <T> void run(Callable<T> work, ICallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = work.call();
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                ClientException ex = e instanceof ClientException ? (ClientException) e : new ClientException(e.toString(), e);
                main.post(() -> callback.failure(ex));
            }
        }).start();
    }
}
