/*
 * Builds MD5 request signatures. Parameters become a key-sorted "k=v&k=v" string, ApiConfig.KEY is
 * appended, and the UTF-8 bytes are hashed to hex. The verify methods rebuild the same string and
 * compare digests. encrypt RSA-encrypts text with ApiConfig.PUBLIC_KEY.
 */
package com.velmefen.ypk.sign;

import com.zhudi.develop.util.ZhudiDebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class ApiCore {

	private static final String UTF8 = "utf-8";

	public static String sign(String str){
		String md5 = DigestUtils.md5Hex(getContentBytes(str + ApiConfig.KEY, UTF8));
		return md5;
	}
	
	/**
	 * Arguments alternate key and value; e.g. sign("b", 2, "a", 1) hashes "a=1&b=2" plus KEY.
	 */
	public static String sign(Object... objects){
		Map<String, String> paramsMap = createParamsMap(objects);
		String str = createLinkString(paramsMap);
		String md5 = DigestUtils.md5Hex(getContentBytes(str + ApiConfig.KEY, UTF8));
		return md5;
	}
	
	/**
	 * 以参数表签名(HandleHttper的请求)
	 */
	public static String sign(Map<String, ?> params){
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Each value is turned into text with String.valueOf, so a null value signs as "null".
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			paramsMap.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return sign(createLinkString(paramsMap));
	}
	
	public static boolean verify(String str,String sign){
		String md5_sign = str + ApiConfig.KEY;
		MD5 md5 = new MD5();
		String md5_2 = md5.getMD5ofStr(md5_sign);
		if(md5_2.equals(sign)){
			return true;
		}
		return false;
	}
	
	public static boolean verify(String sign, Object... objects){
		Map<String, String> paramsMap = createParamsMap(objects);
		String md5_sign = createLinkString(paramsMap);
		return verify(md5_sign, sign);
	}
	
	/**
	 * Any failure is swallowed and yields an empty string, so callers must check for "".
	 */
	public static String encrypt(String str){
		String encrypt = "";
		try {
			encrypt = RSA.encrypt(str, ApiConfig.PUBLIC_KEY);
		} catch (Exception e) {
			encrypt = "";
			ZhudiDebugLog.d("RSA加密失败");
		}

		return encrypt;
	}
	
	public static Map<String, String> createParamsMap(Object...objects){
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Pairs are read as (0,1), (2,3) and so on; with five arguments size is 2 and the fifth is
		// dropped. A repeated key keeps its last value.
		for (int i = 0, size = objects.length/2; i < size; i++) {
			paramsMap.put(String.valueOf(objects[i*2]), String.valueOf(objects[i*2+1]));
		}
		return paramsMap;
	}
	
	public static String createLinkString(Map<String, String> params) {

		if (params == null || params.size() == 0) {
			return "";
		}
		List<String> keys = new ArrayList<String>(params.keySet());
		// Sorting the keys makes the string independent of HashMap order, so signer and verifier
		// agree. Values are not URL-encoded.
		Collections.sort(keys);

		StringBuilder prestr = new StringBuilder();

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			prestr.append("&").append(key).append("=").append(value);
		}

		// 去掉开头的&字符
		return prestr.substring(1);
	}
	
	private static byte[] getContentBytes(String content, String charset) {
		// A null or empty charset falls back to the platform default; every call here passes UTF8.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("");
		}
	}
	
}
