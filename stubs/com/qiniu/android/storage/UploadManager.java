// Stand-in for the cloud storage SDK's upload manager: "uploads" by copying into a folder on this
// machine (system property ypk.uploads, default <java.io.tmpdir>/ypk-uploads) and calls back on the
// main looper.
package com.qiniu.android.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

/**
 * Only an empty token is turned away and the options are ignored, unlike the SDK, where the
 * storage service checks the token; the "hash" returned here is the plain SHA-1 hex of the
 * content, not a value the storage service computes.
 */
public class UploadManager {

	public UploadManager() {
	}

	/**
	 * 上传文件。key 为 null 时用内容的 SHA-1 十六进制串作 key。成功时 response 为
	 * {"key":key,"hash":内容的SHA-1}；凭证为空或文件读写失败时 info 不是 OK，response 为 null。
	 */
	public void put(File file, String key, String token, UpCompletionHandler completionHandler,
			UploadOptions options) {
		byte[] data = null;
		if (file != null) {
			try {
				data = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				data = null;
			}
		}
		if (data == null) {
			finish(completionHandler, key, new ResponseInfo(ResponseInfo.FileError, "cannot read file " + file), null);
			return;
		}
		put(data, key, token, completionHandler);
	}

	private void put(byte[] data, String key, String token, UpCompletionHandler completionHandler) {
		if (token == null || token.length() == 0) {
			finish(completionHandler, key, new ResponseInfo(ResponseInfo.InvalidToken, "invalid token"), null);
			return;
		}
		String hash = sha1(data);
		String finalKey = key != null ? key : hash;
		File target = new File(uploadDir(), fileName(finalKey));
		OutputStream out = null;
		try {
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			out.write(data);
		} catch (IOException e) {
			finish(completionHandler, finalKey, new ResponseInfo(ResponseInfo.FileError, e.toString()), null);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 已写完，忽略
				}
			}
		}
		JSONObject response = new JSONObject();
		try {
			response.put("key", finalKey);
			response.put("hash", hash);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		finish(completionHandler, finalKey, new ResponseInfo(200, null), response);
	}

	private static void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
			final JSONObject response) {
		if (handler == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, info, response);
			}
		});
	}

	private static File uploadDir() {
		String dir = System.getProperty("ypk.uploads");
		if (dir == null || dir.length() == 0) {
			return new File(System.getProperty("java.io.tmpdir"), "ypk-uploads");
		}
		return new File(dir);
	}

	/** key 中不能作文件名的字符换成 '_' */
	private static String fileName(String key) {
		// Keys "a/b" and "a_b" both map to file "a_b", so the later upload overwrites the earlier
		// one, whereas the storage service keeps them as two keys.
		String name = key.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			name = "_" + name;
		}
		return name;
	}

	private static String sha1(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
