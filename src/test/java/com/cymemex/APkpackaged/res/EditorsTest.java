/*
 * Tests ARSCEditor, AXmlEditor and the image viewer through EditapkActivity, on resources.arsc,
 * the manifest and a png copied from the built resource package into a fresh packaged folder. The
 * helpers chain: click finds a file row, start waits for the editor intent, open waits for the
 * rows, editRow changes one row through its dialog, and save finishes the editor and hands its
 * result to EditapkActivity, which writes in the background and keeps a .bak copy in the cache
 * folder. Further tests cover restore, a failed backup, a truncated arsc, byte-identical rewrite
 * of unchanged text and refusal of text XML.
 */
package com.cymemex.APkpackaged.res;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.cymemex.APkpackaged.*;
import com.cymemex.APkpackaged.bytecode.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
	String name = "EditorsTest" + System.nanoTime();
	File dir = new File("/sdcard/APkpackaged/packaged/" + name);
	File cache = new File("/sdcard/APkpackaged/cache/" + name);
	EditapkActivity editapk;
	Intent started;

	@Before
	public void setUp() throws Exception {
		dir.mkdirs();
		ZipFile zip = new ZipFile("target/resources.ap_");
		copy(zip, "resources.arsc", "resources.arsc");
		copy(zip, "AndroidManifest.xml", "AndroidManifest.xml");
		copy(zip, "res/drawable/apk.png", "a.png");
		zip.close();
		DoapkActivity.path = dir.getPath();
		// name is a private static field; setting it names the cache folder like this test's
		// packaged folder.
		java.lang.reflect.Field f = DoapkActivity.class.getDeclaredField("name");
		f.setAccessible(true);
		f.set(null, name);
		// Built only after path and name are set, because its setup lists that folder.
		editapk = Robolectric.buildActivity(EditapkActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		for (File d : new File[] { dir, cache }) {
			for (File f : d.exists() ? d.listFiles() : new File[0]) f.delete();
			d.delete();
		}
	}

	@Test
	public void editSaveAndRestoreArsc() throws Exception {
		// Edits a row whose text occurs only once, then keeps the original bytes for the restore
		// check.
		byte[] old = edit("resources.arsc", new ARSCEditor(), false);
		assertTrue(new String(bytes("resources.arsc"), "UTF-8").contains("新值\n第二行"));
		TextEditor t = open("resources.arsc");
		ListAdapter shown = ((ListView) t.findViewById(R.id.listView)).getAdapter();
		// Menu item 2 restores from the .bak copy; the loop below waits until the adapter is
		// replaced, meaning the editor reloaded the file.
		shadowOf(t).clickMenuItem(2);
		assertEquals("还原成功！", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(old, bytes("resources.arsc"));
		for (int n = 0; ((ListView) t.findViewById(R.id.listView)).getAdapter() == shown && n < 500; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		save(t); // the restored text is what is shown now, so saving it keeps the restored file
		assertArrayEquals(old, bytes("resources.arsc"));
	}

	@Test
	public void editManifestRowSharedWithAnother() throws Exception {
		edit("AndroidManifest.xml", new AXmlEditor(), true);
	}

	@Test
	public void failedBackupKeepsFileAndTells() throws Exception {
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), new byte[0]); // a file where the backup folder would go
		try {
			byte[] old = bytes("resources.arsc");
			// Row 0 is edited only to trigger a save; the file standing where the backup folder
			// should go must make the save fail.
			save(editRow(open("resources.arsc"), 0));
			assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(old, bytes("resources.arsc"));
		} finally {
			cache.delete();
		}
	}

	@Test
	public void damagedArscToastsAndSaveRefuses() throws Exception {
		// Keeps only the first 8 bytes, so parsing runs past the end of the data.
		Files.write(new File(dir, "bad.arsc").toPath(), Arrays.copyOf(bytes("resources.arsc"), 8));
		editapk = Robolectric.buildActivity(EditapkActivity.class).setup().get();
		TextEditor t = start("bad.arsc");
		// The read fails on a worker thread and the toast shows the exception's class name; wait
		// up to about five seconds for it.
		for (int n = 0; !"java.lang.IndexOutOfBoundsException".equals(ShadowToast.getTextOfLatestToast()) && n < 500; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("java.lang.IndexOutOfBoundsException", ShadowToast.getTextOfLatestToast());
		shadowOf(t).clickMenuItem(3);
		assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
		// Saving a file that failed to load must be refused and keep the editor open.
		assertFalse(t.isFinishing());
	}

	@Test
	public void unchangedTextWritesSameBytes() throws Exception {
		for (Edit e : new Edit[] { new ARSCEditor(), new AXmlEditor() }) {
			byte[] b = bytes(e instanceof ARSCEditor ? "resources.arsc" : "AndroidManifest.xml");
			List<String> lines = new ArrayList<String>();
			e.read(lines, b);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.write(String.join("\n", lines), out);
			// Re-joining the unchanged lines must reproduce the original file byte for byte.
			assertArrayEquals(b, out.toByteArray());
		}
	}

	@Test
	public void textXmlIsRefused() {
		try {
			// Plain-text XML must be rejected with an IOException carrying this message, with
			// nothing read into the list.
			new AXmlEditor().read(new ArrayList<String>(), "<a/>".getBytes());
			fail();
		} catch (IOException e) {
			assertEquals("不是二进制XML文件！", e.getMessage());
		}
	}

	@Test
	public void pngOpensImageViewer() {
		click("a.png");
		Intent i = shadowOf(editapk).getNextStartedActivityForResult().intent;
		assertEquals(ImageViewer.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(dir, "a.png").getPath(), i.getStringExtra("file_path_data"));
		ImageViewer v = Robolectric.buildActivity(ImageViewer.class, i).setup().get();
		ImageView image = (ImageView) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
	}

	/**
	 * Edits a row to a text with an escaped line break through the app's screens: a row whose text
	 * stands only once in the file, or one whose text also stands inside another row.
	 */
	byte[] edit(String file, Edit editor, boolean shared) throws Exception {
		byte[] old = bytes(file);
		List<String> lines = new ArrayList<String>();
		editor.read(lines, old);
		String all = String.join("\n", lines);
		int row = 0;
		while ((all.indexOf(lines.get(row)) != all.lastIndexOf(lines.get(row))) != shared) row++;
		save(editRow(open(file), row));
		// Saving must first copy the unchanged file to the .bak in the cache folder.
		assertArrayEquals(old, Files.readAllBytes(new File(cache, file + ".bak").toPath()));
		// Reading the saved file must give the same lines with only this row changed, and the
		// escaped \n must come back as row text.
		lines.set(row, "新值\\n第二行");
		List<String> now = new ArrayList<String>();
		editor.read(now, bytes(file));
		assertEquals(lines, now);
		return old;
	}

	TextEditor editRow(TextEditor t, int row) {
		((ListView) t.findViewById(R.id.listView)).performItemClick(null, row, row);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("新值\\n第二行");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	/** Saves in the editor and hands the result to EditapkActivity, which writes in the background. */
	void save(TextEditor t) throws Exception {
		shadowOf(t).clickMenuItem(3);
		shadowOf(editapk).receiveResult(started, shadowOf(t).getResultCode(),
				shadowOf(t).getResultIntent());
		// TextEditor.data is cleared when the background write ends; wait up to about five
		// seconds, then run posted toasts.
		for (int n = 0; TextEditor.data != null && n < 500; n++) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the file's row and builds the editor the worker thread starts. */
	TextEditor start(String file) throws Exception {
		click(file);
		ShadowActivity.IntentForResult next = null;
		// Polls up to about five seconds; started is kept so save can hand the result back under
		// the same request.
		for (int n = 0; next == null && n < 500; n++) {
			Thread.sleep(10);
			next = shadowOf(editapk).getNextStartedActivityForResult();
		}
		started = next.intent;
		return Robolectric.buildActivity(TextEditor.class, started).setup().get();
	}

	/** Starts the editor and waits until it shows the file's first page of rows. */
	TextEditor open(String file) throws Exception {
		TextEditor t = start(file);
		ListView list = (ListView) t.findViewById(R.id.listView);
		for (int n = 0; list.getAdapter() == null && n < 500; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs delayed posts for four seconds so the first page of rows is filled in.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return t;
	}

	void click(String file) {
		ListView list = (ListView) editapk.findViewById(R.id.list);
		// Clicks every row whose fileName matches.
		for (int p = 0; p < list.getCount(); p++) {
			if (file.equals(((Map<?, ?>) list.getItemAtPosition(p)).get("fileName"))) {
				list.performItemClick(null, p, p);
			}
		}
	}

	void copy(ZipFile zip, String entry, String file) throws IOException {
		Files.copy(zip.getInputStream(zip.getEntry(entry)), new File(dir, file).toPath());
	}

	byte[] bytes(String file) throws IOException {
		return Files.readAllBytes(new File(dir, file).toPath());
	}
}
