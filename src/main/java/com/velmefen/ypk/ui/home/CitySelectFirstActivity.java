/*
 * City picker with the same list, prefix search and location match as CitySelectActivity, except
 * that every pick saves cityid and city_name, opens MainActivity and finishes, with no result
 * returned. The back icon is hidden and the back key is swallowed, so the only way to leave is to
 * choose a city. Both the list fetch and the location request start in onResume. Location restarts
 * only while there is neither a manager nor a fix, and each start re-arms a single 10-second
 * timeout that stops the request if no fix has come.
 */
package com.velmefen.ypk.ui.home;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CitySelectListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.parser.AreaListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.Sidebar;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class CitySelectFirstActivity extends TemplateActivity implements AMapLocationListener, Runnable{

	private Context context;
	private ZhudiEditTextDelete etSearchContent;
	private MessageParameter mp = null;
	private List<Area> areaList;
	private ListView lvCity;
	private ListView lvSearchCity;
	private CitySelectListAdapter cityAdapter;
	private CitySelectListAdapter citySearchAdapter;
	private Sidebar sidebar;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Null until a fix arrives; onResume and run() both check it to decide whether locating is
	 * still needed.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Handler handler = new Handler();
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_city_select);
		  context = this;
		  initView();
	  }
	  
	  private void initView() {
		  backActivity(findViewById(R.id.rlBack));
		  // Hiding the back icon, together with dispatchKeyEvent, leaves picking a city as the
		  // only way forward.
		  gone(R.id.ivBack);
		  setText(R.id.tvTitle, R.string.city_select);
		  lvCity = (ListView) findViewById(R.id.lvCity);
	      sidebar = (Sidebar) findViewById(R.id.sidebar);
	      //设置右侧[a-z]快速定位
	      sidebar.setListView(lvCity);
	      lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    			  long arg3) {
	    		  // Every pick overwrites the saved city without comparing it with a previous one.
	    		  String newCityId = String.valueOf(cityAdapter.getItem(arg2).getId());
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", newCityId);
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", cityAdapter.getItem(arg2).getName());
	    			  startIntentClass(MainActivity.class);
	    		  finish();  
	    	  }
	      });
	      lvSearchCity = (ListView) findViewById(R.id.lvSearchCity);
	      lvSearchCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    			  long arg3) {
	    		  // Same as the full list, except the row indexes the current search hits in
	    		  // citySearchAdapter.
	    		  String newCityId = String.valueOf(citySearchAdapter.getItem(arg2).getId());
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", String.valueOf(citySearchAdapter.getItem(arg2).getId()));
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", citySearchAdapter.getItem(arg2).getName());
	    			  startIntentClass(MainActivity.class);
	    		  finish();  
	    	  }
	      });
	      //设置搜索栏
	      etSearchContent = (ZhudiEditTextDelete) findViewById(R.id.etSearchContentCity);
	    //设置输入框
	  		etSearchContent.addTextChangedListener(new TextWatcher() {
	  			
	  			@Override
	  			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	  				// The raw text is tested for emptiness but the trimmed text is matched, so a
	  				// query of only spaces matches every city.
	  				if(!ZhudiStrUtil.isEmpty(arg0.toString())){
	  					gone(R.id.rllyLvCity);
	  					visibility(R.id.lvSearchCity);
	  					List<Area> areaSearchList = new ArrayList<Area>();
	  					for (Area area : areaList == null ? new ArrayList<Area>() : areaList) {
	  						// English names match case-insensitively, native names by exact
	  						// prefix; e.g. "Sh " becomes "sh" and matches an ename of "Shanghai".
	  						if(area.getEname().toLowerCase().startsWith(arg0.toString().trim().toLowerCase())||area.getName().startsWith(arg0.toString().trim())){
		  						areaSearchList.add(area);
	  						}
						}
	  					// A new adapter is built on each text change; a null areaList gives an
	  					// empty hit list.
	  					citySearchAdapter = new CitySelectListAdapter(context, areaSearchList, true);
	  					lvSearchCity.setAdapter(citySearchAdapter);
	  				}else{
	  					visibility(R.id.rllyLvCity);
	  					gone(R.id.lvSearchCity);
	  				}
	  			}
	  			
	  			@Override
	  			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	  				
	  			}
	  			
	  			@Override
	  			public void afterTextChanged(Editable arg0) {
	  				
	  			}
	  		});
	      //设置定位城市
	      findViewById(R.id.tvPostionCity).setOnClickListener(new View.OnClickListener() {
	  		
	  		@Override
	  		public void onClick(View arg0) {
	  			boolean flag = false;
	  			for (Area area : areaList == null ? new ArrayList<Area>() : areaList) {
	  				// Takes the first city whose name contains the displayed text, which is the
	  				// reported city name minus its last character.
	  				if(area.getName().contains(getTextView(R.id.tvPostionCity))){
	  					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", String.valueOf(area.getId()));
	  					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", area.getName());
	  					startIntentClass(MainActivity.class);
	  					finish();
	  					flag = true;
	  					break;
	  				}
				}
	  			// Reached when nothing matches, including when the list has not loaded yet; the
	  			// screen stays open.
	  			if(!flag){
	  				ZhudiToastSingle.showToast(context, R.string.city_postion , false);
	  			}
	  		}
	  	});
	    
	  }
	  
	  private void initData(){
		  mp = new MessageParameter();
		  mp.activityType = 0;
		  processThread(mp, new AreaListParser());
	  }
	  
	  @Override
	  protected void parseResponseData(MessageParameter arg0) throws JSONException {
		  if(arg0.activityType == 0){
			  // The parser's messageInfo is cast to List<Area>. A null result keeps the previous
			  // list and adapter.
			  areaList = (List<Area>) arg0.messageInfo;
			  if(areaList != null){
				  // The list is sorted in place before the adapter is built, so lvCity shows
				  // letter order.
				  getContactList();
				  cityAdapter = new CitySelectListAdapter(context, areaList, false);
			      lvCity.setAdapter(cityAdapter);
			  }
		  }
	  }
	  
	  @Override
	  protected String prepareURL(MessageParameter arg0) throws Exception {
		  String url = null;
		  if(arg0.activityType == 0) {
			  // The signature covers the single pair parentAreaId=0; any other activityType gives
			  // a null URL.
			  url = "/area/cityArea?parentAreaId=0&sign="+ApiCore.sign("parentAreaId","0");
		  }
		  return url;
	  }
	  
	  private void getContactList() {
	        // 对list进行排序
	        Collections.sort(areaList, new Comparator<Area>() {
	            public int compare(Area lhs, Area rhs) {
	                // Case-insensitive letter order. Collections.sort is stable, so cities with
	                // the same letter keep the server's order.
	                return (lhs.getLetter().toLowerCase().compareTo(rhs.getLetter().toLowerCase()));
	            }
	        });
	  }
	  
	  @Override
	    protected void onPause() {
	        super.onPause();
	        // A pause before a fix leaves both the manager and aMapLocation null, which lets
	        // onResume request location again.
	        stopLocation();
	    }
	  
	  private void stopLocation() {
	        // The manager is nulled after release, so repeated calls from run(), onPause or a fix
	        // do nothing.
	        if (aMapLocManager != null) {
	            aMapLocManager.removeUpdates(this);
	            aMapLocManager.destory();
	        }
	        aMapLocManager = null;
	    }
	  
	  /**
	   * These platform callbacks are required by the listener interface; only the AMapLocation
	   * overload does any work.
	   */
	  @Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
	    public void onLocationChanged(AMapLocation location) {
	        if (location != null) {
	        	aMapLocation = location;// 判断超时机制
	            // The coordinates are stored in shared static fields on MainApplication even when
	            // no city name is reported.
	            MainApplication.mLatitude = location.getLatitude();
	            MainApplication.mLongitude = location.getLongitude();
	            String cityName = location.getCity();
	            if (cityName == null || ZhudiStrUtil.isEmpty(cityName)) {
	            } else {
	            	if(cityName.length()>0){
	            		// Drops the last character, e.g. a 3-character name becomes its first 2.
	            		MainApplication.city = cityName.substring(0, cityName.length()-1);
	            	}else{
	            		MainApplication.city = cityName;
	            	}
	            	setText(R.id.tvPostionCity, MainApplication.city);
	            	gone(R.id.progressBar);
	            }
	            // After one fix, updates stop, and the non-null aMapLocation keeps onResume from
	            // requesting again.
	            stopLocation();// 销毁掉定位
	        }
	    }

		@Override
		public void run() {
			// Runs 10 s after the latest start in onResume. Without a fix it stops locating, and a
			// later resume can start it again.
			if (aMapLocation == null) {
	            stopLocation();// 销毁掉定位
	        }
		}
		
	// 屏蔽系统返回键
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Consumes both the press and the release of back, so the default handling that would
			// close the screen never runs.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				event.getAction();
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Refetches the city list on every resume.
			initData();
			// Location is requested on the first resume, and again if a pause stopped it before a
			// fix arrived: 网络定位，最短间隔2000毫秒，距离间隔10米；10秒后检查是否超时
			if (aMapLocManager == null && aMapLocation == null) {
				aMapLocManager = LocationManagerProxy.getInstance(this);
				aMapLocManager.requestLocationUpdates(
		                "lbs", 2000, 10, this);
				// Removing any pending timeout first leaves exactly one run() queued, timed from
				// this request.
				handler.removeCallbacks(this);
				handler.postDelayed(this, 10000);
			}
		}
}
