/*
 * Drives the same-city buy screens under Robolectric against the in-process API server: each test
 * opens the home list, picks a workshop and goods through the helpers, and asserts what the
 * screens show, what the "City_Buy" preferences and local DataBase cart hold, and what the
 * server's tables record. openShop, openGoods, addToCart and orderScreen must be called in that
 * order, as each starts from the screen the previous one left. Tests that order call login first,
 * so the buyer and its default address exist and the token sits in the "user" preferences. The
 * last test skips the screens and posts order saves directly to check each refusal code.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.connection.BaseHttpClient;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Order;
import com.velmefen.ypk.model.parser.OrderParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.model.CityBuyShopList;
import com.velmefen.ypk.model.SameCityBuyHome;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.ui.samecitybuy.CityBuyHomeActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyOrderActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyShopCarACtivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyShopDetailActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyShopListActivity;
import com.velmefen.ypk.ui.samecitybuy.PicDetailActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Same-city buy: workshops, goods and their detail; the local cart and the order on the server. */
@RunWith(RobolectricTestRunner.class)
public class CityBuyJobsTest {

	/**
	 * Fetched again before each test; buyer() and the address insert lock on it while reading and
	 * adding rows.
	 */
	private ApiServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	/**
	 * Mobile of the test buyer, kept apart from the seed user so order counts and addresses
	 * asserted elsewhere are not disturbed.
	 */
	private static final String BUYER = "13900000088";

	/**
	 * A user of its own with a default address, made once like the seed user: its orders and address
	 * leave the seed user's as other tests expect them.
	 */
	private JsonObject buyer() {
		// Lookup and insert happen under one lock so two callers cannot both find no user and add
		// it twice.
		synchronized (server) {
			JsonObject user = server.userByMobile(BUYER);
			if (user == null) {
				// Deep copy so the seed user's row is left as it is; only id and mobile are
				// replaced on the copy.
				user = server.userById("1").deepCopy();
				user.addProperty("id", server.nextId("users"));
				user.addProperty("mobile", BUYER);
				server.table("users").add(user);
				JsonObject address = new JsonObject();
				address.addProperty("id", server.nextId("addresses"));
				address.addProperty("userId", ApiServer.str(user, "id"));
				address.addProperty("contact", "王同城");
				address.addProperty("phone", BUYER);
				address.addProperty("address", "鄞州区四明中路1号");
				// Marks this as the buyer's default address, which the order screen loads and
				// shows as the contact name.
				address.addProperty("master", "1");
				server.table("addresses").add(address);
			}
			return user;
		}
	}

	/** Logs the buyer in the way LoginActivity leaves the "user" preferences; returns the token. */
	private String login() {
		JsonObject user = buyer();
		// The token comes from the server itself, so authenticated requests from the screens
		// resolve to this buyer.
		String token = server.issueToken(ApiServer.str(user, "id"));
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "user", "token", token);
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "user", "mobile", BUYER);
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "user", "username", ApiServer.str(user, "username"));
		return token;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's own adapter under the pull-to-refresh header. */
	private static ListAdapter inner(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps the header adapter so item indexes start at the first real row, not at the
		// header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static PopupWindow popup(Object screen) {
		// Read by reflection because the screens keep the count popup in a private field.
		return (PopupWindow) ReflectionHelpers.getField(screen, "popupWindow");
	}

	private static void tap(PopupWindow popup, int id, int times) {
		for (int i = 0; i < times; i++) {
			popup.getContentView().findViewById(id).performClick();
		}
	}

	/** Opens the same-city buy home and picks the workshop by name; ends on its goods. */
	private CityBuyShopListActivity openShop(String shop) throws Exception {
		CityBuyHomeActivity home = Robolectric.buildActivity(CityBuyHomeActivity.class).setup().get();
		final ListView shops = (ListView) home.findViewById(R.id.lvSameCityBuy);
		// Waits for the home list to load before searching; the loop below would otherwise run
		// past the adapter's end.
		assertTrue(TestServer.await(() -> StartTest.shows(shops, shop)));
		int row = 0;
		while (!shop.equals(((SameCityBuyHome) inner(shops).getItem(row)).getName())) {
			row++;
		}
		// List positions count the header, so adapter row r is clicked at position r + 1, e.g. the
		// first workshop at position 1.
		shops.performItemClick(null, row + 1, 0);
		CityBuyShopListActivity list = StartTest.next(home, CityBuyShopListActivity.class);
		final GridView grid = (GridView) list.findViewById(R.id.gridview);
		// The grid adapter is only set once the goods request returns, so later lookups wait for
		// it.
		assertTrue(TestServer.await(() -> grid.getAdapter() != null));
		return list;
	}

	/** Picks the goods by name from a workshop's goods; ends on its detail. */
	private CityBuyShopDetailActivity openGoods(CityBuyShopListActivity list, String goods) throws Exception {
		GridView grid = (GridView) list.findViewById(R.id.gridview);
		int item = 0;
		while (!goods.equals(((CityBuyShopList) grid.getAdapter().getItem(item)).getName())) {
			item++;
		}
		// The grid has no header, so the adapter index is the click position.
		grid.performItemClick(null, item, 0);
		final CityBuyShopDetailActivity detail = StartTest.next(list, CityBuyShopDetailActivity.class);
		// shopDetail is filled by the detail request; waiting on it means the add button acts on
		// loaded goods.
		assertTrue(TestServer.await(() -> detail.shopDetail != null));
		return detail;
	}

	/** Adds the detail's goods to the cart with the popup, the given count. */
	private static void addToCart(CityBuyShopDetailActivity detail, int count) {
		detail.findViewById(R.id.tvPay).performClick();
		// The popup starts at a count of one, so a count of 3 means two taps on the plus button,
		// then one on confirm.
		tap(popup(detail), R.id.ivAd, count - 1);
		tap(popup(detail), R.id.tvPay, 1);
	}

	/** The order screen once its default address has loaded. */
	private static CityBuyOrderActivity orderScreen(android.app.Activity from) throws Exception {
		final CityBuyOrderActivity order = StartTest.next(from, CityBuyOrderActivity.class);
		// The edit area turns visible only when the default address arrives, which marks the
		// screen as ready to submit.
		assertTrue(TestServer.await(() -> order.findViewById(R.id.lilyEdit).getVisibility() == View.VISIBLE));
		return order;
	}

	private int stock(String goodsId) {
		// Reads stock straight from the server's goods row, with 0 when the field is absent.
		return ApiServer.intOf(server.find("goods", "id", goodsId), "stockCount", 0);
	}

	private static String pref(String key) {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(RuntimeEnvironment.getApplication(), "City_Buy", key);
	}

	@Test
	public void browseWorkshopsTheirGoodsAGoodsDetailAndItsPictures() throws Exception {
		CityBuyHomeActivity home = Robolectric.buildActivity(CityBuyHomeActivity.class).setup().get();
		final ListView shops = (ListView) home.findViewById(R.id.lvSameCityBuy);
		assertTrue(TestServer.await(() -> StartTest.shows(shops, "优选便利店(万达店)")));
		// only shops that sell goods are workshops
		assertTrue(StartTest.shows(shops, "茶语时光奶茶"));
		assertFalse(StartTest.shows(shops, "蜀香火锅(天一广场店)"));
		// Position 1 is the first workshop under the header, the convenience store checked above.
		shops.performItemClick(null, 1, 0);

		CityBuyShopListActivity list = StartTest.next(home, CityBuyShopListActivity.class);
		assertEquals("优选便利店(万达店)", text(list, R.id.tvTitle));
		final GridView grid = (GridView) list.findViewById(R.id.gridview);
		assertTrue(TestServer.await(() -> grid.getAdapter() != null));
		// Three goods in this workshop; index 1 is the noodles used below.
		assertEquals(3, grid.getAdapter().getCount());
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("康师傅红烧牛肉面", ((TextView) second.findViewById(R.id.tvName)).getText().toString());
		assertEquals("¥4.50", ((TextView) second.findViewById(R.id.tvPrice)).getText().toString());
		grid.performItemClick(null, 1, 0);

		final CityBuyShopDetailActivity detail = StartTest.next(list, CityBuyShopDetailActivity.class);
		assertTrue(TestServer.await(() -> text(detail, R.id.tvName).equals("康师傅红烧牛肉面")));
		assertEquals("¥4.50", text(detail, R.id.tvPrice));
		assertEquals("优选便利店(万达店)", text(detail, R.id.tvShopName));
		assertEquals("经典红烧口味", text(detail, R.id.tvProductIntroducts));
		assertEquals("关注度：58", text(detail, R.id.tvAttention));

		detail.findViewById(R.id.tvSeePicDetail).performClick();
		PicDetailActivity pics = StartTest.next(detail, PicDetailActivity.class);
		WebView web = (WebView) pics.findViewById(R.id.tvDetail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://img.example/60002.jpg\"/>"));
	}

	@Test
	public void goodsGoIntoTheCartWithCountsAndTotalsAreRemovedAndOrderedAndTheCartEmpties() throws Exception {
		login();
		int stockBefore = stock("60002");
		int ordersBefore = server.table("orders").size();
		CityBuyShopListActivity list = openShop("优选便利店(万达店)");
		CityBuyShopDetailActivity noodles = openGoods(list, "康师傅红烧牛肉面");
		addToCart(noodles, 3);
		assertEquals("3件", text(noodles, R.id.tvShopCarNumber));
		// Leaves the detail and returns to the goods grid for the next pick.
		noodles.findViewById(R.id.rlShop).performClick();
		CityBuyShopDetailActivity water = openGoods(list, "农夫山泉 550ml");
		// a count chosen and then dismissed adds nothing
		water.findViewById(R.id.tvPay).performClick();
		tap(popup(water), R.id.ivAd, 2);
		popup(water).dismiss();
		addToCart(water, 1);
		// Three noodles plus one water; the two dismissed taps on the water did not count.
		assertEquals("4件", text(water, R.id.tvShopCarNumber));

		water.findViewById(R.id.ivShopCar).performClick();
		CityBuyShopCarACtivity cart = StartTest.next(water, CityBuyShopCarACtivity.class);
		assertEquals("优选便利店(万达店)", text(cart, R.id.tvShopName));
		ListView rows = (ListView) cart.findViewById(R.id.lvSameCityBuy);
		// Inner row 0 is the water and row 1 the noodles: 3 x 4.50 + 1 x 2.00 = 15.50.
		assertEquals(2, inner(rows).getCount());
		assertEquals("15.50", text(cart, R.id.tvTotal));
		// one more noodles, then one less
		inner(rows).getView(1, null, rows).findViewById(R.id.ivAd).performClick();
		// Four noodles: 4 x 4.50 + 2.00 = 20.00, and the item count stored in preferences rises to
		// 5.
		assertEquals("20.00", text(cart, R.id.tvTotal));
		assertEquals("5", pref("TotalNum"));
		inner(rows).getView(1, null, rows).findViewById(R.id.ivDelete).performClick();
		assertEquals("15.50", text(cart, R.id.tvTotal));
		// the water is removed with a long press
		cart.onItemLongClick(rows, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dialog's removal reaches the adapter and total before the
		// checks.
		ShadowLooper.idleMainLooper();
		assertEquals(1, inner(rows).getCount());
		// Only the three noodles remain: 3 x 4.50 = 13.50.
		assertEquals("13.50", text(cart, R.id.tvTotal));
		assertEquals("3", pref("TotalNum"));

		cart.findViewById(R.id.tvPay).performClick();
		CityBuyOrderActivity order = orderScreen(cart);
		assertEquals("13.50", text(order, R.id.tvTotal));
		assertTrue(StartTest.shows((ListView) order.findViewById(R.id.lvProduct), "X3"));
		order.findViewById(R.id.tvPay).performClick();
		// The order screen finishes only after the server accepts the save, so this waits for the
		// round trip.
		assertTrue(TestServer.await(() -> order.isFinishing()));
		TakeAwayOrderPayActivity pay = StartTest.next(order, TakeAwayOrderPayActivity.class);
		assertEquals("康师傅红烧牛肉面", text(pay, R.id.tvOrderName));
		assertEquals("¥13.50", text(pay, R.id.tvTotalPay));

		// the server keeps the order, its total is the sum of its lines, and the stock falls
		assertEquals(ordersBefore + 1, server.table("orders").size());
		// The new order is appended, so it sits at the old table size as its index.
		JsonObject saved = server.table("orders").get(ordersBefore).getAsJsonObject();
		assertEquals(BUYER, ApiServer.str(server.userById(ApiServer.str(saved, "userId")), "mobile"));
		assertEquals("13.50", ApiServer.str(saved, "price"));
		// Stock of the noodles drops by the three ordered.
		assertEquals(stockBefore - 3, stock("60002"));
		// the cart is empty
		assertTrue(new DataBase(pay).findAllSameCity().isEmpty());
		assertEquals("0", pref("TotalNum"));
	}

	@Test
	public void payingWithNothingSelectedInTheCartAsksToSelectGoods() throws Exception {
		login();
		CityBuyShopDetailActivity milk = openGoods(openShop("优选便利店(万达店)"), "伊利纯牛奶 250ml*12");
		addToCart(milk, 1);
		milk.findViewById(R.id.ivShopCar).performClick();
		CityBuyShopCarACtivity cart = StartTest.next(milk, CityBuyShopCarACtivity.class);
		// the cart opens with everything selected
		assertEquals("42.00", text(cart, R.id.tvTotal));
		// This button toggles select-all; the cart opens all selected, so one click clears the
		// selection.
		cart.findViewById(R.id.ivShopCar).performClick();
		assertEquals("0.00", text(cart, R.id.tvTotal));
		cart.findViewById(R.id.tvPay).performClick();
		assertEquals("请至少选择一种商品", ShadowToast.getTextOfLatestToast());
		// No next activity means the order screen was never started.
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void choosingAnotherWorkshopEmptiesTheCartButTheSameKeepsIt() throws Exception {
		CityBuyShopListActivity shop = openShop("优选便利店(万达店)");
		addToCart(openGoods(shop, "农夫山泉 550ml"), 2);
		assertEquals("2", pref("TotalNum"));
		// Reopening the same workshop keeps the one cart line and its count of 2.
		openShop("优选便利店(万达店)");
		assertEquals(1, new DataBase(shop).findAllSameCity().size());
		assertEquals("2", pref("TotalNum"));
		// A different workshop clears both the local cart table and the stored count.
		openShop("茶语时光奶茶");
		assertTrue(new DataBase(shop).findAllSameCity().isEmpty());
		assertEquals("0", pref("TotalNum"));
	}

	@Test
	public void buyingNowFromThePicturesOrdersJustThatGoodsAndNotMoreThanItsStock() throws Exception {
		login();
		int stockBefore = stock("60004");
		int ordersBefore = server.table("orders").size();
		CityBuyShopListActivity shop = openShop("茶语时光奶茶");
		// something already in the cart stays there
		addToCart(openGoods(shop, "茶语奶茶礼盒"), 1);
		CityBuyShopDetailActivity box = openGoods(shop, "茶语奶茶礼盒");
		box.findViewById(R.id.tvSeePicDetail).performClick();
		PicDetailActivity pics = StartTest.next(box, PicDetailActivity.class);
		pics.findViewById(R.id.ivShopCar).performClick();
		assertEquals("茶语时光奶茶", text(StartTest.next(pics, CityBuyShopCarACtivity.class), R.id.tvShopName));
		pics.findViewById(R.id.tv_pay_rightnow).performClick();
		// Starting at one, stockBefore taps give stockBefore + 1 boxes, one more than the server
		// holds.
		tap(popup(pics), R.id.ivAd, stockBefore);
		tap(popup(pics), R.id.tvPay, 1);
		final CityBuyOrderActivity order = orderScreen(pics);
		assertEquals("王同城", text(order, R.id.tvUserName));
		// Total is the unit price times that count, e.g. stock 5 gives 39.9 x 6 = 239.40.
		assertEquals(String.format("%.2f", 39.9 * (stockBefore + 1)), text(order, R.id.tvTotal));
		assertEquals(1, inner((ListView) order.findViewById(R.id.lvProduct)).getCount());
		order.findViewById(R.id.tvPay).performClick();
		// Refused for stock: the screen stays open, and stock, order count and the cart's one box
		// are all unchanged.
		assertTrue(TestServer.await(() -> "商品库存不足".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(order.isFinishing());
		assertEquals(stockBefore, stock("60004"));
		assertEquals(ordersBefore, server.table("orders").size());
		assertEquals(1, new DataBase(order).qurraySameCity("60004"));
	}

	/** Sends /soa/order/save as CityBuyOrderActivity does; the parsed Order, or the error code. */
	private static Object save(String token, String shopId, String proIds, String quantitys, String addressId) throws Exception {
		MessageParameter mp = new MessageParameter();
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("shopId", shopId);
		mp.stringParams.put("proIds", proIds);
		mp.stringParams.put("quantitys", quantitys);
		mp.stringParams.put("addressId", addressId);
		mp.stringParams.put("fromBy", "ANDROID");
		// The sign covers the same five fields sent, in name-value pairs, as the screen signs
		// them.
		mp.stringParams.put("sign", ApiCore.sign("shopId", shopId, "proIds", proIds, "quantitys", quantitys,
				"addressId", addressId, "fromBy", "ANDROID"));
		return BaseHttpClient.callYlService(mp, URLFactory.PRE_URL + "/soa/order/save", new OrderParser(), token).messageInfo;
	}

	@Test
	public void anOrderIsRefusedWithoutLoginForAnotherShopsGoodsNoCountOrAnotherUsersAddress() throws Exception {
		String token = login();
		String mine = ApiServer.str(server.userByMobile(BUYER), "id");
		// The buyer's own address, which every accepted order below uses.
		String address = ApiServer.str(server.findAll("addresses", "userId", mine).get(0), "id");
		JsonObject other = new JsonObject();
		synchronized (server) {
			// An address owned by user "0", so it belongs to nobody who is logged in here.
			other.addProperty("id", server.nextId("addresses"));
			other.addProperty("userId", "0");
			server.table("addresses").add(other);
		}
		int ordersBefore = server.table("orders").size();
		int stockBefore = stock("60001");

		assertEquals(ApiServer.ERR_LOGIN, save(null, "1003", "60001", "1", address));
		// Goods from two different shops in one order are refused.
		assertEquals(4001, save(token, "1003", "60001,60004", "1,1", address));
		assertEquals(2001, save(token, "999", "60001", "1", address));
		assertEquals(3004, save(token, "1003", "60001", "0", address));
		// Two goods with one count is refused like a zero count or a foreign address.
		assertEquals(3004, save(token, "1003", "60001,60002", "1", address));
		assertEquals(3004, save(token, "1003", "60001", "1", ApiServer.str(other, "id")));
		// the same goods twice count together against the stock
		assertEquals(3008, save(token, "1003", "60001,60001", (stockBefore / 2 + 1) + "," + (stockBefore / 2 + 1), address));
		assertEquals(ordersBefore, server.table("orders").size());
		assertEquals(stockBefore, stock("60001"));

		// 60001 appears twice with 2 and 1, so stock falls by 3 and the saved order holds two
		// product lines, not three.
		Order order = (Order) save(token, "1003", "60001,60003,60001", "2,1,1", address);
		assertEquals("48.00", order.getPriceShow());
		assertEquals(stockBefore - 3, stock("60001"));
		JsonObject saved = server.find("orders", "id", order.getOrderId());
		assertEquals(2, saved.getAsJsonArray("productListMap").size());
		assertEquals("待付款", ApiServer.str(saved, "orderStatus"));
	}
}
