/*
 * Hosts two shop-list fragments, a VIP-company list and a takeout list, in one container and
 * switches between them from tab taps. It also opens search or a map of the visible list. Network
 * work goes through the inherited processThread: prepareURL turns a MessageParameter's
 * activityType into a request path, and parseResponseData routes the parsed result by that same
 * type to the matching mpActivity method, which feeds a fragment. Types 0 and 4 are shop pages, 1
 * and 3 category lists, and 2 and 5 area lists. The city id is read from shared preferences at
 * start and read again whenever a "com.area.change" broadcast arrives, after which both fragments
 * are told of the change.
 */
package com.velmefen.ypk.ui.near;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.ShaunTemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Category;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.CategoryParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.common.SearchActivity;
import com.umeng.socialize.utils.Log;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NearRT3Activity extends ShaunTemplateActivity implements
		View.OnClickListener {
	public NearRT3Activity() {

		// Created in the constructor, so it binds to the looper of the thread that builds the
		// activity; AreaChangeReceiver posts message 1 here to apply an area change.
		hander = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(
							NearRT3Activity.this, "city", "cityid");
					// Keeps the part before the first dash, e.g. "310-2" gives "310"; a value
					// without a dash is used whole, and a missing preference leaves cityId null.
					cityId = (idTemp != null && idTemp.contains("-")) ? idTemp
							.split("-")[0] : idTemp;
					// Both fragments are notified, including the hidden one, so either tab sees
					// the new area when shown.
					vipCompanyFragment.setAreaChange();
					takeOutCompanyFragment.setAreaChange();

				}
					break;
				}
			}
		};
	}

	private MessageParameter mp;

	/**
	 * Both fragments are placed in this single FrameLayout and toggled with hide/show rather than
	 * replaced.
	 */
	private final int CONTAINER_ID = R.id.fl_frag_container;
	private FrameLayout pagerView;
	private VipCompanyFragment vipCompanyFragment;// 超值商家
	private TakeOutCompanyFragment takeOutCompanyFragment;// 外卖商家
	private ArrayList<Category> vipCategoryItems = new ArrayList<Category>();// 类别
	private ArrayList<Area> bizareasItems;// 地点
	private ArrayList<Category> takeAwayCategoryItems = new ArrayList<Category>();// 类别
	private List<Area> cityItems = new ArrayList<Area>(); // 地区;
	/**
	 * Stays "0" when no city preference is stored; it is sent as cityAreaId for area requests
	 * (types 2 and 5) and becomes the id of the leading placeholder area.
	 */
	private String cityId = "0";
	private AreaChangeReceiver receiver;// 地区广播

	private Handler hander;
	private int pageNo = 0;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rt3_near);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		receiver = new AreaChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.area.change");
		registerReceiver(receiver, filter);

		// initView must run before initData, because the type 1 response is handed to
		// vipCompanyFragment, which has to exist by then.
		initBaseData();
		initBaseView();
		initView();
		initData();
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 1;
		// Asks for type 1, the VIP category list; in this class no other request type is started
		// directly.
		processThread(mp, new CategoryParser(), false);
	}

	private void initView() {
		pagerView = (FrameLayout) findViewById(CONTAINER_ID);
		vipCompanyFragment = new VipCompanyFragment();
		takeOutCompanyFragment = new TakeOutCompanyFragment();
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// Only the VIP fragment is added at start; the takeout fragment is created but joins the
		// container on the first takeout tab tap.
		fTransaction.add(CONTAINER_ID, vipCompanyFragment);
		fTransaction.commit();
	}

	private void initBaseData() {

		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this, "city",
				"cityid")) {// 城市
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(this,
					"city", "cityid");
			String cityName = ZhudiSharedPreferenceUtil.getSharedPreferences(
					this, "city", "city_name");
			// Same split rule as the handler; here the preference was checked non-empty first.
			if (idTemp.contains("-")) {
				String[] temp = idTemp.split("-");
				cityId = temp[0];
			} else {
				cityId = idTemp;
			}

		}
	}

	private void initBaseView() {
		findViewById(R.id.iv_map).setOnClickListener(this);
		findViewById(R.id.ll_vipcompany).setOnClickListener(this);
		findViewById(R.id.ll_takeout).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes any open selector in both fragments before leaving for another screen.
		case R.id.iv_search: {
			takeOutCompanyFragment.hideAllSelector();
			vipCompanyFragment.hideAllSelector();
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.iv_map: {
			takeOutCompanyFragment.hideAllSelector();
			vipCompanyFragment.hideAllSelector();
			Intent intentMap = new Intent(this, NearMapActivity.class);
			// The visible fragment decides which categories and shops go to the map, tagged type 1
			// for VIP and 2 for takeout.
			if (vipCompanyFragment.isVisible()) {
				intentMap.putExtra("catagory", vipCategoryItems);
				intentMap.putExtra("data", vipCompanyFragment.storeItems);
				intentMap.putExtra("type", 1);
			} else {
				intentMap.putExtra("catagory", takeAwayCategoryItems);
				intentMap.putExtra("data", takeOutCompanyFragment.storeItems);
				intentMap.putExtra("type", 2);
			}
			startActivity(intentMap);
		}
			break;
		case R.id.ll_vipcompany: {

			FragmentManager fManagerVip = getSupportFragmentManager();
			FragmentTransaction fTransactionVip = fManagerVip
					.beginTransaction();
			// Three cases: already visible does nothing, added but hidden is swapped in, and not
			// yet added is added.
			if (vipCompanyFragment.isAdded()) {
				if (!vipCompanyFragment.isVisible()) {
					takeOutCompanyFragment.hideAllSelector();
					fTransactionVip.hide(takeOutCompanyFragment);
					vipCompanyFragment.hideAllSelector();
					fTransactionVip.show(vipCompanyFragment);
					fTransactionVip.commit();

					// The tab indicator views are switched by hand to match whichever fragment is
					// now shown.
					findViewById(R.id.view_takeout).setVisibility(View.GONE);
					findViewById(R.id.view_vipcompany)
							.setVisibility(View.VISIBLE);
				}
			} else {
				takeOutCompanyFragment.hideAllSelector();
				fTransactionVip.add(CONTAINER_ID, vipCompanyFragment);
				fTransactionVip.commit();
				findViewById(R.id.view_takeout).setVisibility(View.GONE);
				findViewById(R.id.view_vipcompany).setVisibility(View.VISIBLE);
			}
		}
			break;
		case R.id.ll_takeout: {
			FragmentManager fManagerTakeout = getSupportFragmentManager();
			FragmentTransaction fTransactionTakeout = fManagerTakeout
					.beginTransaction();
			if (takeOutCompanyFragment.isAdded()) {
				if (!takeOutCompanyFragment.isVisible()) {
					vipCompanyFragment.hideAllSelector();
					fTransactionTakeout.hide(vipCompanyFragment);
					fTransactionTakeout.show(takeOutCompanyFragment);
					fTransactionTakeout.commit();

					findViewById(R.id.view_vipcompany).setVisibility(
							View.GONE);
					findViewById(R.id.view_takeout).setVisibility(View.VISIBLE);

				}
			} else {
				// First takeout tap: the fragment is added and the VIP fragment hidden in the same
				// transaction, so only takeout shows.
				vipCompanyFragment.hideAllSelector();
				fTransactionTakeout.add(CONTAINER_ID, takeOutCompanyFragment);
				fTransactionTakeout.hide(vipCompanyFragment);
				fTransactionTakeout.commit();
				findViewById(R.id.view_vipcompany).setVisibility(
						View.GONE);
				findViewById(R.id.view_takeout).setVisibility(View.VISIBLE);
			}

		}
			break;
		}
	}

	/* 配置参数 start */
	private void mpActivity0(MessageParameter mp) {
		// Assumes the parser for type 0 produced an ArrayList of Shop; a different type would fail
		// this cast.
		@SuppressWarnings("unchecked")
		ArrayList<Shop> list = (ArrayList<Shop>) mp.messageInfo;
		vipCompanyFragment.setDataMore(list);
	}

	private void mpActivity4(MessageParameter mp) {
		@SuppressWarnings("unchecked")
		ArrayList<Shop> list = (ArrayList<Shop>) mp.messageInfo;
		takeOutCompanyFragment.setDataMore(list);
	}

	private void mpActivity1(MessageParameter mp) {
		// Rebuilt on each response with a leading "all" entry of id "0", so the fragment always
		// receives at least one category.
		vipCategoryItems.clear();
		Category category = new Category("0", "分类", "all");
		vipCategoryItems.add(category);
		vipCategoryItems.addAll((List<Category>) mp.messageInfo);
		vipCompanyFragment.setCategory(vipCategoryItems);
	}

	private void mpActivity2(MessageParameter mp) {
		// The area list is shared by both fragments; whichever of types 2 or 5 answers last
		// replaces cityItems.
		Area allArea = (Area) mp.messageInfo;
		if (allArea.getSecondList() != null) {
			cityItems = allArea.getSecondList();
			// Inserts a placeholder at index 0 carrying the current cityId and no children,
			// directly into the list returned by getSecondList.
			cityItems.add(0, new Area(cityId, "商圈", new ArrayList<Area>()));
			vipCompanyFragment.setCityItems(cityItems);
		}
	}

	private void mpActivity5(MessageParameter mp) {
		Area allArea = (Area) mp.messageInfo;
		// With no second-level list, the takeout fragment keeps its previous areas.
		if (allArea.getSecondList() != null) {
			cityItems = allArea.getSecondList();
			cityItems.add(0, new Area(cityId, "商圈", new ArrayList<Area>()));
			takeOutCompanyFragment.setCityItems(cityItems);
		}
	}

	private void mpActivity3(MessageParameter mp) {

		takeAwayCategoryItems.clear();
		Category category = new Category("0", "分类", "all");
		takeAwayCategoryItems.add(category);
		takeAwayCategoryItems.addAll((List<Category>) mp.messageInfo);

		takeOutCompanyFragment.setCategory(takeAwayCategoryItems);
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Each branch mirrors the matching activityType in prepareURL; an unmatched type is
		// ignored.
		if (mp.activityType == 0) {
			mpActivity0(mp);
		} else if (mp.activityType == 1) {
			mpActivity1(mp);
		} else if (mp.activityType == 2) {
			mpActivity2(mp);
		} else if (mp.activityType == 3) {
			mpActivity3(mp);
		} else if (mp.activityType == 4) {
			mpActivity4(mp);
		} else if (mp.activityType == 5) {
			mpActivity5(mp);
		}
	}

	@Override
	protected String prepareURL(final MessageParameter mp) throws Exception {
		StringBuffer buf = new StringBuffer();
		String url = null;
		String sign = null;
		if (mp.activityType == 0) {
			buf.append("/companyShop/newShopList");
			// Filters come from VipCompanyFragment's static fields and paging from its instance;
			// the fixed flags takeout=0 and vipCompany=1 mark this as the VIP list. The signature
			// covers the same name/value pairs as the query string below, so a parameter added to
			// one belongs in the other.
			sign = ApiCore.sign("lng", MainApplication.mLongitude, "lat",
					MainApplication.mLatitude, "sortType",
					VipCompanyFragment.orderby, "catId",
					VipCompanyFragment.categoryId, "chargeSite", 0, "takeout",
					0, "pageNo", vipCompanyFragment.pageNo, "pageSize",
					vipCompanyFragment.pageSize, "cityId",
					VipCompanyFragment.cityId, "districtId",
					VipCompanyFragment.districtId, "areaId",
					VipCompanyFragment.areaId, "queryText", "", "vipCompany", 1,
					"memberDiscount", 0, "takeoutCatId", 0);
			buf.append("?lng=" + MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&sortType="
					+ VipCompanyFragment.orderby + "&catId="
					+ VipCompanyFragment.categoryId + "&chargeSite=" + 0
					+ "&takeout=" + 0 + "&pageNo=" + vipCompanyFragment.pageNo
					+ "&pageSize=" + vipCompanyFragment.pageSize + "&cityId="
					+ VipCompanyFragment.cityId + "&districtId="
					+ VipCompanyFragment.districtId + "&areaId="
					+ VipCompanyFragment.areaId + "&vipCompany=" + 1
					+ "&memberDiscount=" + 0 + "&takeoutCatId=" + 0
					+ "&queryText=" + "" + "&sign=" + sign);
			url = buf.toString();
		} else if (mp.activityType == 1) {
			// Types 1 and 3 are fixed paths with no parameters and no signature.
			url = "/category/all";
		} else if (mp.activityType == 2 || mp.activityType == 5) {
			buf.append("/area/childrenArea");
			// Types 2 and 5 share one request, signed over the activity's cityId; only the
			// response routing differs.
			sign = ApiCore.sign("cityAreaId", cityId);
			buf.append("?cityAreaId=" + cityId + "&sign=" + sign);
			url = buf.toString();
		} else if (mp.activityType == 3) {
			url = "/category/takeout";
		} else if (mp.activityType == 4) {
			buf.append("/companyShop/newShopList");
			// Mirror of type 0 with takeout=1 and vipCompany=0; the category goes in takeoutCatId
			// while catId is fixed at 0.
			sign = ApiCore.sign("lng", MainApplication.mLongitude, "lat",
					MainApplication.mLatitude, "sortType",
					TakeOutCompanyFragment.orderby, "catId", 0, "chargeSite",
					0, "takeout", 1, "pageNo", takeOutCompanyFragment.pageNo,
					"pageSize", takeOutCompanyFragment.pageSize, "cityId",
					TakeOutCompanyFragment.cityId, "districtId",
					TakeOutCompanyFragment.districtId, "areaId",
					TakeOutCompanyFragment.areaId, "queryText", "",
					"vipCompany", 0, "memberDiscount", 0, "takeoutCatId",
					TakeOutCompanyFragment.categoryId);
			buf.append("?lng=" + MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&sortType="
					+ TakeOutCompanyFragment.orderby + "&catId=" + 0
					+ "&chargeSite=" + 0 + "&takeout=" + 1 + "&pageNo="
					+ takeOutCompanyFragment.pageNo + "&pageSize="
					+ takeOutCompanyFragment.pageSize + "&cityId="
					+ TakeOutCompanyFragment.cityId + "&districtId="
					+ TakeOutCompanyFragment.districtId + "&areaId="
					+ TakeOutCompanyFragment.areaId + "&vipCompany=" + 0
					+ "&memberDiscount=" + 0 + "&takeoutCatId="
					+ TakeOutCompanyFragment.categoryId + "&queryText=" + ""
					+ "&sign=" + sign);
			url = buf.toString();
		}
		// Null for any activityType not handled above.
		return url;
	}

	/* 配置参数 end */
	/** 监听地区变化广播 */
	class AreaChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("text11", "NearRT3Activity onReceive");
			// The filter registers only this action, so every delivered broadcast reaches this
			// branch.
			if (intent.getAction().equals("com.area.change")) {
				hander.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here, after super.onDestroy, stops area broadcasts from reaching the
		// handler once the activity is gone.
		unregisterReceiver(receiver);
	}
}
