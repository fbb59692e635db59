/*
 * Extracts zip archives such as APKs into a folder and packs folders or single files back into one
 * zip. All reads and writes share one buffer sized at construction, so an instance is meant for
 * one call at a time.
 */
package com.cymemex.APkpackaged;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** 解包与打包APK（zip） */
public class ZipUtil {
	private final byte[] buf;

	public ZipUtil(int bufferSize) {
		buf = new byte[bufferSize];
	}

	/** Extracts every entry of zipPath, folders included, under destDir. */
	public void unZip(String zipPath, String destDir) throws IOException {
		// Each entry lands at its stored name under destDir, and parent folders are created as
		// needed.
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				// copy closes both streams, even when the copy fails.
				copy(in, os);
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Zips each source folder's contents with names relative to that folder; a source that is a
	 * file goes in under its own name.
	 */
	public void doZip(String[] srcPaths, String zipDest) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipDest));
		try {
			for (String src : srcPaths) {
				File f = new File(src);
				if (f.isDirectory()) {
					// An empty prefix keeps the folder's own name out of the entries: a source
					// holding a/b.xml gives the entry "a/b.xml".
					addFolder(zos, f, "");
				} else {
					addFile(zos, f, f.getName());
				}
			}
		} finally {
			zos.close();
		}
	}

	private void addFolder(ZipOutputStream zos, File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				addFolder(zos, f, prefix + f.getName() + "/");
			} else {
				addFile(zos, f, prefix + f.getName());
			}
		}
	}

	private void addFile(ZipOutputStream zos, File f, String name) throws IOException {
		// Only files get entries, so empty folders are not stored in the zip.
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				zos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
