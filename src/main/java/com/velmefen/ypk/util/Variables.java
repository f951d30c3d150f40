/*
 * Collects app-wide constants: preference table and key names for user, city, login and HX data,
 * WeChat and QQ ids, storage paths, and HTML snippets for web views. All are compile-time
 * constants except SDPATH and the two paths built on it, which are computed once when the class is
 * initialised. Compile-time constants are copied into the classes that use them, so a change here
 * needs those classes recompiled.
 */
package com.velmefen.ypk.util;

import android.os.Environment;

/**
 * 全局常量 <br>
 * 
 * 如果常量过多说明该类的划分出了问题请注意划分方式<br>
 * 
 */
public class Variables {
	/**
	 * 默认为/Android/data/com.velmefen.ypk
	 */
	public final static String APP_CACHE_SDPATH = "/Android/data/com.velmefen.ypk";
	/**
	 * app 行数
	 */
	public final static int HEIGHT = 7;

	// app第一次启动 记录状态
	public final static String APP_NEW_USER_NUM = "app_new_user_num";
	/**
	 * 同步到sharedference中的User数据表
	 */
	public final static String USER_TABLE = "user";
	/**
	 * 同步到sharedference中的user城市id
	 */
	public final static String CITY_CITYID = "cityid";
	/**
	 * 同步到sharedference中的user城市名称
	 */
	public final static String CITY_CITYNAME = "city_name";
	/**
	 * 同步到sharedference中的User城市ID
	 */
	public final static String CITY_POSTIONCITYID = "postionCityId";
	/**
	 * 同步到sharedference中的User城市名称
	 */
	public final static String CITY_POSTIONCITYNAME = "postionCityName";
	/**
	 * 同步到sharedference中的Cityid数据表
	 */
	public final static String CITY_TABLE = "city";

	public final static String CITY_BUY_SHOPID = "0";

	public final static String KEY = "YOUR_KEY";
	/**
	 * 手机验证码位数
	 */
	public static final int CODELENGTH = 6;
	//环信相关
	public static final String HX_USERNAME = "hx_username";
	public static final String HX_TOKEN = "hx_token";
	/**
	 * The string value, spelling included, is what callers pass as the key. Changing it changes
	 * the key itself, not just the constant's name.
	 */
	public static final String HX_PASSWORD= "hx_passwrod";
	public static final String USER_SIGN = "hx_sign";
	
	/**
	 * 同步到登录状况表
	 */
	public final static String USER_USERNAME = "username";
	public final static String USER_LOGINSTATE = "loginState";
	public final static String USER_TOKEN = "token";
	public final static String USER_MOBILE = "mobile";

	public final static String USER_NICK = "nick";
	public final static String USER_HIDEMOBILE = "hideMobile";
	public final static String USER_PRELOGO = "preLogo";
	public final static String USER_SCORE_TABLE = "score";
	public final static String USER_CARDID_TABLE = "cardId";
	public final static String USER_TYPE_ID_TABLE = "type_id";
	public final static String USER_TYPE_NAME_TABLE = "type_name";
	public final static String USER_CARDID_NUMBER = "mcard_no"; // m卡会员
	public final static String USER_CARDCOUNT = "cardCount";
	public final static String USER_MONEY = "money";	//抵现金额/石头/音符
	
	/**
	 * 微信appid
	 */
	public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * 微信分享app id
	 */
	public final static String WEIXIN_APP_ID_SHARE = "YOUR_WEIXIN_APP_ID_SHARE";
	
	/**
	 * 微信appsecret
	 */
	public final static String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	/**
	 * 微信对账单appid
	 */
	public final static String WEIXIN_STORE_ID="YOUR_WEIXIN_STORE_ID";
	/**
	 * qq登录appid
	 */
	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public final static String QQ_APPKEY = "YOUR_QQ_APPKEY";
	/**
	 * 屏幕宽度
	 */
	public final static String SCREEN_WIDTH = "screen_width";
	/**
	 * 是否显示图片
	 */
	public final static String SHOWPIC = "show_pic";
	/**
	 * SD Card文件路径
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory()
			.toString();

	/**
	 * Built at class initialisation from the storage root. For example, a root of /sdcard gives
	 * /sdcard/ypk here and /sdcard/ypk/pic below. A later change of the root is not picked up.
	 */
	public static final String APP_SDPATH = SDPATH + "/ypk";

	public static final String APP_PIC_SDPATH = APP_SDPATH + "/pic";
	/**
	 * 网页wv
	 */
	public static final String WEBTEXT = "<span style=\"font-family: arial, sans-serif; font-size: 0.9em; line-height: 20px; white-space: normal;\">%s</span>";
	
	/**
	 * Contains no % signs, so it comes through String.format unchanged.
	 */
	public static final String WEBTEXTCHART = "<style type=\"text/css\">ul{padding:0;margin: 0;}ul{font-size: 0.9em;line-height: 17px;}li{border:none ;list-style:none}</style>";
	
	/**
	 * Each %% becomes a single % when this string goes through String.format, so width:100%%
	 * renders as width:100% and line-height:150%% as line-height:150%. Used directly, the doubled
	 * signs remain.
	 */
	public static final String URLALL ="<meta content=\u2018width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\u2019 name=\u2018viewport\u2019 /><style>td{font-size:0.9em}ul{padding:0;margin: 0;}.cont-table {width:100%%;border:1px solid #666;border-collapse:collapse;cellpadding:1;\tbackground:#f7f4ee;}.cont-table tr td {border:1px solid #666;border-collapse:collapse;padding:4px 2px;}li{border:none ;\tlist-style:none;padding-top:3px;}p{ margin:0px;padding:0px;line-height:150%%;font-size:1em;</style>";
}
