/*
 * Drives an unpack, repack and edit round trip through the app's activities under Robolectric,
 * using a small zip written to the shadow external storage. UnapkActivity unpacks it, and the test
 * checks that a nested file landed under the packaged folder. DoapkActivity then packs the folder
 * twice: the first attempt fails because the output path is a directory, the second succeeds, and
 * its entries must match the input. EditapkActivity then creates a folder and a file through menu
 * dialogs, deletes one through the context menu, and walks up until it starts DoapkActivity. The
 * finally block removes what the test made, even when an assertion fails.
 */
package com.cymemex.APkpackaged;

import static com.cymemex.APkpackaged.AppTest.click;
import static com.cymemex.APkpackaged.AppTest.contextItem;
import static com.cymemex.APkpackaged.AppTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.cymemex.APkpackaged.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackTest {
	/**
	 * Maps each entry name to its content decoded as UTF-8. TreeMap sorts by name and its equals
	 * compares contents, so two archives compare equal when names and bytes match, whatever their
	 * entry order.
	 */
	static TreeMap<String, String> entries(File apk) throws Exception {
		TreeMap<String, String> map = new TreeMap<String, String>();
		try (ZipFile zip = new ZipFile(apk)) {
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				map.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
			}
		}
		return map;
	}

	/**
	 * Polls up to 100 times at 50 ms (about five seconds), running the main looper so toasts
	 * posted from background work appear. The final assert reports the last toast seen if the
	 * expected one never came.
	 */
	static void waitForToast(String text) throws Exception {
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpacksPacksAndEdits() throws Exception {
		// Points the shadow external storage at /sdcard so the app's folder paths agree with the
		// File paths built below.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// The nanoTime suffix keeps the names of this run apart from leftovers of earlier runs.
		String name = "packtest" + System.nanoTime();
		File apk = new File("/sdcard/" + name + ".apk");
		// Three entries with distinct text, one under a nested assets path, so unpacking must
		// create subfolders and the round trip can be compared byte for byte.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(apk))) {
			String[] names = { "AndroidManifest.xml", "res/layout/main.xml", "assets/sub/a.txt" };
			for (String n : names) {
				zos.putNextEntry(new ZipEntry(n));
				zos.write(("data of " + n).getBytes("UTF-8"));
			}
		}
		File unpacked = new File("/sdcard/APkpackaged/packaged/" + name);
		File packed = new File("/sdcard/APkpackaged/bin/" + name + ".apk");
		try {
			UnapkActivity unapk = Robolectric.buildActivity(UnapkActivity.class).setup().get();
			ListView list = (ListView) unapk.findViewById(R.id.list);
			// Enters sdcard from the list's starting location, then clicks the apk row to start
			// unpacking in the background.
			click(list, row(list, "sdcard"));
			click(list, row(list, apk.getName()));
			waitForToast("APK解包完成");
			assertEquals("data of assets/sub/a.txt", new String(Files.readAllBytes(new File(unpacked, "assets/sub/a.txt").toPath()), "UTF-8"));

			DoapkActivity doapk = Robolectric.buildActivity(DoapkActivity.class).setup().get();
			list = (ListView) doapk.findViewById(R.id.list);
			click(list, row(list, name));
			// The dialog shown for the clicked folder lists choices; as used below, index 0 packs
			// and index 1 opens the editor.
			ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alistView);
			// A directory at the output path makes writing the apk fail, so the first click must
			// end with the failure toast; deleting it lets the second click succeed.
			packed.mkdirs();
			click(choices, 0);
			waitForToast("APK打包失败");
			packed.delete();
			click(choices, 0);
			waitForToast("APK打包完成");
			assertEquals(entries(apk), entries(packed));

			click(choices, 1);
			Intent edit = shadowOf(doapk).getNextStartedActivity();
			// Folder "gone" exists when the editor first lists the folder but is deleted before it
			// is clicked, so the click reaches a path that no longer exists.
			new File(unpacked, "gone").mkdir();
			EditapkActivity editapk = Robolectric.buildActivity(EditapkActivity.class, edit).setup().get();
			list = (ListView) editapk.findViewById(R.id.list);
			// Menu item 2 opens the new-folder dialog; in this dialog the negative button is the
			// one that creates.
			editapk.onOptionsItemSelected(new RoboMenuItem(2));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.editText1)).setText("newdir");
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(new File(unpacked, "newdir").isDirectory());
			// Menu item 3 opens a dialog that takes a file name in editText1 and its content in
			// editText2.
			editapk.onOptionsItemSelected(new RoboMenuItem(3));
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.editText1)).setText("n.txt");
			((EditText) dialog.findViewById(R.id.editText2)).setText("hello");
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(unpacked, "n.txt").toPath()));
			// Context item 1 on the newdir row deletes that folder at once, with no dialog.
			editapk.onContextItemSelected(contextItem(1, row(list, "newdir")));
			assertFalse(new File(unpacked, "newdir").exists());
			click(list, row(list, "n.txt"));
			// A plain .txt file has no handler, so clicking it only shows this toast.
			assertEquals("未知格式文件", ShadowToast.getTextOfLatestToast());
			new File(unpacked, "gone").delete();
			click(list, row(list, "gone"));
			// Clicking the vanished folder leaves the list empty and shows the "path not readable
			// or empty" toast.
			assertEquals(0, list.getCount());
			assertEquals("当前路径不可访问或该路径下没有文件", ShadowToast.getTextOfLatestToast());
			// Up from the missing folder, down into assets and up again must land at the unpacked
			// root, where the manifest row is shown.
			editapk.findViewById(R.id.path_pane_up_level).performClick();
			click(list, row(list, "assets"));
			editapk.findViewById(R.id.path_pane_up_level).performClick();
			assertTrue(row(list, "AndroidManifest.xml") >= 0);
			// Going up from the unpacked root leaves the editor and starts DoapkActivity.
			editapk.findViewById(R.id.path_pane_up_level).performClick();
			assertEquals(DoapkActivity.class.getName(), shadowOf(editapk).getNextStartedActivity().getComponent().getClassName());
			// The folder is removed before a fresh editor is built, to check that the back key
			// still returns to DoapkActivity when the folder is missing.
			FileUtils.delFolder(unpacked.getPath());
			editapk = Robolectric.buildActivity(EditapkActivity.class, edit).setup().get();
			editapk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(DoapkActivity.class.getName(), shadowOf(editapk).getNextStartedActivity().getComponent().getClassName());
		} finally {
			apk.delete();
			packed.delete();
			FileUtils.delFolder(unpacked.getPath());
		}
	}
}
