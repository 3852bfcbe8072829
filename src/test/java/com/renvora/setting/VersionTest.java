/*
 * Tests the app-update path: the update check shows a dialog offering a release that the test
 * server serves, confirming it starts DownloadService, and the service saves the file and opens it
 * for installing. Each test writes a release file into the server's file folder and deletes it in
 * finally, so no later test finds that release there.
 */
package com.renvora.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.elrinex.mpos.tools.Constants;
import com.renvora.base.DownloadService;
import com.renvora.base.NativeAppTest;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionTest extends NativeAppTest {

	/** The update check offers the server's newer release; "update" downloads it and opens it for installing. */
	@Test
	public void updateCheckOffersTheNewReleaseAndDownloadsIt() throws Exception {
		// The folder comes from the stub.files system property, or target/stub-files if it is
		// unset; the server serves it under files/, as the URL checked below shows.
		File release = new File(System.getProperty("stub.files", "target/stub-files"), "updates/99-9.9.apk");
		release.getParentFile().mkdirs();
		byte[] apk = "a release of the app".getBytes("UTF-8");
		Files.write(release.toPath(), apk);
		try {
			VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
			click(version, R.id.check_version_btn);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(((TextView) offer.findViewById(R.id.app_update_information)).getText().toString().contains("9.9"));
			offer.findViewById(R.id.app_update_sure).performClick();

			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
			assertEquals(serverUrl + "files/updates/99-9.9.apk", download.getStringExtra("URL"));
			// Robolectric records a started service but does not run it, so the test builds
			// DownloadService from the recorded intent and delivers one start command with start
			// id 1.
			Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
			Intent install = waitForScreen(null);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The saved lishua.apk must match the bytes written to the server's folder exactly.
			assertArrayEquals(apk, Files.readAllBytes(new File(Constants.local_file, "lishua.apk").toPath()));
		} finally {
			release.delete();
		}
	}

	/** Once the downloaded release is opened for installing, the download service stops. */
	@Test
	public void downloadServiceStopsWhenTheReleaseIsOpened() throws Exception {
		File release = new File(System.getProperty("stub.files", "target/stub-files"), "updates/99-9.9.apk");
		release.getParentFile().mkdirs();
		Files.write(release.toPath(), "a release of the app".getBytes("UTF-8"));
		try {
			// The service is started directly with the URL extra, with no update dialog.
			Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
					.putExtra("URL", serverUrl + "files/updates/99-9.9.apk");
			DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
			assertEquals(Intent.ACTION_VIEW, waitForScreen(null).getAction());
			// isStoppedBySelf is true only if the service called stopSelf, here after opening the
			// file.
			assertTrue(shadowOf(service).isStoppedBySelf());
		} finally {
			release.delete();
		}
	}
}
