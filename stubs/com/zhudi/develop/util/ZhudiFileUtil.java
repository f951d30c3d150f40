// Stand-in for the com.zhudi.develop developer library: file size and delete.
package com.zhudi.develop.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class ZhudiFileUtil {

	/**
	 * 文件或目录（含子目录）的总大小，自动换算单位，如"0B"、"1.50KB"、"2.00MB"
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = 0;
		if (filePath != null) {
			size = getSize(new File(filePath));
		}
		return formatSize(size);
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除文件或整个目录
	 * @return 删除后不再存在时返回true（本来不存在也为true）
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}
}
