/*
 * Robolectric tests that drive the activities through their views, menus and dialogs. One browses
 * a temporary /sdcard folder in UnapkActivity, checks the list order, the toasts for a folder, a
 * non-APK file and a broken APK, then deletes entries and the folder itself through context items.
 * One checks that a gated feature is refused when the balance is zero, and that a wrong
 * registration code is refused yet still stored in preferences. One checks the about dialog and
 * the back-key exit confirmation in DoapkActivity.
 */
package com.cymemex.APkpackaged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Finds the adapter row whose "fileName" value equals name, or -1 when none does.
	 */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("fileName"))) return i;
		}
		return -1;
	}

	/**
	 * Runs the main looper after the click so messages posted by the click handler are processed
	 * before asserting.
	 */
	static void click(ListView list, int position) {
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A fake menu item whose menu info points at the given row, as a context menu on a list would
	 * supply.
	 */
	static RoboMenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void browsesFoldersAndDeletes() throws Exception {
		// A time-based name keeps each run's folder unique.
		File dir = new File("/sdcard/apptest" + System.nanoTime());
		new File(dir, "empty").mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "hi".getBytes());
		// b.apk holds one byte that is not a zip, so opening it must fail.
		Files.write(new File(dir, "b.apk").toPath(), "x".getBytes());
		UnapkActivity activity = Robolectric.buildActivity(UnapkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		TextView path = (TextView) activity.findViewById(R.id.path);
		activity.findViewById(R.id.path_pane_arrow).performClick();
		ListView popup = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_dialog);
		// Row 1 of the path popup leads to /sdcard, as the next assertion checks.
		click(popup, 1);
		assertEquals("当前路径为：/sdcard", path.getText().toString());
		click(list, row(list, dir.getName()));
		// The folder is listed before the files, and b.apk sits third with the APK icon.
		assertEquals("empty", ((Map<?, ?>) list.getAdapter().getItem(0)).get("fileName"));
		assertEquals(R.drawable.apk, ((Map<?, ?>) list.getAdapter().getItem(2)).get("icon"));
		click(list, 0);
		assertEquals("当前路径不可访问或该路径下没有文件", ShadowToast.getTextOfLatestToast());
		click(list, 1);
		assertEquals("非APK包文件！请重新选择！", ShadowToast.getTextOfLatestToast());
		click(list, 2);
		PackTest.waitForToast("APK解包失败");
		// Item 0 on row 0 is applied twice, after which the test expects one row left and the
		// empty folder gone.
		activity.onContextItemSelected(contextItem(0, 0));
		activity.onContextItemSelected(contextItem(0, 0));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(dir, "empty").exists());
		activity.findViewById(R.id.path_pane_up_level).performClick();
		assertEquals("当前路径为：/sdcard", path.getText().toString());
		// Deleting the test folder's row removes it together with whatever it still contains.
		activity.onContextItemSelected(contextItem(0, row(list, dir.getName())));
		assertFalse(dir.exists());
	}

	@Test
	public void gatesStoreAWrongCodeAndRefuseIt() throws Exception {
		StartAppTest.linkDataDir();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The device id set here must appear in the registration dialog, checked below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		UnapkActivity activity = Robolectric.buildActivity(UnapkActivity.class).setup().get();
		activity.findViewById(R.id.parent2).performClick();
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(gate).getMessage().toString().contains("积分余额为:0"));
		// With a zero balance the gate shows a dialog and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.textView1)).getText().toString().contains("861234567890123"));
		((EditText) dialog.findViewById(R.id.editText1)).setText("0123456789abcdef");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("注册失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("0123456789abcdef", app.getSharedPreferences("zhucema", 0).getString("Registrationcode", null));
		activity.findViewById(R.id.parent3).performClick();
		// The other gated view is refused as well after the failed registration.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Menu item 3 opens the code entry dialog again.
		activity.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("请输入注册码：", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aboutAndExit() {
		DoapkActivity activity = Robolectric.buildActivity(DoapkActivity.class).setup().get();
		// Menu item 4 shows the about dialog.
		activity.onOptionsItemSelected(new RoboMenuItem(4));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("签名工具"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出程序吗？", shadowOf(confirm).getMessage().toString());
		// The back key only asks for confirmation; the activity finishes once the positive button
		// is clicked.
		assertFalse(activity.isFinishing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
