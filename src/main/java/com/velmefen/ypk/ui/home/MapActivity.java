/*
 * Shows a shop on a Baidu map, with the shop's logo, name, address and distance in a bottom panel
 * and, when the device location is known, a second marker for the user. onCreate hides the map's
 * zoom controls and reads the ShopDetail extra "result". It then builds the image options before
 * initView uses them, and places the markers last in initMap. The shop's coordinates come from the
 * string extras "lat" and "log", and the user's from the static MainApplication.mLatitude and
 * mLongitude, where zero means there is no fix. The MapView is passed the activity's resume, pause
 * and destroy calls.
 */
package com.velmefen.ypk.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.ShopDetail;
import com.velmefen.ypk.util.LongitudeLatitudeUtil;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

public class MapActivity extends BaseWidgetActivity implements View.OnClickListener{
    private MapView mMapView;
    private BaiduMap mBaiduMap;  
    private Context context;
    private MarkerOptions markerOption;
    private ShopDetail shopDetail;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState)
    {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_map);
        context=this;
        //获取地图控件引用  
        mMapView = (MapView) findViewById(R.id.map);
        //隐藏缩放控制件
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
        // Must be set before initView, which reads the logo, name and address from it.
        shopDetail=(ShopDetail) getIntent().getSerializableExtra("result");
        initImageLoader();
        initView();
        initMap();
    }  
    private void initImageLoader() {
		// The stub, empty-URI and failure cases all show the same placeholder; logos are drawn
		// with corners rounded by 10 and are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ypk_img_bg)
				.showImageForEmptyUri(R.drawable.ypk_img_bg).showImageOnFail(R.drawable.ypk_img_bg)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
    private void initView() {
    	backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.near_map);
		findViewById(R.id.ivMyLocation).setOnClickListener(this);
		findViewById(R.id.rllyBottom).setOnClickListener(this);
		imageLoader.displayImage(shopDetail.getPreLogo(), ((ImageView) findViewById(R.id.ivPic)), options);
		setText(R.id.tvName, shopDetail.getName());
		setText(R.id.tvAddress, shopDetail.getAddress());
		double longString=0.00;
		// The distance is shown when either coordinate is non-zero. Both extras must hold numeric
		// strings, or Double.parseDouble throws. GetDistance takes longitude before latitude for
		// both points.
		if(MainApplication.mLongitude!=0||MainApplication.mLatitude!=0){
		   longString=LongitudeLatitudeUtil.GetDistance(MainApplication.mLongitude, MainApplication.mLatitude, Double.parseDouble(getIntent().getStringExtra("log")), Double.parseDouble(getIntent().getStringExtra("lat")));
		// A distance of 0.5 or less shows as "<0.5km"; a larger value goes through
		// ZhudiMathUtil.roundUp with 2 decimal places and has "km" appended.
		if(longString<=0.5){
		   setText(R.id.tvDistance, "<0.5km");
		}else{
			  setText(R.id.tvDistance,new StringBuilder().append(ZhudiMathUtil.roundUp(longString, 2)).append("km").toString());
			}
       }else{
    	   setText(R.id.tvDistance, "");
    	 }
    }
	private void initMap() {
		// The user's marker needs both coordinates to be non-zero, a stricter test than the
		// distance check in initView.
		if(MainApplication.mLatitude!=0&&MainApplication.mLongitude!=0){
			markerOption = new MarkerOptions();
			LatLng marke = new LatLng(MainApplication.mLatitude, MainApplication.mLongitude);
		    markerOption.position(marke).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo));
		    mBaiduMap.addOverlay(markerOption);
		}
		// A fresh MarkerOptions is built so the shop marker does not reuse the user's icon and
		// position.
		markerOption = new MarkerOptions();
		LatLng mark = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("log")));
		markerOption.position(mark).icon(BitmapDescriptorFactory.fromResource(R.drawable.coordinate1));
		mBaiduMap.addOverlay(markerOption);
		// Centres on the shop first, then sets zoom level 15 as a separate status update.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mark));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rllyBottom:
			finish();
			break;
		case R.id.ivMyLocation:
			// Both coordinates at zero means there is no fix, so a toast is shown instead of
			// recentering.
			if(MainApplication.getInstance().mLatitude==0 && MainApplication.getInstance().mLongitude==0){
				ZhudiToastSingle.showToast(context, R.string.location_error, false);
				return;
			}
			double latitude = MainApplication.getInstance().mLatitude;
        	double longitude = MainApplication.getInstance().mLongitude;
			LatLng marke = new LatLng(latitude, longitude);
			// Only moves the map centre; the zoom level set in initMap is kept.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marke));
			break;
		default:
			break;
		}
		
	}
    @Override
    protected void onDestroy() {  
        super.onDestroy();  
        // Passes on the lifecycle calls so the MapView can release and restore its rendering along
        // with the activity.
        mMapView.onDestroy();  
    }  
  
    @Override  
    protected void onResume() {  
        super.onResume();  
        mMapView.onResume();  
    }  
  
    @Override  
    protected void onPause() {  
        super.onPause();  
        mMapView.onPause();  
    } 
}
