/*
 * Reads a whole file into a byte array.
 */
package com.cymemex.APkpackaged.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
	/** 读取文件的全部字节 */
	public static byte[] readFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}
}
