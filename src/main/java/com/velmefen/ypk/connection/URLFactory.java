package com.velmefen.ypk.connection;

/**
 * 接口地址
 * 地址取系统属性ypk.api，未设置时为正式服务器地址。
 */
public class URLFactory {

	/** 服务器根地址，以/结尾 */
	public static final String API_ROOT = withSlash(System.getProperty("ypk.api", "http://api.service.example/"));

	/** 接口前缀，prepareURL返回的路径以/开头，拼在其后 */
	public static final String PRE_URL = API_ROOT.substring(0, API_ROOT.length() - 1);

	/** 网页(如tour.html)的前缀 */
	public static final String PRE_URL2 = PRE_URL;

	/** 循环圈(好友)接口前缀 */
	public static final String CIRCLE_PRE_URL = PRE_URL;

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

}
