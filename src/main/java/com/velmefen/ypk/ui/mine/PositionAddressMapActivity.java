/*
 * Shows a map with a marker at the coordinates given by the "lat" and "log" intent strings. When
 * the app has a located position, a second marker shows the user. A Position from the "result"
 * extra fills the name, address and distance labels. onCreate hides the map's built-in zoom
 * control, then runs initView and initMap in that order. The map's lifecycle is forwarded from
 * onResume, onPause and onDestroy, and the location button recenters the map on the user.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Position;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

/**
 * 地址定位
 */
public class PositionAddressMapActivity extends BaseWidgetActivity implements
		View.OnClickListener {

	private BaiduMap mBaiduMap;
	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView;

	/**
	 * Set from the "result" extra. initView reads it directly, so the extra must be present.
	 */
	private Position shopDetail;
	/**
	 * One options object is reused for both markers; each addOverlay call receives the options as
	 * they are at that moment.
	 */
	private MarkerOptions markerOption;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		context = this;

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		// Scans the MapView's direct children for a ZoomControls widget and hides the first one
		// found.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		mBaiduMap = mMapView.getMap();
		shopDetail = (Position) this.getIntent().getSerializableExtra("result");
		initView();
		initMap();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.near_map);
		findViewById(R.id.ivMyLocation).setOnClickListener(this);
		setBackground(R.id.ivPic, R.drawable.ic_mappic);
		setText(R.id.tvName, shopDetail.getName());
		setText(R.id.tvAddress, shopDetail.getAddress());

		// Exactly 0 for both coordinates is treated as "not located", and the distance label is
		// cleared.
		if (MainApplication.getInstance().mLongitude == 0
				&& MainApplication.getInstance().mLatitude == 0) {
			setText(R.id.tvDistance, "");
		} else {
			// The distance string is in meters, so dividing by 1000 gives kilometers. For example,
			// "1234" becomes 1.234 and is shown through roundUp to 2 places plus "km". Values of
			// 0.5 or less show "<0.5km".
			double distance = Double.parseDouble(shopDetail.getDistance()) / 1000;

			if (distance <= 0.5) {
				setText(R.id.tvDistance, "<0.5km");
			} else {
				setText(R.id.tvDistance, ZhudiMathUtil.roundUp(distance, 2)
						+ "km");
			}
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// The user marker needs both coordinates to be non-zero. initView and onClick, by
		// contrast, treat only the case where both are zero as not located.
		if (MainApplication.getInstance().mLatitude != 0
				&& MainApplication.getInstance().mLongitude != 0) {
			markerOption = new MarkerOptions();
			LatLng marke = new LatLng(
					MainApplication.getInstance().mLatitude,
					MainApplication.getInstance().mLongitude);
			markerOption.position(marke).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.wo));
			mBaiduMap.addOverlay(markerOption);
		}
		markerOption = new MarkerOptions();
		// Parsing throws if the "lat" or "log" extra is missing or not numeric.
		LatLng mark = new LatLng(Double.parseDouble(this.getIntent()
				.getStringExtra("lat")), Double.parseDouble(this.getIntent()
				.getStringExtra("log")));
		markerOption.position(mark).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.mapyou));
		mBaiduMap.addOverlay(markerOption);
		// The map is centered on the target first, then zoomed to level 15.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mark));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 获取到我的位置
		case R.id.ivMyLocation:
			// With no located position, tapping the location button only shows a toast.
			if (MainApplication.getInstance().mLatitude == 0
					&& MainApplication.getInstance().mLongitude == 0) {
				ZhudiToastSingle.showToast(context, R.string.location_error,
						false);
			} else {
				LatLng marke = new LatLng(
						MainApplication.getInstance().mLatitude,
						MainApplication.getInstance().mLongitude);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marke));
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

}
