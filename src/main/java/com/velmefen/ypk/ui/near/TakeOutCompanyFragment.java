/*
 * Lists shops in a pull-to-refresh view that can be filtered by category, by city and business
 * area, and by sort order, each chosen from a drop-down panel. The current filter lives in static
 * string fields. Every change resets pageNo to 0, clears storeItems and calls initData, which asks
 * the host ShaunTemplateActivity for the shop list again. Category, area and shop results arrive
 * through the public setters setCategory, setCityItems and setDataMore. onCreate restores the
 * saved city before onCreateView builds the views and fires the requests, and setAreaChange later
 * rereads the saved city and resets every filter.
 */
package com.velmefen.ypk.ui.near;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.BaseFragment;
import com.velmefen.ypk.R;
import com.velmefen.ypk.ShaunTemplateActivity;
import com.velmefen.ypk.adapter.BizareasAdapter;
import com.velmefen.ypk.adapter.CategoryAdapter;
import com.velmefen.ypk.adapter.CityAdapter;
import com.velmefen.ypk.adapter.NearStoreListAdapter;
import com.velmefen.ypk.adapter.SortAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Category;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.AreaParser;
import com.velmefen.ypk.model.parser.CategoryParser;
import com.velmefen.ypk.model.parser.ShopListParser;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter fields below are static, so their values outlive a single fragment instance and are
 * shared by all instances; only onCreate, setAreaChange and the selection listeners change them.
 */
public class TakeOutCompanyFragment extends BaseFragment implements View.OnClickListener {

	// 商户的分类id
	public static String categoryId = "0";
	// 排序
	public static String orderby = "1";
	// 城市
	public static String cityId = "0";
	// 商圈城市
	public static String districtId = "0";
	// 商圈
	public static String areaId = "0";
	/**
	 * Each request method replaces this with a new parameter object, so it always holds the most
	 * recent request.
	 */
	private MessageParameter mp;
	// 界面要显示的商户列表
	public ArrayList<Shop> storeItems = new ArrayList<Shop>();
	private List<Category> takeoutCategoryItems = new ArrayList<Category>();
	private List<Area> cityItems = new ArrayList<Area>();
	private View rootView;
	private LinearLayout llClassifySelect;
	// 选择城市布局
	private LinearLayout llCitySelect;

	private LinearLayout llSortSelect;

	private ZhudiPullListView lvNear;
	public ListView lvCategory, lvcity, lvBizareas, lvSort;
	private NearStoreListAdapter adapter;
	private CategoryAdapter categoryAdapter;
	private SortAdapter sortAdapter;

	// 商圈城市及其下属商圈
	private CityAdapter cityAdapter;
	private List<Area> bizareasItems;
	private BizareasAdapter bizareasAdapter;
	// 排序筛选
	private String[] sort = { "排序", "离我最近", "人气" };
	/**
	 * Parallel to sort: index i of the label maps to orderby sortId[i], e.g. picking "人气" at index
	 * 2 sets orderby to "2".
	 */
	private String[] sortId = { "0", "1", "2" };

	/**
	 * Rows for SortAdapter, one map per sort label with keys itemText and orderby.
	 */
	private ArrayList<Map<String, Object>> filList = new ArrayList<Map<String, Object>>();

	private String cityName = "商圈";
	/**
	 * Holds the label of the last chosen city so that picking the "all areas" row of the
	 * business-area list can restore it.
	 */
	private String cityNameOther = "商圈";
	// 页码
	public int pageNo = 0;
	public int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认城市信息
		if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(
				getActivity(), "city", "cityid")) {

		} else {
			// Runs only when a city id is saved: filters go back to defaults and cityId takes the
			// part before "-", e.g. "12-34" gives cityId "12", while districtId stays "0" here,
			// unlike in setAreaChange.
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					getActivity(), "city", "cityid");
			ZhudiSharedPreferenceUtil.getSharedPreferences(getActivity(),
					"city", "city_name");
			categoryId = "0";
			orderby = "1";
			districtId = "0";
			areaId = "0";
			if (idTemp.contains("-")) {
				cityId = idTemp.split("-")[0];
			} else {
				cityId = idTemp;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vipcompany, null);
		// initView must run first, because initDataSort sets an adapter on lvSort and the later
		// setters write into views it looks up.
		initView();
		initDataClassify();// 商家分类
		initDataCity();// 城市商圈列表
		initDataSort();// 排序
		initData();// 商家列表
		return rootView;
	}

	private void initData() {
		// The filters and page are not passed here; the request carries only the activity type,
		// with a ShopListParser, through the host activity.
		mp = new MessageParameter();
		mp.activityType = 4;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new ShopListParser());
	}

	private void initView() {

		lvNear = (ZhudiPullListView) rootView.findViewById(R.id.lvNear);
		lvNear.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new NearStoreListAdapter(getActivity(), storeItems);
		adapter.setType(2);
		lvNear.setAdapter(adapter);
		lvNear.setPullRefreshEnable(true);
		// 设置可加载标志
		lvNear.setPullLoadEnable(true);
		// 设置监听器
		lvNear.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at the first page and clears the old rows first, so the
				// returned page replaces the list instead of being appended.
				pageNo = 0;
				storeItems.clear();
				adapter.notifyDataSetChanged();
				initData();
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps pageNo, which setDataMore advanced after the previous page
				// arrived.
				initData();
			}
		});
		lvNear.setOnItemClickListener(new myStoreItems());

		llClassifySelect = (LinearLayout) rootView
				.findViewById(R.id.llCategorySelect);
		llCitySelect = (LinearLayout) rootView
				.findViewById(R.id.llBusinessSelect);
		llSortSelect = (LinearLayout) rootView.findViewById(R.id.llSortSelect);

		// 分类筛选
		lvCategory = (ListView) rootView.findViewById(R.id.lvCategory);
		lvCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lvcity = (ListView) rootView.findViewById(R.id.lvCity);
		lvcity.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lvBizareas = (ListView) rootView.findViewById(R.id.lvBizareas);
		lvBizareas.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lvSort = (ListView) rootView.findViewById(R.id.lvSort);
		lvSort.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lvCategory.setOnItemClickListener(new myCategorySelect());
		lvcity.setOnItemClickListener(new myCitySelect());
		lvBizareas.setOnItemClickListener(new myBizareasSelect());
		lvSort.setOnItemClickListener(new mySortSelect());
		// Header rows toggle their panels through onClick, and the three "black" views close their
		// own panel.
		rootView.findViewById(R.id.rlCategorySelect).setOnClickListener(this);
		rootView.findViewById(R.id.rlBusinessSelect).setOnClickListener(this);
		rootView.findViewById(R.id.rlSortSelect).setOnClickListener(this);
		rootView.findViewById(R.id.lilyCategoryblack)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lilyBusinessblack)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lilySortblack).setOnClickListener(this);
	}

	private void initDataSort() {
		// Builds one map per label, pairing each text with its orderby id by shared index.
		for (int i = 0; i < sort.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", sort[i]);
			map.put("orderby", sortId[i]);
			filList.add(map);
		}
		sortAdapter = new SortAdapter(getActivity(), filList);
		lvSort.setAdapter(sortAdapter);
	}

	private void initDataClassify() {
		mp = new MessageParameter();
		mp.activityType = 3;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new CategoryParser(), false);
	}

	private void initDataCity() {
		mp = new MessageParameter();
		mp.activityType = 5;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new AreaParser(), false);
	}

	public void setCategory(List<Category> CategoryItems) {
		// Copies the given items into the fragment's own list, then marks the row whose id equals
		// the current categoryId as selected.
		takeoutCategoryItems.clear();
		takeoutCategoryItems.addAll(CategoryItems);
		categoryAdapter = new CategoryAdapter(getActivity(),
				takeoutCategoryItems);
		lvCategory.setAdapter(categoryAdapter);
		for (int i = 0; i < takeoutCategoryItems.size(); i++) {
			if (takeoutCategoryItems.get(i).getId().equals(categoryId)) {
				categoryAdapter.setSelectedPosition(i);
				categoryAdapter.notifyDataSetChanged();
			}
		}
		// The list height is capped at seven rows, measured from row 0: with a 40 px row and 12
		// items the list becomes 280 px tall, while 7 or fewer items leave the height unchanged.
		if (takeoutCategoryItems.size() > 0) {
			View listItem = categoryAdapter.getView(0, null, lvCategory);
			listItem.measure(0, 0); // 计算子项View的宽高
			int height = listItem.getMeasuredHeight(); // 获取子项View的高度
			if (takeoutCategoryItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvCategory, height * 7);
			}
		}
	}

	public void setCityItems(List<Area> items) {
		cityItems.clear();
		cityItems.addAll(items);
		cityAdapter = new CityAdapter(getActivity(), cityItems);
		lvcity.setAdapter(cityAdapter);
		if (cityItems.size() > 0) {
			View listItem = cityAdapter.getView(0, null, lvcity);
			listItem.measure(0, 0); // 计算子项View的宽高
			int height = listItem.getMeasuredHeight(); // 获取子项View的高度
			if (cityItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvcity, height * 7);
			}
		}
		// Stays 0 if no city id matches districtId, so the first city's areas are shown by
		// default.
		int cityPostion = 0;
		for (int i = 0; i < cityItems.size(); i++) {
			// Inserts an "all areas" entry with id "0" at index 0 of every city's area list,
			// creating the list when the city has none.
			List<Area> biList = new ArrayList<Area>();
			biList.add(0, new Area("0", "全部地区", new ArrayList<Area>()));
			if (cityItems.get(i).getThirdAreaListMap() != null) {
				cityItems.get(i).getThirdAreaListMap().addAll(0, biList);
			} else {
				cityItems.get(i).setThirdAreaListMap(biList);
			}
			if (!ZhudiStrUtil.isEmpty(districtId)) {
				if (cityItems.get(i).getId().equals(districtId)) {
					cityPostion = i;
					cityAdapter.setSelectedPosition(i);
					cityAdapter.notifyDataSetChanged();
				}
			}

		}
		// Shows the areas of the selected city, or an empty list when no cities arrived.
		bizareasItems = cityItems.size() > 0 ? cityItems.get(cityPostion)
				.getThirdAreaListMap() : new ArrayList<Area>();
		bizareasAdapter = new BizareasAdapter(getActivity(), bizareasItems);
		lvBizareas.setAdapter(bizareasAdapter);
		if (bizareasItems.size() > 0) {
			View listItem = bizareasAdapter.getView(0, null, lvBizareas);
			listItem.measure(0, 0); // 计算子项View的宽高
			int height = listItem.getMeasuredHeight(); // 获取子项View的高度
			if (bizareasItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvBizareas, height * 7);
			}
		}

	}

	// 设置商户列表数据
	public void setDataMore(List<Shop> list) {
		// An empty first page shows the empty-state image and text and leaves pageNo at 0.
		if (pageNo == 0 && list.size() == 0) {
			rootView.findViewById(R.id.ivNull).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.tvNull).setVisibility(View.VISIBLE);
			storeItems.addAll(list);
			adapter.notifyDataSetChanged();
			resetListViewHeight(lvNear);
			lvNear.stopLoadMore();
			lvNear.stopRefresh();
		} else {
			rootView.findViewById(R.id.ivNull).setVisibility(View.GONE);
			rootView.findViewById(R.id.tvNull).setVisibility(View.GONE);
			storeItems.addAll(list);
			adapter.notifyDataSetChanged();
			resetListViewHeight(lvNear);
			// A page with rows advances pageNo: 10 rows at page 0 moves to page 1 with load-more
			// left enabled.
			pageNo = pageNo + 1;
			lvNear.stopLoadMore();
			lvNear.stopRefresh();
			// Fewer than 10 rows means the last page, so load-more is switched off; e.g. a second
			// page of 4 rows sets pageNo to 2 and disables it.
			if (list.size() < 10) {
				lvNear.setPullLoadEnable(false);
			} else {
				lvNear.setPullLoadEnable(true);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Each header toggles its own panel and hides the other two, so at most one drop-down is
		// open at a time.
		switch (arg0.getId()) {
		case R.id.rlCategorySelect:
			llCitySelect.setVisibility(View.GONE);
			llSortSelect.setVisibility(View.GONE);
			if (llClassifySelect.getVisibility() == View.GONE) {
				llClassifySelect.setVisibility(View.VISIBLE);
			} else {
				llClassifySelect.setVisibility(View.GONE);
			}

			break;
		case R.id.rlBusinessSelect:
			llClassifySelect.setVisibility(View.GONE);
			llSortSelect.setVisibility(View.GONE);
			if (llCitySelect.getVisibility() == View.GONE) {
				llCitySelect.setVisibility(View.VISIBLE);
			} else {
				llCitySelect.setVisibility(View.GONE);
			}
			break;
		case R.id.rlSortSelect:
			llClassifySelect.setVisibility(View.GONE);
			llCitySelect.setVisibility(View.GONE);
			if (llSortSelect.getVisibility() == View.GONE) {
				llSortSelect.setVisibility(View.VISIBLE);
			} else {
				llSortSelect.setVisibility(View.GONE);
			}
			break;
		case R.id.lilyCategoryblack:
			llClassifySelect.setVisibility(View.GONE);
			break;
		case R.id.lilyBusinessblack:
			llCitySelect.setVisibility(View.GONE);
			break;
		case R.id.lilySortblack:
			llSortSelect.setVisibility(View.GONE);
			break;
		}
	}

	class myStoreItems implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();
			// The click position is one ahead of the storeItems index: position 1 opens
			// storeItems.get(0), the first shop.
			bundle.putString("id", storeItems.get(arg2 - 1).getId());
			bundle.putString("name", storeItems.get(arg2 - 1).getName());
			Intent intent = new Intent(getActivity(),
					TakeawayChooseListActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	// 分类选择
	class myCategorySelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Picking a category updates the header label and categoryId, closes the panel and
			// reloads from page 0.
			categoryAdapter.setSelectedPosition(arg2);
			categoryAdapter.notifyDataSetInvalidated();
			llClassifySelect.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tvCategory))
					.setText(takeoutCategoryItems.get(arg2).getName());
			categoryId = takeoutCategoryItems.get(arg2).getId();
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}
	}

	// 商圈城市选择
	class myCitySelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Choosing a city only fills the business-area list and keeps the panel open; the shop
			// list is reloaded when an area is picked.
			cityAdapter.setSelectedPosition(arg2);
			cityAdapter.notifyDataSetChanged();
			districtId = cityItems.get(arg2).getId();
			// Row 0 is the "all" city choice: districtId goes back to "0" and the header label to
			// "商圈".
			if (arg2 == 0) {
				cityName = "商圈";
				districtId = "0";
			} else {
				cityName = cityItems.get(arg2).getName();
			}
			cityNameOther = cityName;

			// Switches the area list to the chosen city's entries, which begin with the "all
			// areas" row added in setCityItems.
			bizareasItems = cityItems.get(arg2).getThirdAreaListMap();
			bizareasAdapter = new BizareasAdapter(getActivity(), bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);

			if (bizareasItems.size() > 0) {
				View listItem = bizareasAdapter.getView(0, null, lvBizareas);
				listItem.measure(0, 0); // 计算子项View的宽高
				int height = listItem.getMeasuredHeight(); // 获取子项View的高度
				if (bizareasItems.size() > 7) {
					ZhudiScreenUtil.setHeightNumber(lvBizareas, height * 7);
				}
			}
			// Makes the area column visible once a city has been chosen.
			rootView.findViewById(R.id.lvBizareas).setVisibility(View.VISIBLE);
		}
	}

	// 商圈选择
	class myBizareasSelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Picking an area closes the panel, sets areaId and the address label, then reloads
			// from page 0.
			bizareasAdapter.setSelectedPosition(arg2);
			bizareasAdapter.notifyDataSetChanged();
			llCitySelect.setVisibility(View.GONE);
			// Row 0 is the inserted "all areas" entry, so areaId returns to "0" and the label
			// falls back to the chosen city name.
			if (arg2 != 0) {
				cityName = bizareasItems.get(arg2).getName();
				areaId = bizareasItems.get(arg2).getId();
			} else {
				areaId = "0";
				cityName = cityNameOther;
			}
			((TextView) rootView.findViewById(R.id.tvAddress)).setText(cityName);
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}
	}

	// 排序选择
	class mySortSelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The label and orderby come from the same index in sort and sortId, so the header
			// text and the sort value stay paired.
			sortAdapter.setSelectedPosition(arg2);
			sortAdapter.notifyDataSetChanged();
			llSortSelect.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tvSort)).setText(sort[arg2]);
			orderby = sortId[arg2];
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}
	}

	/**
	 * The null checks let this run before onCreateView has looked up the panels.
	 */
	public void hideAllSelector() {
		if (llClassifySelect != null) {
			llClassifySelect.setVisibility(View.GONE);
		}
		if (llCitySelect != null) {
			llCitySelect.setVisibility(View.GONE);
		}
		if (llSortSelect != null) {
			llSortSelect.setVisibility(View.GONE);
		}
	}

	public void setAreaChange() {
		// Does nothing until onCreateView has run, since it touches views and adapters.
		if (lvNear != null) {
			// 默认城市信息
			if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(
					getActivity(), "city", "cityid")) {

			} else {
				String idTemp = ZhudiSharedPreferenceUtil
						.getSharedPreferences(getActivity(), "city", "cityid");
				String nameTemp = ZhudiSharedPreferenceUtil
						.getSharedPreferences(getActivity(), "city",
								"city_name");
				categoryId = "0";
				orderby = "1";
				areaId = "0";
				districtId = "0";
				// Unlike onCreate, both parts are used here: "12-34" sets cityId "12" and
				// districtId "34", which setCityItems then marks as the selected city.
				if (idTemp.contains("-")) {
					cityId = idTemp.split("-")[0];
					districtId = idTemp.split("-")[1];
				} else {
					cityId = idTemp;
				}

				// For a saved name such as "A-B" the label becomes "B", the part after the first
				// "-".
				if (nameTemp.contains("-")) {
					cityName = nameTemp.split("-")[1];
				} else {
					cityName = nameTemp;
				}

			}
			((TextView) rootView.findViewById(R.id.tvAddress)).setText(cityName);
			// Selects the first category row and its name in the header when categories have
			// loaded.
			if (takeoutCategoryItems.size() > 0) {
				((TextView) rootView.findViewById(R.id.tvCategory))
						.setText(takeoutCategoryItems.get(0).getName());
				categoryAdapter.setSelectedPosition(0);
				categoryAdapter.notifyDataSetChanged();
			}

			((TextView) rootView.findViewById(R.id.tvSort)).setText(sort[0]);
			// Empties the current city and area lists before initDataCity requests them again.
			cityItems.clear();
			if (bizareasItems != null) {
				bizareasItems.clear();
			}
			initDataCity();
			// The sort row selection and header label go back to index 0, and the shop list is
			// cleared and reloaded from page 0.
			sortAdapter.setSelectedPosition(0);
			sortAdapter.notifyDataSetChanged();
			storeItems.clear();
			adapter.notifyDataSetChanged();
			pageNo = 0;
			initData();
		}
	}
}
