/*
 * Holds app-wide state that pages read: the first location fix, the city and district derived from
 * it, the open pages, and the chat login data. onCreate starts an AMap location request. The first
 * callback stops that request, then fills the static fields from the fix. It also asks the server
 * for the district id on a background thread. The reply reaches the main-looper handler, which
 * overwrites districtId only on MESSAGE_OK, so the value stays "0" until a successful reply. The
 * chat token is kept in shared preferences, and getUserName and logout both work from that stored
 * value.
 */
package com.velmefen.ypk;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.connection.BaseHttpClient;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.message.MessageType;
import com.velmefen.ypk.model.CityId;
import com.velmefen.ypk.model.parser.CityIdParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 应用入口：保存定位结果与城市，管理打开的页面和环信登录信息
 */
public class MainApplication extends Application implements AMapLocationListener {

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static MainApplication instance;

	/** 定位经纬度，0表示未定位 */
	public static double mLongitude = 0;
	public static double mLatitude = 0;
	/** 定位所在城市与网络定位城市 */
	public static String city = "";
	public static String netCity = "";
	/** 定位所在区县id，服务器查到之前为"0"（全城） */
	public static String districtId = "0";
	/** 当前所在的主页tab */
	public static int activityFlag = 0;
	/** 是否已提示过定位城市 */
	public static boolean postionFlag = false;

	/** 定位得到的地址 */
	public String address = "";

	/**
	 * Grows only through addActivity and is emptied by exit; rows that are finishing are pruned on
	 * each add.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private Map<String, User> contactList = new HashMap<String, User>();

	/** 启动时的定位，得到一次结果后销毁 */
	private LocationManagerProxy aMapLocManager;

	/** 区县id查询的结果回到主线程 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other message type is ignored and districtId keeps its current value; the cast
			// relies on CityIdParser having put a CityId into messageInfo.
			if (msg.what == MessageType.MESSAGE_OK) {
				districtId = ((CityId) ((MessageParameter) msg.obj).messageInfo).getId();
			}
		}
	};

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so anything started later in onCreate can already reach the instance.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 启动时定位，填写各页面读取的定位结果
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks for updates at least 2000 ms and 10 m apart, but onLocationChanged destroys the
		// manager on the first result, so only one fix is used.
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Destroying before reading the fix stops any further callbacks, which would otherwise
		// start more district queries.
		aMapLocManager.destory();
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		String cityName = location.getCity();
		// When the fix has no city name, city keeps its previous value; otherwise the last
		// character is dropped, so a four-character name becomes three characters.
		if (!ZhudiStrUtil.isEmpty(cityName)) {
			// 与选城市页一样去掉末尾的"市"
			city = cityName.substring(0, cityName.length() - 1);
		}
		netCity = location.getDistrict();
		// Reset before the query starts, so pages never combine the new city with a district id
		// from an earlier fix.
		districtId = "0";
		address = location.getAddress();
		postionFlag = true;
		// 按城市名和区县名向服务器查区县id
		final MessageParameter mp = new MessageParameter();
		// The same two name/value pairs that go into the query string are passed to ApiCore.sign,
		// so the signature covers exactly what is sent.
		final String url = URLFactory.PRE_URL + "/area/cityId?cityName=" + city + "&districtName=" + netCity
				+ "&sign=" + ApiCore.sign("cityName", city, "districtName", netCity);
		// The HTTP call runs off the main thread; only the handler, bound to the main looper,
		// touches districtId afterwards.
		new Thread() {
			public void run() {
				try {
					// On JSONException no message is sent, so districtId stays "0".
					handler.sendMessage(BaseHttpClient.callYlService(mp, url, new CityIdParser()).message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Required by the listener interface; all handling is in the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/** 记录页面，exit时一起关闭 */
	public void addActivity(Activity activity) {
		// Walks backwards, so removing index i does not shift the indexes not yet visited.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	/** 关闭所有记录的页面 */
	public void exit() {
		// Pages that are already finishing are skipped; clearing afterwards lets later addActivity
		// calls start from an empty list.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	public String getHX_TOKEN() {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(this, Variables.USER_TABLE, Variables.HX_TOKEN);
	}

	/** 环信token为"用户id-令牌" */
	public void setHX_TOKEN(String token) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(this, Variables.USER_TABLE, Variables.HX_TOKEN, token);
	}

	/** 环信用户名为"q"加用户id */
	public String getUserName() {
		// With no token the user name is "". For token "123-abc" the result is "q123"; a token
		// without "-" is used whole after "q".
		String token = getHX_TOKEN();
		if (token == null || token.length() == 0) {
			return "";
		}
		return "q" + token.split("-")[0];
	}

	public void setNickName(String nickName) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(this, Variables.USER_TABLE, Variables.USER_NICK, nickName);
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** 退出环信登录：清除token与联系人 */
	public void logout(EMCallBack callBack) {
		// Stores "" rather than removing the key, which still makes getUserName return "".
		setHX_TOKEN("");
		contactList.clear();
		// The callback is optional and receives onSuccess synchronously; this method has no
		// failure path.
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

}
