package com.pelvavik.phone;

import android.content.Intent;

import com.pelvavik.phone.activity.ShowLocalPictureActivity;
import com.pelvavik.phone.activity.ShowPictureUseOneDriverActivity;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Host host = new Host();

    private OnekeyShare lastShare() {
        return OnekeyShare.shared.get(OnekeyShare.shared.size() - 1);
    }

    @Test
    public void sharesTheShownPicture() throws Exception {
        File picture = new File(host.app.getFilesDir(), "robot.jpg");
        new FileOutputStream(picture).close();
        host.open(new Intent(host.app, ShowLocalPictureActivity.class)
                .putExtra("EXTRA_FILE_PATH", picture.getAbsolutePath()));
        int before = OnekeyShare.shared.size();
        host.click("iv_share");
        assertEquals(before + 1, OnekeyShare.shared.size());
        assertEquals(picture.getAbsolutePath(), lastShare().imagePath);

        // the picture went away meanwhile: nothing is shared
        assertTrue(picture.delete());
        host.click("iv_share");
        assertEquals(before + 1, OnekeyShare.shared.size());
        String noFile = host.app.getString(R.string.text_no_file_cannot_share);
        assertTrue(host.newToast().contains(noFile));
    }

    @Test
    public void theGrowthRecordViewersShareTheirSavedPicture() throws Exception {
        File vod = new File(Constants.photoSavePath, "42.jpg");
        vod.getParentFile().mkdirs();
        new FileOutputStream(vod).close();
        host.open(new Intent(host.app, ShowPictureActivity_.class).putExtra("photoUrl", "").putExtra("fileId", "42"));
        host.click("imageview1");
        assertEquals(vod, new File(lastShare().imagePath));

        File oneDrive = new File(PathUtils.getExternalRootPath(host.app) + Constants.photoRelativePath, "tree.png");
        oneDrive.getParentFile().mkdirs();
        new FileOutputStream(oneDrive).close();
        host.open(new Intent(host.app, ShowPictureUseOneDriverActivity.class).putExtra(Constants.fileNameExtraKey, "tree.png"));
        host.click("iv_share");
        assertEquals(oneDrive, new File(lastShare().imagePath));
    }

    @Test
    public void sharesTheLinkItIsGiven() {
        host.open(new Intent(host.app, ShareVideoActivity.class)
                .putExtra("url", "http://video.example/v.mp4"));
        assertEquals("http://video.example/v.mp4", lastShare().url);
        assertNull(host.top());
    }
}
