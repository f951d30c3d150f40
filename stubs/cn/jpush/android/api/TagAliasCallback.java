// Stand-in for the push SDK's alias/tags result callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 为 0 表示设置成功 */
	void gotResult(int code, String alias, Set<String> tags);
}
