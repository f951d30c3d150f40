/*
 * Shows shop search results for a keyword passed in the intent, with drop-down filters for
 * category, district or business area and sort order, plus pull-to-refresh paging. Three kinds of
 * server request share one path: each caller sets mp.activityType (0 shop list, 1 categories, 2
 * areas) and calls processThread. prepareURL then builds the URL for that type, and
 * parseResponseData routes the reply to mpActivity0, mpActivity1 or mpActivity2 by the same type.
 * The filter fields categoryId, orderby, cityId, districtId, areaId, key and pageNo are read when
 * the type-0 URL is built, so each filter handler sets them before calling initRefreshData.
 * initView must run before the loaders, because the loaders and reply handlers fill the adapters
 * and list views it creates.
 */
package com.velmefen.ypk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.BizareasAdapter;
import com.velmefen.ypk.adapter.CategoryAdapter;
import com.velmefen.ypk.adapter.CityAdapter;
import com.velmefen.ypk.adapter.SearchStoreListAdapter;
import com.velmefen.ypk.adapter.SortAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Category;
import com.velmefen.ypk.model.SearchList;
import com.velmefen.ypk.model.SearchShop;
import com.velmefen.ypk.model.parser.AreaParser;
import com.velmefen.ypk.model.parser.CategoryParser;
import com.velmefen.ypk.model.parser.SearchListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiKeyBoardUtils;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class SearchShopListActivity extends TemplateActivity implements View.OnClickListener{

	private Context context;
	private MessageParameter mp = null;// 声明消息参数类实例

	// 定义控件
	private ZhudiPullListView lvNear;
	private SearchStoreListAdapter adapter;
	private View activity_search_list_nor;

	private List<Category> categoryItems = new ArrayList<Category>();// 所有分类
	private List<Area> cityItems = new ArrayList<Area>();// 所有城区
	private List<Area> bizareasItems = new ArrayList<Area>();// 所有商圈
	private List<SearchList> searchList = new ArrayList<SearchList>();// 搜索页的数据

	/**
	 * Zero-based page index sent as pageNo; it is reset to 0 for every new search or filter and
	 * raised by one on each load-more.
	 */
	private int pageNo = 0;
	/**
	 * Rows requested per page; a reply shorter than this turns load-more off in mpActivity0.
	 */
	private int pageSize = 100;
	/**
	 * Labels and sortType values are parallel: index i of sort pairs with index i of sortId, and
	 * mySortSelect reads both by the clicked position, so the two arrays must keep the same length
	 * and order.
	 */
	private String[] sort = { "排序", "离我最近", "人气", "折扣"};
	private String[] sortId = { "0", "1", "2", "3" };
	private ArrayList<Map<String, Object>> filList = new ArrayList<Map<String, Object>>();

	/**
	 * categoryId, districtId and areaId hold "0" whenever the matching picker is on its
	 * placeholder or "all" row.
	 */
	private String categoryId = "0";
	private String orderby = "1";
	private String cityId = "0";
	private String districtId = "0";
	private String areaId = "0";

	/**
	 * Name shown in tvAddress; homeCityName keeps the city read at start-up so that picking the
	 * first district row can restore it.
	 */
	private String cityName = "宁波";
	private String homeCityName = "宁波";
	private SortAdapter sortAdapter;
	private String cityNameOther = "商圈";
	
	private String key;
	private EditText editSeacher;
	private CategoryAdapter categoryAdapter;
	private CityAdapter cityAdapter;
	private BizareasAdapter bizareasAdapter;
	private ListView lvCategory,lvSort, lvcity, lvBizareas;
	private LinearLayout llClassifySelect,llCitySelect, llSortSelect ;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		context = this;
		// Only runs when a saved city exists. A saved id such as "12-34" gives cityId "12", and
		// districtId ends as "0" either way; a dashed name keeps only the part before the first
		// dash.
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context,
				"city", "cityid")) {
			String cityid_temp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					context, "city", "cityid");
			String cityname_temp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					context, "city", "city_name");

			if (cityid_temp.contains("-")) {
				cityId = cityid_temp.split("-")[0];
				districtId = cityid_temp.split("-")[1];
				districtId = "0";
			} else {
				cityId = cityid_temp;
			}
			if (cityname_temp.contains("-")) {
				cityName = cityname_temp.split("-")[0];
			} else {
				cityName = cityname_temp;
			}
			homeCityName = cityName;
		}
		// initView must come first: initDataSort sets an adapter on lvSort, and the response
		// handlers use the adapters and list views that initView creates.
		initView();
		initDataSort();
		initDataClassify();
		initDataCity();		
		initData();
		
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		// 返回
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.rllySearch);
		
		// key comes from the launching intent and is sent as queryText on the first request.
		key = getIntent().getStringExtra("key");
		setText(R.id.tvMySearch, "当前搜索:" + "\"" + key + "\"");

		setText(R.id.tvAddress, cityName);
		
		editSeacher = (EditText)findViewById(R.id.etSearchContent);

		// 设置键盘行为
		editSeacher .setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editSeacher.setInputType(InputType.TYPE_CLASS_TEXT);
		editSeacher.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				
				// Runs for any editor action and always returns true, so the event is consumed.
				// Input is checked for emptiness, then with isChineseLetterNumber, and only text
				// that passes both replaces key, is stored in the search history and starts a
				// fresh search.
				ZhudiKeyBoardUtils.closeKeybord(SearchShopListActivity.this);
				if (ZhudiStrUtil.isEmpty(getTextView(arg0))) {
					ZhudiToastSingle.showToast(context,
							R.string.prompt_empty, false);
				}
				else if (!ZhudiStrUtil.isChineseLetterNumber(getTextView(arg0))) {
					ZhudiToastSingle.showToast(context,
							R.string.prompt_geshi, false);
				}
				else {
					key = getTextView(arg0);
					new DataBase(context).addHistory(key);
					setText((TextView) findViewById(R.id.tvMySearch), "当前搜索:"
							+ "\"" + key + "\"");
					// 历史搜索
					new DataBase(context).addHistory(key);	
					editSeacher.setText(key);
					// Puts the cursor after the last character of the restored text.
					editSeacher.setSelection(key.length());
					// true hides the result list until the reply arrives; mpActivity0 makes it
					// visible again.
					initRefreshData(true);		
				}    
				return true;  
			}
		});	
		
		// 初始化list
		lvNear = (ZhudiPullListView) findViewById(R.id.lvNear);
		lvNear.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new SearchStoreListAdapter(this,context, searchList);
		lvNear.setAdapter(adapter);

		// list操作
		lvNear.setPullRefreshEnable(true);
		lvNear.setPullLoadEnable(true);
		lvNear.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				// 假框不显示
				gone(findViewById(R.id.activity_search_list_nor));
				// 初始页数
				pageNo = 0;
				// Clearing before the request makes the first page replace the old rows, since
				// mpActivity0 only appends.
				searchList.clear();
				// 初始化
				initRefreshData(false);
			}

			@Override
			public void onLoadMore() {
				// 假框不显示
				gone(findViewById(R.id.activity_search_list_nor));
				// No clearing here: mpActivity0 appends the next page's rows to searchList.
				pageNo++;
				mp = new MessageParameter();
				mp.activityType = 0;
				processThread(mp, new SearchListParser(), false);
			}
		});
		
		lvNear.setOnItemClickListener(new myStoreItems());
			
		// 分类、商圈、排序选择
		llClassifySelect = (LinearLayout) findViewById(R.id.llCategorySelect);
		llCitySelect = (LinearLayout) findViewById(R.id.llBusinessSelect);
		llSortSelect = (LinearLayout) findViewById(R.id.llSortSelect);

		lvCategory = (ListView) findViewById(R.id.lvCategory);
		lvCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
		categoryAdapter = new CategoryAdapter(context, categoryItems);
		lvCategory.setAdapter(categoryAdapter);
		
		lvcity = (ListView) findViewById(R.id.lvCity);
		lvcity.setOverScrollMode(View.OVER_SCROLL_NEVER);
		cityAdapter = new CityAdapter(context, cityItems);
		lvcity.setAdapter(cityAdapter);
		
		lvBizareas = (ListView) findViewById(R.id.lvBizareas);
		lvBizareas.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		lvSort = (ListView) findViewById(R.id.lvSort);
		lvSort.setOverScrollMode(View.OVER_SCROLL_NEVER);

		lvCategory.setOnItemClickListener(new myCategorySelect());
		lvcity.setOnItemClickListener(new myCitySelect());
		lvBizareas.setOnItemClickListener(new myBizareasSelect());
		lvSort.setOnItemClickListener(new mySortSelect());

		findViewById(R.id.rlCategorySelect).setOnClickListener(this);
		findViewById(R.id.rlBusinessSelect).setOnClickListener(this);
		findViewById(R.id.rlSortSelect).setOnClickListener(this);
		findViewById(R.id.lilyCategoryblack).setOnClickListener(this);
		findViewById(R.id.lilyBusinessblack).setOnClickListener(this);
		findViewById(R.id.lilySortblack).setOnClickListener(this);
		findViewById(R.id.ivSearch).setOnClickListener(this);

		activity_search_list_nor = findViewById(R.id.activity_search_list_nor);
	}
	
	/**
	 * 默认店铺详情item
	 */
	class myStoreItems implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();

			// Clicked positions are treated as one ahead of searchList indexes, so position 1
			// opens the first result; the shop id comes from the first entry of that result's
			// CompanyShopDTO list.
			bundle.putString("id", searchList.get(arg2 - 1).getCompanyShopDTO()
					.get(0).getId());
			startIntentBundleClass(bundle, ShopDetailActivity.class);
		}
	}
	
	private void initData() {
		// 假框不显示
		gone(findViewById(R.id.activity_search_list_nor));
		// Type 0 requests the shop list using the current key and filter fields.
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new SearchListParser());//初始化
	}
	
	/**
	 * 数据：排序
	 */
	private void initDataSort() {
		// 初始化排序
		filList = new ArrayList<Map<String, Object>>();
		// Each row map carries the label under "itemText" and its sortType value under "orderby".
		for (int a = 0; a < sort.length; a++) {
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("itemText", sort[a]);
			maps.put("orderby", sortId[a]);
			filList.add(maps);
		}

		sortAdapter = new SortAdapter(context, filList);
		lvSort.setAdapter(sortAdapter);
	}
	
	// 分类选择
	class myCategorySelect implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Row 0 is the placeholder category with id "0" added by mpActivity1, so choosing it
			// clears the category filter.
			categoryAdapter.setSelectedPosition(arg2);
			categoryAdapter.notifyDataSetChanged();
			gone(llClassifySelect);
			setText(R.id.tvCategory,
					categoryItems.get(arg2).getName());
			categoryId = categoryItems.get(arg2).getId();
			pageNo = 0;
			// 新的数据
			initRefreshData(true);
		}
	}

	// 商圈选择
	class myCitySelect implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			cityAdapter.setSelectedPosition(arg2);
			cityAdapter.notifyDataSetChanged();
			// 选择
			districtId = cityItems.get(arg2).getId();
			if (arg2 == 0) {
				cityName = homeCityName;
				districtId = "0";
			} else {
				cityName = cityItems.get(arg2).getName();
			}

			// Points bizareasItems at the chosen row's own sub-list, whose first entry is the
			// "全部地区" row with id "0"; no search runs until a business area is picked.
			bizareasItems = cityItems.get(arg2).getThirdAreaListMap();
			bizareasAdapter = new BizareasAdapter(context, bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);

			if (bizareasItems.size() > 0) {
				// listview高度
				View view = bizareasAdapter.getView(0, null, lvBizareas);
				view.measure(0, 0);
				int itemHeight = view.getMeasuredHeight();

				// Height is capped at seven rows and otherwise fits the list. For example, 10
				// areas at 60 px each give 420 px, and 3 areas give 180 px.
				if (bizareasItems.size() > 7) {
					// ListView的布局参数
					ZhudiScreenUtil.setHeightNumber(
							lvBizareas, 7 * itemHeight);
				} else {
					ZhudiScreenUtil.setHeightNumber(
							lvBizareas, bizareasItems.size() * itemHeight);
				}
			}
			findViewById(R.id.lvBizareas).setVisibility(View.VISIBLE);

		}
	}

	// 商圈选择2
	/* 可当成区域 */
	class myBizareasSelect implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			bizareasAdapter.setSelectedPosition(arg2);
			bizareasAdapter.notifyDataSetChanged();
			gone(llCitySelect);
			// 城区
			if (arg2 != 0) {
				cityName = bizareasItems.get(arg2).getName();
				areaId = bizareasItems.get(arg2).getId();
			} else {
				areaId = "0";
			}

			setText(
					(TextView) findViewById(R.id.tvAddress),
					cityName);
			// 新的数据
			initRefreshData(true);
		}
	}

	// 排序选择
	class mySortSelect implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			sortAdapter.setSelectedPosition(arg2);
			sortAdapter.notifyDataSetChanged();
			gone(llSortSelect);
			// 排序
			setText((TextView) findViewById(R.id.tvSort),
					sort[arg2]);
			// Tapping position 2, for example, shows sort[2] and sends sortType "2".
			orderby = sortId[arg2];
			// 界面初始化
			pageNo = 0;
			// 新的数据
			initRefreshData(true);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		ImageView ivCharge1 = (ImageView) findViewById(R.id.ivCharge1);
		ImageView ivCharge2 = (ImageView) findViewById(R.id.ivCharge2);
		ImageView iv1 = (ImageView) findViewById(R.id.ivSend1);
		ImageView iv2 = (ImageView) findViewById(R.id.ivSend2);

		// The three header rows act as mutually exclusive drop-downs: opening one hides the other
		// two, and tapping an open one closes it. The three blank-area ids only close their own
		// panel.
		switch (v.getId()) {

		// 分类
		case R.id.rlCategorySelect:
			// 其他选择框消失
			gone(llCitySelect);
			gone(llSortSelect);

			if (llClassifySelect.getVisibility() == View.GONE) {
				visibility(llClassifySelect);
			} else {
				gone(llClassifySelect);
			}
			break;
		// 商圈
		case R.id.rlBusinessSelect:
			// 其他选择框消失
			gone(llClassifySelect);
			gone(llSortSelect);
			if (llCitySelect.getVisibility() == View.GONE) {
				visibility(llCitySelect);
			} else {
				gone(llCitySelect);
			}
			break;
		// 排序选择
		case R.id.rlSortSelect:
			// 其他选择框消失
			gone(llClassifySelect);
			gone(llCitySelect);
			if (llSortSelect.getVisibility() == View.GONE) {
				visibility(llSortSelect);
			} else {
				gone(llSortSelect);
			}
			break;

		// 空白区域
		case R.id.lilyCategoryblack:
			gone(llClassifySelect);
			break;
		case R.id.lilyBusinessblack:
			gone(llCitySelect);
			break;
		case R.id.lilySortblack:
			gone(llSortSelect);
			break;
		case R.id.ivSearch:
			// The search icon runs the same checks as the keyboard search action, but only when
			// filterClick(null) returns true.
			if (filterClick(null)) {
				// 隐藏键盘
				ZhudiKeyBoardUtils.closeKeybord(SearchShopListActivity.this);
				if (ZhudiStrUtil.isEmpty(getEditText(editSeacher))) {
					ZhudiToastSingle.showToast(context,
							R.string.prompt_empty, false);
				}
				else if (!ZhudiStrUtil.isChineseLetterNumber(getEditText(editSeacher))) {
					ZhudiToastSingle.showToast(context,
							R.string.prompt_geshi, false);
				}
				else {
					key = getEditText(editSeacher);
					setText((TextView) findViewById(R.id.tvMySearch), "当前搜索:"
							+ "\"" + key + "\"");
					// 历史搜索
					new DataBase(context).addHistory(key);	
					editSeacher.setText(key);
					editSeacher.setSelection(key.length());
					initRefreshData(true);			
				}	
			}
			break;
		}
	}
	/**
	 * 数据：分类
	 */
	private void initDataClassify() {
		// Type 1 loads categories; prepareURL gives this request no parameters or sign.
		mp = new MessageParameter();
		mp.activityType = 1;
		processThread(mp, new CategoryParser(), false);
	}

	/**
	 * 数据：城区
	 */
	private void initDataCity() {
		// 假框不显示
		gone(findViewById(R.id.activity_search_list_nor));
		// Type 2 loads the child areas of cityId, so cityId must already be set from preferences
		// before this runs.
		mp = new MessageParameter();
		mp.activityType = 2;
		processThread(mp, new AreaParser(), false);
	}

	/**
	 * 初始化数据
	 */
	private void initRefreshData(boolean isBefore) {
		// 假框不显示
		gone(findViewById(R.id.activity_search_list_nor));

		// 初始页数
		pageNo = 0;
		searchList.clear();

		// 初始化
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new SearchListParser(), false);

		// When isBefore is true, lvNear is hidden; it reappears only when mpActivity0 receives a
		// non-null list.
		if (isBefore) {
			gone(lvNear);
		}
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Routes the reply by the same activityType that chose the URL in prepareURL; other types
		// are ignored.
		if (mp.activityType == 0) {
			mpActivity0(mp);
		} else if (mp.activityType == 1) {
			mpActivity1(mp);
		} else if (mp.activityType == 2) {
			mpActivity2(mp);
		}
	}

	/*
	 * 店铺列表
	 */
	private void mpActivity0(MessageParameter mp) {
		ArrayList<SearchList> shopList = (ArrayList<SearchList>) mp.messageInfo;

		// A null list skips every update here, but the refresh and load-more indicators are still
		// stopped below.
		if (shopList != null) {

			lvNear.setVisibility(ListView.VISIBLE);
			// 数据
			searchList.addAll(shopList);
			adapter.notifyDataSetChanged();

			// 没有更多数据时提示
			if (!(pageNo == 0) && shopList.size() == 0) {
				ZhudiToastSingle.showToast(context,
						R.string.nomore, false);
			} else {
				lvNear.setPullLoadEnable(true);

			}

			// 有无数据
			if (pageNo == 0 && searchList.size() == 0) {
				visibility(findViewById(R.id.activity_search_list_nor));
				lvNear.setPullLoadEnable(false);

			} else {
				lvNear.setPullLoadEnable(true);
			}

			// This check runs last, so it overrides the settings above. A page of 40 rows with
			// pageSize 100 disables load-more, while a full page of 100 keeps it on.
			if (shopList.size() < pageSize) {
				// 停止上拉刷新
				lvNear.setPullLoadEnable(false);
			}
		}
		lvNear.stopLoadMore();// 停止刷新
		lvNear.stopRefresh();
	}

	/**
	 * 分类
	 * 
	 * @param mp
	 */
	private void mpActivity1(MessageParameter mp) {
		categoryItems.clear();

		// 默认值
		Category category = new Category("0", "分类", "all");
		// The placeholder with id "0" is always row 0, so the list is never empty and the
		// measuring below always runs.
		categoryItems.add(category);

		// 数据处理
		categoryItems.addAll((Collection<Category>) mp.messageInfo);
		categoryAdapter.notifyDataSetChanged();

		if (categoryItems.size() > 0) {
			// listview高度
			View view = categoryAdapter.getView(0, null, lvCategory);
			view.measure(0, 0);

			int itemHeight = view.getMeasuredHeight();

			// Only lists longer than seven rows get a fixed height of seven rows.
			if (categoryItems.size() > 7) {
				// ListView的布局参数
				ZhudiScreenUtil.setHeightNumber(lvCategory,
						7 * itemHeight);
			}
		}
	}

	/**
	 * 城区
	 * 
	 * @param mp
	 */
	private void mpActivity2(MessageParameter mp) {
		Area allArea = (Area) mp.messageInfo;
		// When the reply has no second-level list, nothing here changes, including cityItems and
		// the business-area list.
		if (allArea.getSecondList() != null) {
			// 二级地区
			cityItems.clear();
			cityItems.addAll(allArea.getSecondList());
			// Row 0 is a placeholder carrying cityId and an empty sub-list, which myCitySelect
			// treats as the whole city.
			cityItems.add(0, new Area(cityId, "商圈",
					new ArrayList<Area>()));
			cityAdapter.notifyDataSetChanged();

			if (cityItems.size() > 0) {
				// listview高度
				View view = cityAdapter.getView(0, null, lvcity);
				view.measure(0, 0);

				int itemHeight = view.getMeasuredHeight();

				if (cityItems.size() > 7) {
					// ListView的布局参数
					ZhudiScreenUtil.setHeightNumber(
							lvcity, 7 * itemHeight);
				}
			}

			// 包含商圈
			for (int a = 0; a < cityItems.size(); a++) {
				List<Area> biList = new ArrayList<Area>();
				biList.add(0, new Area("0", "全部地区", new ArrayList<Area>()));
				if (cityItems.get(a).getThirdAreaListMap() != null) {
					cityItems.get(a).getThirdAreaListMap()
							.addAll(0, biList);
				} else {
					cityItems.get(a).setThirdAreaListMap(biList);
				}
			}

			// 初始化商圈list
			cityAdapter.setSelectedPosition(0);
			cityAdapter.notifyDataSetChanged();
			bizareasItems.clear();
			// Copies row 0's sub-list into bizareasItems rather than sharing it, so the
			// business-area picker starts on the whole-city choices.
			bizareasItems.addAll(cityItems.get(0).getThirdAreaListMap());

			bizareasAdapter = new BizareasAdapter(context,
					bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);
			if (bizareasItems.size() > 0) {
				// listview高度
				View view = bizareasAdapter.getView(0, null, lvBizareas);
				view.measure(0, 0);

				int itemHeight = view.getMeasuredHeight();
				if (bizareasItems.size() > 7) {
					// ListView的布局参数
					ZhudiScreenUtil.setHeightNumber(
							lvBizareas, 7 * itemHeight);
				}
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String sign = "";
		String url = null;
		// tvNoStore is hidden before every request type.
		gone(findViewById(R.id.tvNoStore));
		if (mp.activityType == 0) {
			// The values signed here match the query parameters below one for one. The query lists
			// them in a different order and ends with the sign, so a parameter added or changed in
			// one must be matched in the other.
			sign = ApiCore.sign(
					"lng",MainApplication.mLongitude,
					"lat",MainApplication.mLatitude,
					"sortType", orderby, // 排序方式
					"catId", categoryId, // 类别主键
					"chargeSite", 0, // 收费否 不判断
					"takeout", 0,
					"pageNo", pageNo,
					"pageSize", pageSize,
					"cityId", cityId, // 地区编号
					"districtId", districtId,
					"areaId", areaId,
					"queryText", key,
					"vipCompany", 1,
					"memberDiscount",0,
					"takeoutCatId", 0);
			url = "/companyShop/newShopFold";
			url += "?lng=" + MainApplication.mLongitude + "&lat=" + MainApplication.mLatitude
					+ "&sortType=" + orderby
					// 排序方式
					+ "&catId=" + categoryId
					// 类别主键
					+ "&chargeSite=0"
					// 收费否 不判断
					+ "&takeout=0"
					+ "&pageNo=" + pageNo + "&pageSize=" + pageSize
					+ "&cityId=" + cityId
					// 地区编号
					+ "&districtId=" + districtId + "&areaId=" + areaId
					+"&vipCompany=1"
			        +"&memberDiscount=0"
			        +"&takeoutCatId=0"
					+ "&queryText=" + key + "&sign=" + sign;
		} else if (mp.activityType == 1) {
			// The category list needs neither sign nor query.
			url = "/category/all";
		} else if (mp.activityType == 2) {
			sign = ApiCore.sign("cityAreaId", cityId);
			url = "/area/childrenArea";
			url += "?cityAreaId=" + cityId + "&sign=" + sign;
		}
		// Stays null for any activityType other than 0, 1 or 2.
		return url;
	}

	
	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 切换列表项的展开状态并刷新列表
	 * 
	 * @param position
	 */
	public void resetList(int position) {

		// Flips the flag of the row at this searchList index, with no header offset unlike item
		// clicks, then redraws the list.
		if (searchList.get(position).getFlag()) {
		
			searchList.get(position).setFlag(false);
		} else {
			searchList.get(position).setFlag(true);

		}
		adapter.notifyDataSetChanged();
	}
}
