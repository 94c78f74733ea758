// Replacement for OkGo/OkServer (com.lzy), not the library: only the members this project calls, done with okhttp3.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The download records, kept in memory for the life of the process (not in a database). */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, Progress> records = new LinkedHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized Progress get(String tag) {
        return records.get(tag);
    }

    public synchronized void replace(Progress progress) {
        records.put(progress.tag, progress);
    }

    public synchronized void delete(String tag) {
        records.remove(tag);
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(records.values());
    }
}
