/*
 * Drives the version screen against a local HTTP server whose UpdateServer handler advertises a
 * version and serves a package. Four outcomes of a check for updates are covered: a newer version
 * is downloaded, checked against its MD5 and handed to the installer; an equal version is reported
 * as current; a package that no longer matches its MD5 is refused and leaves no file; an
 * unreachable server gives the update-XML error toast. setUp registers the handler before starting
 * the server and grants storage permission before opening the screen, so each test starts on a
 * visible version screen.
 */
package com.pelvavik.phone;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.pelvavik.phone.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.HttpStandIn;
import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    /**
     * Set to null by noUpdateServerSaysSo after it stops the server itself, which is why tearDown
     * checks for null before stopping.
     */
    private HttpStandIn http;
    private UpdateServer update;
    private Host host;

    @Before
    public void setUp() throws Exception {
        http = new HttpStandIn();
        // Registered before start so the first request already finds the handler; tests set
        // update.version to choose what the server advertises and serves.
        update = UpdateServer.register(http);
        http.start(HttpStandIn.PORT);
        host = new Host();
        // Granted before the screen opens, because the downloaded package is written under
        // Constants.updateDir.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.open(VersionActivity_.class);
    }

    @After
    public void tearDown() {
        if (http != null) {
            http.stop();
        }
    }

    /**
     * True only while the latest dialog is showing and the visible screen text contains the given
     * string resource; no dialog at all gives false.
     */
    private boolean asks(int message) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.describe(host.screen()).contains(host.app.getString(message));
    }

    /** Checks, and confirms the update and the download off Wi-Fi (Robolectric's network is mobile). */
    private void checkAndConfirm(Runnable beforeConfirm) {
        host.click("btn_check_update");
        host.await(() -> asks(R.string.str_to_update));
        // Runs between the update offer and its confirmation, so a test can change the server's
        // package after the version and MD5 were read.
        beforeConfirm.run();
        host.click(host.app.getString(R.string.sure));
        // Checked without waiting: the second prompt is expected to be up as soon as the first one
        // is confirmed.
        assertTrue(asks(R.string.str_no_wifi));
        host.click(host.app.getString(R.string.sure));
    }

    @Test
    public void newerVersionDownloadsChecksAndAsksToInstall() throws Exception {
        assertEquals("Version 1.0.0", ((TextView) host.find("tv_version")).getText().toString());
        // 1.0.21's package has an MD5 starting with "00", which a hex without leading zeros misses.
        update.version = "1.0.21";
        checkAndConfirm(() -> { });
        // The install intent is recorded in host.outside instead of being started; waiting for it
        // covers both the download and the MD5 check.
        host.await(() -> !host.outside.isEmpty());
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Constants.updateDir, "PelvavikPhone.apk"), apk);
        // Byte-for-byte equality with what the server serves shows the saved file is complete and
        // unchanged.
        assertArrayEquals(update.file(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void equalVersionIsUpToDate() {
        // Same as the version shown on screen, so no offer dialog appears and only a toast reports
        // it.
        update.version = "1.0.0";
        host.click("btn_check_update");
        host.await(() -> Host.toast() != null);
        assertEquals(host.app.getString(R.string.str_update_already), Host.toast());
        assertFalse(asks(R.string.str_to_update));
    }

    @Test
    public void wrongMd5IsRefused() {
        // 1.0.21 is advertised with its MD5; the lambda below switches the server to 1.0.22 before
        // the download, so the fetched bytes no longer match that MD5.
        update.version = "1.0.21";
        // The package on the server changes after its MD5 was read.
        checkAndConfirm(() -> update.version = "1.0.22");
        host.await(() -> Host.toast() != null);
        assertEquals(host.app.getString(R.string.str_file_md5_fail), Host.toast());
        // After the mismatch neither a leftover package nor an install intent may remain.
        assertFalse(new File(Constants.updateDir, "PelvavikPhone.apk").exists());
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void noUpdateServerSaysSo() {
        // Stopped and nulled so tearDown skips it; the check then reaches no server at all.
        http.stop();
        http = null;
        host.click("btn_check_update");
        host.await(() -> Host.toast() != null);
        assertEquals(host.app.getString(R.string.str_update_xml_err), Host.toast());
        assertFalse(asks(R.string.str_to_update));
    }
}
