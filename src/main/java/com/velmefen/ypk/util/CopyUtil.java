/*
 * Copies an existing file into the app's picture directory as newName plus ".jpg", creating the
 * directory if needed, and returns whether the copy finished.
 */
package com.velmefen.ypk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片复制
 */
public class CopyUtil {

	/**
	 * 把oldPath的文件复制为Variables.APP_PIC_SDPATH/newName.jpg，成功返回true
	 */
	public static boolean copyFile(String oldPath, String newName, Context context) {
		// A null path, or a path that is not a regular file, returns false without creating
		// anything.
		if (oldPath == null || !new File(oldPath).isFile()) {
			return false;
		}
		FileUtil.createDir(Variables.APP_PIC_SDPATH);
		File target = new File(Variables.APP_PIC_SDPATH, newName + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(oldPath);
			out = new FileOutputStream(target);
			// Copies in 8 KB chunks until read returns -1 at end of file.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			// Any read or write error is reported as false.
			return false;
		} finally {
			// Both streams are closed whether the copy succeeded or failed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
