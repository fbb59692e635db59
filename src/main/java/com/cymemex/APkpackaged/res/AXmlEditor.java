package com.cymemex.APkpackaged.res;

/** Edits the string pool of a binary XML file (RES_XML_TYPE), such as AndroidManifest.xml. */
public class AXmlEditor extends StringPoolEditor {
	public AXmlEditor() {
		super(0x0003, "不是二进制XML文件！");
	}
}
