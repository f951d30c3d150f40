/*
 * Routes app launch to one of three screens, then finishes itself so it does not stay in the back
 * stack. With no flag stored for the current app version it opens the guide page. With no city id
 * stored it opens first city selection, and otherwise it opens the main page.
 */
package com.velmefen.ypk.ui.welcome;

import android.os.Bundle;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.ui.home.CitySelectFirstActivity;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiVersionUtil;

/**
 * 启动页：按引导页写下的标记分流，然后关闭自己。
 * 本版本第一次运行 -> 引导页；还没选城市 -> 首次选城市；否则 -> 主页。
 */
public class WelcomeActivity extends BaseWidgetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引导页以当前版本号为文件名和键存"1"
		String version = ZhudiVersionUtil.getPackageVersion(this);
		if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this, version, version)) {
			startIntentClass(GuideActivityForMeiZu.class);
		} else if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this, Variables.CITY_TABLE,
				Variables.CITY_CITYID)) {
			// 选城市页写入 "city"/"cityid"
			startIntentClass(CitySelectFirstActivity.class);
		} else {
			startIntentClass(MainActivity.class);
		}
		finish();
	}
}
