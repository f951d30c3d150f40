/*
 * Lets the user pick a city from a server list, from a prefix search, or from the city the AMap
 * location service reports, and saves the pick as cityid and city_name under the city preferences.
 * The list is fetched on every resume: initData sends activityType 0 to processThread, prepareURL
 * builds the signed request, and parseResponseData sorts the result and binds it to lvCity.
 * Location is requested once, in onCreate. The first fix fills tvPostionCity and the global
 * coordinates, and a 10-second timer stops the request if no fix has come. The cityId read at
 * creation decides whether a pick opens MainActivity or returns RESULT_OK.
 */
package com.velmefen.ypk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

public class CitySelectActivity extends TemplateActivity implements AMapLocationListener, Runnable{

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
	 * Stays null until the first non-null fix, so run() can tell whether the wait ended without
	 * one.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Handler handler = new Handler();
	/**
	 * Snapshot of the saved city id taken in onCreate; empty means no city was chosen yet, and it
	 * is not refreshed when a new pick is saved.
	 */
	private String cityId;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_city_select);
		  context = this;
		  cityId = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "cityid");
		  initView();
		  
		  aMapLocManager = LocationManagerProxy.getInstance(this);
		  // 网络定位，最短间隔2000毫秒，距离间隔10米；10秒后检查是否超时
		  aMapLocManager.requestLocationUpdates(
	                "lbs", 2000, 10, this); 
		  // Schedules run() on this activity 10 s later; it is posted only here, so the timeout
		  // applies once per creation.
		  handler.postDelayed(this, 10000);
	  }
	  
	  private void initView() {
		  backActivity(findViewById(R.id.rlBack));
		  setText(R.id.tvTitle, R.string.city_select);
		  lvCity = (ListView) findViewById(R.id.lvCity);
	      sidebar = (Sidebar) findViewById(R.id.sidebar);
	      //设置右侧[a-z]快速定位
	      sidebar.setListView(lvCity);
	      lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    			  long arg3) {
	    		  // arg2 is the row position, which indexes the sorted areaList held by
	    		  // cityAdapter.
	    		  String newCityId = String.valueOf(cityAdapter.getItem(arg2).getId());
	    		  // No saved city: save the pick and open MainActivity. A different city: save it
	    		  // and report RESULT_OK. Picking the already-saved city saves nothing and sets no
	    		  // result, and every branch then finishes.
	    		  if(ZhudiStrUtil.isEmpty(cityId)){
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", newCityId);
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", cityAdapter.getItem(arg2).getName());
	    			  startActivity(new Intent(context,MainActivity.class));
	    			  overridePendingTransition(R.anim.push_up_out_back, R.anim.push_up_in_back);
	    		  }else if(!cityId.equals(newCityId)){
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", newCityId);
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", cityAdapter.getItem(arg2).getName());
	    			  setResult(RESULT_OK);
	    		  }
	    		  finish();  
	    	  }
	      });
	      lvSearchCity = (ListView) findViewById(R.id.lvSearchCity);
	      lvSearchCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    			  long arg3) {
	    		  // Same rules as the full list, but the row indexes citySearchAdapter, which
	    		  // holds only the current search hits.
	    		  String newCityId = String.valueOf(citySearchAdapter.getItem(arg2).getId());
	    		  if(ZhudiStrUtil.isEmpty(cityId)){
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", String.valueOf(citySearchAdapter.getItem(arg2).getId()));
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", citySearchAdapter.getItem(arg2).getName());
	    			  startActivity(new Intent(context,MainActivity.class));
	    		  }else if(!cityId.equals(newCityId)){
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", String.valueOf(citySearchAdapter.getItem(arg2).getId()));
	    			  ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", citySearchAdapter.getItem(arg2).getName());
	    			  setResult(RESULT_OK);
	    		  }
	    		  finish();  
	    	  }
	      });
	      //设置搜索栏
	      etSearchContent = (ZhudiEditTextDelete) findViewById(R.id.etSearchContentCity);
	    //设置输入框
	  		etSearchContent.addTextChangedListener(new TextWatcher() {
	  			
	  			@Override
	  			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	  				// The emptiness test uses the raw text while matching uses the trimmed text,
	  				// so a query of only spaces trims to an empty prefix that every city matches,
	  				// and the whole list is shown.
	  				if(!ZhudiStrUtil.isEmpty(arg0.toString())){
	  					gone(R.id.rllyLvCity);
	  					visibility(R.id.lvSearchCity);
	  					List<Area> areaSearchList = new ArrayList<Area>();
	  					for (Area area : areaList == null ? new ArrayList<Area>() : areaList) {
	  						// English names match case-insensitively, native names by exact
	  						// prefix; e.g. typing "Sh " trims and lowercases to "sh", which
	  						// matches an ename of "Shanghai".
	  						if(area.getEname().toLowerCase().startsWith(arg0.toString().trim().toLowerCase())||area.getName().startsWith(arg0.toString().trim())){
		  						areaSearchList.add(area);
	  						}
						}
	  					// A new adapter is built on each text change, so the list shows only hits
	  					// for the latest text; a null areaList gives an empty result.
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
	  				// Takes the first city whose name contains the displayed location text. A fix
	  				// drops the last character of the reported name, so a reported name of n
	  				// characters is matched by its first n−1.
	  				if(area.getName().contains(getTextView(R.id.tvPostionCity))){
	  					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "cityid", String.valueOf(area.getId()));
	  					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city", "city_name", area.getName());
	  					// Unlike the list handlers, this saves even when the located city equals
	  					// the current one, and then still sets RESULT_OK.
	  					if(ZhudiStrUtil.isEmpty(cityId)){
		  					startActivity(new Intent(context,MainActivity.class));
	  					}else{
		  					setResult(RESULT_OK);
	  					}
	  					finish();
	  					flag = true;
	  					break;
	  				}
				}
	  			// No match, including when the list has not loaded yet, keeps the screen open and
	  			// shows a toast.
	  			if(!flag){
	  				ZhudiToastSingle.showToast(context, R.string.city_postion , false);
	  			}
	  		}
	  	});
	    
	  }
	  
	  private void initData(){
		  mp = new MessageParameter();
		  // Type 0 is the only request kind; prepareURL and parseResponseData both branch on it.
		  mp.activityType = 0;
		  processThread(mp, new AreaListParser());
	  }
	  
	  @Override
	  protected void parseResponseData(MessageParameter arg0) throws JSONException {
		  if(arg0.activityType == 0){
			  // The parser's messageInfo is cast to List<Area>. A null result leaves the previous
			  // list and adapter in place.
			  areaList = (List<Area>) arg0.messageInfo;
			  if(areaList != null){
				  // The list is sorted in place before the adapter is built, so lvCity shows it in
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
			  // The signature covers the single pair parentAreaId=0; any other activityType yields
			  // a null URL.
			  url = "/area/cityArea?parentAreaId=0&sign="+ApiCore.sign("parentAreaId","0");
		  }
		  return url;
	  }
	  
	  private void getContactList() {
	        // 对list进行排序
	        Collections.sort(areaList, new Comparator<Area>() {
	            public int compare(Area lhs, Area rhs) {
	                // Letters are compared case-insensitively. Collections.sort is stable, so
	                // cities that share a letter keep the order the server sent.
	                return (lhs.getLetter().toLowerCase().compareTo(rhs.getLetter().toLowerCase()));
	            }
	        });
	  }
	  
	  @Override
	    protected void onPause() {
	        super.onPause();
	        // onCreate does not request location again, so a pause before a fix ends locating for
	        // this instance.
	        stopLocation();
	    }
	  
	  private void stopLocation() {
	        // The manager is nulled after it is released, so later calls from run(), onPause or
	        // another fix do nothing.
	        if (aMapLocManager != null) {
	            aMapLocManager.removeUpdates(this);
	            aMapLocManager.destory();
	        }
	        aMapLocManager = null;
	    }
	  
	  /**
	   * These platform callbacks are required by the listener interface; only the AMapLocation
	   * overload below does any work.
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
	            // The coordinates go to static fields on MainApplication and are stored even when
	            // the fix has no city name.
	            MainApplication.mLatitude = location.getLatitude();
	            MainApplication.mLongitude = location.getLongitude();
	            String cityName = location.getCity();
	            if (cityName == null || ZhudiStrUtil.isEmpty(cityName)) {
	            } else {
	            	if(cityName.length()>0){
	            		// Drops the last character, e.g. a 3-character name becomes its first 2.
	            		// The click handler matches against this shortened form.
	            		MainApplication.city = cityName.substring(0, cityName.length()-1);
	            	}else{
	            		MainApplication.city = cityName;
	            	}
	            	setText(R.id.tvPostionCity, MainApplication.city);
	            	gone(R.id.progressBar);
	            }
	            // One fix is enough. The progress bar stays visible if that fix had no city name.
	            stopLocation();// 销毁掉定位
	        }
	    }

		@Override
		public void run() {
			// Runs 10 s after onCreate. If a fix arrived, stopLocation has already run; otherwise
			// locating is abandoned and the location text keeps its layout value.
			if (aMapLocation == null) {
	            stopLocation();// 销毁掉定位
	        }
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Refetches the city list on every resume, including the first.
			initData();
		}
}
