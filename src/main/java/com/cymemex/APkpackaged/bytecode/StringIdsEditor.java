package com.cymemex.APkpackaged.bytecode;

/** TextEditor plugin for the strings of a dex, one line per string. */
public class StringIdsEditor extends DexEdit {
	public StringIdsEditor() {
		super(false);
	}
}
