// Stand-in for the push SDK's entry point: no push service, the alias and tags are only kept in memory;
// names the broadcast by which a pushed message reaches the app.
package cn.jpush.android.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	/**
	 * 推送消息到达时发给应用接收器的广播: EXTRA_MESSAGE 为消息内容, EXTRA_EXTRAS 为附加字段(JSON 文本).
	 * 本替身没有推送服务, 自己不发; 运行或测试以 sendBroadcast 代替推送服务投递.
	 */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.PUSH_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_EXTRAS = "extras";

	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	private JPushInterface() {
	}

	/** 页面恢复时的统计，不做任何事 */
	public static void onResume(Context context) {
	}

	/** 页面暂停时的统计，不做任何事 */
	public static void onPause(Context context) {
	}

	/**
	 * 设置别名与标签：null 表示不改动该项。结果在主线程以 code 0 回调。
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				JPushInterface.alias = alias;
			}
			if (tags != null) {
				JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
