// Replacement for okhttputils (com.zhy), not the library: only the members this project calls, done with okhttp3.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Gives onResponse the saved File; the body is written on the network thread, and progress is
 * posted to the main thread.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Saves the body to destFileDir/destFileName, posting inProgress each time the percentage changes. */
    @Override
    public File parseNetworkResponse(Response response, int id) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long sum = 0;
        int shown = -1;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                float progress = sum * 1f / total;
                if ((int) (progress * 100) != shown) {
                    shown = (int) (progress * 100);
                    OkHttpUtils.getInstance().getDelivery().post(() -> inProgress(progress, total, id));
                }
            }
        }
        return file;
    }
}
