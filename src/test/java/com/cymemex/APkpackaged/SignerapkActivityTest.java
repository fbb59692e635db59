/*
 * Checks that SignerapkActivity signs an apk clicked in its list, and that it shows a failure
 * toast for a file that is not a zip. Each test writes its input under /sdcard/APkpackaged/bin
 * with a unique name, opens the activity, clicks that row and waits for the first toast. tearDown
 * removes the input, the output and any folder that was absent when the test object was built.
 */
package com.cymemex.APkpackaged;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import com.android.apksig.ApkVerifier;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignerapkActivityTest {
	File bin = new File("/sdcard/APkpackaged/bin");
	/**
	 * Recorded at construction, before a test creates the folders, so tearDown deletes only the
	 * folders this run made.
	 */
	boolean hadRoot = bin.getParentFile().exists(), hadBin = bin.exists();
	String name = "SignerTest" + System.nanoTime();
	File in = new File(bin, name + ".apk"), out = new File(bin, name + "_signed.apk");
	ListView list;

	@After
	public void tearDown() {
		in.delete();
		out.delete();
		if (!hadBin) bin.delete();
		if (!hadRoot) bin.getParentFile().delete();
	}

	@Test
	public void signsClickedApk() throws Exception {
		bin.mkdirs();
		// The manifest comes from the built resource package so the apk carries a real binary
		// manifest; classes.dex holds only a dex magic header.
		ZipFile res = new ZipFile("target/resources.ap_");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(in));
		zos.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		res.getInputStream(res.getEntry("AndroidManifest.xml")).transferTo(zos);
		zos.putNextEntry(new ZipEntry("classes.dex"));
		zos.write("dex\n035\0".getBytes());
		zos.close();
		res.close();

		assertEquals("APK签名完成", clickAndWait());
		ApkVerifier.Result r = new ApkVerifier.Builder(out).build().verify();
		assertTrue(r.getErrors().toString(), r.isVerified());
		assertTrue(r.isVerifiedUsingV1Scheme());
		// Outside META-INF the entry sets must match, so signing may only add signature files.
		assertEquals(entries(in), entries(out));
		assertTrue(row(out.getName()) >= 0); // re-listed
	}

	@Test
	public void notAZipGivesFailureToast() throws Exception {
		bin.mkdirs();
		Files.write(in.toPath(), "not a zip".getBytes());
		assertEquals("APK签名失败", clickAndWait());
		assertFalse(out.exists());
		assertEquals(-1, row(out.getName()));
	}

	String clickAndWait() throws Exception {
		SignerapkActivity a = Robolectric.buildActivity(SignerapkActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.list);
		int pos = row(in.getName());
		list.performItemClick(null, pos, pos);
		// Polls up to 300 times at 100 ms (about 30 seconds) and returns null if no toast
		// appeared.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Position of the row whose fileName equals file, or -1 if no row matches.
	 */
	int row(String file) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("fileName").equals(file)) return i;
		return -1;
	}

	Set<String> entries(File f) throws IOException {
		Set<String> s = new TreeSet<String>();
		ZipFile z = new ZipFile(f);
		for (ZipEntry e : Collections.list(z.entries()))
			if (!e.getName().startsWith("META-INF/")) s.add(e.getName());
		z.close();
		return s;
	}
}
