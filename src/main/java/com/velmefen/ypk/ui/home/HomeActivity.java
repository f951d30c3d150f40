/*
 * Runs the home screen: it shows ads, a paged list of shops and a drop-down grid for picking a
 * district of the current city. Each network request is a MessageParameter whose activityType
 * picks both the URL built in prepareURL and the branch in parseResponseData. Startup fetches ads
 * (type 4) and only then the shop list (type 0); pull-to-refresh fetches ads (type 5) and then the
 * list again (type 2). The chosen city and district are kept in the shared preference file "city"
 * as dash-joined strings, split here into the static cityId and districtId that the shop request
 * sends. storeItems always starts with one empty Shop entry, so list rows map to storeItems by
 * position minus one.
 */
package com.velmefen.ypk.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CityGridAdapter;
import com.velmefen.ypk.adapter.StoreListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Activate;
import com.velmefen.ypk.model.AdvertiseAndAction;
import com.velmefen.ypk.model.Advertisement;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Home;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.AdvertiseAndActionListParser;
import com.velmefen.ypk.model.parser.AreaParser;
import com.velmefen.ypk.model.parser.HomeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.common.SearchActivity;
import com.velmefen.ypk.ui.common.ShopListActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayShopListActivity;
import com.velmefen.ypk.view.Dialog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HomeActivity extends TemplateActivity implements
		View.OnClickListener {
	private MessageParameter mp;
	/**
	 * True until the first shop-list response has been handled; only that response can raise the
	 * located-district prompt in mpActivity0.
	 */
	private boolean first = true;
	// Shop数据集
	private List<Shop> storeItems = new ArrayList<Shop>();
	private ZhudiPullListView lvStore;
	private StoreListAdapter adapter;
	private Context context;
	/**
	 * Zero-based page sent to the server; reset to 0 whenever a city, district or refresh restarts
	 * the list, and raised by onLoadMore.
	 */
	private int pageNo = 0;
	private int pageSize = 15;
	/**
	 * cityId holds only the city part once initView has split the stored value; districtId is "0"
	 * for the whole city.
	 */
	public static String cityId = "1";
	public static String districtId = "0";
	private String cityName = "";
	private int vipCompany = 1;
	private int takeOut = 0;
	private String areaId = "0";
	private String categoryId = "0";
	private String orderby = "2";
	private int issellor = 0;
	private int cancharge = 0;
	private int cardcharge = 0;
	/**
	 * Replaced by mpActivity4 with each ad response, after which the store adapter is notified.
	 */
	public static List<Advertisement> adItems = new ArrayList<Advertisement>();
	public static List<Activate> actionItems = new ArrayList<Activate>();
	private CityGridAdapter cityAdapter;
	private GridView gv;
	// 外卖专用
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		context = this;

		// Seeds the placeholder row at index 0 before the adapter is built, so the list has its
		// first row even before any data arrives.
		storeItems.add(new Shop());

		// initView must run first: it reads the stored city into cityId and districtId and creates
		// the adapter that the ad response notifies.
		initView();

		// 0 获取要用到的最新广告和推荐码
		initDataAdv();
	}

	@SuppressLint("NewApi")
	private void initView() {

		// Only a hint: loading continues even when positioning is off.
		if (MainApplication.postionFlag == false) {

			ZhudiToastSingle.showToast(context, R.string.open_postion, false);
		}

		// A stored id may carry a district, e.g. "1-12" gives cityId "1" and districtId "12"; a
		// plain "1" sets districtId back to "0". Only the first two dash-separated parts are used.
		cityId = ZhudiSharedPreferenceUtil.getSharedPreferences(context,
				"city", "cityid");
		cityName = ZhudiSharedPreferenceUtil.getSharedPreferences(context,
				"city", "city_name");

		String selectName = cityName;
		if (cityId.contains("-")) {
			String[] sid = cityId.split("-");
			cityId = sid[0];
			districtId = sid[1];
		} else {
			districtId = "0";
		}

		// A stored name like "City-District" keeps "City" in cityName and shows "District" in the
		// header; without a dash the whole name is shown.
		if (cityName.contains("-")) {
			String[] sid = cityName.split("-");
			cityName = sid[0];
			selectName = sid[1];
		}

		setText(R.id.tvCity, selectName);

		lvStore = (ZhudiPullListView) findViewById(R.id.lvStore);
		// 2 is View.OVER_SCROLL_NEVER.
		lvStore.setOverScrollMode(2);

		adapter = new StoreListAdapter(context, storeItems, type, this);
		lvStore.setAdapter(adapter);

		// The footer is the list's last row, which is why the item click handler also treats
		// position getCount() - 1 as "see more".
		View footer = View.inflate(this, R.layout.item_see_more, null);
		footer.findViewById(R.id.tvMoreStore).setOnClickListener(this);
		lvStore.addFooterView(footer);

		// 城市
		gv = (GridView) findViewById(R.id.gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the whole-city entry that mpActivity3 inserts with id "0", so
				// choosing it resets districtId to "0".
				districtId = cityList.get(arg2).getId() + "";

				cityAdapter.setSelectedPosition(arg2);
				cityAdapter.notifyDataSetChanged();

				String nowCity = ZhudiSharedPreferenceUtil
						.getSharedPreferences(context, "city", "city_name");

				if (nowCity.contains("-")) {
					String[] sid = nowCity.split("-");
					nowCity = sid[0];
				}
				// The whole city is stored as the bare cityId; a district is stored as e.g. "1-12"
				// with its name appended to the city name, so initView can split both back on the
				// next start.
				if (arg2 == 0) {
					// 如果选择的是全城 没有区域那么cityid 从新设定为没有区域的 cityId
					setText(R.id.tvCity, nowCity);

					ZhudiSharedPreferenceUtil.setSharedPreferences(context,
							"city", "cityid", cityId);
				} else {
					// 选择的某个区域 cityId 和 districtId 合并进行存储
					ZhudiSharedPreferenceUtil.setSharedPreferences(context,
							"city", "cityid", cityId + "-" + districtId);
					nowCity = nowCity + "-"
							+ cityAdapter.getItem(arg2).getName();

					setText(R.id.tvCity, cityAdapter.getItem(arg2).getName());
				}

				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "city",
						"city_name", nowCity);

				// Closes the panel and hides the list until the new first page arrives;
				// mpActivity0 makes lvStore visible again.
				gone(findViewById(R.id.ll));
				gone(lvStore);
				((ImageView) findViewById(R.id.ivTo))
						.setImageResource(R.drawable.ic_down);
				// 情况商家信息列表 重新获取数据
				storeItems.clear();
				storeItems.add(new Shop());
				adapter.notifyDataSetChanged();
				// Restarts paging from the first page for the new district.
				pageNo = 0;
				initData();
			}
		});

		// Loading more by pulling is disabled here and again after each shop response; only
		// pull-to-refresh is offered.
		lvStore.setPullRefreshEnable(true);
		lvStore.setPullLoadEnable(false);
		lvStore.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
			@Override
			public void onRefresh() {

				// 重新刷新广告界面
				mp = new MessageParameter();
				// Type 5 sends the same ad request as initDataAdv, but its response restarts the
				// shop list at page 0 through type 2, whose handler stops the refresh indicator.
				mp.activityType = 5;

				mp.stringParams = new HashMap<String, String>();
				// The ad request always sends cityId "1" and fromBy "1", and the sign is computed
				// over exactly these pairs.
				mp.stringParams.put("cityId", "1");
				mp.stringParams.put("fromBy", "1");
				mp.stringParams.put(
						"sign",
						ApiCore.sign("cityId", "1", "fromBy", "1"));

				processThread(mp, new AdvertiseAndActionListParser(), false);
			}

			@Override
			public void onLoadMore() {
				// Advances the page before the request so prepareURL sends the next page number.
				pageNo++;
				initData();
			}
		});

		findViewById(R.id.rlSearch).setOnClickListener(this);

		lvStore.setOnItemClickListener(new myStoreItems());

		// 扫一扫
		findViewById(R.id.rllyZxing).setOnClickListener(this);

		findViewById(R.id.lilyCity).setOnClickListener(this);

		findViewById(R.id.viewBlack).setOnClickListener(this);

		findViewById(R.id.lilyCityChange).setOnClickListener(this);

	}

	private void initData() {

		// 获取商家数据
		mp = new MessageParameter();
		// Type 0 sets no parameters here; prepareURL builds the whole query from the fields.
		mp.activityType = 0;

		processThread(mp, new HomeParser(), false);
	}

	private void initDataAdv() {
		// 0 广告和推荐
		mp = new MessageParameter();
		// Type 4's response calls initData, so the list is always requested after the ads are in.
		mp.activityType = 4;

		mp.stringParams = new HashMap<String, String>();
		// Same fixed, signed parameters as the refresh path in initView.
		mp.stringParams.put("cityId", "1");
		mp.stringParams.put("fromBy", "1");
		mp.stringParams.put(
				"sign",
				ApiCore.sign("cityId", "1", "fromBy", "1"));

		processThread(mp, new AdvertiseAndActionListParser());
	}

	private void initDataCity() {
		mp = new MessageParameter();
		// Fetches the districts of cityId; mpActivity3 fills the grid from the result.
		mp.activityType = 3;

		processThread(mp, new AreaParser(), false);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lilyCityChange:
			gone(findViewById(R.id.ll));
			
			((ImageView) findViewById(R.id.ivTo))
					.setImageResource(R.drawable.ic_down);
			
			// Request code 1 is matched in onActivityResult when the city picker returns
			// RESULT_OK.
			startIntentForResult(CitySelectActivity.class, 1);

			break;
		case R.id.rllyZxing:
			payZxing();
			break;
		case R.id.viewBlack:
		case R.id.lilyCity:
			// The same handler opens and closes the panel; the arrow icon, ic_up or ic_down,
			// tracks its state.
			if (findViewById(R.id.ll).getVisibility() == View.GONE) {
				visibility(findViewById(R.id.ll));
				((ImageView) findViewById(R.id.ivTo))
						.setImageResource(R.drawable.ic_up);

				// 匹配当前的信息
				// 1 显示当前城市
				String name = cityName;
				if (cityName.contains("-")) {
					name = cityName.split("-")[0];
				}
				setText(R.id.tvCurrentCity, name);

				// 2 获取全部城市列表信息 原则是 每次切换的时候不再获取 除非 切换后 和数据存储里的城市不对应
				// 条件就是前一个城市不对应
				String city = ZhudiSharedPreferenceUtil.getSharedPreferences(
						context, "city", "cityid");

				if (city.contains("-")) {
					city = city.split("-")[0];
				}

				// 区数据没获取到 或则 城市 不对应的 从新获取
				if (cityList == null || !city.equals(cityId)) {

					// Districts are refetched only when none are loaded or the stored city part no
					// longer equals cityId; the spinner shows and the grid hides until mpActivity3
					// fills it.
					visibility(R.id.progressBar);
					gone(R.id.gv);
					initDataCity();
				}
			} else {
				gone(findViewById(R.id.ll));
				((ImageView) findViewById(R.id.ivTo))
						.setImageResource(R.drawable.ic_down);
			}

			break;
		case R.id.rlSearch:
			// While the panel is open, a tap here only closes it; payZxing follows the same
			// pattern.
			if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
				gone(findViewById(R.id.ll));
				((ImageView) findViewById(R.id.ivTo))
						.setImageResource(R.drawable.ic_down);
			} else {
				startIntentClass(SearchActivity.class);
			}
			break;

		case R.id.tvMoreStore:
			Log.i("test", "tvMoreStore");

			// type 1 is the regular shop list and any other value the takeaway list, matching the
			// split in prepareURL and the item click handler.
			if (type == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("id", "0");
				bundle.putString("types", "全部分类");
				startIntentBundleClass(bundle, ShopListActivity.class);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("id", "0");
				bundle.putString("types", "外卖分类");
				startIntentBundleClass(bundle, TakeawayShopListActivity.class);
			}

			break;
		}
	}

	// 会员扫一扫付款 方法
	private void payZxing() {

		if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
			gone(findViewById(R.id.ll));
			((ImageView) findViewById(R.id.ivTo))
					.setImageResource(R.drawable.ic_down);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ZxingActivity.class);
			// CLEAR_TOP reuses a scanner activity already in the task by closing the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Each branch matches a request made with the same activityType; 4 and 5 both parse ads
		// but chain different shop requests.
		if (mp.activityType == 0) {
			// 首页数据获取行
			mpActivity0(mp);

		} else if (mp.activityType == 1) {
			// 个人信息获取 位置
			mpActivity1(mp);
		} else if (mp.activityType == 2) {
			// 一般刷新 需要将广告同时刷新

			mpActivity2(mp);

		} else if (mp.activityType == 3) {
			// 城市信息获取
			mpActivity3(mp);
		} else if (mp.activityType == 4) {
			mpActivity4(mp);
			// 然后加载列表数据
			initData();
		} else if (mp.activityType == 5) {
			mpActivity4(mp);

			// 然后加载列表数据
			// 一般刷新 需要将广告同时刷新
			pageNo = 0;
			// A new parameter object carries the type 2 shop request; mpActivity2 clears the list
			// and stops the refresh indicator.
			MessageParameter mp1 = new MessageParameter();
			mp1.activityType = 2;
			processThread(mp1, new HomeParser(), false);
		}
	}

	private void mpActivity0(MessageParameter mp) {
		Home home = (Home) mp.messageInfo;

		// The response replaces the list rather than appending to it: the placeholder is re-added
		// first, then the received shops.
		List<Shop> noticeList = home.getHotCompanyList();
		if (noticeList != null) {

			storeItems.clear();

			storeItems.add(new Shop());

			storeItems.addAll(noticeList);

			adapter.notifyDataSetChanged();

			// An empty page after the first one means no more shops, e.g. pageNo 2 with 0 shops
			// shows the "nomore" toast.
			if (pageNo != 0 && noticeList.size() == 0) {

				ZhudiToastSingle.showToast(context, R.string.nomore, false);

				lvStore.setPullLoadEnable(false);
			} else {
				lvStore.setPullLoadEnable(false);
			}
		}

		visibility(lvStore);
		lvStore.stopLoadMore();

		// 判断用户定位城市是否提示
		if (first == true) {

			// If the located district differs from districtId and the city is "1", the user is
			// asked whether to switch.
			final String postionDistrictId = MainApplication.districtId;

			if (!postionDistrictId.equals(districtId)) {
				if (cityId.equals("1")) {
					String message = getString(R.string.qiehuan_unlogin2);
					message = String.format(message, MainApplication.netCity);

					Dialog.Confirm(context, R.string.dialog_wenxin_title,

					message, R.string.dialog_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming stores the located district like a grid pick, as
									// "cityId-district" with a dash-joined name under a fixed city
									// prefix, then reloads page 0.
									cityName = "宁波-" + MainApplication.netCity;
									districtId = postionDistrictId;

									setText(R.id.tvCity,
											MainApplication.netCity);

									ZhudiSharedPreferenceUtil
											.setSharedPreferences(context,
													"city", "cityid", cityId
															+ "-"
															+ postionDistrictId);

									ZhudiSharedPreferenceUtil
											.setSharedPreferences(context,
													"city", "city_name",
													cityName);
									// 情况商家信息列表 重新获取数据
									storeItems.clear();
									storeItems.add(new Shop());
									adapter.notifyDataSetChanged();
									pageNo = 0;
									initData();
								}
							}, R.string.dialog_cancel, null);

				}
			}
		}
		// Cleared after the first response whatever the dialog outcome, so later reloads never
		// prompt again.
		first = false;
	}

	private void mpActivity1(MessageParameter mp) {
	}

	private void mpActivity2(MessageParameter mp) {
		// Unlike mpActivity0, the list is cleared before the response is checked, so a response
		// without shops leaves only the placeholder.
		storeItems.clear();
		storeItems.add(new Shop());

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		Home home = (Home) mp.messageInfo;

		List<Shop> noticeList = home.getHotCompanyList();
		if (noticeList != null) {

			storeItems.addAll(noticeList);

			if (pageNo != 0 && noticeList.size() == 0) {

				ZhudiToastSingle.showToast(context, R.string.nomore, false);

				lvStore.setPullLoadEnable(false);
			} else {
				lvStore.setPullLoadEnable(false);
			}
		}

		// 更新数据
		adapter.notifyDataSetChanged();
		// Ends the pull-to-refresh started in initView's onRefresh.
		lvStore.stopRefresh();
	}

	/**
	 * Districts of the current city with a whole-city entry at index 0; null means they must be
	 * fetched again.
	 */
	private List<Area> cityList;

	private void mpActivity3(MessageParameter mp) {
		Area userMsg = (Area) mp.messageInfo;

		cityList = userMsg.getSecondList();

		// 顶部加入全城的信息
		Area quanArea = new Area();
		quanArea.setId("0");
		quanArea.setName("全城");

		if (cityList != null) {
			// The whole-city entry goes first so grid position 0 always means the whole city,
			// which the grid click handler relies on.
			cityList.add(0, quanArea);
		} else {
			cityList = new ArrayList<Area>();
			cityList.add(quanArea);
		}

		cityAdapter = new CityGridAdapter(context, cityList);
		gv.setAdapter(cityAdapter);

		// Preselects the current district; with districtId "0" it looks for an entry whose id
		// equals cityId instead. The loop stops at the first match, and if none matches it selects
		// nothing.
		for (int i = 0; i < cityList.size(); i++) {
			String id = cityList.get(i).getId() + "";

			if (!districtId.equals("0")) {
				if (id.equals(districtId)) {
					cityAdapter.setSelectedPosition(i);
					cityAdapter.notifyDataSetChanged();
					break;
				}

			} else {
				// 市如果相等 那么就选择全部
				if (id.equals(cityId)) {
					cityAdapter.setSelectedPosition(i);
					cityAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

		gone(R.id.progressBar);
		visibility(R.id.gv);

	}

	/**
	 * mpActivity4 广告activatie 一起获取
	 * */
	private void mpActivity4(MessageParameter mp) {
		// Both lists are replaced by the response's lists and the store adapter is notified.
		AdvertiseAndAction aa = (AdvertiseAndAction) mp.messageInfo;

		// 广告
		adItems = aa.getAdMap();
		actionItems = aa.getActivateMap();

		adapter.notifyDataSetChanged();
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;

		// Types 0 and 2 build the same shop query; type 2 sends takeout=1 and vipCompany=0, any
		// other type takeout=0 and vipCompany=1.
		if (mp.activityType == 0 || mp.activityType == 2) {
			// 商家信息
			if (type == 2) {
				vipCompany = 0;
				takeOut = 1;
			} else {
				vipCompany = 1;
				takeOut = 0;
			}
			// Every query parameter below appears here with the same value, in a different order,
			// so the signed pairs and the query string are kept in step.
			String sign = ApiCore.sign("lng", MainApplication.mLongitude,
					"lat", MainApplication.mLatitude, "cityId", cityId,
					"districtId", districtId, "pageNo", pageNo, "pageSize",
					pageSize, "areaId", "0", "sortType", "2", "chargeSite", "0",
					"queryText", "", "takeout", takeOut, "vipCompany",
					vipCompany, "memberDiscount", "0", "catId", "0", "takeoutCatId", "0");
			url = "/companyShop/newCategory" + "?lng="
					+ MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&cityId=" + cityId
					+ "&districtId=" + districtId + "&pageNo=" + pageNo
					+ "&pageSize=" + pageSize + "&areaId=0&sortType=2"
					+ "&chargeSite=0" + "&takeout=" + takeOut
					+ "&memberDiscount=0" + "&catId=0" + "&takeoutCatId=0" + "&queryText="
					+ "&vipCompany=" + vipCompany + "&sign=" + sign;

		} else if (mp.activityType == 1) {
			url = "?action=user-userinfo";
		} else if (mp.activityType == 3) {
			// Only the city part is sent and signed, so the districts are those of the whole city.
			String sign = ApiCore.sign("cityAreaId", cityId);
			url = "/area/childrenArea?cityAreaId=" + cityId + "&sign=" + sign;
		} else if (mp.activityType == 4) {
			// Types 4 and 5 share this path; their cityId, fromBy and sign are set in
			// mp.stringParams, not in this URL.
			url = "/ad/indexList";
		} else if (mp.activityType == 5) {
			url = "/ad/indexList";
		}

		// Any other activityType yields null.
		return url;
	}

	@Override
	protected String parseTimeoutErrorData() {
		return super.parseTimeoutErrorData();
	}

	// ---------------------------------------------------------------
	// 接收当期城市
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Only a RESULT_OK answer to request 1 from the city picker is handled; other results
		// leave the screen unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case 1:
				// Unlike initView, the stored id is used without splitting, and the district
				// resets to the whole city.
				cityId = ZhudiSharedPreferenceUtil.getSharedPreferences(
						context, "city", "cityid");
				districtId = "0";
				// Setting cityList to null forces the district grid to reload for the new city the
				// next time the panel opens.
				cityList = null;
				cityName = ZhudiSharedPreferenceUtil.getSharedPreferences(
						context, "city", "city_name");

				gone(lvStore);
				setText(R.id.tvCity, cityName);
				if (!cityName.equals("")) {
					setText(R.id.tvCurrentCity, cityName);

				}
				((ImageView) findViewById(R.id.ivTo))
						.setImageResource(R.drawable.ic_down);

				// 情况商家信息列表 重新获取数据
				storeItems.clear();
				storeItems.add(new Shop());
				adapter.notifyDataSetChanged();

				pageNo = 0;

				initData();
				// 附近页也换到新城市
				sendBroadcast(new Intent("com.area.change"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Switching type changes the filters in prepareURL and the click targets; the list is
	 * refetched keeping the current pageNo.
	 */
	public void setSelectPosition(int position) {
		type = position;

		// 代码重新刷新数据
		initData();
	}

	/**
	 * inner class——>>>商家列表条目点击
	 */
	class myStoreItems implements AdapterView.OnItemClickListener {

		/**
		 * method->>> 条目点击回调
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Log.i("test", "onItemClick AdapterView.lenth is" + parent.getCount()
					+ " arg2 is " + position);

			// 前者是分享的一张图片 后者是查看更多
			if (position == 1 || position == parent.getCount() - 1) {
				if (position == parent.getCount() - 1) {

					if (type == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("id", "0");
						bundle.putString("types", "全部分类");
						startIntentBundleClass(bundle, ShopListActivity.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("id", "0");
						bundle.putString("types", "外卖分类");
						startIntentBundleClass(bundle,
								TakeawayShopListActivity.class);
					}
				}
			} else {
				// Regular shops open the detail screen by id; takeaway shops pass id and name to
				// the takeaway chooser.
				if (type == 1) {

					Bundle bundle = new Bundle();
					bundle.putString("id", adapter.getItem(position - 1)
							.getId() + "");

					startIntentBundleClass(bundle, ShopDetailActivity.class);
				} else {

					Bundle bundle = new Bundle();
					bundle.putString("id", storeItems.get(position - 1).getId());
					bundle.putString("name", storeItems.get(position - 1)
							.getName());

					startIntentBundleClass(bundle,
							TakeawayChooseListActivity.class);
				}
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Done in onResume rather than onCreate, so the value is set again each time the screen
		// returns to the foreground.
		MainApplication.activityFlag=1;
	}
}
