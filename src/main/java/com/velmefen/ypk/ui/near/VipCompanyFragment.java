/*
 * Shows a paged, pull-to-refresh list of shops with three drop-down filter panels for category,
 * district and business area, and sort order. The current filter choices are kept in static
 * fields, and each request is sent through the host ShaunTemplateActivity's processThread with a
 * MessageParameter whose activityType pairs with the parser (0 shop list, 1 categories, 2 areas).
 * The public methods setDataMore, setCategory and setCityItems fill the lists with parsed shop,
 * category and area data. Any filter change clears the shop list, resets pageNo to 0 and requests
 * the first page again. setAreaChange resets every filter from the stored city preference and
 * reloads both the areas and the shops.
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
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipCompanyFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * These filter values are static, so they are shared by every instance of this class and
	 * survive the fragment being recreated in the same process; "0" is used throughout as the "no
	 * filter" value.
	 */
	public static String categoryId="0";//分类id
	public static String orderby="1";//排序id
	public static String cityId="0";//城市id
	public static String districtId="0";//行政区id
	public static String areaId="0";//商圈id
	private View rootView;
	/**
	 * Backs the shop adapter; it is cleared before each first-page request and appended to by
	 * setDataMore.
	 */
	public ArrayList<Shop> storeItems = new ArrayList<Shop>();
	private ZhudiPullListView lvNear;
	private NearStoreListAdapter adapter;
	private LinearLayout llCitySelect, llClassifySelect, llSortSelect;
	private List<Category> vipCategoryItems = new ArrayList<Category>();
	private List<Area> cityItems = new ArrayList<Area>();
	private List<Area> bizareasItems = new ArrayList<Area>();
	public ListView lvCategory, lvcity, lvBizareas, lvSort;
	private CategoryAdapter categoryAdapter;
	private CityAdapter cityAdapter;
	private BizareasAdapter bizareasAdapter;
	private SortAdapter sortAdapter;
	/**
	 * sort and sortId are parallel arrays: the label at index i goes with the orderby id at the
	 * same index, so both must keep the same length and order.
	 */
	private String[] sort = { "排序", "离我最近", "人气", "折扣" };
	private String[] sortId = { "0", "1", "2", "3" };
	/**
	 * Row maps for SortAdapter, each holding the keys "itemText" and "orderby"; filled once by
	 * initDataSort.
	 */
	private ArrayList<Map<String, Object>> filList = new ArrayList<Map<String, Object>>();
	/**
	 * Overwritten by each initData, initDataClassify and initDataCity call, so it only holds the
	 * most recently built request.
	 */
	private MessageParameter mp;
	//商圈名称、商圈名称-区名
	private String cityName="商圈",cityNameOther="商圈";
	/**
	 * Counts the pages already received; setDataMore advances it and every reset sets it back to
	 * 0.
	 */
	public int pageNo = 0;
	public int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when a city id is stored are the filters reset; otherwise the static values from
		// any earlier instance stay as they were.
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(
				getActivity(), "city", "cityid")) {
			String idTemp=ZhudiSharedPreferenceUtil.getSharedPreferences(
					getActivity(), "city", "cityid");
			ZhudiSharedPreferenceUtil.getSharedPreferences(
					getActivity(), "city", "city_name");
			categoryId = "0";
			orderby = "1";
			areaId = "0";
			districtId = "0";
			// A stored id may be a compound "X-Y"; only X is used as cityId here, while
			// setAreaChange also takes Y as the district.
			if(idTemp.contains("-")){
				cityId = idTemp.split("-")[0];
			}else{
				cityId = idTemp;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first, because the data loaders and setters use the adapters and list
		// views it creates, for example lvSort in initDataSort.
		rootView = inflater.inflate(R.layout.fragment_vipcompany, null);
		initView();
		initDataClassify();
		initDataCity();
		initDataSort();
		initData();
		return rootView;
	}

	private void initData() {
		mp = new MessageParameter();
		// activityType 0 marks the shop-list request, which is paired with ShopListParser.
		mp.activityType = 0;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new ShopListParser());
	}

	private void initView() {
		lvNear = (ZhudiPullListView) rootView.findViewById(R.id.lvNear);
		lvNear.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除两端原声阴影颜色
		adapter = new NearStoreListAdapter(getActivity(), storeItems);
		adapter.setType(1);
		lvNear.setAdapter(adapter);
		lvNear.setPullRefreshEnable(true);
		lvNear.setPullLoadEnable(true);
		lvNear.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh starts again from page 0 with an empty list, so the shop ids
				// on screen are not duplicated.
				pageNo = 0;
				storeItems.clear();
				adapter.notifyDataSetChanged();
				initData();
			}

			// Load-more keeps pageNo and the current items, so the next request continues from the
			// page count that setDataMore reached.
			@Override
			public void onLoadMore() {
				// 分页
				initData();
			}
		});
		lvNear.setOnItemClickListener(new myStoreItems());

		llClassifySelect = (LinearLayout) rootView
				.findViewById(R.id.llCategorySelect);
		llCitySelect = (LinearLayout) rootView
				.findViewById(R.id.llBusinessSelect);
		llSortSelect = (LinearLayout) rootView.findViewById(R.id.llSortSelect);
		// 分类
		lvCategory = (ListView) rootView.findViewById(R.id.lvCategory);
		lvCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除两端原声阴影颜色
		categoryAdapter = new CategoryAdapter(getActivity(), vipCategoryItems);
		lvCategory.setAdapter(categoryAdapter);
		// 按行政区搜索
		lvcity = (ListView) rootView.findViewById(R.id.lvCity);
		lvcity.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除两端原声阴影颜色
		cityAdapter = new CityAdapter(getActivity(), cityItems);
		lvcity.setAdapter(cityAdapter);
		// 商圈分类
		lvBizareas = (ListView) rootView.findViewById(R.id.lvBizareas);
		lvBizareas.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除两端原声阴影颜色
		bizareasAdapter = new BizareasAdapter(getActivity(), bizareasItems);
		lvBizareas.setAdapter(bizareasAdapter);
		// 综合排序
		lvSort = (ListView) rootView.findViewById(R.id.lvSort);
		lvSort.setOverScrollMode(View.OVER_SCROLL_NEVER);// 消除两端原声阴影颜色

		lvCategory.setOnItemClickListener(new myCategorySelect());
		lvcity.setOnItemClickListener(new myCitySelect());
		lvBizareas.setOnItemClickListener(new myBizareasSelect());
		lvSort.setOnItemClickListener(new mySortSelect());
		rootView.findViewById(R.id.rlCategorySelect).setOnClickListener(this);
		rootView.findViewById(R.id.rlBusinessSelect).setOnClickListener(this);
		rootView.findViewById(R.id.rlSortSelect).setOnClickListener(this);
		// 三大分类黑框点击
		rootView.findViewById(R.id.lilyCategoryblack)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lilyBusinessblack)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lilySortblack).setOnClickListener(this);
	}

	class mySortSelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Marks the chosen row, closes the sort panel, shows the label, and then reloads from
			// page 0 with the new order.
			sortAdapter.setSelectedPosition(arg2);
			sortAdapter.notifyDataSetChanged();
			llSortSelect.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tvSort)).setText(sort[arg2]);
			// For example, tapping row 2 ("人气") sets orderby to "2".
			orderby = sortId[arg2];
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}

	}
	/**
	 * Builds one map per sort option; the rows are fixed and need no request.
	 */
	private void initDataSort() {
		// 填充数据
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
		// activityType 1 is paired with CategoryParser; the extra false argument separates these
		// filter loads from the shop-list request in initData.
		mp.activityType = 1;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new CategoryParser(), false);
	}

	private void initDataCity() {
		mp = new MessageParameter();
		// activityType 2 is paired with AreaParser and loads the district list that setCityItems
		// receives.
		mp.activityType = 2;
		((ShaunTemplateActivity) getActivity()).processThread(mp,
				new AreaParser(), false);
	}

	public void setCategory(ArrayList<Category> CategoryItems) {
		vipCategoryItems.clear();
		vipCategoryItems.addAll(CategoryItems);
		// Highlights the row whose id matches the current static categoryId, so a selection
		// survives a reload of the categories.
		for (int i = 0; i < vipCategoryItems.size(); i++) {
			if (vipCategoryItems.get(i).getId().equals(categoryId)) {
				categoryAdapter.setSelectedPosition(i);
				categoryAdapter.notifyDataSetChanged();
			}
		}

		if (vipCategoryItems.size() > 0) {
			View listItem = categoryAdapter.getView(0, null, lvCategory);
			// measure(0, 0) measures with unspecified size, giving the row's natural height; with
			// more than 7 rows the list is capped at seven row heights, for example 40 px rows
			// give a 280 px list.
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();
			if (vipCategoryItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvCategory, height * 7);
			}
		}

	}

	public void setCityItems(List<Area> items) {
		int cityPostion=0;
		cityItems.clear();
		cityItems.addAll(items);
		cityAdapter.notifyDataSetChanged();
		if (cityItems.size() > 0) {
			View listItem = cityAdapter.getView(0, null, lvcity);
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();
			if (cityItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvcity, height * 7);
			}
		}
		// Each district's sub-area list gets an "all areas" entry with id "0" put in front of it,
		// so position 0 in the business-area list always means no area filter, which
		// myBizareasSelect relies on.
		for (int i = 0; i < cityItems.size(); i++) {
			List<Area> biList = new ArrayList<Area>();
			biList.add(0, new Area("0", "全部地区", new ArrayList<Area>()));
			if (cityItems.get(i).getThirdAreaListMap() != null) {
				cityItems.get(i).getThirdAreaListMap().addAll(0, biList);
			} else {
				cityItems.get(i).setThirdAreaListMap(biList);
			}
			//如果已经选择了区
			if(!ZhudiStrUtil.isEmpty(districtId)){
				// Remembers which district matches districtId, so its business areas are the ones
				// shown first; with no match, the first district (position 0) is used.
				if(cityItems.get(i).getId().equals(districtId)){
					cityPostion=i;
					cityAdapter.setSelectedPosition(i);
					cityAdapter.notifyDataSetChanged();
				}
			}
			
		}

		//默认加载第一个
		bizareasItems.clear();
		// Copies the chosen district's sub-areas, including the "all areas" entry added above,
		// into the list behind bizareasAdapter.
		bizareasItems.addAll(cityItems.get(cityPostion).getThirdAreaListMap());
		bizareasAdapter.notifyDataSetChanged();
		if (bizareasItems.size() > 0) {
			View listItem = bizareasAdapter.getView(0, null, lvBizareas);
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();
			if (bizareasItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvBizareas, height * 7);
			}
		}
	}

	public void setDataMore(ArrayList<Shop> list) {
		storeItems.addAll(list);
		adapter.notifyDataSetChanged();
		resetListViewHeight(lvNear);
		// pageNo counts pages received; a refresh or filter change resets it to 0 before the next
		// request.
		pageNo = pageNo + 1;
		lvNear.stopLoadMore();
		lvNear.stopRefresh();
		// A page shorter than the page size of 10 is treated as the last page: 7 items turns
		// load-more off, while 10 keeps it on.
		if (list.size() < 10) {
			lvNear.setPullLoadEnable(false);
		} else {
			lvNear.setPullLoadEnable(true);
		}
	}

	class myBizareasSelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			bizareasAdapter.setSelectedPosition(arg2);
			bizareasAdapter.notifyDataSetChanged();
			llCitySelect.setVisibility(View.GONE);
			// Position 0 is the "all areas" entry, so the area filter goes back to "0" and the
			// label falls back to the district name kept in cityNameOther.
			if (arg2 != 0) {
				cityName=bizareasItems.get(arg2).getName();
				areaId = bizareasItems.get(arg2).getId();
			} else {
				areaId = "0";
				cityName =cityNameOther;
			}
			((TextView) rootView.findViewById(R.id.tvAddress)).setText(cityName);
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}

	}

	class myCitySelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			cityAdapter.setSelectedPosition(arg2);
			cityAdapter.notifyDataSetChanged();
			// Picking a district does not close the panel or reload shops; it only fills the
			// business-area column, and the reload waits until an area is chosen.
			districtId = cityItems.get(arg2).getId();
			// Position 0 is treated as the whole city, so the district filter becomes "0" and the
			// label goes back to "商圈".
			if (arg2 == 0) {
				cityName = "商圈";
				districtId = "0";
			} else {
				cityName = cityItems.get(arg2).getName();
			}
			cityNameOther = cityName;
			// The area column now uses this district's own sub-area list, and a new adapter is
			// attached so the list view shows it.
			bizareasItems = cityItems.get(arg2).getThirdAreaListMap();
			bizareasAdapter = new BizareasAdapter(getActivity(), bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);
			if (bizareasItems.size() > 0) {
				View listItem = bizareasAdapter.getView(0, null, lvBizareas);
				listItem.measure(0, 0);
				int height = listItem.getMeasuredHeight();
				if (bizareasItems.size() > 7) {
					ZhudiScreenUtil.setHeightNumber(lvBizareas, height * 7);
				}
			}
			rootView.findViewById(R.id.lvBizareas).setVisibility(View.VISIBLE);
		}

	}

	class myCategorySelect implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			categoryAdapter.setSelectedPosition(arg2);
			// Closes the category panel and reloads page 0 filtered by the chosen category's id.
			categoryAdapter.notifyDataSetInvalidated();
			llClassifySelect.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.tvCategory))
					.setText(vipCategoryItems.get(arg2).getName());
			categoryId = vipCategoryItems.get(arg2).getId();
			pageNo = 0;
			storeItems.clear();
			adapter.notifyDataSetChanged();
			initData();
		}
	}

	class myStoreItems implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Shop positions are shifted by one from storeItems, so list position 1 opens the shop
			// at index 0; the shop id goes to ShopDetailActivity under the key "id".
			Bundle bundle = new Bundle();
			bundle.putString("id", storeItems.get(arg2 - 1)
					.getId());
			Intent intent = new Intent(getActivity(),
					ShopDetailActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View arg0) {
		// The three header bars act as toggles that close the other two panels first, so at most
		// one panel is open at a time.
		switch (arg0.getId()) {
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
		// The dark overlay behind each panel closes only that panel.
		case R.id.lilySortblack:
			llSortSelect.setVisibility(View.GONE);
			break;
		case R.id.lilyBusinessblack:
			llCitySelect.setVisibility(View.GONE);
			break;
		case R.id.rlCategorySelect:
			llCitySelect.setVisibility(View.GONE);
			llSortSelect.setVisibility(View.GONE);
			if (llClassifySelect.getVisibility() == View.GONE) {
				llClassifySelect.setVisibility(View.VISIBLE);
			} else {
				llClassifySelect.setVisibility(View.GONE);
			}
			break;
		case R.id.lilyCategoryblack:
			llClassifySelect.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Public so that callers outside the fragment can close every filter panel at once.
	 */
	public void hideAllSelector() {
		llClassifySelect.setVisibility(View.GONE);
		llCitySelect.setVisibility(View.GONE);
		llSortSelect.setVisibility(View.GONE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	public void setAreaChange() {
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(
				getActivity(), "city", "cityid")) {
			String idTemp=ZhudiSharedPreferenceUtil.getSharedPreferences(
					getActivity(), "city", "cityid");
			String nameTemp=ZhudiSharedPreferenceUtil.getSharedPreferences(
					getActivity(), "city", "city_name");
			categoryId = "0";
			orderby = "1";
			areaId = "0";
			districtId = "0";
			// For a stored id "X-Y", X becomes cityId and Y becomes districtId; the stored name
			// likewise shows its part after the dash.
			if(idTemp.contains("-")){
				cityId = idTemp.split("-")[0];
				districtId = idTemp.split("-")[1];
			}else{
				cityId = idTemp;
			}
			// The shown name is also stored in cityNameOther, so choosing "all areas" later goes
			// back to this label.
			if(nameTemp.contains("-")){
				cityName=nameTemp.split("-")[1];
			}else{
				cityName=nameTemp;
			}
			cityNameOther=cityName;
		}
		((TextView) rootView.findViewById(R.id.tvAddress)).setText(cityName);
		// 改变二级分类的选中项
		if (vipCategoryItems.size() > 0) {
			((TextView) rootView.findViewById(R.id.tvCategory))
					.setText(vipCategoryItems.get(0).getName());
			categoryAdapter.setSelectedPosition(0);
			categoryAdapter.notifyDataSetChanged();
		}
		((TextView) rootView.findViewById(R.id.tvSort)).setText(sort[0]);
		// The old district and area lists are cleared at once, so the panels are empty until
		// initDataCity's results arrive through setCityItems.
		cityItems.clear();
		bizareasItems.clear();
		cityAdapter.notifyDataSetChanged();
		bizareasAdapter.notifyDataSetChanged();
		initDataCity();
		sortAdapter.setSelectedPosition(0);
		sortAdapter.notifyDataSetChanged();
		// 清空搜索结果
		storeItems.clear();
		adapter.notifyDataSetChanged();
		// The shop list is emptied and pageNo reset before initData, so the first page for the new
		// city replaces the old results.
		pageNo = 0;
		initData();
		
	}
}
