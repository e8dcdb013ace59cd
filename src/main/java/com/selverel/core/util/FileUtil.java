/*
 * File helpers that treat a null or empty path as failure and return a flag instead of throwing.
 */
package com.selverel.core.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 创建文件夹（包括不存在的上级文件夹）
	 *
	 * @return 文件夹存在或创建成功
	 */
	public static boolean makeDir(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File dir = new File(path);
		// An existing folder counts as success, since mkdirs returns false when there was nothing
		// to create.
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}

	/**
	 * 文件是否存在
	 */
	public static boolean havaFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path).isFile();
	}

	/**
	 * 删除文件
	 *
	 * @return 删除成功
	 */
	public static boolean delFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		// Only a regular file is deleted; a folder or a missing path gives false.
		return file.isFile() && file.delete();
	}
}
