// Stand-in for the location SDK's manager: no positioning; the fix comes from the system properties
// ypk.lat, ypk.lng, ypk.city, ypk.district and ypk.address (defaults 29.8683, 121.5440, 宁波市, 海曙区,
// 浙江省宁波市海曙区中山东路) and is delivered once per request, on the main looper.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private static final double DEFAULT_LATITUDE = 29.8683;
	private static final double DEFAULT_LONGITUDE = 121.5440;
	private static final String DEFAULT_CITY = "宁波市";
	private static final String DEFAULT_DISTRICT = "海曙区";
	private static final String DEFAULT_ADDRESS = "浙江省宁波市海曙区中山东路";

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 还没送出的定位结果，按监听器 */
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * 请求定位：稍后在主线程把设置中的位置送给 listener 一次。时间、距离间隔不起作用。
	 */
	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					if (pending.get(listener) != this) {
						return;
					}
					pending.remove(listener);
				}
				// The ypk.* properties are read when the fix is delivered, not when it is
				// requested, so a test may still change them after calling requestLocationUpdates.
				listener.onLocationChanged(new AMapLocation(provider,
						readDouble("ypk.lat", DEFAULT_LATITUDE),
						readDouble("ypk.lng", DEFAULT_LONGITUDE),
						System.getProperty("ypk.city", DEFAULT_CITY),
						System.getProperty("ypk.district", DEFAULT_DISTRICT),
						System.getProperty("ypk.address", DEFAULT_ADDRESS)));
			}
		};
		Runnable old;
		synchronized (pending) {
			old = pending.put(listener, deliver);
		}
		if (old != null) {
			handler.removeCallbacks(old);
		}
		handler.post(deliver);
	}

	/** 取消该监听器还没送出的结果 */
	public void removeUpdates(AMapLocationListener listener) {
		Runnable r;
		synchronized (pending) {
			r = pending.remove(listener);
		}
		if (r != null) {
			handler.removeCallbacks(r);
		}
	}

	/** 销毁：取消所有还没送出的结果（方法名沿用调用方的拼写） */
	public void destory() {
		synchronized (pending) {
			for (Runnable r : pending.values()) {
				handler.removeCallbacks(r);
			}
			pending.clear();
		}
	}

	private static double readDouble(String key, double def) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
