/*
 * Robolectric tests that start the action tab, the action screen and the find screens against the
 * shared ApiServer from TestServer. Each test sets the city through shared preferences before
 * building activities and polls the UI with TestServer.await until the server's data shows. Tests
 * that add rows or change fields in the server's tables undo the change in a finally block,
 * because later tests read the same server.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.adapter.ActivateAdapter;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.find.FindActivity;
import com.velmefen.ypk.find.FindRT3Activity;
import com.velmefen.ypk.model.Advertisement;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.action.ChatHistoryActivity;
import com.velmefen.ypk.ui.common.WebViewActivity;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyHomeActivity;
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

/** The action tab (MainActivity's third tab) and the find screens, against the API server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class ActionJobsTest {

	/**
	 * Titles of running activities expected for city 1 in the server data.
	 */
	static final String MEMBER_DAY = "会员日全城商家折上折";
	static final String FOOD_FESTIVAL = "海曙美食节";

	private ApiServer server;

	@Before
	public void start() {
		server = TestServer.get();
		// Each test starts in city 1; some tests overwrite the city before building activities.
		pref("city", "cityid", "1");
		pref("city", "city_name", "宁波");
		// the banner list is static: start each test without the last one's ads
		ActionActivity.actionAdItems = new ArrayList<Advertisement>();
	}

	static void pref(String file, String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), file, key, value);
	}

	/** MainActivity's third tab. */
	static ActionActivity actionTab() {
		// setup() carries the activity through create, start and resume.
		return actionTab(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	static ActionActivity actionTab(MainActivity main) {
		// Clicking the third tab's button makes the local activity manager create or reuse the
		// child activity with id "3".
		main.findViewById(R.id.lilyAction).performClick();
		return (ActionActivity) main.getLocalActivityManager().getActivity("3");
	}

	/** The activity titles the list shows (the rows after the banner row). */
	static List<String> titles(ListView list) {
		// In the wrapped adapter, row 0 is the banner, so the titles are read from row 1 on.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < rows.getCount(); i++) {
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
		}
		return titles;
	}

	static boolean showsTitles(ListView list, String... expected) {
		return titles(list).equals(Arrays.asList(expected));
	}

	/** The pictures of the find rows, as drawable ids. */
	static List<Integer> pictures(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		// The find list has no banner row, so every wrapped row is read, starting at 0.
		for (int i = 0; i < rows.getCount(); i++) {
			ImageView image = (ImageView) rows.getView(i, null, list).findViewById(R.id.find_image);
			ids.add(shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		return ids;
	}

	/**
	 * Builds an "activates" table row with districtId 0 and the title reused as the detail.
	 */
	static JsonObject activate(String cityId, String title, String start, String end) {
		JsonObject a = new JsonObject();
		a.addProperty("cityId", cityId);
		a.addProperty("districtId", 0);
		a.addProperty("title", title);
		a.addProperty("detail", title);
		a.addProperty("startTime", start);
		a.addProperty("endTime", end);
		return a;
	}

	@Test
	public void actionTabShowsTheCitysBannerAndRunningActivitiesThatOpenTheirPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionActivity action = actionTab(main);
		final ListView list = (ListView) action.findViewById(R.id.lvAction);
		// running activities of the whole city; not the coming, ended or other cities' ones
		assertTrue(TestServer.await(() -> showsTitles(list, MEMBER_DAY, FOOD_FESTIVAL)
				&& ActionActivity.actionAdItems.size() == 1));

		// the banner holds the city's ads for this page; an ad opens its shop
		View top = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, top.findViewById(R.id.rllyAd).getVisibility());
		// Clicking the second pager page must start the shop screen for that ad's shop, id 1002.
		HomeJobsTest.page((ViewPager) top.findViewById(R.id.pager), 1).performClick();
		assertEquals("1002", HomeJobsTest.started(ShopDetailActivity.class).getStringExtra("id"));

		// an activity opens its page with its detail
		list.performItemClick(null, 2, 0);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				HomeJobsTest.started(WebViewActivity.class)).setup().get();
		assertEquals(MEMBER_DAY, HomeJobsTest.text(page, R.id.tvTitle));
		assertEquals("每周三持优品卡消费享折上9.5折",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		// back on the tab after choosing another city, it shows that city's activities
		pref("city", "cityid", "2");
		main.findViewById(R.id.lilyHome).performClick();
		assertEquals(action, actionTab(main));
		assertTrue(TestServer.await(() -> showsTitles(list, "陆家嘴丽人周")));
	}

	@Test
	public void leavingTheScreenStopsTheBannersAutoScroll() throws Exception {
		// Copies ad 4 under id 8 so the city has two ads, which is what makes the banner scroll by
		// itself.
		JsonObject ad = server.find("ads", "id", "4").deepCopy();
		ad.addProperty("id", 8);
		server.table("ads").add(ad);
		try {
			ActivityController<ActionActivity> controller = Robolectric.buildActivity(ActionActivity.class).setup();
			final ListView list = (ListView) controller.get().findViewById(R.id.lvAction);
			assertTrue(TestServer.await(() -> ActionActivity.actionAdItems.size() == 2));
			// two ads turn the banner by themselves
			list.getAdapter().getView(1, null, list);
			ActivateAdapter banner = (ActivateAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			assertTrue(banner.isTaskRun);
			// Taking the activity through destroy must stop the task.
			controller.pause().stop().destroy();
			assertFalse(banner.isTaskRun);
		} finally {
			server.table("ads").remove(ad);
		}
	}

	@Test
	public void tabsSplitTheDistrictsActivitiesByTimeAndRefreshAsksTheServerAgain() throws Exception {
		// district 102: the city-wide activities, not those of district 101
		pref("city", "cityid", "1-102");
		ActionActivity action = actionTab();
		final ListView list = (ListView) action.findViewById(R.id.lvAction);
		assertTrue(TestServer.await(() -> showsTitles(list, MEMBER_DAY)));
		// tvWill lists coming activities and tvEd lists ended ones.
		HomeJobsTest.clickAgain(action, R.id.tvWill);
		assertTrue(TestServer.await(() -> showsTitles(list, "新卡开卡有礼")));
		HomeJobsTest.clickAgain(action, R.id.tvEd);
		assertTrue(TestServer.await(() -> showsTitles(list, "春节充值返利")));
		assertTrue(action.findViewById(R.id.tvEd).isSelected());

		JsonObject memberDay = server.find("activates", "title", MEMBER_DAY);
		String end = ApiServer.str(memberDay, "endTime");
		// Moving MEMBER_DAY's end into the past must move it to the ended tab, so the refresh has
		// to fetch from the server again. The old value is restored afterwards.
		memberDay.addProperty("endTime", "2021-01-01 00:00:00");
		try {
			((ZhudiPullListView) list).startRefresh();
			assertTrue(TestServer.await(() -> showsTitles(list, MEMBER_DAY, "春节充值返利")));
		} finally {
			memberDay.addProperty("endTime", end);
		}
	}

	@Test
	public void aCityWithoutRunningActivitiesHidesThatTabAndShowsTheComingOnes() throws Exception {
		pref("city", "cityid", "3");
		pref("city", "city_name", "广州");
		// Starts and ends far in the future, so city 3 has a coming activity but no running one.
		JsonObject show = activate("3", "广州车展预告", "2099-03-01 00:00:00", "2099-03-07 23:59:59");
		server.table("activates").add(show);
		try {
			ActionActivity action = actionTab();
			final ListView list = (ListView) action.findViewById(R.id.lvAction);
			assertTrue(TestServer.await(() -> showsTitles(list, "广州车展预告")));
			// With no running activity, the running tab is hidden and the coming tab is selected
			// instead.
			assertEquals(View.GONE, action.findViewById(R.id.tvIng).getVisibility());
			assertTrue(action.findViewById(R.id.tvWill).isSelected());
			assertEquals(View.VISIBLE, list.getVisibility());
		} finally {
			server.table("activates").remove(show);
		}
	}

	@Test
	public void findRowsOpenTheirScreensAndTheDateRowAsksALoggedOutUserToLogIn() throws Exception {
		FindRT3Activity find = Robolectric.buildActivity(FindRT3Activity.class).setup().get();
		final ListView list = (ListView) find.findViewById(R.id.mListView);
		// The outer count of 6 is the 4 picture rows plus the 2 views the header wrapper adds.
		assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 6));
		assertEquals(Arrays.asList(R.drawable.find_activate, R.drawable.find_date, R.drawable.mall_ad,
				R.drawable.find_tour), pictures(list));

		// Outer position 1 is the first row, the activities row.
		list.performItemClick(null, 1, 0);
		ActionActivity action = Robolectric.buildActivity(ActionActivity.class,
				HomeJobsTest.started(ActionActivity.class)).setup().get();
		final ListView actions = (ListView) action.findViewById(R.id.lvAction);
		assertTrue(TestServer.await(() -> showsTitles(actions, MEMBER_DAY, FOOD_FESTIVAL)));

		// the date row needs a user
		list.performItemClick(null, 2, 0);
		HomeJobsTest.started(LoginActivity.class);
		JsonObject user = server.userByMobile("13800000000");
		// Saving a server-issued token and username in preferences logs the user in without going
		// through the login screen.
		pref("user", "token", server.issueToken(ApiServer.str(user, "id")));
		pref("user", "username", ApiServer.str(user, "username"));
		list.performItemClick(null, 2, 0);
		HomeJobsTest.started(ChatHistoryActivity.class);

		list.performItemClick(null, 3, 0);
		HomeJobsTest.started(CityBuyHomeActivity.class);
		list.performItemClick(null, 4, 0);
		String url = HomeJobsTest.started(ZxingWebViewActivity.class).getStringExtra("url");
		// t changes per call, so it is taken from the URL and the signature is recomputed over the
		// same parameters.
		String t = url.substring(url.indexOf("&t=") + 3);
		assertEquals(URLFactory.PRE_URL2 + "/tour.html?from=app&sign=" + ApiCore.sign("from", "app", "t", t)
				+ "&t=" + t, url);
		find.findViewById(R.id.rllyZxing).performClick();
		HomeJobsTest.started(ZxingActivity.class);

		// the other version is a fixed menu
		FindActivity menu = Robolectric.buildActivity(FindActivity.class).setup().get();
		menu.findViewById(R.id.rllyAction).performClick();
		HomeJobsTest.started(ActionActivity.class);
		menu.findViewById(R.id.rllySao).performClick();
		HomeJobsTest.started(ZxingActivity.class);
	}

	@Test
	public void findShowsTheRowsTheServerSwitchesOnAndRefreshReplacesThem() throws Exception {
		// The type-7 config's appFindList holds the switches, and "0" turns a row off.
		JsonObject switches = server.find("configs", "type", "7").getAsJsonObject("appFindList");
		switches.addProperty("date", "0");
		try {
			FindRT3Activity find = Robolectric.buildActivity(FindRT3Activity.class).setup().get();
			final ListView list = (ListView) find.findViewById(R.id.mListView);
			// the mall row follows the mall switch, not the date one
			assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 5));
			assertEquals(Arrays.asList(R.drawable.find_activate, R.drawable.mall_ad, R.drawable.find_tour),
					pictures(list));

			switches.addProperty("tour", "0");
			((ZhudiPullListView) list).startRefresh();
			assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 4));
			assertEquals(Arrays.asList(R.drawable.find_activate, R.drawable.mall_ad), pictures(list));
		} finally {
			// Both switches go back to "1" for the tests that follow.
			switches.addProperty("date", "1");
			switches.addProperty("tour", "1");
		}
	}
}
