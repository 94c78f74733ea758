/*
 * Checks that photos received over Wi-Fi Direct are listed from the image directory and its
 * subfolders, open in ShowLocalPictureActivity and can be deleted after a long press. It reuses
 * the file, navigation and polling helpers of WifiDirectVideoTest; files are created empty because
 * only names and paths matter to the list.
 */
package com.pelvavik.phone;

import android.widget.ListView;

import com.pelvavik.phone.activity.ShowLocalPictureActivity;
import com.pelvavik.phone.entry.CommonFileBean;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.PathUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static com.pelvavik.phone.WifiDirectVideoTest.file;
import static com.pelvavik.phone.WifiDirectVideoTest.openReceivedFiles;
import static com.pelvavik.phone.WifiDirectVideoTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectFilesTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /**
     * Finds a row by path so the test does not depend on the adapter's order; a file that is not
     * listed fails the test.
     */
    private int rowOf(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CommonFileBean) list.getAdapter().getItem(i)).getPath().equals(file.getPath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    @Test
    public void receivedPhotosOpenAndDeleteFromTheTransferScreen() throws IOException {
        File dir = new File(PathUtils.getExternalRootPath(host.app) + Constants.Dirs.wifiImageDir);
        file(dir, "a.jpg");
        // Two levels deep with an upper-case extension, so listing it needs both the subfolder
        // search and a case-insensitive extension match.
        File nested = file(new File(dir, "robot/day1"), "b.PNG");
        File other = file(new File(dir, "robot/day2"), "c.png");
        file(dir, "c.mp4");

        openReceivedFiles(host);
        // Three rows, a.jpg, b.PNG and c.png; c.mp4 is left out of the photo list.
        ListView photos = waitForRows(host, 3);
        photos.performItemClick(null, rowOf(photos, nested), 0);
        host.settle();
        assertTrue(host.top() instanceof ShowLocalPictureActivity);
        assertEquals(nested.getPath(), host.top().getIntent().getStringExtra("EXTRA_FILE_PATH"));
        host.back();

        // Long press, then btn_right confirms: only the chosen file is deleted and the list
        // shrinks to two.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, rowOf(photos, nested), 0);
        host.click("btn_right");
        assertFalse(nested.exists());
        assertTrue(other.exists());
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(host.newToast().contains(host.app.getString(R.string.delete_success)));
    }
}
