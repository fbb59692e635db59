/*
 * Small file helpers that delete, copy and create files and folders, mostly ignoring or only
 * printing failures.
 */
package com.cymemex.APkpackaged.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** 文件操作：删除、复制、新建 */
public class FileUtils {
	public static void delFile(String path) {
		// The result is ignored, and a folder that still has content is not removed.
		new File(path).delete();
	}

	/** 删除文件夹及其中的全部内容 */
	public static void delFolder(String path) {
		// listFiles is null for a missing path or a plain file, so a file passed here is still
		// deleted at the end.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					delFolder(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		new File(path).delete();
	}

	/** 复制文件；失败时打印错误并返回false */
	public static boolean Copy(String from, String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void newFolder(String path) {
		new File(path).mkdirs();
	}

	/** 新建文件，写入content */
	public static void newFile(String path, String content) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Creates the file or truncates an existing one, writing the content as UTF-8.
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
