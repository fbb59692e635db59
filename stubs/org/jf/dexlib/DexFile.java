/*
 * Stands in for org.jf.dexlib.DexFile of dexlib 1.x (smali 1.x), which no registry serves. It has
 * only the members this project calls; dexlib2 (org.jf.dexlib2) does the reading.
 */
package org.jf.dexlib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.ClassDef;

public class DexFile {
	private final DexBackedDexFile dex;

	public DexFile(File file) throws IOException {
		dex = DexFileFactory.loadDexFile(file, null);
	}

	/** The type descriptors of the classes the file defines, e.g. Lcom/foo/Bar;, in file order. */
	public List<String> getClassTypes() {
		List<String> types = new ArrayList<String>();
		for (ClassDef c : dex.getClasses()) {
			types.add(c.getType());
		}
		return types;
	}

	/** The bytes of the file. */
	public byte[] getBytes() {
		return dex.getBuffer().getBuf();
	}
}
