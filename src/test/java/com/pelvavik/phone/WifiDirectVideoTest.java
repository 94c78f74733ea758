/*
 * Checks that videos received over Wi-Fi Direct are gathered from the video directory and its
 * subfolders, play in LocalPlayActivity_ and can be deleted. Its static helpers are shared with
 * WifiDirectFilesTest: file creates empty files, openReceivedFiles walks from the main screen's
 * Grow tab through WiFiDirectActivity to WifiDirectFileActivity, and waitForRows polls the list
 * until it holds the expected number of rows.
 */
package com.pelvavik.phone;

import android.widget.ListView;

import com.pelvavik.phone.activity.WifiDirectFileActivity;
import com.pelvavik.phone.entry.CommonFileBean;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.PathUtils;
import com.wifidirect.WiFiDirectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectVideoTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /**
     * Creates any missing directories and an empty file and returns it; an existing file is
     * truncated to zero bytes.
     */
    static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        return file;
    }

    /** The main screen's Grow tab, its Wi-Fi Direct row, then the transfer screen's received files. */
    static void openReceivedFiles(Host host) {
        host.open(MainActivity_.class);
        host.click("rbtn_grow");
        host.click("rl_wifi_direct");
        assertTrue(host.top() instanceof WiFiDirectActivity);
        host.click("Files");
        assertTrue(host.top() instanceof WifiDirectFileActivity);
    }

    /** The file list shown, once it has this many rows. */
    static ListView waitForRows(Host host, int rows) {
        ListView list = null;
        // Polls up to 100 times at 50 ms, about five seconds, finding the view again each time
        // because it may not exist or have an adapter yet; stops as soon as the count matches.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            host.waitFor(50);
            list = (ListView) host.find("lv_file_list");
        }
        // Once polling runs out, this fails the test rather than returning a list of the wrong
        // size.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void receivedVideosAreListedPlayedAndDeleted() throws IOException {
        File dir = new File(PathUtils.getExternalRootPath(host.app) + Constants.Dirs.wifiVideoDir);
        File top = file(dir, "a.mp4");
        // Nested with an upper-case extension, while notes.txt must be left out, giving three
        // rows.
        File nested = file(new File(dir, "2024/05"), "b.MP4");
        file(new File(dir, "2024/06"), "c.mp4");
        file(dir, "notes.txt");
        openReceivedFiles(host);
        host.click("rb_video");
        ListView list = waitForRows(host, 3);
        Set<String> names = new HashSet<>();
        int nestedRow = -1;
        // Row order is not asserted, so names go into a set and the nested file's row is found by
        // path.
        for (int i = 0; i < 3; i++) {
            CommonFileBean row = (CommonFileBean) list.getAdapter().getItem(i);
            names.add(row.getDisplayName());
            nestedRow = row.getPath().equals(nested.getPath()) ? i : nestedRow;
        }
        assertEquals(Set.of("a.mp4", "b.MP4", "c.mp4"), names);

        list.performItemClick(null, nestedRow, nestedRow);
        host.settle();
        assertTrue(host.top() instanceof LocalPlayActivity_);
        assertEquals(nested.getPath(), host.top().getIntent().getStringExtra("videoPath"));
        host.back();

        // Long press, then btn_right confirms: only the nested file is deleted and the top-level
        // one stays.
        list.getOnItemLongClickListener().onItemLongClick(list, null, nestedRow, nestedRow);
        host.click("btn_right");
        assertFalse(nested.exists());
        assertTrue(top.exists());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(host.newToast().contains(host.app.getString(R.string.delete_success)));
    }
}
