/*
 * Robolectric tests for the home tab, its alternate version, the shop list filters, search and the
 * shop detail, all against the shared TestServer data, with ShadowSandboxAuthority installed.
 * Before each test the city preferences are set to city id "1". The helpers read rows through list
 * adapters, take started intents from the application's shadow so starts from any screen are seen,
 * and reach ViewPager pages through the pager's private lookup. The tests then build each next
 * screen from the intent that was checked and compare its texts, or the server's collects table,
 * with expected values.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.model.Search;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.ui.common.AdWebViewActivity;
import com.velmefen.ypk.ui.common.SearchActivity;
import com.velmefen.ypk.ui.common.SearchShopListActivity;
import com.velmefen.ypk.ui.common.ShopListActivity;
import com.velmefen.ypk.ui.common.WebViewActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.home.HomeRT3Activity;
import com.velmefen.ypk.ui.home.MapActivity;
import com.velmefen.ypk.ui.home.PicsActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.mine.AllCommentActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Home tab (and its other version), shop lists, search and the shop detail, against the API server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class HomeJobsTest {

	private ApiServer server;

	@Before
	public void start() {
		// City id "1" and its name are written again before every test, since a test that picks an
		// area changes the stored city id.
		server = TestServer.get();
		// as the first city choice leaves things
		pref("city", "cityid", "1");
		pref("city", "city_name", "宁波");
	}

	static void pref(String file, String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), file, key, value);
	}

	/** The shop names a list shows, in order (rows with a name view). */
	static List<String> names(ListView list) {
		// Rows without a tvName view, such as the home list's top block, are left out, so only
		// shop rows are counted.
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh from the adapter, so rows that are off screen are read as
			// well.
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.tvName) != null) {
				names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
			}
		}
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The intent last started (by any screen), checked against the expected screen. */
	static Intent started(Class<?> expected) {
		// The application's shadow records starts made by any activity, and this call takes the
		// intent off its queue.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A pager's page as the pager builds it (its click opens the page's screen). */
	static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// infoForChild is a private ViewPager method called by reflection; its result's
			// "position" field says which page a child shows.
			Object info = ReflectionHelpers.callInstanceMethod(pager, "infoForChild",
					ClassParameter.from(View.class, pager.getChildAt(i)));
			if (info != null && (Integer) ReflectionHelpers.getField(info, "position") == position) {
				return pager.getChildAt(i);
			}
		}
		// When no laid-out child shows that position, the adapter is asked to build the page.
		return (View) pager.getAdapter().instantiateItem(pager, position);
	}

	/** Screens ignore a second tap within two seconds; tests tap faster. */
	static void clickAgain(Activity a, int id) {
		// A lastClickTime of 0 makes the tap count as the first one, so the click listener runs.
		ReflectionHelpers.setField(a, "lastClickTime", 0L);
		a.findViewById(id).performClick();
	}

	static HomeActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab runs inside MainActivity's LocalActivityManager under id "1"; the wait ends
		// once a known shop is listed.
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> names(shops).contains("蜀香火锅(天一广场店)")));
		return home;
	}

	static ShopDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("id", id);
		final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		// Loading is over when either the content view or the empty page shows, which lets this
		// helper serve unknown shops too.
		assertTrue(TestServer.await(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE
				|| detail.findViewById(R.id.tvNull).getVisibility() == View.VISIBLE));
		return detail;
	}

	boolean collected(String userId, String shopId) {
		// Scans the user's favourites for the shop; true on the first match.
		for (JsonObject c : server.findAll("collects", "userId", userId)) {
			if (shopId.equals(ApiServer.str(c, "shopId"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void homeTabShowsBannerCategoriesAreasAndPopularShopsThatOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		// the city's member shops, most popular first
		assertEquals(Arrays.asList("好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)"), names(shops).subList(0, 2));
		// 甬江大酒店 is expected to be absent from the popular shops.
		assertFalse(names(shops).contains("甬江大酒店"));

		// banner: the city's running activities, then its ads
		View top = shops.getAdapter().getView(1, null, shops);
		ViewPager banner = (ViewPager) top.findViewById(R.id.pager);
		int actions = HomeActivity.actionItems.size();
		assertTrue(actions > 0 && HomeActivity.adItems.size() > 0);
		// Pages run activities first and ads after, so page index "actions" is the first ad.
		assertEquals(actions + HomeActivity.adItems.size(), banner.getAdapter().getCount());
		page(banner, 0).performClick();
		WebViewActivity action = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class)).setup().get();
		assertEquals(HomeActivity.actionItems.get(0).getTitle(), text(action, R.id.tvTitle));
		page(banner, actions).performClick();
		started(AdWebViewActivity.class);

		// category grid
		top.findViewById(R.id.lilyFood).performClick();
		Intent food = started(ShopListActivity.class);
		// The food category passes id "11" and its title as extras.
		assertEquals("11", food.getStringExtra("id"));
		assertEquals("美食", food.getStringExtra("types"));

		// the city's areas: picking one keeps it and shows its shops
		home.findViewById(R.id.lilyCity).performClick();
		final GridView grid = (GridView) home.findViewById(R.id.gv);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		// Grid position 1 is 海曙区; picking it stores "1-101" as the city id.
		grid.performItemClick(null, 1, 1);
		assertEquals("海曙区", text(home, R.id.tvCity));
		assertEquals("1-101", ZhudiSharedPreferenceUtil.getSharedPreferences(home, "city", "cityid"));
		assertTrue(TestServer.await(() -> names(shops).size() >= 3 && !names(shops).contains("星光KTV(东部新城店)")));
		assertEquals(Arrays.asList("好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)", "悦容美发沙龙(鼓楼店)"), names(shops).subList(0, 3));

		// pull to refresh reloads from the server
		JsonObject salon = server.find("shops", "id", "1008");
		// The shop's hot value is raised only for this check and restored in finally, so later
		// tests see the seeded data.
		int hot = salon.get("hot").getAsInt();
		salon.addProperty("hot", 500);
		try {
			((ZhudiPullListView) shops).startRefresh();
			assertTrue(TestServer.await(() -> names(shops).get(0).equals("悦容美发沙龙(鼓楼店)")));
		} finally {
			salon.addProperty("hot", hot);
		}

		// a shop opens its detail; the scan button opens the scanner
		shops.performItemClick(null, 3, 0);
		assertEquals("1002", started(ShopDetailActivity.class).getStringExtra("id"));
		home.findViewById(R.id.rllyZxing).performClick();
		started(ZxingActivity.class);
	}

	@Test
	public void theOtherHomeVersionOpensAndLoadsBannerAreasAndRecommendedShops() throws Exception {
		// nothing in the app opens it; declared, it opens on a first run (no new-user count kept yet)
		final HomeRT3Activity rt3 = Robolectric.buildActivity(HomeRT3Activity.class).setup().get();
		try {
			final ListView shops = (ListView) rt3.findViewById(R.id.lvStore);
			assertTrue(TestServer.await(() -> names(shops).equals(Arrays.asList("茶语时光奶茶", "蜀香火锅(天一广场店)"))));
			ViewPager banner = ReflectionHelpers.getField(rt3, "vp");
			// The banner has three pages.
			assertEquals(3, banner.getAdapter().getCount());
			// an ad of a shop opens that shop
			page(banner, 0).performClick();
			assertEquals("1001", started(ShopDetailActivity.class).getStringExtra("id"));
			shops.performItemClick(null, 2, 0);
			assertEquals("1007", started(ShopDetailActivity.class).getStringExtra("id"));

			rt3.findViewById(R.id.ll_district_container).performClick();
			final GridView grid = (GridView) rt3.findViewById(R.id.gv);
			assertTrue(TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
			// Position 2 is 鄞州区, which has no recommended shops, so the list ends up empty.
			grid.performItemClick(null, 2, 2);
			assertEquals("鄞州区", text(rt3, R.id.tv_district));
			assertTrue(TestServer.await(() -> names(shops).isEmpty()));
		} finally {
			Timer timer = ReflectionHelpers.getField(rt3, "timer");
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	@Test
	public void shopListFiltersByAreaCategoryAndSortAndPages() throws Exception {
		HomeActivity home = home();
		ListView homeShops = (ListView) home.findViewById(R.id.lvStore);
		// The entertainment entry sits in the home list's top block at position 1.
		homeShops.getAdapter().getView(1, null, homeShops).findViewById(R.id.lilyEntertainment).performClick();
		final ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, started(ShopListActivity.class)).setup().get();
		final ListView shops = (ListView) list.findViewById(R.id.lvNear);
		final ListView categories = (ListView) list.findViewById(R.id.lvCategory);
		final ListView districts = (ListView) list.findViewById(R.id.lvCity);
		final ListView areas = (ListView) list.findViewById(R.id.lvBizareas);
		assertTrue(TestServer.await(() -> categories.getAdapter() != null && districts.getAdapter() != null
				&& names(shops).equals(Arrays.asList("星光KTV(东部新城店)", "鄞州体育健身中心"))));
		assertEquals("娱乐", text(list, R.id.tvTitle));
		// Category row 3 shows the choice mark, the category the list was opened with.
		assertEquals(View.VISIBLE, categories.getAdapter().getView(3, null, categories).findViewById(R.id.ivChoice).getVisibility());

		// all areas of the whole city
		list.findViewById(R.id.rlBusinessSelect).performClick();
		// Area position 0 is "all areas".
		areas.performItemClick(null, 0, 0);
		assertEquals("全部商圈", text(list, R.id.tvAddress));
		assertTrue(TestServer.await(() -> shops.getVisibility() == View.VISIBLE));

		// Category position 5 selects food.
		categories.performItemClick(null, 5, 5);
		assertEquals("美食", text(list, R.id.tvCategory));
		// nearest the located device first
		assertTrue(TestServer.await(() -> names(shops).equals(Arrays.asList("好味来快餐(鼓楼店)", "蜀香火锅(天一广场店)"))));
		((ListView) list.findViewById(R.id.lvSort)).performItemClick(null, 3, 3);
		assertEquals("折扣", text(list, R.id.tvSort));
		assertTrue(TestServer.await(() -> names(shops).equals(Arrays.asList("蜀香火锅(天一广场店)", "好味来快餐(鼓楼店)"))));
		districts.performItemClick(null, 1, 1);
		// Picking district 1 fills the area list, with "all" first.
		assertEquals(Arrays.asList("全部地区", "天一广场", "鼓楼"), StartTest.rows(areas));
		areas.performItemClick(null, 1, 1);
		assertEquals("天一广场", text(list, R.id.tvAddress));
		assertTrue(TestServer.await(() -> names(shops).equals(Arrays.asList("蜀香火锅(天一广场店)"))));

		// the next page is empty
		assertTrue(((ZhudiPullListView) shops).startLoadMore());
		assertTrue(TestServer.await(() -> list.getString(R.string.nomore).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList("蜀香火锅(天一广场店)"), names(shops));
		shops.performItemClick(null, 1, 0);
		assertEquals("1001", started(ShopDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void searchShowsHotWordsKeepsHistoryAndFindsShopsWithFilters() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.rlSearch).performClick();
		ActivityController<SearchActivity> controller =
				Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup();
		final SearchActivity search = controller.get();
		// The hot words are loaded when the 火锅 word appears in tv2; tv1 holds the heading.
		assertTrue(TestServer.await(() -> "火锅".equals(text(search, R.id.tv2))));
		assertEquals("热门搜索", text(search, R.id.tv1));
		assertEquals("酒店", text(search, R.id.tv7));

		((TextView) search.findViewById(R.id.etSearchContent)).setText("火锅");
		search.findViewById(R.id.ivSearch).performClick();
		final SearchShopListActivity found = Robolectric.buildActivity(SearchShopListActivity.class,
				started(SearchShopListActivity.class)).setup().get();
		final ListView shops = (ListView) found.findViewById(R.id.lvNear);
		assertTrue(TestServer.await(() -> names(shops).equals(Arrays.asList("蜀香火锅(天一广场店)"))));
		assertEquals("当前搜索:\"火锅\"", text(found, R.id.tvMySearch));
		// with an area filter where no hot pot shop is
		found.findViewById(R.id.rlBusinessSelect).performClick();
		((ListView) found.findViewById(R.id.lvCity)).performItemClick(null, 1, 1);
		((ListView) found.findViewById(R.id.lvBizareas)).performItemClick(null, 2, 2);
		assertTrue(TestServer.await(() -> found.findViewById(R.id.activity_search_list_nor).getVisibility() == View.VISIBLE));
		assertTrue(names(shops).isEmpty());

		// back on the search page: the word is in the history, which can be cleared
		controller.pause().resume();
		ListView history = (ListView) search.findViewById(R.id.lv);
		assertEquals(Arrays.asList("火锅"), StartTest.rows(history));
		search.findViewById(R.id.lilyClear).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.rllyLv).getVisibility());
		// Clearing also empties the history table, not only the view.
		assertTrue(new DataBase(search).findAllSearchHistory().isEmpty());
		// the table of other search records exists and keeps a word
		Search word = new Search();
		word.setId("1");
		word.setName("火锅");
		// addOtherSearch returns 1 when the word is stored.
		assertEquals(1, new DataBase(search).addOtherSearch(word));
		assertEquals("火锅", new DataBase(search).findAllSearch().get(0).getName());

		// a hot word searches for itself
		search.findViewById(R.id.tv3).performClick();
		// The hot word in tv3 is passed as the "key" extra.
		assertEquals("美发", started(SearchShopListActivity.class).getStringExtra("key"));
	}

	@Test
	public void searchingNothingOnlyAsksForAWord() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.ivSearch).performClick();
		// An empty search only shows the prompt toast and starts nothing.
		assertEquals(search.getString(R.string.prompt_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void shopDetailShowsInformationDishesCommentsPicturesMapAndShares() throws Exception {
		HomeActivity home = home();
		((ListView) home.findViewById(R.id.lvStore)).performItemClick(null, 3, 0);
		final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				started(ShopDetailActivity.class)).setup().get();
		final ListView comments = (ListView) detail.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> comments.getAdapter() != null));
		assertEquals("蜀香火锅(天一广场店)", text(detail, R.id.tvName));
		assertEquals("宁波海曙区中山东路188号", text(detail, R.id.tvAddress));
		assertEquals("人均\u00a595", text(detail, R.id.tvAverage));
		assertEquals("全场9.0折", text(detail, R.id.tvZkright));
		List<String> dishes = StartTest.rows((ListView) detail.findViewById(R.id.lv_cailist));
		assertTrue(dishes.containsAll(Arrays.asList("麻辣锅底", "鲜切肥牛")));
		assertTrue(dishes.indexOf("麻辣锅底") < dishes.indexOf("鲜切肥牛"));

		// the five newest comments, names masked; all of them on the next screen
		List<String> shown = StartTest.rows(comments);
		// The detail shows only the five newest comments, with names masked; the older comment
		// checked just below is left out.
		assertTrue(shown.containsAll(Arrays.asList("第二次来了，还会再来", "阿***芳", "2024-03-25")));
		assertFalse(shown.contains("锅底很香，肥牛新鲜"));
		detail.findViewById(R.id.tvMoreComment).performClick();
		AllCommentActivity all = Robolectric.buildActivity(AllCommentActivity.class, started(AllCommentActivity.class)).setup().get();
		final ListView allList = (ListView) all.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> StartTest.rows(allList).contains("锅底很香，肥牛新鲜")));
		// The all-comments list wraps its adapter with header views, so the six comments are
		// counted on the wrapped adapter.
		assertEquals(6, ((HeaderViewListAdapter) allList.getAdapter()).getWrappedAdapter().getCount());

		// pictures
		page((ViewPager) detail.findViewById(R.id.pager), 1).performClick();
		Intent pics = started(PicsActivity.class);
		// The extra key "postion" is spelled as the screen reads it; the viewer opens on that
		// picture.
		assertEquals("1", pics.getStringExtra("postion"));
		PicsActivity viewer = Robolectric.buildActivity(PicsActivity.class, pics).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

		// the map
		clickAgain(detail, R.id.rlMap);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
		assertEquals("蜀香火锅(天一广场店)", text(map, R.id.tvName));
		assertEquals("海曙区中山东路188号", text(map, R.id.tvAddress));

		// share through the share stand-in: the shop's link goes with the text
		clickAgain(detail, R.id.rllyshare);
		// Reads the share text from the share service's private "shareContent" field; it has to
		// end with the shop's link.
		String shared = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.share"), "shareContent");
		assertTrue(shared, shared.endsWith("share/shop.html?shopId=1001"));

		// favourite while logged out: the login screen instead
		clickAgain(detail, R.id.rllycollect);
		// Without a token, the favourite tap opens the login screen.
		started(LoginActivity.class);
	}

	@Test
	public void favouriteAndUnfavouriteChangeTheUsersFavouritesOnTheServer() throws Exception {
		// A token for user "1" logs that user in for the detail's requests.
		pref("user", "token", server.issueToken("1"));
		ShopDetailActivity detail = detail("1001");
		assertFalse(collected("1", "1001"));
		clickAgain(detail, R.id.rllycollect);
		assertTrue(TestServer.await(() -> detail.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(collected("1", "1001"));

		// the detail knows the user's favourite when it opens again
		final ShopDetailActivity again = detail("1001");
		ImageView heart = (ImageView) again.findViewById(R.id.iv_Collectd);
		// The heart is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.collect_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
		clickAgain(again, R.id.rllycollect);
		assertTrue(TestServer.await(() -> again.getString(R.string.cancel_collect_success).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(collected("1", "1001"));
		assertEquals(R.drawable.ic_collect, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aShopTheServerDoesNotKnowShowsTheEmptyPage() throws Exception {
		ShopDetailActivity detail = detail("999999");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvNull).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.sv).getVisibility());
		// An unknown shop shows the empty page and hides the favourite button.
		assertEquals(View.GONE, detail.findViewById(R.id.rllycollect).getVisibility());
	}
}
