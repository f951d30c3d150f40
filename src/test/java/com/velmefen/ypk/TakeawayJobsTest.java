/*
 * Exercises the takeaway flow against the shared test server: a shop's dishes, the cart, saving
 * the order and paying it from the balance, and the server's rules on limits, stock, ownership,
 * password and paying twice. Tests work at two levels: screen actions through Robolectric, and
 * direct BaseHttpClient calls (save, payAgain) that send the same signed parameters as the
 * screens, so a rule can be checked without its screen. Users are copied from user "1" and logged
 * in by writing the token and login flags into the "user" preferences. The server's tables hold
 * JsonObjects that tests read and edit in place, so an edit to a row is seen by the next request.
 * @Before stores 宁波 (city id 1) as the city for each test.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.connection.BaseHttpClient;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Order;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.ShopProduct;
import com.velmefen.ypk.model.parser.OrderParser;
import com.velmefen.ypk.model.parser.ShopCategoryParser;
import com.velmefen.ypk.model.parser.ShopProductParser;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.mine.EditAddressActivity;
import com.velmefen.ypk.ui.mine.OrderActivity;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayShopCarActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayShopListActivity;
import com.velmefen.ypk.view.HorizontalListView;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.HashMap;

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

/** Takeaway: choosing dishes, the cart and its order, paying it from the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class TakeawayJobsTest {

	/**
	 * The shop every direct save orders from and every choose screen opens; SHOP_NAME is the name
	 * the screens must show for it.
	 */
	static final String SHOP = "1002";
	static final String SHOP_NAME = "好味来快餐(鼓楼店)";
	/** the seed user's pay password */
	static final String PAY_PWD = "888888";

	/**
	 * The instance TestServer.get returns; tests read its tables to see what requests changed.
	 */
	private ApiServer server;

	@Before
	public void start() {
		server = TestServer.get();
		// With a city stored, MainActivity and the shop lists open on 宁波 without the city choice.
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "city_name", "宁波");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void choosingDishesFromTheHomeTakeawayTabCountsAndTotalsThemAndAsksALoggedOutUserToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		final ListView shops = (ListView) home.findViewById(R.id.lvStore);
		assertTrue(TestServer.await(() -> StartTest.shows(shops, "蜀香火锅(天一广场店)")));
		// wrapped skips the list's header adapter; the tvWaimai button on its row 0 switches the
		// list to takeaway shops, which shows as the first shop disappearing.
		wrapped(shops).getView(0, null, shops).findViewById(R.id.tvWaimai).performClick();
		assertTrue(TestServer.await(() -> StartTest.shows(shops, SHOP_NAME) && !StartTest.shows(shops, "蜀香火锅(天一广场店)")));
		// The outer adapter is walked, because its positions are the ones performItemClick
		// expects; items that are not a Shop, such as a header's, are skipped.
		for (int i = 0; i < shops.getAdapter().getCount(); i++) {
			Object item = shops.getAdapter().getItem(i);
			if (item instanceof Shop && SHOP_NAME.equals(((Shop) item).getName())) {
				shops.performItemClick(null, i, 0);
			}
		}

		TakeawayChooseListActivity choose = StartTest.next(home, TakeawayChooseListActivity.class);
		final ListView dishes = loaded(choose);
		assertEquals(SHOP_NAME, text(choose, R.id.tvTitle));
		// the delivery price comes from the server's config
		assertEquals("5.00", text(choose, R.id.tvTotal));
		HorizontalListView types = (HorizontalListView) choose.findViewById(R.id.lvType);
		// Three dish types for this shop; index 2 is used below.
		assertEquals(3, types.getAdapter().getCount());

		add(choose, "宫保鸡丁饭", 2);
		add(choose, "酸辣汤", 1);
		// 2 × (22 + 1 packing) + (8 + 0.5) + 5 delivery
		assertEquals("59.5", text(choose, R.id.tvTotal));
		// tvPack counts packing and delivery together: 2 × 1 + 0.5 + 5 = 7.50, printed with two
		// decimals, while tvTotal is not padded.
		assertEquals("7.50", text(choose, R.id.tvPack));
		assertEquals("3", text(choose, R.id.tvShopCarNumber));
		click(choose, "宫保鸡丁饭", R.id.ivReduce);
		// One 宫保鸡丁饭 less takes 22 + 1 off: 59.5 − 23 = 36.5, packing 7.50 − 1 = 6.50, count 3 → 2.
		assertEquals("36.5", text(choose, R.id.tvTotal));
		assertEquals("6.50", text(choose, R.id.tvPack));
		assertEquals("2", text(choose, R.id.tvShopCarNumber));

		// the third type is 汤品: only the soup is left
		types.getAdapter().getView(2, null, types).findViewById(R.id.lltype).performClick();
		// Only dishes of the selected type are listed.
		assertTrue(StartTest.shows(dishes, "酸辣汤"));
		assertFalse(StartTest.shows(dishes, "宫保鸡丁饭"));

		// A logged-out user gets the login screen instead of the cart.
		choose.findViewById(R.id.tvPay).performClick();
		StartTest.next(choose, LoginActivity.class);
	}

	@Test
	public void theCartSavesTheOrderWithANewAddressAndItIsPaidFromTheBalance() throws Exception {
		// A fresh user with balance 100, so earlier tests' spending does not matter.
		JsonObject user = logIn(100);
		TakeawayChooseListActivity choose = choose();
		add(choose, "宫保鸡丁饭", 2);
		add(choose, "酸辣汤", 1);
		choose.findViewById(R.id.tvPay).performClick();
		// open keeps the controller, so the cart can be paused and resumed after the address is
		// added.
		ActivityController<TakeawayShopCarActivity> cartController = open(choose, TakeawayShopCarActivity.class);
		final TakeawayShopCarActivity cart = cartController.get();
		// The cart shows the totals from the choose screen, now with two decimals.
		assertEquals("59.50", text(cart, R.id.tvTotal));
		assertEquals("7.50", text(cart, R.id.tvPack));
		assertEquals("配送费：5.00元", text(cart, R.id.tvPeiSong));
		// Waits for the cart's own requests, so the check below sees the server's answer about the
		// address.
		idle(cart);
		// no default address yet: add one
		assertEquals(View.VISIBLE, cart.findViewById(R.id.llnoAddress).getVisibility());
		cart.findViewById(R.id.rllyAdres).performClick();
		final EditAddressActivity edit = StartTest.next(cart, EditAddressActivity.class);
		((TextView) edit.findViewById(R.id.etAddressee)).setText("王小二");
		((TextView) edit.findViewById(R.id.etContactInformation)).setText("13900001111");
		((TextView) edit.findViewById(R.id.etAddress)).setText("海曙区公园路1号");
		edit.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> edit.isFinishing()));
		// Pausing and resuming makes the cart load again; only after that reply does the new
		// address appear.
		cartController.pause().resume();
		assertTrue(TestServer.await(() -> "海曙区公园路1号".equals(text(cart, R.id.tvAddress))));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.lilyEdit).getVisibility());

		// Saving appends to the orders table, so the new order is the row at index orders.
		int orders = server.table("orders").size();
		cart.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> shadowOf(cart).peekNextStartedActivity() != null));
		TakeAwayOrderPayActivity pay = StartTest.next(cart, TakeAwayOrderPayActivity.class);
		JsonObject order = server.table("orders").get(orders).getAsJsonObject();
		assertEquals(ApiServer.str(user, "id"), ApiServer.str(order, "userId"));
		assertEquals("59.50", ApiServer.str(order, "price"));
		assertEquals("王小二", ApiServer.str(order, "contact"));
		assertEquals("¥59.50", text(pay, R.id.tvTotalPay));
		assertEquals("¥7.50", text(pay, R.id.tvPackMoney));
		// The balance shown is the 100 given in logIn.
		assertEquals("¥100.00", text(pay, R.id.tvBalance));

		((TextView) pay.findViewById(R.id.etPayPwd)).setText(PAY_PWD);
		pay.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> shadowOf(pay).peekNextStartedActivity() != null));
		Intent detail = shadowOf(pay).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ApiServer.str(order, "id"), detail.getStringExtra("id"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// 100 − 59.50 = 40.5, read from the same user object the server's table holds, so the
		// server's deduction shows here.
		assertEquals(40.5, ApiServer.doubleOf(user, "balance", 0), 0.001);
		assertEquals(2, ApiServer.intOf(order, "typeStatus", 0));

		// the order shows in the Mine tab's takeaway orders
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Mine tab is LocalActivityManager id "4".
		main.findViewById(R.id.lilyMine).performClick();
		Activity mine = main.getLocalActivityManager().getActivity("4");
		mine.findViewById(R.id.rllyOrder).performClick();
		OrderActivity list = StartTest.next(mine, OrderActivity.class);
		// Clicking the title and then rlTakeaway lists takeaway orders; note the full-width ￥
		// there against the pay screen's ¥.
		list.findViewById(R.id.tvTitle).performClick();
		list.findViewById(R.id.rlTakeaway).performClick();
		final ListView rows = (ListView) list.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> StartTest.shows(rows, "￥59.50")));
		assertTrue(StartTest.shows(rows, SHOP_NAME));
	}

	@Test
	public void theHomeTakeawayShortcutListsTheCitysTakeawayShopsAndARowOpensItsDishes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		ListView shops = (ListView) home.findViewById(R.id.lvStore);
		// The takeaway shortcut lilyTakeout is on row 0 of the inner adapter.
		wrapped(shops).getView(0, null, shops).findViewById(R.id.lilyTakeout).performClick();
		TakeawayShopListActivity list = StartTest.next(home, TakeawayShopListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.lvNear);
		// 宁波's three takeaway shops, not its other shops nor 上海's takeaway shop
		assertTrue(TestServer.await(() -> wrapped(rows).getCount() == 3));
		// The three names must be among the row texts; together with the count of 3 this shuts out
		// other shops.
		assertTrue(StartTest.rows(rows).containsAll(java.util.Arrays.asList(SHOP_NAME, "优选便利店(万达店)", "茶语时光奶茶")));
		assertEquals("外卖分类", text(list, R.id.tvTitle));
		int row = 0;
		// Searched in the inner adapter, whose positions have no header.
		while (!SHOP_NAME.equals(((Shop) wrapped(rows).getItem(row)).getName())) {
			row++;
		}
		// row + 1 because the outer list counts one header before the inner rows; e.g. inner row 0
		// is clicked at position 1.
		rows.performItemClick(null, row + 1, 0);
		assertEquals(SHOP, StartTest.next(list, TakeawayChooseListActivity.class).getIntent().getStringExtra("id"));

		// 广州 has no takeaway shop
		ZhudiSharedPreferenceUtil.setSharedPreferences(list, "city", "cityid", "3");
		// Rebuilt from the same intent, so only the stored city (3, 广州) differs.
		final TakeawayShopListActivity none = Robolectric.buildActivity(TakeawayShopListActivity.class, list.getIntent()).setup().get();
		assertTrue(TestServer.await(() -> none.findViewById(R.id.tvNoStore).getVisibility() == View.VISIBLE));
	}

	@Test
	public void submittingTheCartWithoutAnAddressAsksForOne() throws Exception {
		logIn(100);
		TakeawayChooseListActivity choose = choose();
		add(choose, "鱼香肉丝饭", 1);
		choose.findViewById(R.id.tvPay).performClick();
		TakeawayShopCarActivity cart = open(choose, TakeawayShopCarActivity.class).get();
		// Waits for the cart's requests, so the address the cart knows is the server's answer.
		idle(cart);
		// Counting before the press shows whether the press saved anything.
		int orders = server.table("orders").size();
		cart.findViewById(R.id.tvPay).performClick();
		assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
		// Waits again, so any request the press sent is answered before the counts are compared.
		idle(cart);
		assertEquals(orders, server.table("orders").size());

		// taking the only dish out empties the cart
		ListView lines = (ListView) cart.findViewById(R.id.listView);
		// Removing the only dish empties the cart, which also hides the bottom bar.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.ivShanChu).performClick();
		assertEquals("购物车清空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cart.findViewById(R.id.bottom).getVisibility());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void limitsAndStockHoldOnScreenAndOnTheServer() throws Exception {
		JsonObject user = logIn(100);
		// Kept, because the logIn calls below overwrite the stored token.
		String token = token();
		String address = address(user, "海曙区药行街2号");
		// a limited dish (1 per account) cannot be added twice
		TakeawayChooseListActivity choose = choose();
		// The dish is limited to one per account, so the second add leaves the count at 1.
		add(choose, "特价卤鸡腿", 2);
		assertEquals("1", text(choose, R.id.tvShopCarNumber));
		// The server enforces the same limit on a direct save: quantity 2 of dish 50006 gets 3011.
		assertEquals(Integer.valueOf(3011), save(token, "50006", "2", address).messageInfo);
		// a dish of another shop, another user's address
		assertEquals(Integer.valueOf(4001), save(token, "50004", "1", address).messageInfo);
		// A second user, whose new token does not own the first user's address: the save gets
		// 3004.
		logIn(100);
		assertEquals(Integer.valueOf(3004), save(token(), "50001", "1", address).messageInfo);

		// stock sold meanwhile: the cart tells so and nothing is saved
		logIn(user);
		// The choose screen keeps its cart; logging the first user in again lets the cart load
		// that user's address.
		add(choose, "酸辣汤", 1);
		choose.findViewById(R.id.tvPay).performClick();
		TakeawayShopCarActivity cart = open(choose, TakeawayShopCarActivity.class).get();
		final TextView shown = (TextView) cart.findViewById(R.id.tvAddress);
		// Waits until the cart shows the address saved by address().
		assertTrue(TestServer.await(() -> shown.getText().length() > 0));
		// find hands back the live row, as the check at the end shows, so setting stockCount to 0
		// changes what the next save sees.
		JsonObject soup = server.find("dishes", "id", "50003");
		int stock = ApiServer.intOf(soup, "stockCount", 0);
		soup.addProperty("stockCount", 0);
		int orders = server.table("orders").size();
		cart.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> "商品库存不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(orders, server.table("orders").size());
		// Stock is restored so the direct save below can succeed.
		soup.addProperty("stockCount", stock);
		// a saved order takes its quantities from the stock
		assertTrue(save(token, "50003", "2", address).messageInfo instanceof Order);
		// A saved quantity of 2 leaves stockCount 2 lower on the same row.
		assertEquals(stock - 2, ApiServer.intOf(soup, "stockCount", 0));
	}

	@Test
	public void payingChecksThePasswordTheBalanceAndPaysOnlyOnce() throws Exception {
		// A balance of 20 is less than the 28.00 order, so the first correct payment must fail.
		JsonObject user = logIn(20);
		String token = token();
		// The order is saved directly, not through the cart.
		Order order = (Order) save(token, "50001", "1", address(user, "海曙区公园路3号")).messageInfo;
		// 22 + 1 packing + 5 delivery
		assertEquals("28.00", order.getPriceShow());

		// opened from the orders with only the order id
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeAwayOrderPayActivity.class);
		// Only orderId is passed, so the screen must fetch the order's amounts itself.
		intent.putExtra("orderId", order.getOrderId());
		final TakeAwayOrderPayActivity pay = Robolectric.buildActivity(TakeAwayOrderPayActivity.class, intent).setup().get();
		// Waits for the fetched order to fill the screen.
		assertTrue(TestServer.await(() -> "¥28.00".equals(text(pay, R.id.tvTotalPay))));
		assertEquals("¥20.00", text(pay, R.id.tvBalance));
		// Packing and delivery together: 1 + 5 = 6.00.
		assertEquals("¥6.00", text(pay, R.id.tvPackMoney));

		((TextView) pay.findViewById(R.id.etPayPwd)).setText("123456");
		pay.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong password empties the field.
		assertEquals("", text(pay, R.id.etPayPwd));

		((TextView) pay.findViewById(R.id.etPayPwd)).setText(PAY_PWD);
		pay.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast())));
		// The failed payment left the balance untouched.
		assertEquals(20.0, ApiServer.doubleOf(user, "balance", 0), 0.001);

		// Raised on the live user row: 30 − 28 = 2 after paying.
		user.addProperty("balance", 30);
		pay.findViewById(R.id.tvPay).performClick();
		// A successful payment finishes the pay screen.
		assertTrue(TestServer.await(() -> pay.isFinishing()));
		assertEquals(2.0, ApiServer.doubleOf(user, "balance", 0), 0.001);
		// Paying the same order again gets 3016 and takes nothing more.
		assertEquals(Integer.valueOf(3016), payAgain(token, order.getOrderId()));
		assertEquals(2.0, ApiServer.doubleOf(user, "balance", 0), 0.001);
	}

	@Test
	public void dishesAnsweredBeforeTheirTypesAreStillFilteredByType() throws Exception {
		// the screen's own requests fail (no such shop); the replies of shop 1002 come in reverse order
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeawayChooseListActivity.class);
		// Shop "9999" does not exist, so the screen's own requests fail and its lists are left to
		// the replies fed below.
		intent.putExtra("id", "9999");
		TakeawayChooseListActivity choose = Robolectric.buildActivity(TakeawayChooseListActivity.class, intent).setup().get();
		// Waits for those failing requests, so they cannot be handled after the injected replies.
		idle(choose);
		MessageParameter dishes = new MessageParameter();
		dishes.activityType = 1;
		// The sign covers the same keys and values as the query string.
		BaseHttpClient.callYlService(dishes, URLFactory.PRE_URL + "/product/list?shopId=" + SHOP + "&catId=0&pageNo=0&pageSize=100&sign="
				+ ApiCore.sign("shopId", SHOP, "catId", "0", "pageNo", 0, "pageSize", 100), new ShopProductParser());
		MessageParameter types = new MessageParameter();
		types.activityType = 0;
		BaseHttpClient.callYlService(types, URLFactory.PRE_URL + "/shopCategory/list?shopId=" + SHOP + "&sign=" + ApiCore.sign("shopId", SHOP),
				new ShopCategoryParser());
		// parseResponseData is called reflectively with the dish reply before the type reply.
		ReflectionHelpers.callInstanceMethod(choose, "parseResponseData", ClassParameter.from(MessageParameter.class, dishes));
		ReflectionHelpers.callInstanceMethod(choose, "parseResponseData", ClassParameter.from(MessageParameter.class, types));
		// Type 2 is the third type; only the soup must be listed under it.
		choose.setCatId(2);
		ListView list = (ListView) choose.findViewById(R.id.chooselv);
		assertTrue(StartTest.shows(list, "酸辣汤"));
		assertFalse(StartTest.shows(list, "宫保鸡丁饭"));
	}

	// ---------------------------------------------------------------- steps

	/** A new user copied from the seed user (same pay password), logged in as LoginActivity leaves it. */
	JsonObject logIn(double balance) {
		// deepCopy keeps edits off user "1" while copying its pay password.
		JsonObject user = server.userById("1").deepCopy();
		user.addProperty("id", server.nextId("users"));
		// The mobile number ends in the id padded to four digits, e.g. 7 → 13900000007.
		user.addProperty("mobile", "1390000" + String.format("%04d", server.nextId("users")));
		user.addProperty("balance", balance);
		// Added to the users table, so requests with this user's token find it.
		server.table("users").add(user);
		logIn(user);
		return user;
	}

	void logIn(JsonObject user) {
		// Any activity serves as the context for writing the three "user" preferences.
		Activity any = Robolectric.setupActivity(Activity.class);
		ZhudiSharedPreferenceUtil.setSharedPreferences(any, "user", "token", server.issueToken(ApiServer.str(user, "id")));
		ZhudiSharedPreferenceUtil.setSharedPreferences(any, "user", "loginState", true);
		ZhudiSharedPreferenceUtil.setSharedPreferences(any, "user", "mobile", ApiServer.str(user, "mobile"));
	}

	String token() {
		// Read through the application, which sees the same preferences written through the
		// activity in logIn.
		return ZhudiSharedPreferenceUtil.getSharedPreferences(RuntimeEnvironment.getApplication(), "user", "token");
	}

	/** The user's address saved as EditAddressActivity saves it; its id. */
	String address(JsonObject user, String text) {
		JsonObject a = new JsonObject();
		a.addProperty("id", server.nextId("addresses"));
		a.addProperty("userId", ApiServer.str(user, "id"));
		a.addProperty("contact", "王小二");
		a.addProperty("phone", "13900001111");
		a.addProperty("address", text);
		a.addProperty("master", "1");
		// Added straight to the addresses table, with the user's id as owner, so the user's token
		// can use it.
		server.table("addresses").add(a);
		return ApiServer.str(a, "id");
	}

	/** The shop's dish list, as the takeaway shop rows open it. */
	TakeawayChooseListActivity choose() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeawayChooseListActivity.class);
		// The id and name extras the takeaway shop rows pass.
		intent.putExtra("id", SHOP);
		intent.putExtra("name", SHOP_NAME);
		TakeawayChooseListActivity choose = Robolectric.buildActivity(TakeawayChooseListActivity.class, intent).setup().get();
		loaded(choose);
		return choose;
	}

	/** Waits for the dishes, the types and the delivery price. */
	static ListView loaded(final TakeawayChooseListActivity choose) throws Exception {
		final ListView dishes = (ListView) choose.findViewById(R.id.chooselv);
		final HorizontalListView types = (HorizontalListView) choose.findViewById(R.id.lvType);
		// The dishes and more than one type must both have arrived; idle then waits for the
		// remaining request, the delivery price.
		assertTrue(TestServer.await(() -> StartTest.shows(dishes, "宫保鸡丁饭") && types.getAdapter().getCount() > 1));
		idle(choose);
		return dishes;
	}

	static void add(TakeawayChooseListActivity choose, String dish, int times) {
		for (int i = 0; i < times; i++) {
			click(choose, dish, R.id.ivAdd);
		}
	}

	/** Clicks a button on the row of the dish, as the row binds it. */
	static void click(TakeawayChooseListActivity choose, String dish, int button) {
		ListView dishes = (ListView) choose.findViewById(R.id.chooselv);
		// Inner adapter positions match its items; the first row whose dish has the name gets the
		// click.
		ListAdapter adapter = wrapped(dishes);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (dish.equals(((ShopProduct) adapter.getItem(i)).getName())) {
				adapter.getView(i, null, dishes).findViewById(button).performClick();
				return;
			}
		}
		// No row with that dish name.
		throw new AssertionError("no dish " + dish);
	}

	static ListAdapter wrapped(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter; otherwise the
		// adapter is returned as is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// Unlike StartTest.next this does not wait, so the start must already have been recorded;
		// the controller is returned for later lifecycle steps.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's requests in flight are answered. */
	static void idle(final Activity a) throws Exception {
		// The activity's queueThread field is read as a Queue; empty means no request of that
		// screen is pending.
		assertTrue(TestServer.await(() -> ((java.util.Queue<?>) ReflectionHelpers.getField(a, "queueThread")).isEmpty()));
	}

	/** Saves an order as the cart does; messageInfo is the Order or the error code. */
	static MessageParameter save(String token, String proIds, String quantitys, String addressId) throws Exception {
		MessageParameter mp = new MessageParameter();
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("shopId", SHOP);
		mp.stringParams.put("proIds", proIds);
		mp.stringParams.put("quantitys", quantitys);
		mp.stringParams.put("addressId", addressId);
		mp.stringParams.put("fromBy", "ANDROID");
		// Signed over the same pairs in the same order as they are sent.
		mp.stringParams.put("sign", ApiCore.sign("shopId", SHOP, "proIds", proIds, "quantitys", quantitys,
				"addressId", addressId, "fromBy", "ANDROID"));
		// The token ties the order to the logged-in user, which the ownership checks rely on.
		return BaseHttpClient.callYlService(mp, URLFactory.PRE_URL + "/order/saveOrder", new OrderParser(), token);
	}

	/** Pays an order as the pay screen does; the error code, or null when paid. */
	static Object payAgain(String token, String orderId) throws Exception {
		// The pay password is sent encrypted, and the sign covers the encrypted value.
		String pwd = ApiCore.encrypt(PAY_PWD);
		MessageParameter mp = new MessageParameter();
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("orderId", orderId);
		mp.stringParams.put("payPwd", pwd);
		mp.stringParams.put("fromBy", "ANDROID");
		mp.stringParams.put("sign", ApiCore.sign("orderId", orderId, "payPwd", pwd, "fromBy", "ANDROID"));
		mp = BaseHttpClient.callYlService(mp, URLFactory.PRE_URL + "/order/pay", new OrderParser(), token);
		// An Integer messageInfo is the server's error code; anything else means the order was
		// paid.
		return mp.messageInfo instanceof Integer ? mp.messageInfo : null;
	}
}
