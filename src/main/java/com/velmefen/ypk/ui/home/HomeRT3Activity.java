/*
 * Hosts a home screen that shows a rotating ad banner, a filtered shop list and a district picker
 * for the current city. Startup reads the saved city and district from preferences and then
 * requests the district list. Every request goes through processThread or processCircleThread,
 * whose URL comes from prepareURL and whose parsed result returns through parseResponseData, keyed
 * by mp.activityType (0 shops, 3 districts, 4 ads). An ads response always chains a shop request.
 * A Timer and the hander share the banner state: the timer thread posts message 2 and the main
 * thread flips pages.
 */
package com.velmefen.ypk.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CityGridAdapter;
import com.velmefen.ypk.adapter.RT3HomeAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Activate;
import com.velmefen.ypk.model.Advertisement;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.AdvertiseAndActionListParser;
import com.velmefen.ypk.model.parser.AreaParser;
import com.velmefen.ypk.model.parser.ShopListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.card.UnBindingCardBalanceActivity;
import com.velmefen.ypk.ui.common.AdWebViewActivity;
import com.velmefen.ypk.ui.common.SearchActivity;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.velmefen.ypk.ui.facepay.ChooseBuyStroeActivity;
import com.velmefen.ypk.ui.mine.MyBalanceActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyHomeActivity;
import com.velmefen.ypk.view.Dialog;
import com.umeng.socialize.utils.Log;
import com.viewpagerindicator.CirclePageIndicator;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Activity that owns the list, banner and district panel; it is also the click listener for the
 * header, footer and title-bar views.
 */
public class HomeRT3Activity extends TemplateActivity implements
		View.OnClickListener {
	/**
	 * Stays true until the first shop response after the district list and network city are both
	 * known; it gates the one-time switch-district dialog.
	 */
	private boolean first = true;
	private ImageView newUser;  //新人专区图片
	private DisplayImageOptions options; // 设置图片显示相关参数
	private CirclePageIndicator indicator;// 轮播下面的点
	private ViewPager vp; // 滚动图
	private MyPagerAdapter vpAdapter;// 下滚动图适配器
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Banner data read by MyPagerAdapter; the pager shows action entries first, then these ads.
	 */
	public List<Advertisement> adItems = new ArrayList<Advertisement>();// 滚动
	public List<Activate> actionItems = new ArrayList<Activate>();// 滚动
	private ZhudiPullListView lvStore;
	private GridView gv;
	private MessageParameter mp;
	private List<Area> cityList ; // 原始数据
	private Context context;
	// 城市
	public static String cityId = "1";
	/**
	 * Static like cityId, so every instance shares these values; "0" means the whole city with no
	 * district picked.
	 */
	public static String districtId = "1";
	private Timer timer;
	private RT3HomeAdapter adapter;
	private CityGridAdapter cityAdapter;
	private String cityName="";
	private AreaChangeReceiver receiver;
	private View headerView;
	private View footerView;
	/**
	 * 城市名称 ！=  cityid
	 */
	String selectName = "";
	
	/**
	 * Backs RT3HomeAdapter, which keeps this same list object, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private ArrayList<Shop> shopList = new ArrayList<Shop>();
	/**
	 * Runs on the main thread: message 1 comes from AreaChangeReceiver and reloads districts,
	 * message 2 comes from the banner timer and flips the page.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				initDataCity();
				break;
			case 2:
				if (vp != null && vpAdapter != null
						&& vpAdapter.getCount() > 0) {
					Log.i("test",vp.getCurrentItem()+"="+vpAdapter.getCount());
					// Wraps from the last page back to the first, e.g. count 3 and current 2 goes
					// to 0; any other page moves on by one.
					if (vp.getCurrentItem() == vpAdapter.getCount() - 1) {
						vp.setCurrentItem(0);
					} else {
						vp.setCurrentItem(vp.getCurrentItem() + 1);
					}
				}
				break;
			}
		}
	};
	
	 /**
	  * Order matters: initView builds the list, header and pager before anything writes to them;
	  * initBaseData sets cityId and selectName; initBaseView shows selectName; initDataCity builds
	  * its URL from cityId.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_rtthree_home);
	        context = this;
	        initLoader();
	        receiver = new AreaChangeReceiver();
		       IntentFilter filters=new IntentFilter();
		       filters.addAction("com.area.change");
		       this.registerReceiver(receiver, filters);
		       initView();
		       initBaseData();
		       initBaseView();

		       initDataCity();
	    }
	 
	 
	 /**
	  * The same placeholder is shown while loading, for an empty URI and on failure; RGB_565 uses
	  * two bytes per pixel instead of four, with no alpha.
	  */
	 private void initLoader() {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_nopic_head)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_nopic_head)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_nopic_head)
					// 设置图片加载或解码过程中发生错误显示的图片
					.displayer(new RoundedBitmapDisplayer(10))// 设置成圆角图片
					.cacheInMemory() // 设置下载的图片是否缓存在内存中
					.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
					.build();

			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	 
	 /**
	  * Loads the saved city and district, which are stored together as "cityId-districtId" and
	  * "city-district".
	  */
	 private void initBaseData() {
			cityId = ZhudiSharedPreferenceUtil.getSharedPreferences(this, "city", "cityid");
			cityName = ZhudiSharedPreferenceUtil.getSharedPreferences(this, "city", "city_name");
			// 保存的值形如 "城市-区县"
			if (cityId.contains("-")) {
				// For example, "1-5" gives cityId "1" and districtId "5"; a value without a dash
				// keeps the whole string as cityId and sets districtId to "0".
				String[] ids = cityId.split("-");
				cityId = ids[0];
				districtId = ids[1];
			} else {
				districtId = "0";
			}
			if (cityName.contains("-")) {
				String[] names = cityName.split("-");
				cityName = names[0];
				selectName = names[1];
			} else {
				// With no district part, the city name itself is what the title shows.
				selectName = cityName;
			}
			((TextView) findViewById(R.id.tvCurrentCity)).setText(MainApplication.city);
		}
	 
	    private void initView() {
	        gv = (GridView) findViewById(R.id.gv);
	        // Picking a grid cell changes the district, saves it, closes the panel and reloads
	        // shops and ads.
	        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 is the "全城" entry that mpActivity3 inserts with id "0", so
					// picking it sets districtId to "0".
					districtId = String.valueOf(cityList.get(position)
							.getId());
					cityAdapter.setSelectedPosition(position);
					cityAdapter.notifyDataSetChanged();
					
					String nowCity=ZhudiSharedPreferenceUtil.getSharedPreferences(HomeRT3Activity.this, "city", "city_name");
						if(nowCity.contains("-")){
							nowCity=nowCity.split("-")[0];
						}
					// Whole city: only the bare cityId and city name are saved. Any other cell
					// saves "cityId-districtId" and "city-district", the format initBaseData
					// splits.
					if (position == 0) {
						setText(R.id.tv_district,nowCity);
						ZhudiSharedPreferenceUtil.setSharedPreferences(HomeRT3Activity.this,
								"city", "cityid",cityId);
					} else {
						ZhudiSharedPreferenceUtil.setSharedPreferences(HomeRT3Activity.this,
								"city", "cityid",cityId+"-"+districtId);
						nowCity = nowCity+"-"+cityAdapter.getItem(position).getName();
						setText(R.id.tv_district,cityAdapter.getItem(position).getName());
					}
					ZhudiSharedPreferenceUtil.setSharedPreferences(HomeRT3Activity.this, "city", "city_name",nowCity);
					gone(findViewById(R.id.ll));
					((ImageView) findViewById(R.id.iv_left_two)).setImageResource(R.drawable.arrow_down);
					initData();
					initADData();
				}
			});
			// Pull-to-refresh is on and load-more is off, so onLoadMore is left empty.
			lvStore = (ZhudiPullListView) findViewById(R.id.lvStore);
			lvStore.setOverScrollMode(View.OVER_SCROLL_NEVER);
			lvStore.setPullLoadEnable(false);
			lvStore.setPullRefreshEnable(true);
			lvStore.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
				@Override
				public void onRefresh() {
					initADData();
					initData();
				}
				@Override
				public void onLoadMore() {
				}
			});
			adapter = new RT3HomeAdapter(HomeRT3Activity.this,shopList);
			//头
			headerView = View.inflate(HomeRT3Activity.this, R.layout.rt3_home_header, null);
			// The header's buttons and the footer's "more" link send their clicks to onClick in
			// this class.
			headerView.findViewById(R.id.rl_charge).setOnClickListener(this);
			headerView.findViewById(R.id.rl_bill).setOnClickListener(this);
			headerView.findViewById(R.id.rl_balance).setOnClickListener(this);
			newUser = (ImageView) headerView.findViewById(R.id.iv_new_user);
			newUser.setOnClickListener(this);
			String count = ZhudiSharedPreferenceUtil.getSharedPreferences(this,"user","app_new_user_num");
			// The banner hides once the stored count is above 5; nothing stored yet counts as 0.
			if(!ZhudiStrUtil.isEmpty(count) && Integer.valueOf(count)>5){
				newUser.setVisibility(View.GONE);
			}
			lvStore.addHeaderView(headerView);
			//底
			footerView = View.inflate(HomeRT3Activity.this, R.layout.item_see_more, null);
			footerView.findViewById(R.id.tvMoreStore).setOnClickListener(this);
			lvStore.addFooterView(footerView);
			// Header and footer are added before setAdapter, so they share the adapter's row
			// numbering.
			lvStore.setAdapter(adapter);
			lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Bundle bundle = new Bundle();
					// Row positions are shifted down by two before indexing shopList; any position
					// outside the list, such as the header or footer, is ignored.
					int index = arg2 - 2;
					if (index < 0 || index >= shopList.size()) {
						return;
					}
					bundle.putString("id",shopList.get(index).getId());
					startIntentBundleClass(bundle,ShopDetailActivity.class);
				}
			});
			// The pager lives inside the list header; the indicator follows whatever adapter vp
			// holds.
			vp = (ViewPager) headerView.findViewById(R.id.pager);
			vpAdapter = new MyPagerAdapter();
			vp.setAdapter(vpAdapter);
			indicator = (CirclePageIndicator) headerView.findViewById(R.id.viewGroup);
			indicator.setViewPager(vp);
	    }
	    
	    private void initBaseView() {
			findViewById(R.id.ll_district_container).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_district_container).setOnClickListener(this);
			findViewById(R.id.iv_name).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv_name))
					.setImageResource(R.drawable.ulife);
			findViewById(R.id.iv_right_one).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_right_one).setOnClickListener(this);
			findViewById(R.id.viewBlack).setOnClickListener(this);
			findViewById(R.id.lilyCityChange).setOnClickListener(this);
			((ImageView) findViewById(R.id.iv_right_one))
					.setImageResource(R.drawable.ic_search_btn);
			((TextView) findViewById(R.id.tv_district)).setText(selectName);
	}
	    
	 /**
	  * Requests the child areas of cityId; the response goes to mpActivity3.
	  */
	 private void initDataCity() {
			mp = new MessageParameter();
			mp.activityType = 3;
			processThread(mp, new AreaParser(),false);
	}

	/**
	 * Routes each response by the activityType its request was built with. Other values are
	 * ignored.
	 */
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if ( mp.activityType == 0) {
			mpActivity0(mp);
		} else if ( mp.activityType == 3) {
			mpActivity3(mp);
		} else if ( mp.activityType == 4) {
			mpActivity4(mp);
			// Every ads response also starts a shop request, so refreshing ads refreshes both.
			initData();
		}
	}
	/**
	 * Replaces shopList with the response, keeping only shops whose getArImgShow is non-null.
	 */
	private void mpActivity0(MessageParameter mp) {
		@SuppressWarnings("unchecked")
		List<Shop> list = (List<Shop>) mp.messageInfo;
		shopList.clear();
		for(Shop shop : list){
			if(shop.getArImgShow()!=null)
				shopList.add(shop);
		}
		adapter.notifyDataSetChanged();
		// This runs once per activity instance, on the first shop response that arrives after
		// the district list and the network city are known.
		if (first && cityList != null && MainApplication.netCity != null) {
			String netCity = MainApplication.netCity;
			Boolean hasArea = false;
			// The scan does not stop early, so if several districts share the network city's name,
			// the last one's id becomes districtId.
			for (int i = 0; i < cityList.size(); i++) {
				if (netCity.equals(cityList.get(i).getName())) {
					districtId = cityList.get(i).getId();
					hasArea =true;
				}
			}
			// The dialog is offered only when a district matches the network city, that name
			// differs from the shown district, and cityId is "1".
			if (hasArea && !netCity.equals(selectName)
					&& cityId.equals("1")) {
				String message = getString(R.string.qiehuan_unlogin2);
			String message2=String.format(message, MainApplication.netCity);
				Dialog.Confirm(this, R.string.dialog_wenxin_title,message2,
								R.string.dialog_sure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Confirming saves the city and district in the same
										// "city-district" and "cityId-districtId" form that
										// initBaseData reads back, then reloads districts, ads and
										// shops.
										cityName = "宁波-"+MainApplication.netCity;
										setText(R.id.tv_district,
												MainApplication.netCity);
										 ZhudiSharedPreferenceUtil
										.setSharedPreferences(HomeRT3Activity.this,
												"city", "cityid",cityId+"-"+districtId);
										 ZhudiSharedPreferenceUtil
												.setSharedPreferences(HomeRT3Activity.this,
														"city", "city_name",cityName);
										initDataCity();
										initADData();
										initData();
									}
								}, R.string.dialog_cancel, null);
			}
			// Cleared whether or not the dialog was shown, so the check never repeats in this
			// instance.
			first = false;
		}
	}
	
	/**
	 * Rebuilds the banner from an ads response and restarts its rotation timer.
	 */
	private void mpActivity4(MessageParameter mp) {
		// Cancels the old timer so repeated ad responses never leave more than one timer flipping
		// pages.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		adItems.clear();
		actionItems.clear();
		
		// The response is cast to a list of Advertisement; actionItems stays empty after the
		// clear.
		adItems.addAll((ArrayList<Advertisement>)mp.messageInfo);
		// Hides the whole ad block when there is nothing to show, e.g. 0 ads and 0 actions.
		if(adItems.size() + actionItems.size() == 0){
			headerView.findViewById(R.id.rllyAd).setVisibility(View.GONE);
		}else{
			headerView.findViewById(R.id.rllyAd).setVisibility(View.VISIBLE);
		}
		// A new adapter on vp resets the pager to the new item count and drops pages built from
		// the old data.
		vpAdapter = new HomeRT3Activity.MyPagerAdapter();
		vp.setAdapter(vpAdapter);
		vpAdapter.notifyDataSetChanged();
		// 在线程中定义一个timerTask对象，
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts to hander; the first flip comes 3000
				// ms after scheduling, then one every 5000 ms.
				hander.sendEmptyMessage(2);
			}
		}, 3000, 5000);
	}
	
	/**
	 * Builds the relative URL for each request type; the values passed to ApiCore.sign must match
	 * the query parameters, in the same names. Any other type returns null.
	 */
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// Takeout and vipCompany are always sent as "0", both in the signature and in the
			// query.
			String sign = ApiCore.sign("cityId", cityId, "districtId",
					districtId, "lng", MainApplication.mLongitude, "lat",
					MainApplication.mLatitude, "takeout", "0", "vipCompany","0");
			url = "/companyShop/recommendList?cityId=" + cityId + "&districtId="
					+ districtId + "&lng=" + MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&takeout=0&vipCompany=0&sign=" + sign;
		} else if (mp.activityType == 3) {
			// Only cityId is sent for the district list, so districtId does not affect this
			// request.
			String sign = ApiCore.sign("cityAreaId", cityId);
			url = "/area/childrenArea?cityAreaId=" + cityId + "&sign=" + sign;
		}else if (mp.activityType == 4) {
			String sign = ApiCore.sign("cityId", cityId,
					"districtId", districtId,"postion","app_index");
			url = "/v2/ad/list?cityId=" + cityId + "&districtId="
					+ districtId + "&postion=app_index&sign=" + sign;
		}
		return url;
	}
	
	/**
	 * Requests the recommended shops for the current cityId and districtId; the result arrives in
	 * mpActivity0.
	 */
	private void initData(){
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new ShopListParser());
		// The list's refresh and load-more indicators are stopped right after processThread
		// returns.
		lvStore.stopLoadMore();
		lvStore.stopRefresh();
	}
	/**
	 * Requests the app_index ads for the current city and district; the result arrives in
	 * mpActivity4, which then requests shops.
	 */
	private void initADData(){
		 mp = new MessageParameter();
		 mp.activityType = 4;
		 processCircleThread(mp, new AdvertiseAndActionListParser(), false);
		lvStore.stopLoadMore();
		lvStore.stopRefresh();
	}
	
	 class AreaChangeReceiver extends BroadcastReceiver{
	       @Override
	       public void onReceive(Context context, Intent intent) {
	    	   Log.i("text11", "homeRT3 onReceive");
	        // Handles the "com.area.change" action that onActivityResult broadcasts. It passes the
	        // work to hander, which reloads the district list on the main thread.
	        if(intent.getAction().equals("com.area.change")){
	         	hander.sendEmptyMessage(1);
	        }
	       }
	   }
	 
	 /**
	  * Unregisters the receiver registered in onCreate, stops the banner timer and drops any page
	  * flips still queued.
	  */
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
			if (timer != null) {
				timer.cancel();
			}
			hander.removeMessages(2);
		}
	 
	 	@Override
		protected void onResume() {
			super.onResume();
			// An ads request also fetches shops, so shops are requested directly only when ads are
			// already loaded but the shop list is empty.
			if(actionItems.size() == 0 && adItems.size() == 0){
				initADData();
			}else if(shopList.size() == 0){
				initData();
			}
		}
	 @Override
		public void onClick(View v) {
		 // flag comes from checking the stored user token; it only decides which balance screen
		 // rl_balance opens.
		 boolean flag = ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this, "user", "token");
			switch (v.getId()) {
		 	// Closes the district panel and opens city selection with request code 1, which
		 	// onActivityResult checks.
		 	case R.id.lilyCityChange:
		 		gone(findViewById(R.id.ll));
		 		((ImageView) findViewById(R.id.iv_left_two)).setImageResource(R.drawable.arrow_down);
		 		startIntentForResult(CitySelectActivity.class, 1);
				break;
		 	// The backdrop and the title district both toggle the panel; when it opens with no
		 	// district list loaded, a progress bar replaces the grid until mpActivity3 swaps them
		 	// back.
		 	case R.id.viewBlack:
		 	case R.id.ll_district_container:
		 		if (findViewById(R.id.ll).getVisibility() == View.GONE) {
					visibility(findViewById(R.id.ll));
					((ImageView) findViewById(R.id.iv_left_two)).setImageResource(R.drawable.arrow_up);
					if (cityList == null) {
						visibility(R.id.progressBar);
						gone(R.id.gv);
						initDataCity();
					}
				} else {
					gone(findViewById(R.id.ll));
					((ImageView) findViewById(R.id.iv_left_two)).setImageResource(R.drawable.arrow_down);
				}
		 		break;
		 	case R.id.tvMoreStore:
		 		((MainActivity) MainActivity.context).handler.sendEmptyMessage(1);
		 		break;
		 	// The search button first closes an open district panel; only when the panel is hidden
		 	// does it open search.
		 	case R.id.iv_right_one:
		 		if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
					gone(findViewById(R.id.ll));
					((ImageView) findViewById(R.id.iv_left_two)).setImageResource(R.drawable.arrow_down);
				}else{
					startIntentClass(SearchActivity.class);
				}
		 		break;
		 	case R.id.rl_charge:
		 		startIntentClass(RechargeActivity.class);
		 		break;
		 		
		 	case R.id.rl_bill:
		 		Intent intentBill = new Intent();
		 		intentBill.setClass(this, ChooseBuyStroeActivity.class);
		 		// CLEAR_TOP reuses an existing ChooseBuyStroeActivity in the task, finishing the
		 		// activities above it.
		 		intentBill.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 		startActivity(intentBill);
		 		break;
		 	case R.id.rl_balance:
		 		// flag false opens MyBalanceActivity; flag true opens
		 		// UnBindingCardBalanceActivity.
		 		if(!flag){
		 			startIntentClass(MyBalanceActivity.class);
		 		}else{
		 			startIntentClass(UnBindingCardBalanceActivity.class);
		 		}
		 		break;
		 	case R.id.iv_new_user:
		 		Bundle bundle = new Bundle();
				bundle.putString("url", "http://m.vendor.example/getstart.html");
				bundle.putString("title", "新人专区");
				startIntentBundleClass(bundle, ZxingWebViewActivity.class);
		 		break;
		 	
			default:
				break;
			}
		}
	 
	 /**
	  * Builds the district grid from the child areas in the response and highlights the current
	  * choice.
	  */
	 private void mpActivity3(MessageParameter mp) {
			Area cityArea = (Area) mp.messageInfo;
			cityList = cityArea.getSecondList();
			// A synthetic "全城" entry with id "0" always sits at grid position 0, even when the
			// response has no children.
			Area all = new Area();
			all.setId("0");
			all.setName("全城");
			if (cityList != null){
				cityList.add(0, all); 
			}else{
				cityList = new ArrayList<Area>();
				cityList.add(all);
			}
			
			cityAdapter = new CityGridAdapter(this, cityList);
			gv.setAdapter(cityAdapter);
			// With a district chosen, the cell whose id equals districtId is highlighted;
			// otherwise the cell whose id equals cityId is. The loop stops at the first match, and
			// if none matches the highlight is left as is.
			for (int i = 0; i < cityList.size(); i++) {
				String id = String.valueOf(cityList.get(i).getId());
				if (!districtId.equals("0")) {
					if (id.equals(districtId)) {
						cityAdapter.setSelectedPosition(i);
						cityAdapter.notifyDataSetChanged();
						break;
					}
				} else {
					if (id.equals(cityId)) {
						cityAdapter.setSelectedPosition(i);
						cityAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			// Undoes the progress state set in onClick once the grid has data.
			gone(R.id.progressBar);
			visibility(R.id.gv);
		}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 1 is the city selection started from lilyCityChange; any other result
			// is ignored.
			if (resultCode == RESULT_OK && requestCode == 1) {
				cityId = ZhudiSharedPreferenceUtil.getSharedPreferences(this,
						"city", "cityid");
				// A new city starts at whole-city scope, and the old district list is dropped so
				// the panel reloads it for the new cityId.
				districtId = "0";
				cityList = null;
				cityName = ZhudiSharedPreferenceUtil.getSharedPreferences(this,
						"city", "city_name");
				// The broadcast reaches this activity's own AreaChangeReceiver, which refetches
				// districts through hander.
				Intent intent = new Intent();  
		        intent.setAction("com.area.change");  
		        sendBroadcast(intent);
				setText(R.id.tv_district, cityName);
				((TextView) findViewById(R.id.tvCurrentCity)).setText(MainApplication.city);
				
				// A single empty Shop is shown in place of the old city's shops until the new list
				// arrives.
				shopList.clear();
				shopList.add(new Shop());
				adapter.notifyDataSetChanged();
				
				initADData();
				initData();
			}
		}
	    
	    /**
	     * Banner pages for actionItems then adItems; each page is the inflated view itself.
	     */
	    class MyPagerAdapter extends PagerAdapter {
	    	/**
	    	 * The page count is the sum of both lists, so it tracks whatever they hold at the time
	    	 * it is read.
	    	 */
	    	@Override
	    	public int getCount() {
	    		return adItems.size() + actionItems.size();
	    	}

	    	/**
	    	 * instantiateItem returns the page view itself, so a page matches its key by identity.
	    	 */
	    	@Override
	    	public boolean isViewFromObject(View arg0, Object arg1) {
	    		return arg0 == arg1;
	    	}
	    	
	    	@Override
	    	public void destroyItem(ViewGroup container, int position, Object object) {
	    		container.removeView((View) object);
	    	}

	    	@Override
	    	public Object instantiateItem(ViewGroup container, final int position) {
	    		Log.i("test","VP position is "+position);
	    		View v = View.inflate(HomeRT3Activity.this, R.layout.view1, null);
	    		ImageView iv = (ImageView) v.findViewById(R.id.iv_iamge);
	    		// Page p maps to adItems[p - actionItems.size()]; with no actions, page 2 shows
	    		// adItems[2].
	    		if (position >=actionItems.size() ) {
	    			
	    				Log.i("test",adItems.get(position - actionItems.size()).getPreImg());
	    				imageLoader.displayImage(adItems.get(position - actionItems.size()).getPreImg(), iv, options);
		    		container.addView(v);
		    		v.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View arg0) {
		    				// Open type 3 opens the shop by its shopId, 0 or 1 opens the ad in a
		    				// web view, 2 opens the same-city buy home, and any other type does
		    				// nothing.
		    				if (adItems.get(position - actionItems.size()).getOpenType() == 3) {
		    					Bundle bundle = new Bundle();
		    					bundle.putString("id", adItems.get(position - actionItems.size()).getShopId());
		    					startIntentBundleClass(bundle, ShopDetailActivity.class);
		    				} else if (adItems.get(position - actionItems.size()).getOpenType() == 0
		    						|| adItems.get(position - actionItems.size()).getOpenType() == 1) {
		    					// The whole Advertisement is passed to AdWebViewActivity under
		    					// "result" as a Serializable.
		    					Bundle bundle = new Bundle();
		    					bundle.putSerializable("result",
		    							adItems.get(position - actionItems.size()));
		    					startIntentBundleClass(bundle,
		    							AdWebViewActivity.class);
		    				} else if(adItems.get(position - actionItems.size()).getOpenType() == 2){
		    					startIntentClass(CityBuyHomeActivity.class);
		    				}
		    			}
		    		});
				} 
	    		
	    		return v;
	    	}
	    }
}
