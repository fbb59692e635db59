package com.cymemex.APkpackaged.bytecode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;

/**
 * Edits the string ids or the type ids of a dex, one line per entry in dex order. Line breaks and
 * backslashes in an entry are escaped. On write the dex is read again with entry i taken from line
 * i, so every use of an entry follows its edit, and dexlib2 writes the whole dex anew.
 */
abstract class DexEdit implements Edit {
	private final boolean types;
	private byte[] input;

	DexEdit(boolean types) {
		this.types = types;
	}

	@Override
	public void read(List<String> data, byte[] input) throws IOException {
		this.input = input;
		DexBackedDexFile dex = new DexBackedDexFile(null, input);
		for (String s : types ? dex.getTypeSection() : dex.getStringSection()) {
			data.add(s.replace("\\", "\\\\").replace("\n", "\\n"));
		}
	}

	@Override
	public void write(String data, OutputStream out) throws IOException {
		final List<String> lines = new ArrayList<String>();
		for (String s : data.split("\n", -1)) {
			lines.add(unescape(s));
		}
		DexBackedDexFile dex = new DexBackedDexFile(null, input) {
			@Override
			public OptionalIndexedSection<String> getStringSection() {
				return types ? super.getStringSection() : edited(super.getStringSection(), lines);
			}

			@Override
			public OptionalIndexedSection<String> getTypeSection() {
				return types ? edited(super.getTypeSection(), lines) : super.getTypeSection();
			}
		};
		MemoryDataStore store = new MemoryDataStore();
		DexPool.writeTo(store, dex);
		out.write(store.getData());
	}

	/** The section with entry i replaced by lines[i]. */
	private static DexBackedDexFile.OptionalIndexedSection<String> edited(
			final DexBackedDexFile.OptionalIndexedSection<String> section, final List<String> lines) {
		return new DexBackedDexFile.OptionalIndexedSection<String>() {
			@Override
			public String get(int index) {
				return lines.get(index);
			}

			@Override
			public String getOptional(int index) {
				return index == -1 ? null : lines.get(index);
			}

			@Override
			public int size() {
				return section.size();
			}

			@Override
			public int getOffset(int index) {
				return section.getOffset(index);
			}
		};
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'n') {
					c = '\n';
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
