/*
 * Writes a release package and its description file into the stub files directory before each test
 * and deletes them after. The test opens MainBottomActivity, waits for a VersionDialog fragment,
 * and checks its version, its description and the downloaded copy recorded in preferences.
 * Clicking update with install permission granted must log a signature failure and start no
 * ACTION_VIEW intent. A second main screen must log the recent-offer message and add no dialog.
 */
package com.renvora.mpos.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvora.mpos.R;
import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.ui.log.LogToFileUtils;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.widget.VersionDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen finds a newer release on the server, downloads it and offers it; the
 * offer is not repeated within the hour, and a package not signed like the app is not installed.
 */
public class UpdateHelperTest extends WeexServerTest {
    /**
     * Arbitrary bytes that are not a valid package, so the signature check fails; the downloaded
     * copy is compared with them byte for byte.
     */
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    /**
     * Resolved under the stub.files system property, defaulting to target/stub-files; the server
     * serves it as files/updates/ plus this name, and its 9.9.9 is what the dialog must show.
     */
    private static final File RELEASE = new File(System.getProperty("stub.files", "target/stub-files"), "updates/9999-9.9.9.apk");
    @Before
    public void release() throws Exception {
        RELEASE.getParentFile().mkdirs();
        Files.write(RELEASE.toPath(), APK);
        // The .txt file with the same base name holds the text the dialog must show in tv_des.
        Files.write(new File(RELEASE.getParentFile(), "9999-9.9.9.txt").toPath(), "修复已知问题".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void removeRelease() {
        RELEASE.delete();
        new File(RELEASE.getParentFile(), "9999-9.9.9.txt").delete();
    }

    /**
     * Returns the first VersionDialog among the activity's fragments, or null when none has been
     * added yet.
     */
    private static VersionDialog dialogOf(MainBottomActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VersionDialog) {
                return (VersionDialog) f;
            }
        }
        return null;
    }

    private static void waitForLog(String line) throws Exception {
        WeexTestSupport.waitFor(line, () -> new String(Files.readAllBytes(LogToFileUtils.getCurrentLogFile().toPath()),
                StandardCharsets.UTF_8).contains(line));
    }

    @Test
    public void newerReleaseIsOfferedOnceAnHour() throws Exception {
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // Both the fragment and its view must exist before the dialog's text fields can be read.
        WeexTestSupport.waitFor("the update offer", () -> dialogOf(main) != null && dialogOf(main).getView() != null);
        VersionDialog dialog = dialogOf(main);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_version)).getText().toString().contains("9.9.9"));
        assertEquals("修复已知问题", ((TextView) dialog.getView().findViewById(R.id.tv_des)).getText().toString());
        // The download is recorded in a preference keyed by the full download URL, whose value is
        // the local path; the saved file is named 9.9.9.apk, without the 9999- prefix.
        File downloaded = new File(SpUtils.getPrefString(server.baseUrl() + "files/updates/9999-9.9.9.apk", ""));
        assertEquals("9.9.9.apk", downloaded.getName());
        assertArrayEquals(APK, Files.readAllBytes(downloaded.toPath()));

        // Install permission is granted so that the signature check, and not a missing permission,
        // is what stops the install.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        WeexTestSupport.click(dialog.getView().findViewById(R.id.btn_update));
        // the package is not signed like the app, so no installer is started
        waitForLog("安装包签名校验失败");
        Intent next = shadowOf(main).getNextStartedActivity();
        // Passes when nothing was started or when the started intent is not a view intent.
        assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));

        // A second main screen in the same test falls within the hour, so the offer must be
        // suppressed and only logged.
        MainBottomActivity again = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        waitForLog("近期已弹框更新，不再提示");
        assertNull(dialogOf(again));
    }
}
