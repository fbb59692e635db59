package com.cymemex;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 注册码相关的工具：读文件、取标记间的文字、存储设置、MD5 */
public class cymemex {
	private final Context context;

	public cymemex(Context context) {
		this.context = context;
	}

	/** The whole file as a String; "" when it can't be read. */
	public String text(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** The text between start and end; throws where either marker is missing. */
	public String retext(String s, String start, String end) {
		int from = s.indexOf(start);
		int to = from < 0 ? -1 : s.indexOf(end, from + start.length());
		if (to < 0) {
			throw new IllegalArgumentException("no " + start + " ... " + end);
		}
		return s.substring(from + start.length(), to);
	}

	/** Stores key=value in the named preferences at once, so the file can be read straight back. */
	public void se(String prefsName, String key, String value, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/** Lower-case hex MD5 of s. */
	public String md5s(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fixed part before the device id in the registration code. */
	public String stringFrom1() {
		return "APkpackaged";
	}

	/** The fixed part after the device id in the registration code. */
	public String stringFrom2() {
		return "cymemex";
	}
}
