package com.cymemex.APkpackaged.bytecode;

/** TextEditor plugin for the types of a dex, one descriptor such as Lcom/foo/Bar; per line. */
public class TypeIdsEditor extends DexEdit {
	public TypeIdsEditor() {
		super(true);
	}
}
