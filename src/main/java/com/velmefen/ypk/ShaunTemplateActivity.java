/*
 * Runs HTTP requests on worker threads and hands each reply to one UI-thread Handler, which
 * dispatches on the message type to subclass hooks or default dialogs. Every process call checks
 * the network, counts the request, may show a shared progress dialog, builds the URL through
 * prepareURL, disables the triggering view, queues the thread and then starts it. The handler
 * lowers the count, dismisses the dialog at zero, re-enables the view and removes a queue entry.
 * Pressing back on the dialog empties the queue and interrupts the threads, and after that the
 * workers discard their results.
 */
package com.velmefen.ypk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.velmefen.ypk.connection.BaseHttpClient;
import com.velmefen.ypk.connection.NetWork;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.message.MessageType;
import com.velmefen.ypk.view.Dialog;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * 封装网络请求线程、加载框及返回结果分发的Activity基类。
 * 子类实现prepareURL构造请求地址，实现parseResponseData解析返回数据。
 * parseErrorData方法处理异常返回，子类可以重写此方法。
 * parseNullData方法用于解析返回的body信息为空的处理逻辑
 */
public abstract class ShaunTemplateActivity extends ShaunBaseWidgetActivity {

	private static final String TAG = "ShaunTemplateActivity";
	/**
	 * Holds the requests in flight. Worker threads read its size while the UI thread adds and
	 * removes entries, hence a concurrent queue.
	 */
	private Queue<ThreadAndMessage> queueThread =  new ConcurrentLinkedQueue<ShaunTemplateActivity.ThreadAndMessage>();
	/**
	 * Overwritten by every process call, so it refers only to the latest worker. The workers check
	 * Thread.currentThread() rather than this field.
	 */
	private Thread connectionThread  = null;
	
	/**一进入页面有多个线程访问计算，只有当runCount=0时，才取消进度加载条*/
	private int runCount = 0;
	/**
	 * runCount and pd belong to each activity, so every activity built on this class keeps its
	 * own counter and dialog.
	 */
	private ProgressDialog pd=null;
	
	/**handler接收网络请求数据*/
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){
		// Runs on the UI thread, so subclass hooks may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a MessageParameter. Every sender in this class passes result.message
			// from the HTTP call, or a message around the request when that call throws.
			MessageParameter mp = (MessageParameter) msg.obj;
			try {
				switch (msg.what) {
				case MessageType.MESSAGE_OK:
					// A JSONException from the subclass parser is shown as the parse-failure
					// dialog instead of being propagated.
					try {
						parseResponseData(mp);
					} catch (JSONException e) {
						Dialog.showDialog(ShaunTemplateActivity.this, R.string.dialog_title,R.string.parser_json_fail);
					}
					break;
				case MessageType.MESSAGE_NOT_JSON_OBJECT:
					Dialog.showDialog(ShaunTemplateActivity.this,
							R.string.dialog_title, R.string.parser_json_fail);
					break;
				case MessageType.MESSAGE_SIGN_FAIL:
					ZhudiToastSingle.showToast(ShaunTemplateActivity.this, R.string.error_code9999, false);
					break;
				case MessageType.MESSAGE_NO_DATA:
					parseNullData(mp);
					break;
				case MessageType.MESSAGE_NETWORK_FAIL:
					// When a subclass override returns non-null, the default timeout dialog is
					// skipped.
					String timeErrorData = parseTimeoutErrorData();
					if(timeErrorData==null){
						Dialog.showDialog(ShaunTemplateActivity.this, R.string.dialog_title,
								R.string.message_network_timeout);
					}
					break;
				case MessageType.MESSAGE_SERVICE_EXCEPT:
					String serviceErrorData = parseServiceErrorData();
					if(serviceErrorData==null){
						Dialog.showDialog(ShaunTemplateActivity.this, R.string.dialog_title, R.string.message_network_fail);
					}
					break;
				case MessageType.MESSAGE_ERROR:
					parseErrorData(mp);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// Any exception from the subclass hooks is caught here, so the loading count, view
				// enabling and queue removal below still run for every reply.
				e.printStackTrace();
			}
			// 控制加载框显示
			cancelLoading();
			// 按钮防止重复点击
			if (mp.view != null) {
				// Re-enables the view that madeURL or madeCircleURL disabled before the request.
				mp.view.setEnabled(true);
			}
			// Removes the oldest entry, not one matched to this reply. The queue size therefore
			// tracks how many replies are still outstanding.
			queueThread.poll();
		};
	};
	
	/**
	 * 子类可以重写此方法获取网络请求返回为空的data
	 * @param mp 
	 */
	protected void parseNullData(MessageParameter mp) {
	}
	/**
	 * 对子类异常回传解析结果处理
	 * @param MessageParameter mp 信息类参量
	 */
	protected void parseErrorData(MessageParameter mp) {
	}
	/**
	 * 子类重写此方法处理超时问题
	 * @return String
	 */
	protected String  parseTimeoutErrorData() {
		// Returning null makes the handler show the default timeout dialog.
		return null;
	}
	
	/**
	 * 子类重写此方法处理服务异常问题
	 * @return String
	 */
	protected String  parseServiceErrorData() {
		// Returning null makes the handler show the default service-failure dialog.
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @see JsonObjectParser
	 */
	public void processThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser) {
		// When offline, the call only shows a toast. Nothing is counted or queued, and the view
		// stays enabled.
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail, false);
		} else {
			// The count is raised before the URL is built because madeURL calls cancelLoading on
			// failure, which keeps runCount balanced.
			showLoadingDialog(msgParameter,true);
			// 制造URL接口
			final String url = madeURL(msgParameter);
			// A null URL means prepareURL declined or failed. No thread is created or queued.
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							// Blocks this worker thread for the whole HTTP exchange.
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser);
							// The result is dropped when the queue has been emptied, as the back
							// key does, or when this thread is interrupted.
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							// The running thread itself is checked.
							// This local name shadows the field.
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							// Posts the reply built by the HTTP client to the UI-thread handler.
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							// Reports the parse failure through the same handler path, so the
							// count and view state are still restored.
							sendFailure(msgParameter);
						}
					}
				};
				// The entry is queued before start(), so a fast worker never finds an empty queue
				// and drops its own result.
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入循环圈服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @see JsonObjectParser
	 */
	protected void processCircleThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser) {
		// Same flow as processThread, but with the madeCircleURL prefix. This overload also calls
		// callYlService.
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail, false);
		} else {
			// The dialog is always requested here. Compare the flag overloads.
			showLoadingDialog(msgParameter,true);
			// 制造URL接口
			final String url = madeCircleURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	/**
	 * 访问策略模块对访问策略访问并设置接入服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @param flag 是否显示加载框
	 * @see JsonObjectParser
	 */
	public void processThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,boolean flag) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail, false);
		} else {
			// With flag false no dialog is shown, but the request is still counted, so
			// cancelLoading stays balanced.
			showLoadingDialog(msgParameter,flag);
			// 制造URL接口
			final String url = madeURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入循环圈服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @param flag 是否显示加载框
	 * @see JsonObjectParser
	 */
	public void processCircleThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,boolean flag) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail,false);
		} else {
			showLoadingDialog(msgParameter,flag);
			// 制造URL接口
			final String url = madeCircleURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	/**
	 * 访问策略模块对访问策略访问并设置接入服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 *@param String token 服务的认证token
	 * @see JsonObjectParser
	 */
	public void processThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,final String token) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail, false);
		} else {
			showLoadingDialog(msgParameter,true);
			// 制造URL接口
			final String url = madeURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							// The token is passed on to the HTTP client with the request.
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser,token);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入循环圈服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 *@param String token 服务的认证token
	 * @see JsonObjectParser
	 */
	public void processCircleThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,final String token) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail, false);
		} else {
			showLoadingDialog(msgParameter,true);
			// 制造URL接口
			final String url = madeCircleURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							// Only this overload calls callCircleService.
							MessageParameter result = BaseHttpClient.callCircleService(msgParameter, url, jsonParser,token);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @param flag 是否显示加载框
	 * @see JsonObjectParser
	 */
	public void processThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,boolean flag,final String token) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail,false);
		} else {
			showLoadingDialog(msgParameter,flag);
			// 制造URL接口
			final String url = madeURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							// Combines the flag-controlled dialog with the token-carrying call.
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser,token);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 访问策略模块对访问策略访问并设置接入循环圈服务器数据的封装
	 * 
	 * @param msgParameter
	 *            信息类参量
	 * @param jsonParser
	 *            针对services返回值具体业务而定的handler接入服务器数据的解析器类
	 * @param flag 是否显示加载框
	 * @see JsonObjectParser
	 */
	public void processCircleThread(MessageParameter msgParameter,
			JsonObjectParser jsonParser,boolean flag,final String token) {
		if (!NetWork.checkNetWorkStatus(this)) {
			ZhudiToastSingle.showToast(this, R.string.data_load_fail,false);
		} else {
			showLoadingDialog(msgParameter,flag);
			// 制造URL接口
			final String url = madeCircleURL(msgParameter);
			if (null != url) {
				connectionThread = new Thread() {
					public void run() {
						try {
							// This overload builds its URL with the circle prefix but sends it
							// through callYlService.
							MessageParameter result = BaseHttpClient.callYlService(msgParameter, url, jsonParser,token);
							if(queueThread == null || queueThread.size() == 0){
								return;
							}
							Thread connectionThread = Thread.currentThread();
							if(connectionThread == null || connectionThread.isInterrupted()){
								return;
							}
							handler.sendMessage(result.message);
						} catch (JSONException e) {
							e.printStackTrace();
							sendFailure(msgParameter);
						}
					}
				};
				queueThread.offer(new ThreadAndMessage(connectionThread,msgParameter));
				connectionThread.start();
			}
		}
	}
	
	/**
	 * 计数请求并在首个请求时弹出加载框，按返回键时取消加载框并中断所有请求线程
	 * @param msgParameter 信息类参量
	 * @param flag 是否显示加载框
	 */
	private void showLoadingDialog(MessageParameter msgParameter,boolean flag){
		// 控制加载框弹出 
		runCount++;
		// Only the first outstanding request can open the dialog. If that request passed flag
		// false, later requests with flag true see a count above 1 and show nothing.
		if (runCount == 1&&flag) {
			pd = ProgressDialog.show(this, null, getString(R.string.wait));
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back dismisses the dialog, resets the count to zero and cancels all queued
					// requests.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (pd != null) {
							pd.dismiss();
							pd = null;
							runCount = 0;
						}
						// The size is read once. Every entry present at that moment is polled, its
						// thread is interrupted and its view is re-enabled.
						int size = queueThread.size();
						for(int i=0;i<size;++i){
							ThreadAndMessage item = queueThread.poll();
							Thread connectionThread = item.getThread();
							if(connectionThread != null){
								connectionThread.interrupt();
							}
							// The view re-enabled here is the one of each pending request.
							if (item.getMsgParameter().view != null) {
								item.getMsgParameter().view.setEnabled(true);
							}
						}
						// Returning false leaves the key event unconsumed.
						return false;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Counts one request as done. The dialog stays up until the last outstanding one ends: with
	 * two requests the count goes 2, then 1 with the dialog kept, then 0 with the dialog dismissed.
	 */
	private void cancelLoading(){
		// Called once per handled reply and once for every process call whose URL could not be
		// built.
		runCount--;
		if (pd != null && runCount == 0) {
			pd.dismiss();
			pd = null;
		}
	}

	private void sendFailure(MessageParameter msgParameter){
		// Uses the same guards as the success path: nothing is sent once back has emptied the
		// queue or this thread was interrupted.
		if (queueThread.size() > 0 && !Thread.currentThread().isInterrupted()) {
			handler.sendMessage(handler.obtainMessage(MessageType.MESSAGE_NOT_JSON_OBJECT, msgParameter));
		}
	}

	/**
	 * 访问策略模块对访问策略地址的制造
	 * 
	 * @param msgParameter
	 *            信息类参量
	 */
	private String madeURL(MessageParameter msgParameter) {
		// Starts as an empty string so that the error log in the catch block has a non-null
		// message.
		String tmpURL="";
		try {
			tmpURL = prepareURL(msgParameter);
			// A null from prepareURL skips the request. cancelLoading undoes the count that
			// showLoadingDialog added.
			if (tmpURL == null) {
				cancelLoading();
				return null;
			}
			Log.i("httpURL", tmpURL);
		} catch (Exception e) {
			Log.e(TAG, tmpURL);
			cancelLoading();
			return null;
		}
		// Disabled to block repeat taps until the handler or the back key enables it again.
		if (msgParameter.view != null) {
			msgParameter.view.setEnabled(false);
		}
		// The subclass path is appended to the fixed prefix.
		return URLFactory.PRE_URL + tmpURL;
	}
	
	/**
	 * 访问策略模块对访问策略中循环圈访问地址的制造
	 * 
	 * @param msgParameter
	 *            信息类参量
	 */
	private String madeCircleURL(MessageParameter msgParameter) {
		String tmpURL="";
		try {
			tmpURL = prepareURL(msgParameter);
			if (tmpURL == null) {
				cancelLoading();
				return null;
			}
			Log.i("httpURL", tmpURL);
		} catch (Exception e) {
			Log.e(TAG, tmpURL);
			cancelLoading();
			return null;
		}
		if (msgParameter.view != null) {
			msgParameter.view.setEnabled(false);
		}
		// The same as madeURL except for the CIRCLE_PRE_URL prefix.
		return URLFactory.CIRCLE_PRE_URL + tmpURL;
	}

	/**
	 * Called on the UI thread for MESSAGE_OK replies. A thrown JSONException becomes the
	 * parse-failure dialog.
	 */
	abstract protected void parseResponseData(MessageParameter mp) throws JSONException;
	
	/**
	 * Returns the path that is appended to the prefix. Returning null or throwing cancels the
	 * request before any thread starts.
	 */
	abstract protected String prepareURL(MessageParameter msgParameter)throws Exception;
	
	/**
	 * 访问线程与其信息类参量绑定存储
	 *
	 */
	private class ThreadAndMessage{
		/**
		 * The back key uses this thread to interrupt the request, and the stored parameter's view
		 * to re-enable the control.
		 */
		private Thread thread;
		private MessageParameter msgParameter;
		
		public ThreadAndMessage(Thread connectionThread,MessageParameter msgParameter){
			this.thread = connectionThread;
			this.msgParameter = msgParameter;
		}

		public Thread getThread() {
			return thread;
		}

		public MessageParameter getMsgParameter() {
			return msgParameter;
		}
		
	}
	
}
