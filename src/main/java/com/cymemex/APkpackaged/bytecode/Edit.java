package com.cymemex.APkpackaged.bytecode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** A plugin of TextEditor: turns a file's bytes into editable lines and the edited text back. */
public interface Edit {
	/** Adds one line per editable entry of input to data. */
	void read(List<String> data, byte[] input) throws IOException;

	/** Writes the file rebuilt from data, one line per entry in the order read gave them. */
	void write(String data, OutputStream out) throws IOException;
}
