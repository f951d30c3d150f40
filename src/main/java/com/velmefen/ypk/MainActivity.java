/*
 * Hosts a four-tab bottom bar whose pages are other activities run through the
 * LocalActivityManager, with each page's decor view swapped into the main_center container.
 * onCreate publishes the instance through the static context, prepares the picture folder and
 * shows the home page. It then starts the navigation engine and the update check. Tab taps, and
 * message 1 sent to handler, go through onClick, which starts the page under ids "1" to "4" and
 * lets setBottomView recolour the bar and show vMain. type remembers the open tab so a repeat tap
 * does nothing, and back presses are caught for a two-press exit.
 */
package com.velmefen.ypk;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.near.NearRT3Activity;
import com.velmefen.ypk.util.FileUtil;
import com.velmefen.ypk.util.Variables;
import com.umeng.update.UmengUpdateAgent;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiToastSingle;

public class MainActivity extends ActivityGroup implements View.OnClickListener{

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always toasts.
	 */
	private long exitTime;
	/**
	 * Decor view of the page most recently started; setBottomView puts whatever this holds into
	 * rlMain, so it must be assigned before that call.
	 */
	private View vMain = null;  
	private RelativeLayout rlMain = null;  
	private Intent intent;
	/**
	 * Static handle to the current instance, read by initFiles, initView and the scan button; it
	 * becomes null once this instance is destroyed.
	 */
	public static Context context;
	private ViewGroup.LayoutParams params = null; 
	
	/**
	 * 1：首页 2：附近 3：发现 4：我的
	 */
	private int type = 1;
	private LinearLayout lilyHome,lilyNear,lilyAction,lilyMine;
	private ImageView ivHome,ivNear,ivAction,ivMine;
	/**
	 * Label ids in tab order; index j is the tab whose type is j + 1, the same index setBottomView
	 * receives.
	 */
	private int[] tv = {R.id.tvHome,R.id.tvNear,R.id.tvAction,R.id.tvMine};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ZhudiDebugLog.d(MainApplication.districtId);
		// Must run before initFiles and initView, which pass context to the toast and to the home
		// intent.
		context = this;
		
		initFiles();
		initView();
		
		// 导航初始化
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					// The authorisation result is ignored, as are the engine callbacks in
					// mNaviEngineInitListener.
					@Override
					public void onAuthResult(int status, String msg) {

					}
				});
		
		// 启动此配置可以在任意网络环境下都会去检查更新。此配置优先于UmengUpdateAgent.update(mContext)被调用。
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.setDeltaUpdate(false); // 增量更新。默认是true,即自动进行增量更新。（可选）
		UmengUpdateAgent.update(this);
		
	}
	
	/**
	 * A field initialiser runs before onCreate, so this listener is already non-null when passed
	 * to initEngine; all three callbacks do nothing.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitStart() {
		}
	
		@Override
		public void engineInitSuccess() {
			
		}

		@Override
		public void engineInitFail() {
		
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cleared only while it still refers to this instance, so an instance created later keeps
		// its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the external storage root only when its state equals MEDIA_MOUNTED ignoring case,
	 * otherwise null, and that value goes straight to initEngine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	/**
	 * When storage is not mounted it only shows a toast, so the folder at Variables.APP_PIC_SDPATH
	 * is created only on mounted storage.
	 */
	private void initFiles() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) { // sdcard检测
			ZhudiToastSingle.showToast(context, R.string.sd_check_fail, false);
		} else {
			FileUtil.createDir(Variables.APP_PIC_SDPATH);
		}
	}
	
	private void initView() {
		
		lilyHome = (LinearLayout) findViewById(R.id.lilyHome);
		lilyNear = (LinearLayout) findViewById(R.id.lilyNear);
		lilyAction = (LinearLayout) findViewById(R.id.lilyAction);
		lilyMine = (LinearLayout) findViewById(R.id.lilyMine);
		
		ivHome = (ImageView) findViewById(R.id.ivHome);
		ivNear = (ImageView) findViewById(R.id.ivNear);
		ivAction = (ImageView) findViewById(R.id.ivAction);
		ivMine = (ImageView) findViewById(R.id.ivMine);
		
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
		rlMain = (RelativeLayout) findViewById(R.id.main_center);
		
		// The home page is embedded here directly rather than through onClick, because type
		// already starts at 1 and onClick would skip the home case.
		intent = new Intent(context,HomeActivity.class);
		vMain = getLocalActivityManager().startActivity("1", intent).getDecorView(); 
		rlMain.addView(vMain,params);
		
		// Highlights the home icon and label as setBottomView(0) would; the other three tabs are
		// not touched here.
		ivHome.setBackgroundResource(R.drawable.ic_home_press);
		TextView tvHome = (TextView) findViewById(tv[0]);
		tvHome.setTextColor(getResources().getColor(R.color.red_bg));
		type = 1;
		
		lilyHome.setOnClickListener(this);
		lilyNear.setOnClickListener(this);
		lilyAction.setOnClickListener(this);
		lilyMine.setOnClickListener(this);
		
		findViewById(R.id.fllyZxing).setOnClickListener(this);
	}
	
	/** 1：切换到附近 */
	public Handler handler = new Handler() {
		// Lets other code open the near tab by sending what 1; it reuses onClick, so the type
		// check and view swap match a real tap. Other codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				onClick(lilyNear);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each page case starts its activity only when another tab is open. Example: with type 2,
		// tapping Mine starts PersonNewActivity under id "4", setBottomView(3) highlights Mine and
		// shows its view, and type becomes 4.
		switch (v.getId()) {
		case R.id.lilyHome://首页
			if(type != 1){				
				Intent intent = new Intent(this,HomeActivity.class);
				vMain = getLocalActivityManager().startActivity("1", intent).getDecorView();  
				setBottomView(0);
			}
			type = 1;
			break;
		case R.id.lilyNear:
			if (type != 2) {				
				Intent intent = new Intent(this,NearRT3Activity.class);
				vMain = getLocalActivityManager().startActivity("2", intent).getDecorView(); 
				setBottomView(1);
				rlMain.removeAllViews(); 
				rlMain.addView(vMain,params);
			}
			type = 2;
			break;
		case R.id.lilyAction:
			if(type != 3){				
				Intent intent = new Intent(this,ActionActivity.class);
				vMain = getLocalActivityManager().startActivity("3", intent).getDecorView(); 
				setBottomView(2);
			}
			type = 3;
			break;
		case R.id.lilyMine:
			if(type != 4){
				Intent intent = new Intent(this,PersonNewActivity.class);
				vMain = getLocalActivityManager().startActivity("4", intent).getDecorView();  
				setBottomView(3);
			}
			type = 4;
			break;
		// The scan entry opens a separate activity instead of an embedded page and leaves type
		// unchanged.
		case R.id.fllyZxing: {
			Intent intent = new Intent();
			intent.setClass(context, ZxingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Example: index 1 turns the near label red_bg and the other three black_menu, and sets ivNear
	 * to its press icon and the rest to nor. An index outside 0 to 3 only recolours the labels and
	 * swaps in vMain.
	 */
	private void setBottomView(int index) {
		for (int j = 0; j < tv.length; j++) {
			if (index == j) {
				TextView tvItem = (TextView) findViewById(tv[j]);
				tvItem.setTextColor(getResources().getColor(
						R.color.red_bg));
			} else {
				TextView tvItem = (TextView) findViewById(tv[j]);
				tvItem.setTextColor(getResources().getColor(
						R.color.black_menu));
			}
		}
		if (index == 0) {
			ivHome.setBackgroundResource(R.drawable.ic_home_press);
			ivNear.setBackgroundResource(R.drawable.ic_near_nor);
			ivAction.setBackgroundResource(R.drawable.ic_action_nor);
			ivMine.setBackgroundResource(R.drawable.ic_mine_nor);
		} else if (index == 1) {
			ivHome.setBackgroundResource(R.drawable.ic_home_nor);
			ivNear.setBackgroundResource(R.drawable.ic_near_press);
			ivAction.setBackgroundResource(R.drawable.ic_action_nor);
			ivMine.setBackgroundResource(R.drawable.ic_mine_nor);
		}
		else if (index == 2) {
			ivHome.setBackgroundResource(R.drawable.ic_home_nor);
			ivNear.setBackgroundResource(R.drawable.ic_near_nor);
			ivAction.setBackgroundResource(R.drawable.ic_action_press);
			ivMine.setBackgroundResource(R.drawable.ic_mine_nor);
		}
		else if (index == 3) {
			ivHome.setBackgroundResource(R.drawable.ic_home_nor);
			ivNear.setBackgroundResource(R.drawable.ic_near_nor);
			ivAction.setBackgroundResource(R.drawable.ic_action_nor);
			ivMine.setBackgroundResource(R.drawable.ic_mine_press);
		}
		// Done last so the page placed in vMain just before the call replaces the one shown
		// before.
		rlMain.removeAllViews();
		rlMain.addView(vMain,params);
	}
	
	//拦截返回键，两秒内连按两次退出app
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
             // Only the first ACTION_DOWN counts, so holding the key, with its repeat events,
             // cannot trigger an exit on its own.
             if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                 this.exitApp();
             }
             // Returning true for every back event, down or up, keeps the default handling from
             // finishing the activity.
             return true; 
         }
         return super.dispatchKeyEvent(event);
	}
	
	private void exitApp() {
		// Example: a press at 10000 ms toasts and stores 10000; a press at 11500 differs by 1500,
		// so the process is killed; a press at 12500 would instead toast again and restart the
		// window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ZhudiToastSingle.showToast(context, R.string.exit_software, false);
			exitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
