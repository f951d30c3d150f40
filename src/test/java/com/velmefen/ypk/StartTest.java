/*
 * Tests the program's start through Robolectric against the shared test server: launcher, guide,
 * first city choice, the main tab host and changing the city from the home tab. next is the pivot:
 * it waits until the previous activity has recorded a started intent, checks the target class and
 * builds that activity from the same intent, so a test moves through screens the way a user does.
 * rows and collect turn a list into the texts its adapter binds, and shows looks for one of them;
 * StartApp and TakeawayJobsTest reuse these helpers. The device position is set as system
 * properties, which the @After step clears so one test's position does not reach the next.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.HomeRoutes;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.home.CitySelectActivity;
import com.velmefen.ypk.ui.home.CitySelectFirstActivity;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.mine.PositionAddressActivity;
import com.velmefen.ypk.ui.near.NearRT3Activity;
import com.velmefen.ypk.ui.welcome.GuideActivityForMeiZu;
import com.velmefen.ypk.ui.welcome.WelcomeActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The program's start: launcher, guide, first city choice, the main tabs, and changing the city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class StartTest {

	@Before
	public void server() {
		// Activities send requests as soon as they start, so each test makes sure the shared
		// server exists before building any.
		TestServer.get();
	}

	/** Starts the activity the given one asked for next, and checks its class. */
	static <T extends Activity> T next(final Activity from, Class<T> expected) {
		// peek leaves the intent queued, so the getNextStartedActivity below still finds it.
		try {
			// a start that follows a server reply comes once the reply is handled
			TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		} catch (Exception e) {
			// next declares no checked exception, so a failed wait is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// This call consumes the intent; a second call for the same start would return the start
		// after it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent hands its extras to the new activity, and setup runs
		// it to the resumed, visible state.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The texts a list shows, row by row, as its adapter binds them. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list. Each getView call gets a null convertView, so every
		// row is freshly bound and the texts are what the adapter binds now, not what is on
		// screen.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	static void collect(View view, List<String> texts) {
		// Every TextView subclass counts, EditText and Button included; other leaf views add
		// nothing. Texts come depth-first, children in index order.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static boolean shows(ListView list, String text) {
		// The match is against one whole TextView's text: a text split across views, or part of a
		// longer text, is not found.
		return rows(list).contains(text);
	}

	@After
	public void position() {
		// System properties outlive a test, so the four position keys any test may set are cleared
		// after each one.
		for (String key : new String[] { "ypk.lat", "ypk.lng", "ypk.district", "ypk.address" }) {
			System.clearProperty(key);
		}
	}

	@Test
	public void firstRunGoesFromGuideThroughCityChoiceToTheHomeTab() throws Exception {
		// the device stands in 江北区; the app locates it at its start
		System.setProperty("ypk.lat", "29.8855");
		System.setProperty("ypk.lng", "121.5573");
		System.setProperty("ypk.district", "江北区");
		System.setProperty("ypk.address", "浙江省宁波市江北区人民路");
		// No city is stored yet, so the launcher goes to the guide; the second start near the end
		// of this test skips it.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GuideActivityForMeiZu guide = next(welcome, GuideActivityForMeiZu.class);
		guide.findViewById(R.id.btnStart).performClick();

		CitySelectFirstActivity cities = next(guide, CitySelectFirstActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.lvCity);
		// await reports whether the condition became true; the list is filled only once the
		// server's city reply is handled.
		assertTrue(TestServer.await(() -> shows(list, "宁波")));
		assertTrue(rows(list).containsAll(java.util.Arrays.asList("上海", "广州")));
		// The row is found by the Area item's name rather than a fixed position, because the
		// server's order decides where 宁波 sits; if 宁波 were missing the loop would run past the end
		// and throw.
		int ningbo = 0;
		while (!"宁波".equals(((com.velmefen.ypk.model.Area) list.getAdapter().getItem(ningbo)).getName())) {
			ningbo++;
		}
		list.performItemClick(null, ningbo, 0);
		// Choosing a row stores its id, "1" for 宁波, in the "city" preferences before MainActivity
		// is started.
		assertEquals("1", ZhudiSharedPreferenceUtil.getSharedPreferences(cities, "city", "cityid"));

		MainActivity main = next(cities, MainActivity.class);
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> shows(shops, "蜀香火锅(天一广场店)")));
		assertTrue(((TextView) home.findViewById(R.id.tvCity)).getText().toString().contains("宁波"));
		// With the position set above, the toast with R.string.open_postion must not have been
		// shown.
		assertFalse(ShadowToast.showedToast(home.getString(R.string.open_postion)));

		// the home tab offers the located district, and shows its shops once confirmed
		assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "定位到您在江北区，是否切换到该区域？"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		// Confirming the dialog switches the home tab from the city to the located district.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView district = (TextView) home.findViewById(R.id.tvCity);
		// tvCity now holds the district instead of the city name, and the list holds the
		// district's shop but no longer the one shown for the whole city.
		assertTrue(TestServer.await(() -> "江北区".equals(district.getText().toString())
				&& shows(shops, "车之家汽车美容") && !shows(shops, "蜀香火锅(天一广场店)")));

		// the next start skips the guide and the city choice, and opens on that district
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// next also checks that the launcher now goes straight to MainActivity.
		HomeActivity next = (HomeActivity) next(again, MainActivity.class).getLocalActivityManager().getActivity("1");
		assertEquals("江北区", ((TextView) next.findViewById(R.id.tvCity)).getText().toString());
		final ListView nextShops = (ListView) next.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> shows(nextShops, "车之家汽车美容") && !shows(nextShops, "蜀香火锅(天一广场店)")));

		// the address screen starts from the located address
		PositionAddressActivity address = Robolectric.buildActivity(PositionAddressActivity.class).setup().get();
		// The address field is prefilled from the ypk.address property set at the top of the test.
		assertEquals("浙江省宁波市江北区人民路", ((TextView) address.findViewById(R.id.etAddress)).getText().toString());
	}

	@Test
	public void aLocatedDistrictTheServerDoesNotKnowLeavesAStartThatOpens() throws Exception {
		// Only the district is set here; lat, lng and address stay cleared by the previous @After.
		System.setProperty("ypk.district", "火星区");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GuideActivityForMeiZu guide = next(welcome, GuideActivityForMeiZu.class);
		guide.findViewById(R.id.btnStart).performClick();
		CitySelectFirstActivity cities = next(guide, CitySelectFirstActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.lvCity);
		assertTrue(TestServer.await(() -> shows(list, "宁波")));
		int ningbo = 0;
		while (!"宁波".equals(((com.velmefen.ypk.model.Area) list.getAdapter().getItem(ningbo)).getName())) {
			ningbo++;
		}
		list.performItemClick(null, ningbo, 0);
		HomeActivity home = (HomeActivity) next(cities, MainActivity.class).getLocalActivityManager().getActivity("1");
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> shows(shops, "蜀香火锅(天一广场店)")));
		// The test confirms a dialog only if one appeared; either way the next start must still
		// open.
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}

		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		HomeActivity next = (HomeActivity) next(again, MainActivity.class).getLocalActivityManager().getActivity("1");
		final ListView nextShops = (ListView) next.findViewById(R.id.lvStore);
		// The next start opens on the city's shops, so the unknown district did not become the
		// stored area.
		assertTrue(TestServer.await(() -> shows(nextShops, "蜀香火锅(天一广场店)")));
	}

	@Test
	public void eachBottomTabOpensItsScreen() {
		// Storing a city id and name directly skips the guide and the city choice, so MainActivity
		// can be built on its own.
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "city_name", "宁波");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabs, screens and ids are parallel arrays: the i-th button must show screens[i] under
		// LocalActivityManager id ids[i]. Home comes last, so returning to a tab that is already
		// running is covered too.
		int[] tabs = { R.id.lilyNear, R.id.lilyAction, R.id.lilyMine, R.id.lilyHome };
		Class<?>[] screens = { NearRT3Activity.class, ActionActivity.class, PersonNewActivity.class, HomeActivity.class };
		String[] ids = { "2", "3", "4", "1" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(screens[i], main.getLocalActivityManager().getActivity(ids[i]).getClass());
			// The chosen tab's window decor view must be the first child of main_center, i.e. the
			// container shows that tab.
			assertEquals(main.getLocalActivityManager().getActivity(ids[i]).getWindow().getDecorView(),
					((ViewGroup) main.findViewById(R.id.main_center)).getChildAt(0));
		}
	}

	@Test
	public void changingTheCityFromTheHomeTabStoresItAndReloadsTheShops() throws Exception {
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "city_name", "宁波");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		// The request is read from main, because an embedded activity's startActivityForResult
		// goes through its parent.
		home.findViewById(R.id.lilyCityChange).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CitySelectActivity.class.getName(), request.getComponent().getClassName());

		// without the city list, typing and the located city find nothing
		TestServer.get().route("/area/cityArea", r -> ApiServer.error(ApiServer.ERR_NOT_FOUND, "没有该数据"));
		// The city list route now answers with a not-found error; the finally block registers the
		// home routes again, so a failed assertion here does not leave later tests without the
		// city list.
		try {
			CitySelectActivity none = Robolectric.buildActivity(CitySelectActivity.class, request).setup().get();
			((TextView) none.findViewById(R.id.etSearchContentCity)).setText("sh");
			// With no city list, the located city finds nothing either, and the
			// R.string.city_postion toast is shown.
			none.findViewById(R.id.tvPostionCity).performClick();
			assertTrue(ShadowToast.showedToast(none.getString(R.string.city_postion)));
		} finally {
			HomeRoutes.register(TestServer.get());
		}
		// Built from the same request intent, now with the real routes back in place.
		CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, request).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.lvCity);
		assertTrue(TestServer.await(() -> shows(list, "上海")));
		// typing filters the cities by pinyin
		((TextView) select.findViewById(R.id.etSearchContentCity)).setText("sh");
		// Typing switches to the separate search list lvSearchCity; "sh" matches the pinyin of 上海
		// but not that of 宁波.
		ListView found = (ListView) select.findViewById(R.id.lvSearchCity);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertTrue(shows(found, "上海"));
		assertTrue(!shows(found, "宁波"));
		// Row 0 of the search list is clicked; the stored id and name below confirm it was 上海.
		found.performItemClick(null, 0, 0);
		assertEquals("2", ZhudiSharedPreferenceUtil.getSharedPreferences(select, "city", "cityid"));
		assertEquals("上海", ZhudiSharedPreferenceUtil.getSharedPreferences(select, "city", "city_name"));
		// RESULT_OK is set for the requester; the test then delivers it by hand.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		// an activity group hands a child's result back to that child
		ReflectionHelpers.callInstanceMethod(Activity.class, home, "onActivityResult",
				ClassParameter.from(int.class, 1), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, null));
		// onActivityResult is protected, so it is called reflectively on home with request code 1
		// and no data; home then reloads, and the list must show a shop of the newly stored city
		// id 2.
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> shows(shops, "悦容美发沙龙(陆家嘴店)")));
	}
}
