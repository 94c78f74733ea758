// Replacement for OkGo/OkServer (com.lzy), not the library: only the members this project calls, done with okhttp3.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static OkDownload instance;
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;

    public static synchronized OkDownload getInstance() {
        if (instance == null) instance = new OkDownload();
        return instance;
    }

    /** The task for tag, made (saving into the default folder) if there is none yet. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = getInstance().taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request.getUrl()).folder(getInstance().folder);
            getInstance().taskMap.put(tag, task);
        }
        return task;
    }

    /** Makes a task for each record that has none yet; returns the tasks of all the records. */
    public List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    /** Stops the task, drops it and its record (the file stays) and calls its listeners' onRemove. */
    public void removeTask(String tag) {
        DownloadTask task = taskMap.remove(tag);
        if (task != null) task.remove();
    }
}
