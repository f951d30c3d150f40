/*
 * Shows the shops passed in from the nearby page as map markers and as a list below the map, with
 * a spinner that filters the list by category. onCreate copies the intent lists, then initView
 * wires the spinner and list, initMap places the markers, and showShops(0) lists every shop.
 * showItems always matches the rows on screen, so click and long click index into it by position.
 * The "type" extra picks the title and whether a click opens the takeaway product list or the shop
 * detail page. The map view follows the activity's lifecycle.
 */
package com.velmefen.ypk.ui.near;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Category;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.zhudi.develop.util.ZhudiMathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近商家地图：extra "data" 为附近页当前列表的商家(ArrayList<Shop>)，"catagory" 为分类(第0项为全部)，
 * "type" 1 超值商家、2 外卖商家。商家标在地图上并列在下方，列表可按分类筛选，点击进入商家，长按规划路线。
 */
public class NearMapActivity extends BaseWidgetActivity {

	private Context context;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ListView lvShop;
	/**
	 * Only 2 changes behaviour (takeaway); any other value is handled like the default 1.
	 */
	private int type = 1;
	private List<Shop> storeItems = new ArrayList<Shop>();
	private List<Category> categoryItems = new ArrayList<Category>();
	/** 当前分类下显示的商家 */
	private List<Shop> showItems = new ArrayList<Shop>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_map);
		context = this;
		type = getIntent().getIntExtra("type", 1);
		// The extras are copied into the activity's own lists, so a missing extra leaves an empty
		// list rather than null.
		List<Shop> data = (List<Shop>) getIntent().getSerializableExtra("data");
		if (data != null) {
			storeItems.addAll(data);
		}
		List<Category> catagory = (List<Category>) getIntent().getSerializableExtra("catagory");
		if (catagory != null) {
			categoryItems.addAll(catagory);
		}
		initView();
		initMap();
		showShops(0);
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, type == 2 ? R.string.near_map_takeout : R.string.near_map_vip);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();

		// 分类筛选，第0项"分类"表示全部
		List<String> names = new ArrayList<String>();
		for (Category category : categoryItems) {
			names.add(category.getName());
		}
		// With no categories the spinner still offers one "all" entry. Its position 0 means no
		// filter.
		if (names.isEmpty()) {
			names.add(getString(R.string.near_map_all));
		}
		Spinner spCategory = (Spinner) findViewById(R.id.spCategory);
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, names);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categoryAdapter);
		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showShops(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lvShop = (ListView) findViewById(R.id.lvShop);
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are built from showItems in the same order, so the list position is a valid
				// showItems index.
				Shop shop = showItems.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", shop.getId());
				// Takeaway shops open the takeaway product list with id and name; all other shops
				// open the detail page with the id only.
				if (type == 2) {
					bundle.putString("name", shop.getName());
					startIntentBundleClass(bundle, TakeawayChooseListActivity.class);
				} else {
					startIntentBundleClass(bundle, ShopDetailActivity.class);
				}
			}
		});
		// 长按商家：规划从我的位置到该商家的路线并导航(ex 经度，ey 纬度)，没有坐标的商家不规划
		lvShop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = showItems.get(position);
				// A shop with either coordinate 0 has no location, so the long press is left
				// unconsumed and nothing opens.
				if (shop.getCoordX() == 0 || shop.getCoordY() == 0) {
					return false;
				}
				Intent intent = new Intent(context, MapPlanWayActivity.class);
				intent.putExtra("ex", shop.getCoordX());
				intent.putExtra("ey", shop.getCoordY());
				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * 标出我的位置和全部商家，地图中心移到第一个有坐标的商家
	 */
	private void initMap() {
		// Your own position is marked only when both global coordinates are non-zero.
		if (MainApplication.mLatitude != 0 && MainApplication.mLongitude != 0) {
			mBaiduMap.addOverlay(new MarkerOptions().position(
					new LatLng(MainApplication.mLatitude, MainApplication.mLongitude)).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
		}
		LatLng center = null;
		for (Shop shop : storeItems) {
			// coordY 纬度，coordX 经度；为0的表示没有地址
			if (shop.getCoordX() != 0 && shop.getCoordY() != 0) {
				// LatLng takes latitude first, so coordY is passed before coordX.
				LatLng point = new LatLng(shop.getCoordY(), shop.getCoordX());
				mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.coordinate1)));
				// The center stays on the first located shop in list order.
				if (center == null) {
					center = point;
				}
			}
		}
		// If no shop has coordinates, the map keeps its default position and zoom.
		if (center != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
		}
	}

	/**
	 * 按分类位置筛选商家(0为全部，其余按分类名与商家分类名相同)，刷新下方列表
	 */
	private void showShops(int categoryPosition) {
		String catName = null;
		// Any position outside 1..size-1 leaves catName null, which lists every shop, as with
		// position 0 or an empty category list.
		if (categoryPosition > 0 && categoryPosition < categoryItems.size()) {
			catName = categoryItems.get(categoryPosition).getName();
		}
		showItems.clear();
		for (Shop shop : storeItems) {
			// This is an exact name match, so a shop with a null catName appears only under "all".
			if (catName == null || catName.equals(shop.getCatName())) {
				showItems.add(shop);
			}
		}

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Shop shop : showItems) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", shop.getName());
			String area = shop.getAreaName() == null ? "" : shop.getAreaName();
			// 距离以米为单位
			if (shop.getDistance() > 0) {
				// Distance is in metres. For example, 1534 m becomes 1534 / 1000.0 = 1.534, which
				// ZhudiMathUtil.roundUp takes to two decimals; the result is appended after the
				// area with two spaces and "km".
				area = area + "  " + ZhudiMathUtil.roundUp(shop.getDistance() / 1000.0, 2) + "km";
			}
			// trim drops the leading spaces when the area name is null or empty.
			row.put("info", area.trim());
			rows.add(row);
		}
		// A fresh adapter is set on every filter change, because the rows are rebuilt from
		// scratch.
		lvShop.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// The count shows the filtered number, not the total passed in.
		setText(R.id.tvCount, getString(R.string.near_map_count, showItems.size()));
		if (showItems.isEmpty()) {
			visibility(R.id.tvNull);
		} else {
			gone(R.id.tvNull);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume, pause and destroy forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
