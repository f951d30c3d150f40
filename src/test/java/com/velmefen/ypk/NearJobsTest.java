/*
 * Drives the near tab of the main screen under Robolectric against the test server, checking the
 * member and takeout shop lists, their sort, category and area filters, paging, the city switch,
 * the shop map and route guidance. start() stores Ningbo as the chosen city, and each test then
 * opens the tab with openNear(), which fills the main and near fields that every later helper
 * reads. fragment() reaches the near activity's fragment fields by reflection, so openNear() has
 * to run before fragment(), openTakeout() or openMap(). The lists fill asynchronously, so names()
 * and pick() are checked through TestServer.await rather than read once.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.near.MapPlanWayActivity;
import com.velmefen.ypk.ui.near.NAVActivity;
import com.velmefen.ypk.ui.near.NearMapActivity;
import com.velmefen.ypk.ui.near.NearRT3Activity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The near tab: member and takeout shops of the city with their filters and paging, the map, and the route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class NearJobsTest {

	/**
	 * Null until openNear() sets it; fragment(), openTakeout() and openMap() all read it.
	 */
	private NearRT3Activity near;

	@Before
	public void start() {
		// Fetches the shared test server before any screen is built; the returned instance is not
		// kept here.
		TestServer.get();
		// as the city choice leaves things; the app locates the device at its start
		city("1", "宁波");
	}

	/**
	 * Writes the city under the same "city" preference keys that the test's own comments tie to
	 * the city choice; aNewCityReloadsBothListsAndTheirAreas calls it again mid-test to switch to
	 * Shanghai.
	 */
	static void city(String id, String name) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", id);
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "city_name", name);
	}

	/**
	 * Kept so a test can reach the other tab activities through its LocalActivityManager, as the
	 * city test does with tab "1".
	 */
	MainActivity main;

	/** Opens the near tab from the main screen; returns the member shops' fragment view once its shops are in. */
	View openNear() throws Exception {
		// setup() takes the main activity through create, start and resume, so the tab bar exists
		// before the click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lilyNear).performClick();
		// The near tab is hosted as an embedded activity under id "2".
		near = (NearRT3Activity) main.getLocalActivityManager().getActivity("2");
		final View vip = fragment("vipCompanyFragment");
		// Waits until there are shops and both the area and category lists hold more than their
		// heading row, so callers can click filter rows at once.
		assertTrue(TestServer.await(() -> names(vip).size() > 0 && list(vip, R.id.lvCity).getAdapter().getCount() > 1
				&& list(vip, R.id.lvCategory).getAdapter().getCount() > 1));
		return vip;
	}

	/** Switches to the takeout tab; returns its fragment view once its three Ningbo shops are in. */
	View openTakeout() throws Exception {
		near.findViewById(R.id.ll_takeout).performClick();
		// The fragment view is looked up again on every poll instead of once, because it may not
		// be in place when the click returns; the wait requires all three Ningbo takeout shops.
		assertTrue(TestServer.await(() -> fragment("takeOutCompanyFragment") != null
				&& names(fragment("takeOutCompanyFragment")).size() == 3
				&& list(fragment("takeOutCompanyFragment"), R.id.lvCity).getAdapter().getCount() > 1
				&& list(fragment("takeOutCompanyFragment"), R.id.lvCategory).getAdapter().getCount() > 1));
		return fragment("takeOutCompanyFragment");
	}

	View fragment(String field) {
		// Reads a private fragment field of the near activity by reflection, so the string must
		// match that field's name exactly; it returns the fragment's view.
		return ((Fragment) ReflectionHelpers.getField(near, field)).getView();
	}

	static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shop names the list shows, in order. */
	static List<String> names(View root) {
		ListView list = list(root, R.id.lvNear);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no convertView, so rows off screen
			// count too; rows without a tvName, such as a header or footer, are skipped.
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.tvName) != null) {
				names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
			}
		}
		return names;
	}

	/** Clicks a row of a filter list and waits for the shop list to become the expected one. */
	static void pick(final View root, int listId, int position, final String... expected) throws Exception {
		// With a null view, performItemClick goes straight to the item click listener at that
		// position; the exact expected order is awaited because the list reloads asynchronously.
		list(root, listId).performItemClick(null, position, 0);
		assertTrue(TestServer.await(() -> names(root).equals(Arrays.asList(expected))));
	}

	@Test
	public void memberShopsOfTheCityAreFilteredBySortCategoryAndArea() throws Exception {
		View vip = openNear();
		// nearest first
		assertEquals(Arrays.asList("悦容美发沙龙(鼓楼店)", "好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)"), names(vip).subList(0, 3));
		assertFalse(names(vip).contains("茶语时光奶茶"));
		// Row 0 is the unfiltered "分类" heading, so category positions count from it: position 5 is
		// 美食.
		assertEquals(Arrays.asList("分类", "丽人", "便民", "娱乐", "汽车", "美食", "酒店"), StartTest.rows(list(vip, R.id.lvCategory)));

		// Sort row 2 is the popularity sort, which puts 好味来快餐 first while keeping a full page of
		// ten.
		list(vip, R.id.lvSort).performItemClick(null, 2, 0);
		assertTrue(TestServer.await(() -> names(vip).size() == 10 && names(vip).get(0).equals("好味来快餐(鼓楼店)")));
		assertEquals("人气", text(vip, R.id.tvSort));
		pick(vip, R.id.lvCategory, 5, "好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)");
		assertEquals("美食", text(vip, R.id.tvCategory));
		// District row 1 fills the business area list for that district, with row 0 meaning all of
		// its areas.
		list(vip, R.id.lvCity).performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("全部地区", "天一广场", "鼓楼"), StartTest.rows(list(vip, R.id.lvBizareas)));
		pick(vip, R.id.lvBizareas, 2, "好味来快餐(鼓楼店)");
		assertEquals("鼓楼", text(vip, R.id.tvAddress));

		// With one shop left, position 1 reaches it, so position 0 is taken by a row above the
		// shops; the detail screen gets id 1002.
		list(vip, R.id.lvNear).performItemClick(null, 1, 0);
		Intent intent = shadowOf(near).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("id"));
	}

	@Test
	public void moreShopsLoadPageByPageUntilAShortPage() throws Exception {
		View vip = openNear();
		ZhudiPullListView lv = (ZhudiPullListView) list(vip, R.id.lvNear);
		// The first page holds ten shops, and loading more adds an eleventh.
		assertEquals(10, names(vip).size());
		assertTrue(lv.startLoadMore());
		assertTrue(TestServer.await(() -> names(vip).size() == 11));
		assertEquals("庄桥美甲工作室", names(vip).get(10));
		// The set size shows that the second page repeats no shop of the first.
		assertEquals(11, new java.util.HashSet<String>(names(vip)).size());
		// a short page ends paging; a new filter starts again from the first page
		assertFalse(lv.startLoadMore());
		// Category row 1 is 丽人; the new filter lists only its two shops.
		pick(vip, R.id.lvCategory, 1, "悦容美发沙龙(鼓楼店)", "庄桥美甲工作室");
	}

	@Test
	public void takeoutShopsAreListedByTakeoutCategory() throws Exception {
		openNear();
		final View takeout = openTakeout();
		assertTrue(names(takeout).containsAll(Arrays.asList("好味来快餐(鼓楼店)", "优选便利店(万达店)", "茶语时光奶茶")));
		// rows() gathers the row texts, so this checks that a delivery-time line appears somewhere
		// in the list.
		assertTrue(StartTest.rows(list(takeout, R.id.lvNear)).contains("30分钟送达"));
		assertEquals(Arrays.asList("分类", "中式快餐", "西式快餐", "甜品饮品", "便利超市"), StartTest.rows(list(takeout, R.id.lvCategory)));

		// Takeout category row 3 is 甜品饮品, leaving only the tea shop.
		pick(takeout, R.id.lvCategory, 3, "茶语时光奶茶");
		assertTrue(StartTest.rows(list(takeout, R.id.lvNear)).contains("甜品饮品"));
		// Takeout shops open the takeaway choice screen with both id and name, not the shop
		// detail.
		list(takeout, R.id.lvNear).performItemClick(null, 1, 0);
		Intent intent = shadowOf(near).getNextStartedActivity();
		assertEquals(TakeawayChooseListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1007", intent.getStringExtra("id"));
		assertEquals("茶语时光奶茶", intent.getStringExtra("name"));
	}

	@Test
	public void aTakeoutCategoryWithoutShopsShowsTheEmptyNotice() throws Exception {
		openNear();
		final View takeout = openTakeout();
		// The empty notice starts hidden while three shops are listed.
		assertEquals(View.GONE, takeout.findViewById(R.id.tvNull).getVisibility());
		// Row 2, 西式快餐, has no Ningbo shops.
		list(takeout, R.id.lvCategory).performItemClick(null, 2, 0);
		assertTrue(TestServer.await(() -> takeout.findViewById(R.id.tvNull).getVisibility() == View.VISIBLE));
		assertTrue(names(takeout).isEmpty());
		// Row 0 clears the category again; all three shops come back in this order and the notice
		// hides.
		pick(takeout, R.id.lvCategory, 0, "茶语时光奶茶", "好味来快餐(鼓楼店)", "优选便利店(万达店)");
		assertEquals(View.GONE, takeout.findViewById(R.id.tvNull).getVisibility());
	}

	@Test
	public void allAreasOfADistrictAndTheWholeCityResetTheAreaFilter() throws Exception {
		View vip = openNear();
		// District row 2 is 鄞州区, as the area label confirms below.
		list(vip, R.id.lvCity).performItemClick(null, 2, 0);
		// Area row 0 keeps the district filter, so only that district's shops are listed.
		pick(vip, R.id.lvBizareas, 0, "优选便利店(万达店)", "星光KTV(东部新城店)", "南部商务区洗衣坊", "鄞州体育健身中心");
		assertEquals("鄞州区", text(vip, R.id.tvAddress));
		pick(vip, R.id.lvBizareas, 1, "优选便利店(万达店)");
		// the first row is the whole city again
		list(vip, R.id.lvCity).performItemClick(null, 0, 0);
		list(vip, R.id.lvBizareas).performItemClick(null, 0, 0);
		// With no district chosen, all areas drops the area filter: a full page of ten returns and
		// the label shows the generic 商圈 heading.
		assertTrue(TestServer.await(() -> names(vip).size() == 10));
		assertEquals("商圈", text(vip, R.id.tvAddress));

		// the takeout tab: all areas before any district is the whole city too
		final View takeout = openTakeout();
		// On the takeout tab no district has been picked, so area row 0 lists all three takeout
		// shops.
		list(takeout, R.id.lvBizareas).performItemClick(null, 0, 0);
		assertTrue(TestServer.await(() -> names(takeout).size() == 3));
		assertEquals("商圈", text(takeout, R.id.tvAddress));
	}

	@Test
	public void aNewCityReloadsBothListsAndTheirAreas() throws Exception {
		View vip = openNear();
		final View takeout = openTakeout();
		// A category is set first, so the reload can be seen to reset it.
		pick(vip, R.id.lvCategory, 5, "好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)");

		// a new city as the city choice stores it, handed back to the home tab
		city("2", "上海");
		// onActivityResult is protected, so it is called by reflection through Activity.class;
		// reflection still runs the home tab's own override, with request code 1, RESULT_OK and no
		// data.
		ReflectionHelpers.callInstanceMethod(Activity.class, main.getLocalActivityManager().getActivity("1"),
				"onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertTrue(TestServer.await(() -> names(vip).equals(Arrays.asList("老弄堂本帮菜", "悦容美发沙龙(陆家嘴店)"))
				&& names(takeout).equals(Arrays.asList("老弄堂本帮菜"))));
		// The member list's area label now shows the new city name.
		assertEquals("上海", text(vip, R.id.tvAddress));
		assertEquals("分类", text(vip, R.id.tvCategory));
		// Both tabs reload their district lists for Shanghai, each headed by 商圈.
		assertTrue(TestServer.await(() -> StartTest.rows(list(vip, R.id.lvCity)).equals(Arrays.asList("商圈", "浦东新区", "徐汇区"))
				&& StartTest.rows(list(takeout, R.id.lvCity)).equals(Arrays.asList("商圈", "浦东新区", "徐汇区"))));
	}

	/** Opens the map from the near tab. */
	NearMapActivity openMap() {
		near.findViewById(R.id.iv_map).performClick();
		// StartTest.next opens the activity the near tab last asked for, failing unless it is the
		// map.
		NearMapActivity map = StartTest.next(near, NearMapActivity.class);
		// Runs the map's pending posts, so its list and count are filled before callers read them.
		ShadowLooper.idleMainLooper();
		return map;
	}

	static void choose(NearMapActivity map, int position) {
		Spinner spinner = (Spinner) map.findViewById(R.id.spCategory);
		// Calls the spinner's selection listener directly, with a null view, so the map's category
		// filter runs at once.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, 0);
	}

	@Test
	public void theMapShowsTheListedShopsByCategory() throws Exception {
		openNear();
		NearMapActivity map = openMap();
		// The map takes the member list it was opened from: member title and all ten listed shops.
		assertEquals("超值商家地图", text(map.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("共10家商家", text(map.getWindow().getDecorView(), R.id.tvCount));
		// Spinner position 5 matches 美食 in the member categories; here rows() yields two texts per
		// shop, its name and then its area with distance.
		choose(map, 5);
		ListView shops = (ListView) map.findViewById(R.id.lvShop);
		assertEquals(Arrays.asList("好味来快餐(鼓楼店)", "鼓楼  0.98km", "蜀香火锅(天一广场店)", "天一广场  1.08km"), StartTest.rows(shops));
		// Position 1 opens the detail screen for shop id 1001.
		shops.performItemClick(null, 1, 0);
		assertEquals("1001", StartTest.next(map, ShopDetailActivity.class).getIntent().getStringExtra("id"));

		// takeout shops are filtered by their takeout category
		openTakeout();
		// A new map opened after the tab switch takes the takeout list, so its title and
		// categories change.
		map = openMap();
		assertEquals("外卖商家地图", text(map.getWindow().getDecorView(), R.id.tvTitle));
		choose(map, 3);
		assertEquals("茶语时光奶茶", StartTest.rows((ListView) map.findViewById(R.id.lvShop)).get(0));
		assertEquals("共1家商家", text(map.getWindow().getDecorView(), R.id.tvCount));
		// Category 2 has no takeout shops, so the map shows its empty notice.
		choose(map, 2);
		assertEquals(View.VISIBLE, map.findViewById(R.id.tvNull).getVisibility());
	}

	@Test
	public void aRouteFromMyPositionToAShopStartsGuidanceUntilItEnds() throws Exception {
		openNear();
		NearMapActivity map = openMap();
		ListView shops = (ListView) map.findViewById(R.id.lvShop);
		// A long press on the first shop asks for a route to it.
		shops.getOnItemLongClickListener().onItemLongClick(shops, null, 0, 0);
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(MapPlanWayActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent and set up; the looper run after it lets the page plan its
		// route.
		ActivityController<MapPlanWayActivity> plan = Robolectric.buildActivity(MapPlanWayActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		// Reads the planned nodes from the navigation SDK's RoutePlanModel by reflection: node 0
		// is the start and node 1 the destination.
		List<RoutePlanNode> route = ReflectionHelpers.getField(NaviDataEngine.getInstance().getModel("RoutePlanModel"), "nodes");
		// from my position to the nearest shop, 悦容美发沙龙(鼓楼店)
		assertEquals(Arrays.asList(2986830, 12154400, 2987600, 12154800), Arrays.asList(route.get(0).latitudeE5,
				route.get(0).longitudeE5, route.get(1).latitudeE5, route.get(1).longitudeE5));

		// Planning leads on to the guidance screen.
		NAVActivity nav = StartTest.next(plan.get(), NAVActivity.class);
		nav.onBackPressed();
		assertTrue(nav.isFinishing());
		// back on the route page the route is planned again, without a second guidance
		plan.pause().resume();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(plan.get()).getNextStartedActivity());
	}
}
