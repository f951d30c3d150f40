/*
 * Settings hub. It shows the app version and the size of the app's external data directory,
 * toggles the "show_pic" preference, opens sub-screens, runs a manual update check, and clears the
 * cache. Clearing deletes PATH on a background thread and reports back through handler with what 1
 * (deleted) or 2 (failed). The handler dismisses the progress dialog and updates the screen on the
 * main thread. updateListener maps the check's status codes to an update dialog or toasts.
 */
package com.velmefen.ypk.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zhudi.develop.util.ZhudiFileUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.util.ZhudiVersionUtil;

import java.io.File;

/**
 * 设置主页
 */
public class SettingActivity extends BaseWidgetActivity implements
		View.OnClickListener {
	private Context context;
	
	/**
	 * This directory is both measured for tvCache and deleted when the cache is cleared.
	 */
	private final String PATH = Environment.getExternalStorageDirectory()
			.toString() + "/Android/data/com.velmefen.ypk";
	
	/**
	 * Created on each clear click and dismissed by handler, so handler must only get messages
	 * after it is set.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.setting);
		setText(R.id.tvVersion,
				"V" + ZhudiVersionUtil.getPackageVersion(context));
		setText(R.id.tvCache, ZhudiFileUtil.getAutoFileOrFilesSize(PATH));

		// An empty "show_pic" preference shows the ic_nowifi_nor icon; a stored value shows
		// ic_nowifi_press.
		if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context,
				"show_pic", "show_pic")) {
			setBackground(R.id.ivNoWifi, R.drawable.ic_nowifi_nor);
		} else {
			setBackground(R.id.ivNoWifi, R.drawable.ic_nowifi_press);
		}

		findViewById(R.id.rllyNoWifi).setOnClickListener(this);
		findViewById(R.id.rllyMessage).setOnClickListener(this);
		findViewById(R.id.rllyProblem).setOnClickListener(this);
		findViewById(R.id.rllyFeedback).setOnClickListener(this);
		findViewById(R.id.rllyAbout).setOnClickListener(this);
		findViewById(R.id.rllyUpdate).setOnClickListener(this);
		findViewById(R.id.rllyClear).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rllyUpdate:
			// Auto popup is turned off so updateListener decides what to show, and delta updates
			// are disabled before the check starts.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.setDeltaUpdate(false);
			UmengUpdateAgent.update(this);
			break;
		case R.id.rllyNoWifi:
			// If the preference is empty, "1" is stored and the press icon is shown. Otherwise the
			// "show_pic" preferences are cleared and the nor icon returns.
			if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context,
					"show_pic", "show_pic")) {
				setBackground(R.id.ivNoWifi, R.drawable.ic_nowifi_press);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "show_pic",
						"show_pic", "1");
			} else {
				setBackground(R.id.ivNoWifi, R.drawable.ic_nowifi_nor);
				ZhudiSharedPreferenceUtil.clearSharedPreferences(context, "show_pic");
			}
			break;
		case R.id.rllyMessage:
			startIntentClass(PersonPushActivity.class);
			break;
		case R.id.rllyProblem:
			startIntentClass(NeedActivity.class);
			break;
		case R.id.rllyFeedback:
			startIntentClass(SetFeedbackActivity.class);
			break;
		case R.id.rllyAbout:
			startIntentClass(AboutActivity.class);
			break;
		case R.id.rllyClear:
			pd = new ProgressDialog(context);
			pd.setMessage(getString(R.string.wait));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Deletion runs off the main thread, and its result is posted to handler because views
			// may only be changed on the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					File file = new File(PATH);
					// what 1 means the delete reported success; what 2 means it failed.
					if (ZhudiFileUtil.delete(file)) {
						msg.what = 1;

					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);

				}
			}).start();

			break;
		case R.id.btnExit:
			// Closes only this screen.
			finish();
			break;
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {
			case 1:
				// After a successful delete, the label is set to "0B" directly rather than
				// measured again.
				setText(R.id.tvCache, "0B");
				break;
			case 2:
				ZhudiToastSingle.showToast(context, R.string.fail_cache, false);
				break;
			}
		}
	};

	UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// Only statuses 0 to 3 are handled; any other status shows nothing.
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(context, updateInfo);
				break;
			case 1: // has no update
				ZhudiToastSingle.showToast(context, R.string.no_update, false);
				break;
			case 2: // none wifi
				ZhudiToastSingle.showToast(context, R.string.check_update_condition, false);
				break;
			case 3: // time out
				ZhudiToastSingle.showToast(context, R.string.overtime, false);
				break;
			}
		}
	};

}
