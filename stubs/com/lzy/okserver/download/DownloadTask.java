// Replacement for OkGo/OkServer (com.lzy), not the library: only the members this project calls, done with okhttp3.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private Call call;

    private interface Event {
        void send(DownloadListener listener);
    }

    public DownloadTask(String tag, String url) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /**
     * Downloads url into folder/(last path segment of url). A paused or failed task whose file
     * still has currentSize bytes goes on from there (Range request); otherwise it starts over.
     */
    public void start() {
        if (progress.status == Progress.LOADING) return;
        if (progress.fileName == null) {
            List<String> segments = HttpUrl.get(progress.url).pathSegments();
            progress.fileName = segments.get(segments.size() - 1);
        }
        File file = new File(progress.folder, progress.fileName);
        boolean resume = (progress.status == Progress.PAUSE || progress.status == Progress.ERROR)
                && progress.currentSize > 0 && file.length() == progress.currentSize;
        if (!resume) progress.currentSize = 0;
        progress.status = Progress.LOADING;
        progress.exception = null;
        DownloadManager.getInstance().replace(progress);
        post(l -> l.onStart(progress));
        Request.Builder request = new Request.Builder().url(progress.url);
        if (resume) request.header("Range", "bytes=" + progress.currentSize + "-");
        // Unlike OkServer, which queues started tasks in its own thread pool and marks queued ones
        // as waiting, this stub hands each start straight to OkHttp's dispatcher.
        call = OkGo.getInstance().getOkHttpClient().newCall(request.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    save(response, file);
                } catch (IOException e) {
                    fail(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void pause() {
        if (progress.status != Progress.LOADING) return;
        progress.status = Progress.PAUSE;
        call.cancel();
        DownloadManager.getInstance().replace(progress);
    }

    /** Stops the download, deletes its record (not the file) and calls onRemove. */
    public void remove() {
        if (call != null) call.cancel();
        DownloadManager.getInstance().delete(progress.tag);
        post(l -> l.onRemove(progress));
    }

    private void save(Response response, File file) throws IOException {
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
        boolean append = response.code() == 206;
        if (!append) progress.currentSize = 0;
        long length = response.body().contentLength();
        progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
        file.getParentFile().mkdirs();
        long shown = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                progress.currentSize += n;
                progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
                if (System.currentTimeMillis() - shown >= 300) {
                    shown = System.currentTimeMillis();
                    post(l -> l.onProgress(progress));
                }
            }
        }
        progress.totalSize = progress.currentSize;
        progress.fraction = 1;
        progress.status = Progress.FINISH;
        DownloadManager.getInstance().replace(progress);
        post(l -> {
            l.onProgress(progress);
            l.onFinish(file, progress);
        });
    }

    private void fail(Call c, IOException e) {
        if (c.isCanceled()) return; // paused or removed
        progress.status = Progress.ERROR;
        progress.exception = e;
        DownloadManager.getInstance().replace(progress);
        post(l -> l.onError(progress));
    }

    private void post(Event event) {
        OkGo.getInstance().getDelivery().post(() -> {
            for (DownloadListener listener : listeners.values()) event.send(listener);
        });
    }
}
