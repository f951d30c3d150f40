/*
 * Carries one request through processThread. Each instance gets its own Message, errorInfo starts
 * empty, and messageInfo later holds the parsed entity, such as a Find.
 */
package com.velmefen.ypk.message;

import android.os.Message;
import android.view.View;

import java.util.Map;

/**
 * 消息包裹对象
 * @ClassName: MessageParameter 
 *
 */
public final class MessageParameter {
	
	/**
	 * 消息来源
	 */
	public int activityType = 0;
	
	/**
	 * 待发送消息
	 */
	public Message message = new Message();
	
	public View view;
	
	public Map<String,String> stringParams;
	
	/**
	 * 错误消息
	 */
	public String errorInfo = "";
	
	/**
	 * 实体信息
	 */
	public Object messageInfo = null;
	
	

}
