package com.velmefen.ypk.ui.takeaway;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.TakeawayStoreListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.ShopListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The takeaway shops of the chosen city in the takeaway category of the "id" extra ("0" is all),
 * asked as the near tab asks for its takeaway list and paged as ShopListActivity pages: type 3
 * asks for page 0 and replaces the list, type 0 appends the next page.
 */
@SuppressLint("ResourceAsColor")
public class TakeawayShopListActivity extends TemplateActivity{

	private ZhudiPullListView lvNear;
	private List<Shop> storeItems = new ArrayList<Shop>();
	private TakeawayStoreListAdapter adapter;
	private int pageNo = 0;
	private int pageSize = 10;
	private String categoryId = "0";
	private String cityId = "0";// 区
	private String districtId = "0";// 县

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeaway_shop_list);
		// 区id 或 区id-县id
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this,
				"city", "cityid")) {
			String[] idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					this, "city", "cityid").split("-");
			cityId = idTemp[0];
			if (idTemp.length > 1) {
				districtId = idTemp[1];
			}
		}
		backActivity(findViewById(R.id.rlBack));
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent()
				.getStringExtra("types"));
		categoryId = getIntent().getStringExtra("id");
		lvNear = (ZhudiPullListView) findViewById(R.id.lvNear);
		adapter = new TakeawayStoreListAdapter(this, storeItems);
		lvNear.setAdapter(adapter);
		lvNear.setPullRefreshEnable(true);
		lvNear.setPullLoadEnable(true);
		lvNear.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 0;
				initData(3, false);
			}

			@Override
			public void onLoadMore() {
				pageNo++;
				initData(0, false);
			}
		});
		lvNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 第0行是下拉刷新的头
				Bundle bundle = new Bundle();
				bundle.putString("id", storeItems.get(arg2 - 1).getId());
				bundle.putString("name", storeItems.get(arg2 - 1).getName());
				startIntentBundleClass(bundle, TakeawayChooseListActivity.class);
			}
		});
		initData(3, true);
	}

	private void initData(int activityType, boolean isProcess) {
		gone(findViewById(R.id.tvNoStore));
		MessageParameter mp = new MessageParameter();
		mp.activityType = activityType;
		processThread(mp, new ShopListParser(), isProcess);
	}

	/**
	 * An empty first page shows tvNoStore and turns off load-more; an empty later page only shows
	 * the "no more" toast.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		List<Shop> list = (List<Shop>) mp.messageInfo;
		if (mp.activityType == 3) {
			storeItems.clear();
		}
		storeItems.addAll(list);
		adapter.notifyDataSetChanged();
		if (pageNo != 0 && list.size() == 0) {
			ZhudiToastSingle.showToast(this, R.string.nomore,
					Boolean.valueOf(false));
		}
		if (pageNo == 0 && storeItems.size() == 0) {
			visibility(findViewById(R.id.tvNoStore));
		}
		lvNear.setPullLoadEnable(pageNo != 0 || storeItems.size() != 0);
		lvNear.stopLoadMore();
		lvNear.stopRefresh();
	}

	/**
	 * As NearRT3Activity asks for the near tab's takeaway list: catId is 0 and the category goes
	 * as takeoutCatId. The signed values are the ones in the query string.
	 */
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String sign = ApiCore.sign("lng", MainApplication.mLongitude, "lat",
				MainApplication.mLatitude, "sortType", 1, "catId", 0,
				"chargeSite", 0, "takeout", 1, "pageNo", pageNo, "pageSize",
				pageSize, "cityId", cityId, "districtId", districtId, "areaId",
				0, "queryText", "", "vipCompany", 0, "memberDiscount", 0,
				"takeoutCatId", categoryId);
		return "/companyShop/newShopList?lng=" + MainApplication.mLongitude
				+ "&lat=" + MainApplication.mLatitude
				+ "&sortType=1&catId=0&chargeSite=0&takeout=1&pageNo="
				+ pageNo + "&pageSize=" + pageSize + "&cityId=" + cityId
				+ "&districtId=" + districtId
				+ "&areaId=0&vipCompany=0&memberDiscount=0&takeoutCatId="
				+ categoryId + "&queryText=&sign=" + sign;
	}
	
	
	
	
}
