/*
 * Makes sure a directory exists, creating any missing parents, and reports whether it is there
 * afterwards.
 */
package com.velmefen.ypk.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建目录(含上级目录)，已存在或创建成功返回true
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

}
