package com.cymemex.APkpackaged.res;

import com.cymemex.APkpackaged.bytecode.Edit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the string pool of an Android binary resource file (ResourceTypes.h layout, little
 * endian): the first RES_STRING_POOL_TYPE chunk inside the file's outer chunk, one line per
 * string. read keeps the bytes, which write rebuilds the file from.
 */
public abstract class StringPoolEditor implements Edit {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset UTF16 = Charset.forName("UTF-16LE");
	private final int type;
	private final String error;
	private byte[] input;
	private ByteBuffer in;
	private int pool;
	private int[] offsets;
	private String[] strings;

	protected StringPoolEditor(int type, String error) {
		this.type = type;
		this.error = error;
	}

	@Override
	public void read(List<String> data, byte[] input) throws IOException {
		this.input = input;
		in = ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN);
		if (input.length < 8 || in.getShort(0) != type) {
			throw new IOException(error);
		}
		pool = in.getShort(2);
		while (in.getShort(pool) != 0x0001) {
			pool += in.getInt(pool + 4);
		}
		int count = in.getInt(pool + 8);
		boolean utf8 = (in.getInt(pool + 16) & 0x100) != 0;
		offsets = new int[count];
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = in.getInt(pool + in.getShort(pool + 2) + 4 * i);
			int o = pool + in.getInt(pool + 20) + offsets[i];
			int n;
			if (utf8) {
				// The UTF-16 length comes first and is skipped; the UTF-8 byte length follows.
				o += (input[o] & 0x80) != 0 ? 2 : 1;
				n = input[o++] & 0xFF;
				if ((n & 0x80) != 0) {
					n = (n & 0x7F) << 8 | input[o++] & 0xFF;
				}
				strings[i] = new String(input, o, n, UTF8);
			} else {
				n = in.getShort(o) & 0xFFFF;
				o += 2;
				if ((n & 0x8000) != 0) {
					n = (n & 0x7FFF) << 16 | in.getShort(o) & 0xFFFF;
					o += 2;
				}
				strings[i] = new String(input, o, n * 2, UTF16);
			}
			data.add(strings[i].replace("\\", "\\\\").replace("\n", "\\n"));
		}
	}

	/**
	 * Strings go out in the original data order. Indices that shared one string keep sharing it
	 * while their text is equal, and an unchanged string is copied as it was up to where the next
	 * one started (padding included), so an unedited text gives back the same bytes.
	 */
	@Override
	public void write(String data, OutputStream out) throws IOException {
		String[] lines = data.split("\n", -1);
		int count = strings.length;
		boolean utf8 = (in.getInt(pool + 16) & 0x100) != 0;
		int stringsStart = in.getInt(pool + 20);
		int stylesStart = in.getInt(pool + 24);
		int oldEnd = in.getInt(pool + 12) > 0 ? stylesStart : in.getInt(pool + 4);
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Integer.compare(offsets[a], offsets[b]);
			}
		});
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		int[] newOffsets = new int[count];
		Map<String, Integer> shared = new HashMap<String, Integer>();
		for (int k = 0; k < count; k++) {
			int i = order[k];
			if (k > 0 && offsets[i] != offsets[order[k - 1]]) {
				shared.clear();
			}
			String s = unescape(lines[i]);
			Integer at = shared.get(s);
			if (at == null) {
				at = str.size();
				shared.put(s, at);
				if (s.equals(strings[i])) {
					int next = k + 1;
					while (next < count && offsets[order[next]] == offsets[i]) {
						next++;
					}
					int end = next < count ? offsets[order[next]] : oldEnd - stringsStart;
					str.write(input, pool + stringsStart + offsets[i], end - offsets[i]);
				} else if (utf8) {
					byte[] b = s.getBytes(UTF8);
					length8(str, s.length());
					length8(str, b.length);
					str.write(b);
					str.write(0);
				} else {
					if (s.length() > 0x7FFF) {
						short16(str, 0x8000 | s.length() >> 16);
					}
					short16(str, s.length());
					str.write(s.getBytes(UTF16));
					short16(str, 0);
				}
			}
			newOffsets[i] = at;
		}
		while (str.size() % 4 != 0) {
			str.write(0);
		}
		int delta = str.size() - (oldEnd - stringsStart);
		ByteBuffer head = ByteBuffer.wrap(Arrays.copyOf(input, pool + stringsStart))
				.order(ByteOrder.LITTLE_ENDIAN);
		head.putInt(4, in.getInt(4) + delta);
		head.putInt(pool + 4, in.getInt(pool + 4) + delta);
		if (in.getInt(pool + 12) > 0) {
			head.putInt(pool + 24, stylesStart + delta);
		}
		for (int i = 0; i < count; i++) {
			head.putInt(pool + in.getShort(pool + 2) + 4 * i, newOffsets[i]);
		}
		out.write(head.array());
		str.writeTo(out);
		out.write(input, pool + oldEnd, input.length - pool - oldEnd);
	}

	/** Undoes the escapes of read: "\\n" is a line break and "\\\\" a backslash. */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()
					&& (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\')) {
				c = s.charAt(++i) == 'n' ? '\n' : '\\';
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** A UTF-8 pool length: one byte, or two with the high bit set above 0x7F. */
	private static void length8(ByteArrayOutputStream out, int n) {
		if (n > 0x7F) {
			out.write(0x80 | n >> 8);
		}
		out.write(n);
	}

	private static void short16(ByteArrayOutputStream out, int n) {
		out.write(n);
		out.write(n >> 8);
	}
}
