/*
 * Exercises dex string and type editing on a two-class dex built in memory with dexlib2.
 * editStringThroughActivities writes it into a packaged folder, clicks it in EditapkActivity and
 * follows ClassListActivity's string menu into TextEditor. It edits the HELLO row, saves, and
 * passes each result back up the chain by hand. Finally the file on disk must hold the new string,
 * and the cache folder the old bytes. The second test calls StringIdsEditor and TypeIdsEditor
 * directly: unchanged text must keep strings and types, and renaming A must carry into B's
 * superclass and field type.
 */
package com.cymemex.APkpackaged.bytecode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import com.cymemex.APkpackaged.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.immutable.*;
import org.jf.dexlib2.immutable.instruction.*;
import org.jf.dexlib2.immutable.reference.ImmutableStringReference;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DexEditTest {
	/**
	 * HELLO contains a backslash and a newline so the test covers how the editors escape both in
	 * text rows.
	 */
	static final String A = "Lcom/t/A;", B = "Lcom/t/B;", HELLO = "hel\\lo\n";
	String name = "DexEditTest" + System.nanoTime();
	File dir = new File("/sdcard/APkpackaged/packaged/" + name);
	File cache = new File("/sdcard/APkpackaged/cache/" + name);

	@After
	public void tearDown() {
		// Deletes the files, then the folder; the tests only create flat files in these folders.
		for (File d : new File[] { dir, cache }) {
			for (File f : d.exists() ? d.listFiles() : new File[0]) f.delete();
			d.delete();
		}
	}

	/** A's method loads the string HELLO; B extends A and has a field of type A. */
	static byte[] dex() throws IOException {
		// One register: const-string loads HELLO into v0, then return-void.
		ImmutableMethodImplementation code = new ImmutableMethodImplementation(1, Arrays.asList(
				new ImmutableInstruction21c(Opcode.CONST_STRING, 0, new ImmutableStringReference(HELLO)),
				new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null);
		// Access flags 1 (public) for the class and 9 (public static) for run.
		ClassDef a = new ImmutableClassDef(A, 1, "Ljava/lang/Object;", null, null, null, null,
				Collections.singleton(new ImmutableMethod(A, "run", null, "V", 9, null, null, code)));
		ClassDef b = new ImmutableClassDef(B, 1, A, null, null, null,
				Collections.singleton(new ImmutableField(B, "a", A, 1, null, null, null)), null);
		MemoryDataStore out = new MemoryDataStore();
		DexPool.writeTo(out, new ImmutableDexFile(Opcodes.getDefault(), Arrays.asList(a, b)));
		return out.getData();
	}

	/** Waits for the activity a (maybe a worker thread of it) starts for a result. */
	static Intent next(Activity a) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds; if nothing was started, next stays
		// null and reading its intent throws.
		ShadowActivity.IntentForResult next = null;
		for (int n = 0; next == null && n < 500; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(a).getNextStartedActivityForResult();
		}
		return next.intent;
	}

	@Test
	public void editStringThroughActivities() throws Exception {
		dir.mkdirs();
		File file = new File(dir, "classes.dex");
		byte[] old = dex();
		Files.write(file.toPath(), old);
		// EditapkActivity lists the folder held in this static field, so it is set before the
		// activity is built.
		DoapkActivity.path = dir.getPath();
		EditapkActivity editapk = Robolectric.buildActivity(EditapkActivity.class).setup().get();
		((ListView) editapk.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// classes.dex is the only file, so the click above hit row 0 and should start the class
		// list, possibly from a worker thread.
		Intent toList = next(editapk);
		ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class, toList)
				.setup().get();
		ListView list = (ListView) classes.findViewById(R.id.listView);
		// Classes are listed by type descriptor, A before B.
		assertEquals(2, list.getCount());
		assertEquals(A, list.getItemAtPosition(0));
		assertEquals(B, list.getItemAtPosition(1));

		// Menu item 0 opens the string-table editor; the plugin extra names the Edit class used.
		shadowOf(classes).clickMenuItem(0);
		Intent toEditor = next(classes);
		assertEquals("StringIdsEditor", toEditor.getStringExtra("plugin"));
		TextEditor t = Robolectric.buildActivity(TextEditor.class, toEditor).setup().get();
		ListView rows = (ListView) t.findViewById(R.id.listView);
		// The adapter appears once the background read finishes; the 4-second idle then runs
		// delayed posts that fill the rows.
		for (int n = 0; rows.getAdapter() == null && n < 500; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		List<String> lines = new ArrayList<String>();
		// Reads lines the same way the editor does to find the row. HELLO's backslash and newline
		// show escaped, so the row text is hel\\lo\n.
		new StringIdsEditor().read(lines, old);
		int row = lines.indexOf("hel\\\\lo\\n");
		rows.performItemClick(null, row, row);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText("hi\\nthere");
		// The new text contains an escaped \n, which must become a real line break in the saved
		// dex.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Menu item 3 saves and finishes the editor with a result.
		shadowOf(t).clickMenuItem(3);

		shadowOf(classes).receiveResult(toEditor, shadowOf(t).getResultCode(),
				shadowOf(t).getResultIntent());
		// Receiving the editor's result makes ClassListActivity finish, passing it on to
		// EditapkActivity.
		assertTrue(classes.isFinishing());
		shadowOf(editapk).receiveResult(toList, shadowOf(classes).getResultCode(),
				shadowOf(classes).getResultIntent());
		// TextEditor.data is cleared when the background write ends; wait up to about five seconds
		// for it.
		for (int n = 0; TextEditor.data != null && n < 500; n++) Thread.sleep(10);
		List<String> strings = new DexBackedDexFile(null, Files.readAllBytes(file.toPath()))
				.getStringSection();
		assertTrue(strings.contains("hi\nthere"));
		assertFalse(strings.contains(HELLO));
		// The backup is named after the file plus .bak, in the cache folder named like the
		// packaged one.
		assertArrayEquals(old, Files.readAllBytes(new File(cache, "classes.dex.bak").toPath()));
	}

	@Test
	public void renamedTypeIsFollowedAndUneditedTextKeepsTheDex() throws Exception {
		byte[] old = dex();
		// With no type given, nothing is edited, so this is a read-then-write round trip.
		DexBackedDexFile same = new DexBackedDexFile(null, write(new StringIdsEditor(), old, null));
		assertEquals(new DexBackedDexFile(null, old).getStringSection(), same.getStringSection());
		assertEquals(new DexBackedDexFile(null, old).getTypeSection(), same.getTypeSection());

		Map<String, ClassDef> classes = new HashMap<String, ClassDef>();
		for (ClassDef c : new DexBackedDexFile(null, write(new TypeIdsEditor(), old, "Lcom/t/C;"))
				.getClasses()) {
			classes.put(c.getType(), c);
		}
		assertEquals(new HashSet<String>(Arrays.asList("Lcom/t/C;", B)), classes.keySet());
		assertEquals("Lcom/t/C;", classes.get(B).getSuperclass());
		assertEquals("Lcom/t/C;", classes.get(B).getFields().iterator().next().getType());
	}

	/** Reads dex with e, sets the line of type A to type (if any) and writes it. */
	static byte[] write(Edit e, byte[] dex, String type) throws IOException {
		List<String> lines = new ArrayList<String>();
		e.read(lines, dex);
		// A shows as its own line in the type list, so indexOf finds the row to rename; a null
		// type leaves all lines unchanged.
		if (type != null) lines.set(lines.indexOf(A), type);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.write(String.join("\n", lines), out);
		return out.toByteArray();
	}
}
