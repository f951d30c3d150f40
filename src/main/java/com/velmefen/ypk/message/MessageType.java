package com.velmefen.ypk.message;

/**
 * 消息类型定义
 * @ClassName: MessageType 
 *
 */
public class MessageType {
	
	/**
	 * 正常成功消息
	 */
	public static final int MESSAGE_OK = 0;
	
	/**
	 * 响应信息不是合法的JSON对象
	 */
	public static final int MESSAGE_NOT_JSON_OBJECT = 1;
	
	/**
	 * 消息签名错误
	 */
	public static final int MESSAGE_SIGN_FAIL = 2;
	
	/**
	 * 服务器返回无数据信息
	 */
	public static final int MESSAGE_NO_DATA = 3;
	
	/**
	 * 网络错误
	 */
	public static final int MESSAGE_NETWORK_FAIL = 4;
	
	/**
	 * 服务异常
	 */
	public static final int MESSAGE_SERVICE_EXCEPT = 5;
	
	/**
	 * 服务异常错误
	 */
	public static final int MESSAGE_ERROR = 6;

}
