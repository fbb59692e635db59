package com.cymemex.APkpackaged;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cymemex.updateserver.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File served = new File("stubs/update-server/Update/APkpackaged.apk");
	File apk = new File("/sdcard/APkpackaged/APkpackaged.apk");
	// folders UnapkActivity/Downloadfile make; removed after if they were not there before (only when empty)
	File[] dirs = { new File("/sdcard/APkpackaged/packaged"), new File("/sdcard/APkpackaged/bin"), apk.getParentFile(), new File("/sdcard") };
	/**
	 * One flag per entry of dirs, in the same order, set in setUp before anything runs.
	 */
	boolean[] existed = new boolean[dirs.length];

	@Before public void setUp() {
		for (int i = 0; i < dirs.length; i++) existed[i] = dirs[i].exists();
	}

	@After public void tearDown() {
		UpdateServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		apk.delete();
		// dirs runs from deepest folder to /sdcard, so children go first. File.delete fails on a
		// non-empty folder, so anything left inside stays.
		for (int i = 0; i < dirs.length; i++) if (!existed[i]) dirs[i].delete();
	}

	void serve(File dir) throws Exception {
		// With port 0 the server picks a free port, and the chosen one becomes the proxy port.
		proxy(UpdateServer.start(0, dir));
	}

	void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Polls up to 200 times at 25 ms (about five seconds), running the main looper, until the
	 * activity finishes.
	 */
	static void awaitFinish(Activity a) throws Exception {
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
	}

	@Test public void checkThenDownloadUpdate() throws Exception {
		serve(new File("stubs/update-server"));
		UnapkActivity un = Robolectric.buildActivity(UnapkActivity.class).setup().get();
		shadowOf(un).clickMenuItem(2);
		// With the stub folder served, the toast must report version 3.0 as current and no dialog
		// may appear.
		assertEquals("当前版本：3.0已是最新版！无需更新", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		File update = tmp.newFolder("Update");
		// The version is read from the page's <p>; 3.1 makes the check offer an update.
		Files.write(new File(update, "APkpackaged.html").toPath(), "<html><body><p>3.1</p></body></html>".getBytes("UTF-8"));
		Files.copy(served.toPath(), new File(update, "APkpackaged.apk").toPath());
		// start overwrites the single static server field, so the old server must be stopped first
		// or it would keep its port open.
		UpdateServer.stop();
		serve(tmp.getRoot());
		shadowOf(un).clickMenuItem(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("在线更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(un).getNextStartedActivity();
		assertEquals(Downloadfile.class.getName(), started.getComponent().getClassName());

		Downloadfile down = Robolectric.buildActivity(Downloadfile.class, started).setup().get();
		awaitFinish(down);
		// The saved file must equal the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(down).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// no stock browser on this device, but another one that opens web pages
		shadowOf(un.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(un.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(un.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(un).clickMenuItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(un).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http", page.getData().getScheme());
	}

	@Test public void noServerFailsQuietly() throws Exception {
		proxy(UpdateServer.start(0, tmp.getRoot()));
		// Starting and then stopping yields a port nothing listens on, so the app's connections
		// are refused.
		UpdateServer.stop(); // nothing listens on that port now
		UnapkActivity un = Robolectric.buildActivity(UnapkActivity.class).setup().get();
		// Clears toasts from setup so the count reflects only the menu click.
		ShadowToast.reset();
		shadowOf(un).clickMenuItem(2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		// Built without an intent, Downloadfile still tries the download; with no server it must
		// finish, show the failure toast and leave no apk.
		Downloadfile down = Robolectric.buildActivity(Downloadfile.class).setup().get();
		awaitFinish(down);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());
	}
}
