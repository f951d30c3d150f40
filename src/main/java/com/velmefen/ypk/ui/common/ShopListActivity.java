/*
 * Shows a paged list of shops that can be filtered by category, district and business area, sort
 * order and two on/off filters. Four requests share one path: each sets activityType on a fresh
 * MessageParameter and hands it to processThread, prepareURL picks the URL from that type, and
 * parseResponseData sends the reply to one of the mpActivity handlers. The filter state lives in
 * fields: the panel click handlers change those fields, and every shop request reads them.
 * initView must run before the data loads, because those loads fill the list views it looks up.
 */
package com.velmefen.ypk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.BizareasAdapter;
import com.velmefen.ypk.adapter.CategoryAdapter;
import com.velmefen.ypk.adapter.CityAdapter;
import com.velmefen.ypk.adapter.NearStoreListAdapter;
import com.velmefen.ypk.adapter.SortAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Area;
import com.velmefen.ypk.model.Category;
import com.velmefen.ypk.model.Home;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.AreaParser;
import com.velmefen.ypk.model.parser.CategoryParser;
import com.velmefen.ypk.model.parser.HomeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Also acts as the click listener for every panel header, panel backdrop and filter row registered
 * in initView.
 */
public class ShopListActivity extends TemplateActivity implements
		View.OnClickListener {
	private Context context;
	private ZhudiPullListView lvNear;
	/**
	 * Backs the shop adapter directly, so changes here show up after a notify call. Type 3 replies
	 * replace the contents and type 0 replies append to them.
	 */
	private List<Shop> storeItems = new ArrayList<Shop>();
	/**
	 * After the category reply, row 0 is a synthetic all-categories entry with id "0", followed by
	 * the server's categories.
	 */
	private List<Category> categoryItems = new ArrayList<Category>();
	private NearStoreListAdapter adapter;
	private CategoryAdapter categoryAdapter;
	private ListView lvCategory;
	private LinearLayout llClassifySelect;
	private LinearLayout llCitySelect;
	private CityAdapter cityAdapter;
	private BizareasAdapter bizareasAdapter;
	/**
	 * Replaced wholesale by the server's second-level list in mpActivity2. Row 0 is a synthetic
	 * entry carrying the current cityId.
	 */
	private List<Area> cityItems = new ArrayList<Area>();
	/**
	 * Stays null until mpActivity2 runs. After that it is the third-level list of the district
	 * picked in the city panel.
	 */
	private List<Area> bizareasItems;
	private LinearLayout llSortSelect;
	private ListView lvcity;
	private ListView lvBizareas;
	private ListView lvSort;
	private SortAdapter sortAdapter;
	private LinearLayout llChoiceSelect;
	private ListView lvChoice;

	/**
	 * Reassigned before every request, so it only ever refers to the most recent one sent.
	 */
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		context = this;
		// A stored id or name in the form "a-b" holds two levels. For example, "12-34" gives
		// cityId "12" and districtId "34". For the name, only the second part is kept as the
		// label.
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context,
				"city", "cityid")) {
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					context, "city", "cityid");
			String nameTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(
					context, "city", "city_name");
			if (idTemp.contains("-")) {
				// 区id-县id
				cityId = idTemp.split("-")[0];
				districtId = idTemp.split("-")[1];
			} else {
				// 区id
				cityId = idTemp;
			}
			if (nameTemp.contains("-")) {
				// 区名-县名
				cityName = nameTemp.split("-")[1];
			} else {
				// 区名
				cityName = nameTemp;
			}
		}
		// The order matters: initDataSort calls lvSort.setAdapter, which needs the view that
		// initView looks up. initView also loads categoryId from the intent before any request
		// reads it.
		initView();
		initDataSort();
		initDataClassify();
		initDataCity();
		initData();
	}

	/**
	 * Zero-based page index sent as pageNo. It is reset to 0 on refresh or filter change and
	 * incremented by load-more.
	 */
	private int pageNo = 0;
	private int pageSize = 10;
	private String type;
	/**
	 * Parallel to sortId: the row index clicked in the sort panel picks both the label shown and
	 * the sortType value sent.
	 */
	private String[] sort = { "默认排序", "离我最近", "人气", "折扣" };
	private String[] sortId = { "0", "1", "2", "3" };
	private ArrayList<Map<String, Object>> filList = new ArrayList<Map<String, Object>>();
	private String categoryId = "0";
	/**
	 * Sent as sortType. mySortSelect overwrites it with sortId[position].
	 */
	private String orderby = "1";
	private String cityId = "0";// 区
	private String districtId = "0";// 县
	/**
	 * "0" is the value used for the synthetic first business-area row, and also the starting
	 * value.
	 */
	private String areaId = "0";// 商圈
	private String cityName = "宁波";// 区名字
	/**
	 * Holds the name chosen in the district panel, so that picking business-area row 0 can restore
	 * it as the label.
	 */
	private String cityNameOther = "全部商圈";// 区名字
	/**
	 * 0/1 flag sent as the takeout parameter. The rlCharge row's highlighted state shows it.
	 */
	private int issellor = 0;// 外卖
	/**
	 * 0/1 flag sent as the chargeSite parameter. The rlSend row's highlighted state shows it.
	 */
	private int cancharge = 0;// 停车

	@SuppressLint("NewApi")
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(findViewById(R.id.rlSearch));
		type = getIntent().getStringExtra("types");
		// When the launch type equals the all-categories label, the takeout flag starts at 1 and
		// the rlCharge row is drawn selected, matching how onClick draws issellor == 1.
		if (type.equals("全部分类")) {
			issellor = 1;
			type = "全部分类";
			findViewById(R.id.rlCharge).setBackgroundColor(
					getResources().getColor(R.color.gray_bg_2));
			((TextView) findViewById(R.id.tvCharge)).setTextColor(getResources()
					.getColor(R.color.red_bg));
			visibility(R.id.ivCharge2);
		}
		// Later compared against category ids in mpActivity1 to preselect the matching row.
		categoryId = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.tvTitle)).setText(type);
		setText((TextView) findViewById(R.id.tvCategory), type);
		setText((TextView) findViewById(R.id.tvAddress), cityName);
		lvNear = (ZhudiPullListView) findViewById(R.id.lvNear);
		lvNear.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		adapter = new NearStoreListAdapter(context, storeItems);
		lvNear.setAdapter(adapter);

		lvNear.setPullRefreshEnable(true);
		lvNear.setPullLoadEnable(true);
		lvNear.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				ShopListActivity.this.gone(ShopListActivity.this
						.findViewById(R.id.tvNoStore));
				// Pull-to-refresh restarts at the first page. initRefreshData sends a type 3
				// request, which replaces the list.
				pageNo = 0;
				initRefreshData(false);
			}

			@Override
			public void onLoadMore() {
				ShopListActivity.this.gone(ShopListActivity.this
						.findViewById(R.id.tvNoStore));
				// Load-more moves to the next page and sends type 0, so mpActivity0 appends the
				// results instead of replacing them.
				pageNo++;
				mp = new MessageParameter();
				mp.activityType = 0;
				processThread(mp, new HomeParser(), false);

			}
		});

		lvNear.setOnItemClickListener(new myStoreItems());

		llClassifySelect = (LinearLayout) findViewById(R.id.llCategorySelect);
		llCitySelect = (LinearLayout) findViewById(R.id.llBusinessSelect);
		llSortSelect = (LinearLayout) findViewById(R.id.llSortSelect);
		llChoiceSelect = (LinearLayout) findViewById(R.id.llChoiceSelect);

		lvCategory = (ListView) findViewById(R.id.lvCategory);
		lvCategory.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		lvcity = (ListView) findViewById(R.id.lvCity);
		lvcity.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		lvBizareas = (ListView) findViewById(R.id.lvBizareas);
		lvBizareas.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		lvSort = (ListView) findViewById(R.id.lvSort);
		lvSort.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		lvChoice = (ListView) findViewById(R.id.lvChoice);
		lvChoice.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		lvCategory.setOnItemClickListener(new myCategorySelect());
		lvcity.setOnItemClickListener(new myCitySelect());
		lvBizareas.setOnItemClickListener(new myBizareasSelect());
		lvSort.setOnItemClickListener(new mySortSelect());

		// Headers toggle their own panel. The four "black" backdrops registered below only close
		// their panel.
		findViewById(R.id.rlCategorySelect).setOnClickListener(this);
		findViewById(R.id.rlBusinessSelect).setOnClickListener(this);
		findViewById(R.id.rlSortSelect).setOnClickListener(this);
		findViewById(R.id.rlChoiceSelect).setOnClickListener(this);

		findViewById(R.id.lilyCategoryblack).setOnClickListener(this);
		findViewById(R.id.lilyBusinessblack).setOnClickListener(this);
		findViewById(R.id.lilySortblack).setOnClickListener(this);
		findViewById(R.id.lilyChoiceblack).setOnClickListener(this);

		findViewById(R.id.rlSearch).setOnClickListener(this);

		// 筛选
		findViewById(R.id.rlCharge).setOnClickListener(this);
		findViewById(R.id.rlSend).setOnClickListener(this);
		findViewById(R.id.tvSure).setOnClickListener(this);

	}

	/**
	 * First load of shops. Type 3 clears storeItems before filling it.
	 */
	private void initData() {
		gone(findViewById(R.id.tvNoStore));
		mp = new MessageParameter();
		mp.activityType = 3;
		processThread(mp, new HomeParser());

	}

	/**
	 * Each row becomes a map with keys itemText and orderby, which SortAdapter receives as
	 * filList.
	 */
	private void initDataSort() {
		// 数据源,将静态数据存入list
		for (int i = 0; i < sort.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", sort[i]);
			map.put("orderby", sortId[i]);
			filList.add(map);
		}
		sortAdapter = new SortAdapter(context, filList);
		lvSort.setAdapter(sortAdapter);

	}

	/**
	 * Opening any panel hides the other three, and clicking an open panel's header closes it, so
	 * at most one panel is visible after each header click.
	 */
	@Override
	public void onClick(View v) {

		// The charge and send rows keep their pending on/off state only as the visibility of these
		// images, so they are looked up on each click.
		ImageView ivCharge1 = (ImageView) findViewById(R.id.ivCharge1);
		ImageView ivCharge2 = (ImageView) findViewById(R.id.ivCharge2);
		ImageView ivSend1 = (ImageView) findViewById(R.id.ivSend1);
		ImageView ivSend2 = (ImageView) findViewById(R.id.ivSend2);

		switch (v.getId()) {

		case R.id.rlBusinessSelect:
			gone(llClassifySelect);
			gone(llSortSelect);
			gone(llChoiceSelect);
			if (llCitySelect.getVisibility() == View.GONE) {
				visibility(llCitySelect);
			} else {
				
				gone(llCitySelect);
			}
			break;
		case R.id.rlSortSelect:
			gone(llClassifySelect);
			gone(llCitySelect);
			gone(llChoiceSelect);
			if (llSortSelect.getVisibility() == View.GONE) {
				visibility(llSortSelect);
			} else {
				gone(llSortSelect);
			}
			break;
		case R.id.lilySortblack:
			gone(llSortSelect);
			break;
		case R.id.lilyBusinessblack:
			gone(llCitySelect);
			break;
		// Highlights the category whose name equals the header's first child text, falling back to
		// row 0. If the categories have not arrived yet (categoryAdapter is still null) or the
		// child is not a TextView, the exception is caught and the panel still toggles.
		case R.id.rlCategorySelect:
			try {
				ViewGroup item=(ViewGroup) v;
				Object tv=item.getChildAt(0);
				TextView tv1 = (TextView) tv;
				int possition = 0;
				for (Category categoryItem : categoryItems) {
					if (categoryItem.getName().equals(tv1.getText())) {
						possition = categoryItems.indexOf(categoryItem);
						break;
					}
				}
				categoryAdapter.setSelectedPosition(possition);
			} catch (Exception e) {
				e.printStackTrace();
			}

			gone(llCitySelect);
			gone(llSortSelect);
			gone(llChoiceSelect);

			if (llClassifySelect.getVisibility() == View.GONE) {
				visibility(llClassifySelect);
			} else {
				gone(llClassifySelect);
			}
			break;
		case R.id.rlChoiceSelect:
			gone(llClassifySelect);
			gone(llCitySelect);
			gone(llSortSelect);
			if (llChoiceSelect.getVisibility() == View.GONE) {
				visibility(llChoiceSelect);
				// When the panel opens, both rows are redrawn from the committed flags. Toggles
				// made earlier without pressing tvSure are therefore thrown away.
				if (issellor == 1) {
					findViewById(R.id.rlCharge).setBackgroundColor(
							getResources().getColor(R.color.gray_bg_2));
					((TextView) findViewById(R.id.tvCharge))
							.setTextColor(getResources().getColor(
									R.color.red_bg));
					ivCharge2.setVisibility(View.VISIBLE);
					ivCharge1.setVisibility(View.GONE);
				} else {
					findViewById(R.id.rlCharge).setBackgroundColor(
							getResources().getColor(R.color.white));
					((TextView) findViewById(R.id.tvCharge))
							.setTextColor(getResources()
									.getColor(R.color.black));
					ivCharge2.setVisibility(View.GONE);
					ivCharge1.setVisibility(View.VISIBLE);

				}
				if (cancharge == 1) {
					findViewById(R.id.rlSend).setBackgroundColor(
							getResources().getColor(R.color.gray_bg_2));
					((TextView) findViewById(R.id.tvSend)).setTextColor(getResources()
							.getColor(R.color.red_bg));
					ivSend2.setVisibility(View.VISIBLE);
					ivSend1.setVisibility(View.GONE);
				} else {
					findViewById(R.id.rlSend).setBackgroundColor(
							getResources().getColor(R.color.white));
					((TextView) findViewById(R.id.tvSend)).setTextColor(getResources()
							.getColor(R.color.black));
					ivSend2.setVisibility(View.GONE);
					ivSend1.setVisibility(View.VISIBLE);
				}

			} else {
				gone(llChoiceSelect);
			}
			break;
		case R.id.lilyCategoryblack:
			gone(llClassifySelect);
			break;

		case R.id.rlCharge:
			// ivCharge1 visible means off. Each click flips only the on-screen state; nothing is
			// sent until tvSure.
			if (ivCharge1.getVisibility() == View.GONE) {
				findViewById(R.id.rlCharge).setBackgroundColor(
						getResources().getColor(R.color.white));
				((TextView) findViewById(R.id.tvCharge)).setTextColor(getResources()
						.getColor(R.color.black));
				ivCharge2.setVisibility(View.GONE);
				ivCharge1.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.rlCharge).setBackgroundColor(
						getResources().getColor(R.color.gray_bg_2));
				((TextView) findViewById(R.id.tvCharge)).setTextColor(getResources()
						.getColor(R.color.red_bg));
				ivCharge2.setVisibility(View.VISIBLE);
				ivCharge1.setVisibility(View.GONE);
			}
			break;
		case R.id.rlSend:
			if (ivSend1.getVisibility() == View.GONE) {
				findViewById(R.id.rlSend).setBackgroundColor(
						getResources().getColor(R.color.white));
				((TextView) findViewById(R.id.tvSend)).setTextColor(getResources()
						.getColor(R.color.black));
				ivSend2.setVisibility(View.GONE);
				ivSend1.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.rlSend).setBackgroundColor(
						getResources().getColor(R.color.gray_bg_2));
				((TextView) findViewById(R.id.tvSend)).setTextColor(getResources()
						.getColor(R.color.red_bg));
				ivSend2.setVisibility(View.VISIBLE);
				ivSend1.setVisibility(View.GONE);
			}
			break;
		// Commits the pending toggles: ivCharge2 or ivSend2 visible means 1. It then reloads from
		// page 0 with the list hidden.
		case R.id.tvSure:
			if (ivCharge2.getVisibility() == View.GONE) {
				issellor = 0;
			} else {
				issellor = 1;
			}
			if (ivSend2.getVisibility() == View.GONE) {
				cancharge = 0;
			} else {
				cancharge = 1;
			}
			gone(llChoiceSelect);
			initRefreshData(true);
			break;
		case R.id.lilyChoiceblack:
			gone(llChoiceSelect);
			break;
		case R.id.rlSearch:
			// Opens the search screen only when filterClick allows it.
			if (filterClick(null)) {
				startIntentClass(SearchActivity.class);
			}
			break;
		}

	}

	/**
	 * Type 1 loads the categories. The reply goes to mpActivity1.
	 */
	private void initDataClassify() {
		gone(findViewById(R.id.tvNoStore));
		mp = new MessageParameter();
		mp.activityType = 1;
		processThread(mp, new CategoryParser(), false);
	}

	/**
	 * Type 2 loads the child areas of cityId. The reply goes to mpActivity2.
	 */
	private void initDataCity() {
		gone(findViewById(R.id.tvNoStore));
		mp = new MessageParameter();
		mp.activityType = 2;
		processThread(mp, new AreaParser(), false);
	}

	/**
	 * Always restarts at page 0 with a type 3 request. With isProcess true, lvNear is hidden until
	 * mpActivity3 makes it visible again.
	 */
	private void initRefreshData(boolean isProcess) {
		gone(findViewById(R.id.tvNoStore));
		pageNo = 0;
		gone(findViewById(R.id.tvNoStore));
		mp = new MessageParameter();
		mp.activityType = 3;
		processThread(mp, new HomeParser(), false);

		if (isProcess) {
			
			gone(lvNear);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Any activityType other than 0 to 3 is ignored.
		if (mp.activityType == 0) {
			mpActivity0(mp);
		} else if (mp.activityType == 1) {
			mpActivity1(mp);
		} else if (mp.activityType == 2) {
			mpActivity2(mp);
		} else if (mp.activityType == 3) {
			mpActivity3(mp);
		}

	}

	/**
	 * Handles a load-more page by appending it to storeItems. When the reply carries no list,
	 * nothing changes and the pull list's loading state is left as it is.
	 */
	private void mpActivity0(MessageParameter mp) {
		Home home = (Home) mp.messageInfo;

		List<Shop> list = home.getHotCompanyList();

		if (list != null) {
			storeItems.addAll(list);
			adapter.notifyDataSetChanged();
			// The second check below runs after this one and decides the final load-more setting.
			// For example, with pageNo 2 and an empty page, the toast shows, and loading stays
			// enabled because storeItems is not empty.
			if (pageNo != 0 && list.size() == 0) {
				ZhudiToastSingle.showToast(context, R.string.nomore,
						Boolean.valueOf(false));
			} else {
				lvNear.setPullLoadEnable(true);
			}

			if (pageNo == 0 && storeItems.size() == 0) {
				visibility(findViewById(R.id.tvNoStore));
				lvNear.setPullLoadEnable(false);
			} else {
				lvNear.setPullLoadEnable(true);
			}

			lvNear.stopLoadMore();
			lvNear.stopRefresh();
		}
	}

	/**
	 * Prepends the all-categories row so that the default categoryId "0" matches row 0. It then
	 * highlights every row whose id equals categoryId.
	 */
	@SuppressWarnings("unchecked")
	private void mpActivity1(MessageParameter mp) {
		Category category = new Category("0", "全部分类", "all");
		
		categoryItems.add(category);
		categoryItems.addAll((List<Category>) mp.messageInfo);
		categoryAdapter = new CategoryAdapter(context, categoryItems);
		lvCategory.setAdapter(categoryAdapter);
		for (int i = 0; i < categoryItems.size(); i++) {
			if (categoryItems.get(i).getId().equals(categoryId)) {
				categoryAdapter.setSelectedPosition(i);
				categoryAdapter.notifyDataSetChanged();
			}
		}
		if (categoryItems.size() > 0) {
			// measure(0, 0) measures the first row with unspecified size. With more than seven
			// rows, the list height is capped at seven rows; for example, a 60px row gives a 420px
			// list.
			View listItem = categoryAdapter.getView(0, null, lvCategory);
			listItem.measure(0, 0);// 计算子项View 的宽高
			int listItemHeight = listItem.getMeasuredHeight();
			if (categoryItems.size() > 7) {
				ZhudiScreenUtil.setHeightNumber(lvCategory,
						listItemHeight * 7);
			}
		}
	}

	private void mpActivity2(MessageParameter mp) {

		Area allArea = (Area) mp.messageInfo;
		// When the reply has no second-level list, the district and business-area panels keep
		// their adapters unset.
		if (allArea.getSecondList() != null) {
			cityItems = allArea.getSecondList();
			int cityPostion = 0;
			// Row 0 stands for the whole city and carries cityId. myCitySelect treats row 0 as a
			// reset to districtId "0".
			cityItems.add(0, new Area(cityId, "全部商圈", new ArrayList<Area>()));

			cityAdapter = new CityAdapter(context, cityItems);
			lvcity.setAdapter(cityAdapter);
			if (cityItems.size() > 0) {
				View listItem = cityAdapter.getView(0, null, lvcity);
				listItem.measure(0, 0);// 计算子项View 的宽高
				int listItemHeight = listItem.getMeasuredHeight();
				if (cityItems.size() > 7) {
					ZhudiScreenUtil.setHeightNumber(lvcity, listItemHeight * 7);
				}
			}

			for (int i = 0; i < cityItems.size(); i++) {

				// Every district gets its own all-areas row with id "0" at index 0 of its
				// third-level list, so business-area row 0 always means no area filter.
				List<Area> biList = new ArrayList<Area>();
				biList.add(0, new Area("0", "全部地区", new ArrayList<Area>()));
				if (cityItems.get(i).getThirdAreaListMap() != null) {
					cityItems.get(i).getThirdAreaListMap().addAll(0, biList);
				} else {
					cityItems.get(i).setThirdAreaListMap(biList);
				}

				// The district matching the stored districtId is highlighted, and its business
				// areas fill the third panel. With no match, row 0's list is used.
				if (!ZhudiStrUtil.isEmpty(districtId)
						&& cityItems.get(i).getId().equals(districtId)) {
					cityPostion = i;
					cityAdapter.setSelectedPosition(i);
					cityAdapter.notifyDataSetChanged();
				}

			}
			bizareasItems = cityItems.get(cityPostion).getThirdAreaListMap();
			bizareasAdapter = new BizareasAdapter(context, bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);
			if (bizareasItems.size() > 0) {
				View listItem = bizareasAdapter.getView(0, null, lvBizareas);
				listItem.measure(0, 0);// 计算子项View 的宽高
				int listItemHeight = listItem.getMeasuredHeight();
				if (bizareasItems.size() > 7) {
					ZhudiScreenUtil.setHeightNumber(lvBizareas,
							listItemHeight * 7);
				}
			}
		}

	}

	/**
	 * Clears storeItems before filling them, so the list always shows only the latest first page.
	 * A reply without a list leaves the list empty.
	 */
	private void mpActivity3(MessageParameter mp) {
		storeItems.clear();
		Home home = (Home) mp.messageInfo;

		List<Shop> list = home.getHotCompanyList();
		if (list != null) {
			storeItems.addAll(list);
			adapter.notifyDataSetChanged();
			if (pageNo != 0 && list.size() == 0) {
				ZhudiToastSingle.showToast(context, R.string.nomore,
						Boolean.valueOf(false));
			} else {
				lvNear.setPullLoadEnable(true);
			}

			// An empty first page shows the no-store view and turns off load-more.
			if (pageNo == 0 && storeItems.size() == 0) {
				visibility(findViewById(R.id.tvNoStore));
				lvNear.setPullLoadEnable(false);
			} else {
				lvNear.setPullLoadEnable(true);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
		lvNear.stopLoadMore();
		lvNear.stopRefresh();
		// Shows the list again after initRefreshData(true) hid it.
		visibility(lvNear);

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String urlTemp = null;
		String sign;
		// Load-more and refresh share one endpoint. sign is built from the same name/value pairs,
		// in the same order, as the query string, so a parameter change has to be made in both
		// places.
		if (mp.activityType == 0 || mp.activityType == 3) {
			sign = ApiCore.sign("lng", MainApplication.mLongitude, "lat",
					MainApplication.mLatitude, "sortType", orderby, "catId",
					categoryId, "chargeSite", cancharge, "takeout", issellor,
					"pageNo", pageNo, "pageSize", pageSize, "cityId", cityId,
					"districtId", districtId, "areaId", areaId, "queryText",
					"", "vipCompany", 1, "memberDiscount", 0, "takeoutCatId",
					0);

			urlTemp = "/companyShop/newCategory?lng="
					+ MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&sortType=" + orderby
					+ "&catId=" + categoryId + "&chargeSite=" + cancharge
					+ "&takeout=" + issellor + "&pageNo=" + pageNo
					+ "&pageSize=" + pageSize + "&cityId=" + cityId
					+ "&districtId=" + districtId + "&areaId=" + areaId
					+ "&vipCompany=1&memberDiscount=0&takeoutCatId=0&queryText="
					+ "&sign=" + sign;

		} else if (mp.activityType == 1) {
			// The category request carries no parameters and no sign.
			urlTemp = "/category/all";
		} else if (mp.activityType == 2) {
			sign = ApiCore.sign("cityAreaId", cityId);
			urlTemp = "/area/childrenArea?cityAreaId=" + cityId + "&sign="
					+ sign;
		}

		// Stays null for any activityType other than 0 to 3.
		return urlTemp;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the detail screen for the tapped shop. The position is reduced by one before indexing
	 * storeItems, so the first shop is taken to sit at list position 1.
	 */
	class myStoreItems implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("id", storeItems.get(arg2 - 1).getId());
			startIntentBundleClass(bundle, ShopDetailActivity.class);
		}
	}

	/**
	 * Changes the category filter, updates both the header label and the title, and reloads from
	 * page 0.
	 */
	class myCategorySelect implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			categoryAdapter.setSelectedPosition(arg2);
			categoryAdapter.notifyDataSetInvalidated();
			gone(llClassifySelect);
			setText(R.id.tvCategory, categoryItems.get(arg2).getName());
			setText(R.id.tvTitle, categoryItems.get(arg2).getName());
			categoryId = categoryItems.get(arg2).getId();
			pageNo = 0;
			initRefreshData(true);

		}
	}

	/**
	 * Only changes the district and swaps in that district's business-area list. The panel stays
	 * open and no request is sent until a business area is picked. Row 0 resets districtId to "0"
	 * and the label to the default city name.
	 */
	class myCitySelect implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			cityAdapter.setSelectedPosition(arg2);
			cityAdapter.notifyDataSetChanged();
			districtId = cityItems.get(arg2).getId();
			if (arg2 == 0) {

				cityName = "宁波";
				districtId = "0";
			} else {
				cityName = cityItems.get(arg2).getName();
			}
			cityNameOther = cityName;
			bizareasItems = cityItems.get(arg2).getThirdAreaListMap();
			bizareasAdapter = new BizareasAdapter(context, bizareasItems);
			lvBizareas.setAdapter(bizareasAdapter);
			if (bizareasItems.size() > 0) {
				View listItem = bizareasAdapter.getView(0, null, lvBizareas);
				listItem.measure(0, 0);// 计算子项View 的宽高
				int listItemHeight = listItem.getMeasuredHeight();
				if (bizareasItems.size() > 7) {
					ZhudiScreenUtil.setHeightNumber(lvBizareas,
							listItemHeight * 7);
				}
			}

			findViewById(R.id.lvBizareas).setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Closes the panel and reloads. Row 0 clears areaId and restores the district name saved in
	 * cityNameOther. Any other row uses the area's own name and id.
	 */
	class myBizareasSelect implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			bizareasAdapter.setSelectedPosition(arg2);
			bizareasAdapter.notifyDataSetChanged();
			gone(llCitySelect);
			if (arg2 != 0) {
				cityName = bizareasItems.get(arg2).getName();
				areaId = bizareasItems.get(arg2).getId();
			} else {
				areaId = "0";
				cityName = cityNameOther;
			}

			setText((TextView) findViewById(R.id.tvAddress), cityName);
			initRefreshData(true);

		}
	}

	/**
	 * The clicked position indexes both sort and sortId, then the list reloads from page 0.
	 */
	class mySortSelect implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			sortAdapter.setSelectedPosition(arg2);
			sortAdapter.notifyDataSetChanged();
			gone(llSortSelect);
			setText((TextView) findViewById(R.id.tvSort), sort[arg2]);
			orderby = sortId[arg2];

			pageNo = 0;
			initRefreshData(true);
		}
	}
}
