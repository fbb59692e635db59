package com.cymemex.APkpackaged.res;

/** Edits the global string pool of a resources.arsc (RES_TABLE_TYPE). */
public class ARSCEditor extends StringPoolEditor {
	public ARSCEditor() {
		super(0x0002, "不是resources.arsc文件！");
	}
}
