/*
 * Shows the app name and the installed version, formatted through the about_version resource from
 * ZhudiVersionUtil's package version, on a static page with a back button and no network request.
 */
package com.velmefen.ypk.ui.mine;

import android.os.Bundle;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.zhudi.develop.util.ZhudiVersionUtil;

/**
 * 关于我们：应用名称与当前版本号（从设置页进入，不发请求）
 */
public class AboutActivity extends BaseWidgetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.about_title);
		setText(R.id.tvAppName, R.string.app_name);
		// 与设置页一样显示为 "V" + versionName
		setText(R.id.tvVersion, getString(R.string.about_version,
				ZhudiVersionUtil.getPackageVersion(this)));
	}
}
