/*
 * Holds the line wrap, font and color settings of TextEditor, loaded from the shared preferences
 * passed in, with defaults of wrapping, Monospace 14, black text on white.
 */
package com.cymemex.APkpackaged.bytecode;

import android.content.SharedPreferences;
import android.graphics.Color;

/** The text view settings of TextEditor, read from the default shared preferences. */
public class TextSettings {
	public boolean mLineWrap;
	public String mFontType;
	public float mFontSize;
	public int mFontColor;
	public int mBgColor;

	public TextSettings(SharedPreferences prefs) {
		readPrefs(prefs);
	}

	/**
	 * Can be called again with the same preferences to refresh the fields after they change.
	 */
	public void readPrefs(SharedPreferences prefs) {
		mLineWrap = prefs.getBoolean("line_wrap", true);
		mFontType = prefs.getString("font_type", "Monospace");
		mFontSize = prefs.getFloat("font_size", 14);
		mFontColor = prefs.getInt("font_color", Color.BLACK);
		mBgColor = prefs.getInt("bg_color", Color.WHITE);
	}
}
