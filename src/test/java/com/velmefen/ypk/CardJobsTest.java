/*
 * Drives the membership-card screens under Robolectric against the in-process ApiServer: card
 * lists and balances, the bill, binding, activation, applying for a card, card passwords,
 * unbinding and recharge. Each test puts users, cards, trades and orders straight into the
 * server's tables, writes the login preferences, and then moves between screens through
 * StartTest.next or by building an activity with a hand-made intent. Some screens ignore a second
 * guarded tap within half a second, so later() sleeps before any repeat tap. Dialogs are awaited
 * through ShadowAlertDialog, and the payment channel in CardRoutes is swapped only inside the
 * recharge test and set back in a finally block.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.CardRoutes;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.card.ActivationCardActivity;
import com.velmefen.ypk.ui.card.BalanceActivity;
import com.velmefen.ypk.ui.card.BanCarFirstActivity;
import com.velmefen.ypk.ui.card.BanCarSecondActivity;
import com.velmefen.ypk.ui.card.BanCarThreeActivity;
import com.velmefen.ypk.ui.card.BillActivity;
import com.velmefen.ypk.ui.card.BindingFirstActivity;
import com.velmefen.ypk.ui.card.BindingThreeActivity;
import com.velmefen.ypk.ui.card.BuyYPKSuccessActivity;
import com.velmefen.ypk.ui.card.CancelBindCardActivity;
import com.velmefen.ypk.ui.card.CheckInformationActivity;
import com.velmefen.ypk.ui.card.GetCardActivity;
import com.velmefen.ypk.ui.card.MyCardNewActivity;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.card.RechargeSuccessActivity;
import com.velmefen.ypk.ui.card.RecordDetailActivity;
import com.velmefen.ypk.ui.card.UnBindingCardBalanceActivity;
import com.velmefen.ypk.ui.card.UnBindingModifyCardPasswordActivity;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingSuccessActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Membership cards: my cards and balances, the bill, binding, activation, applying, card passwords, unbinding, recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class CardJobsTest {

	/**
	 * A static, clock-seeded counter shared by all tests. Card numbers, mobiles and usernames use
	 * it, and each use post-increments it.
	 */
	private static int serial = (int) (System.nanoTime() % 10000);
	private ApiServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the district the device is located in, once the app has found it, so the home tab asks
		// nothing over the card dialogs
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "cityid", "1-101");
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "city_name", "宁波-海曙区");
		// Blocks until the application reports district 101, the part after the hyphen in the
		// stored city id. The test fails here if that never happens within the wait.
		assertTrue(TestServer.await(() -> "101".equals(MainApplication.districtId)));
	}

	// ---------------------------------------------------------------- helpers

	/** A logged-in user of its own (pay password 123456) with the given account balance. */
	private JsonObject logIn(double balance) {
		JsonObject u = new JsonObject();
		synchronized (server) {
			String mobile;
			do {
				// "137" plus eight zero-padded digits of serial*7919; for example serial 2 gives
				// "13700015838". The loop draws again while a user with that mobile exists.
				mobile = "137" + String.format("%08d", serial++ * 7919 % 100000000);
			} while (server.userByMobile(mobile) != null);
			u.addProperty("id", server.nextId("users"));
			u.addProperty("mobile", mobile);
			u.addProperty("nickname", "卡友");
			u.addProperty("username", "card" + serial);
			u.addProperty("balance", balance);
			server.setPassword(u, "abc123");
			UserRoutes.setPayPassword(server, u, "123456");
			// The row goes into the table only after all its fields and passwords are set, and
			// still inside the lock.
			server.table("users").add(u);
		}
		String mobile = ApiServer.str(u, "mobile");
		set("loginState", "true");
		set("token", server.issueToken(ApiServer.str(u, "id")));
		set("username", ApiServer.str(u, "username"));
		set("money", String.format("%.2f", balance));
		set("mobile", mobile);
		set("hideMobile", mobile.substring(0, 3) + "****" + mobile.substring(7));
		set("preLogo", "");
		return u;
	}

	/** A card (password 246810, balance 100) of the given user (null: none), activated or not. */
	private JsonObject newCard(JsonObject owner, boolean active) {
		synchronized (server) {
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId("cards"));
			// "66887" plus the serial padded to 11 digits makes a 16-digit number; for example
			// serial 42 gives "6688700000000042".
			c.addProperty("cardNo", "66887" + String.format("%011d", serial++));
			// A userId of 0 stands for a card without an owner.
			c.addProperty("userId", owner == null ? 0 : owner.get("id").getAsLong());
			c.addProperty("name", "优品储值卡");
			c.addProperty("balance", 100.0);
			// State 1 is an activated card and 0 one not yet activated. The activation test checks
			// that activation sets it to 1.
			c.addProperty("state", active ? 1 : 0);
			// An owned card that is not yet active carries its owner's mobile. Activation later
			// compares this mobile against the user's.
			if (owner != null && !active) {
				c.addProperty("mobile", ApiServer.str(owner, "mobile"));
			}
			// Every card made here has the card password 246810 and a balance of 100.
			server.setPassword(c, "246810");
			server.table("cards").add(c);
			return c;
		}
	}

	private void set(String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", key, value);
	}

	/** The mine tab of the main screen, logged in. */
	private PersonNewActivity mine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lilyMine).performClick();
		// The mine tab is the local activity with the id "4".
		return (PersonNewActivity) main.getLocalActivityManager().getActivity("4");
	}

	/** My cards, opened from the mine tab, once its list has come. */
	private MyCardNewActivity myCards(final int count) throws Exception {
		PersonNewActivity mine = mine();
		click(mine, R.id.rllyCard);
		final MyCardNewActivity cards = next(mine, MyCardNewActivity.class);
		final ListView list = (ListView) cards.findViewById(R.id.lvCard);
		// Waits until the list has exactly the expected number of rows, so a test that counts rows
		// knows the reply has arrived.
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return cards;
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		return StartTest.next(from, expected);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Screens take one guarded tap per half second. */
	private static void later() throws InterruptedException {
		// 520 ms is 20 ms past the half-second window.
		Thread.sleep(520);
	}

	private static boolean toast(String text) throws Exception {
		return TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static final int[] DIGITS = { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
			R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine };

	private static void keys(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			click(a, DIGITS[c - '0']);
		}
	}

	/** The question shown after the given one (null: any), not a loading box. */
	private static AlertDialog dialog(final AlertDialog after) throws Exception {
		// Waits for a showing alert that is not the one passed in and not a progress box. Passing
		// the previous question therefore waits for a new one.
		assertTrue(TestServer.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != after && !(d instanceof ProgressDialog) && d.isShowing();
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog dialog() throws Exception {
		return dialog(null);
	}

	private static void yes(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button's handler has posted.
		ShadowLooper.idleMainLooper();
	}

	private double balance(JsonObject u) {
		// Reads the user row afresh by id and gives -1 when it has no balance field.
		return ApiServer.doubleOf(server.userById(ApiServer.str(u, "id")), "balance", -1);
	}

	/**
	 * Builds one trades row. fromBy, the money string and createTime are stored exactly as given,
	 * and shopId only when it is not null.
	 */
	private JsonObject trade(JsonObject u, String fromBy, String payName, String money, String createTime, String shopId) {
		JsonObject t = new JsonObject();
		t.addProperty("id", server.nextId("trades"));
		t.addProperty("userId", u.get("id").getAsLong());
		t.addProperty("fromBy", fromBy);
		t.addProperty("orderNo", "T" + server.nextId("trades"));
		t.addProperty("payName", payName);
		t.addProperty("money", money);
		t.addProperty("showPayType", "扫码支付");
		t.addProperty("createTime", createTime);
		if (shopId != null) {
			t.addProperty("shopId", shopId);
		}
		server.table("trades").add(t);
		return t;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void myCardsListsActiveUnactivatedAndAppliedCardsAndABalanceIsCheckedByNumberAndPassword() throws Exception {
		JsonObject u = logIn(20);
		JsonObject card = newCard(u, true);
		newCard(u, false);
		// The balance is changed after the card is made, so the query below shows 123.5 rather
		// than the default 100.
		card.addProperty("balance", 123.5);
		MyCardNewActivity cards = myCards(2);
		List<String> rows = StartTest.rows((ListView) cards.findViewById(R.id.lvCard));
		String no = ApiServer.str(card, "cardNo");
		// Masks the middle eight digits of a 16-digit number: "6688700000000042" shows as "6688
		// **** **** 0042".
		assertEquals(no.substring(0, 4) + " **** **** " + no.substring(12), rows.get(0));
		// The unactivated card's row offers 激活, and the list also shows the row labelled 未收到优品卡.
		assertTrue(rows.contains("激活"));
		assertTrue(rows.contains("未收到优品卡"));

		((ListView) cards.findViewById(R.id.lvCard)).performItemClick(null, 0, 0);
		final BalanceActivity balance = next(cards, BalanceActivity.class);
		type(balance, R.id.etCardNumber, no);
		type(balance, R.id.etCardPassword, "246810");
		click(balance, R.id.btnSearch);
		assertTrue(TestServer.await(() -> "123.5".equals(text(balance, R.id.tvBalance))));
	}

	@Test
	public void aWrongCardPasswordIsToldAndShowsNoBalance() throws Exception {
		logIn(0);
		JsonObject card = newCard(null, true);
		BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		type(balance, R.id.etCardNumber, ApiServer.str(card, "cardNo"));
		// Without a password the screen refuses before any request.
		click(balance, R.id.btnSearch);
		assertTrue(toast("密码不能为空"));
		type(balance, R.id.etCardPassword, "135790");
		// Waits out the tap guard; otherwise the second tap would be ignored.
		later();
		click(balance, R.id.btnSearch);
		assertTrue(toast("卡密码错误"));
		// A refused query leaves the balance field empty.
		assertEquals("", text(balance, R.id.tvBalance));
	}

	@Test
	public void theBillPagesRecordsUnderMonthHeadersAndOpensTheirDetails() throws Exception {
		JsonObject u = logIn(0);
		// Fourteen April payments at shop 1001, all for -8.00, plus a March recharge (fromBy 5).
		// There are more records than the first page shows.
		for (int i = 1; i <= 14; i++) {
			trade(u, "2", "蜀香火锅(天一广场店)", "-8.00", String.format("2024-04-%02d 12:00:00", i), "1001");
		}
		trade(u, "5", "账户充值", "50.00", "2024-03-01 09:00:00", null);
		// a paid order counts as a payment
		JsonObject order = new JsonObject();
		order.addProperty("id", server.nextId("orders"));
		order.addProperty("orderNo", "O" + serial);
		order.addProperty("userId", u.get("id").getAsLong());
		order.addProperty("shopId", 1002);
		order.addProperty("orderSendType", 1);
		order.addProperty("typeStatus", 2);
		order.addProperty("price", "35.00");
		order.addProperty("createTime", "2024-05-02 11:59:00");
		order.addProperty("payTime", "2024-05-02 12:00:00");
		server.table("orders").add(order);

		PersonNewActivity mine = mine();
		click(mine, R.id.rllyBalance);
		final BillActivity bill = next(mine, BillActivity.class);
		final ListView list = (ListView) bill.findViewById(R.id.mStickyListHeadersListView);
		// Both the load-more footer and the May header must be shown, which means the first page
		// has arrived.
		assertTrue(TestServer.await(() -> StartTest.shows(list, "上拉加载更多") && StartTest.shows(list, "2024年5月")));
		List<String> rows = StartTest.rows(list);
		assertEquals("2024年5月", rows.get(0));
		// The order appears by its shop's name under May, ahead of the April header.
		assertTrue(rows.indexOf("好味来快餐(鼓楼店)") < rows.indexOf("2024年4月"));
		assertTrue(rows.contains("￥35.00"));
		// The March recharge is left for the second page.
		assertFalse(rows.contains("2024年3月"));

		// the second page comes when the list is scrolled to its end
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// Scroll state 0 is SCROLL_STATE_IDLE. It is passed in directly so that the screen, now
		// scrolled to the end, asks for the next page.
		bill.onScrollStateChanged(list, 0);
		// Once the footer reads 已经是最后一项, the March header and the recharge must be shown too.
		assertTrue(TestServer.await(() -> StartTest.shows(list, "已经是最后一项")));
		assertTrue(StartTest.shows(list, "2024年3月"));
		assertTrue(StartTest.shows(list, "账户充值"));

		// an order opens the order's page; another record its detail with the shop
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(bill).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ApiServer.str(order, "id"), detail.getStringExtra("id"));
		// Position 3 falls on an April payment, and every one of those is -8.00 at shop 1001.
		list.performItemClick(null, 3, 0);
		final RecordDetailActivity record = next(bill, RecordDetailActivity.class);
		assertEquals("-8.00", text(record, R.id.tvDetailMoney));
		// The shop name comes with a later reply, so the test waits for it and then checks the
		// address.
		assertTrue(TestServer.await(() -> "蜀香火锅(天一广场店)".equals(text(record, R.id.tvShopName))));
		assertEquals("海曙区中山东路188号", text(record, R.id.tvAddress));
	}

	@Test
	public void aCardIsBoundWithItsPasswordWhichMayBecomeThePayPassword() throws Exception {
		JsonObject u = logIn(0);
		JsonObject card = newCard(null, false);
		MyCardNewActivity cards = myCards(0);
		// With no cards, my cards shows its no-data view.
		assertEquals(View.VISIBLE, cards.findViewById(R.id.tvNoData).getVisibility());
		click(cards, R.id.btnBinding);
		BindingFirstActivity first = next(cards, BindingFirstActivity.class);
		type(first, R.id.tvCardNumber, ApiServer.str(card, "cardNo"));
		// Tapping the password row comes before the digit keys in this flow.
		click(first, R.id.llPwd);
		keys(first, "246810");
		click(first, R.id.btnNext);
		yes(dialog());
		BindingThreeActivity three = next(first, BindingThreeActivity.class);
		// Choosing this option makes the card password the pay password, which the assertion after
		// binding confirms.
		click(three, R.id.llCardId);
		click(three, R.id.btnSure);
		assertTrue(TestServer.await(() -> shadowOf(three).peekNextStartedActivity() != null));
		next(three, PersonPhoneBindingSuccessActivity.class);
		// The card now belongs to the user and is activated.
		assertEquals(ApiServer.str(u, "id"), ApiServer.str(card, "userId"));
		assertEquals(1, ApiServer.intOf(card, "state", 0));
		assertTrue(UserRoutes.checkPayPassword(u, "246810"));

		// The test calls onResume by reflection so that my cards reloads its list now that the
		// card is bound.
		ReflectionHelpers.callInstanceMethod(cards, "onResume");
		final ListView list = (ListView) cards.findViewById(R.id.lvCard);
		assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 1));
	}

	@Test
	public void aCardIsAppliedForWithoutAnAccountAndShowsOnceThatMobileLogsIn() throws Exception {
		// An empty token leaves no one logged in, and the card is applied for by mobile alone.
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", "token", "");
		// Uses another multiplier, 7907, for a mobile starting with "136" that differs from the
		// logIn mobiles.
		String mobile = "136" + String.format("%08d", serial++ * 7907 % 100000000);
		PersonNewActivity mine = mine();
		click(mine, R.id.rlBanCar);
		BanCarFirstActivity first = next(mine, BanCarFirstActivity.class);
		type(first, R.id.etMobile, mobile);
		click(first, R.id.btnGet);
		assertTrue(toast("验证码已发送，请注意查收"));
		type(first, R.id.etCode, server.smsCode(mobile));
		// the code holds only for the mobile it was sent to
		type(first, R.id.etMobile, "13600000001");
		click(first, R.id.btnSure);
		assertTrue(toast("验证码错误"));
		assertNull(shadowOf(first).peekNextStartedActivity());
		type(first, R.id.etMobile, mobile);
		click(first, R.id.btnSure);
		final BanCarSecondActivity second = next(first, BanCarSecondActivity.class);
		type(second, R.id.etName, "王小卡");
		type(second, R.id.etAddress, "海曙区药行街1号");
		click(second, R.id.btnSure);
		assertTrue(TestServer.await(() -> shadowOf(second).peekNextStartedActivity() != null));
		next(second, BanCarThreeActivity.class);
		// The application is stored under the mobile, with the typed name as its contact.
		JsonObject applied = server.find("cardApps", "mobile", mobile);
		assertEquals("王小卡", ApiServer.str(applied, "contact"));

		// registering with that mobile later shows the application under my cards
		JsonObject u = logIn(0);
		// Giving the new user row the applied mobile is enough for my cards to list the
		// application as its one row.
		u.addProperty("mobile", mobile);
		List<String> rows = StartTest.rows((ListView) myCards(1).findViewById(R.id.lvCard));
		assertEquals("申领优品卡成功，请耐心等待，注意查收！", rows.get(0));
	}

	@Test
	public void anUnactivatedCardIsActivatedWithAnSmsCode() throws Exception {
		JsonObject u = logIn(0);
		JsonObject card = newCard(u, false);
		MyCardNewActivity cards = myCards(1);
		((ListView) cards.findViewById(R.id.lvCard)).performItemClick(null, 0, 0);
		// The row starts activation for a result, so the test builds the screen from that request.
		Intent request = shadowOf(cards).getNextStartedActivityForResult().intent;
		final ActivationCardActivity activation = Robolectric.buildActivity(ActivationCardActivity.class, request).setup().get();
		// The screen fills in the logged-in user's mobile.
		assertEquals(ApiServer.str(u, "mobile"), text(activation, R.id.etTelNumber));
		type(activation, R.id.etCardNumber, ApiServer.str(card, "cardNo"));
		click(activation, R.id.btnGetCode);
		assertTrue(toast("验证码已发送，请注意查收"));
		type(activation, R.id.etCode, server.smsCode(ApiServer.str(u, "mobile")));
		click(activation, R.id.btnNext);
		assertTrue(TestServer.await(() -> activation.isFinishing()));
		// Activation closes with RESULT_OK and leaves the card in state 1.
		assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
		assertEquals(1, ApiServer.intOf(card, "state", 0));
	}

	@Test
	public void aCardIsGotForTheFeePaidFromTheBalance() throws Exception {
		JsonObject u = logIn(30);
		MyCardNewActivity cards = myCards(0);
		click(cards, R.id.btnApply);
		GetCardActivity get = next(cards, GetCardActivity.class);
		click(get, R.id.butGetCode);
		assertTrue(toast("验证码已发送，请注意查收"));
		type(get, R.id.edtvName, "李卡");
		type(get, R.id.edtvAdd, "鄞州区四明中路1号");
		type(get, R.id.edtvCode, server.smsCode(ApiServer.str(u, "mobile")));
		// Waits out the tap guard after asking for the code.
		later();
		click(get, R.id.btnNext);
		assertTrue(TestServer.await(() -> shadowOf(get).peekNextStartedActivity() != null));
		final CheckInformationActivity check = next(get, CheckInformationActivity.class);
		// cardPrice stays null until the price reply arrives. The test waits for it before tapping
		// next.
		assertTrue(TestServer.await(() -> ReflectionHelpers.getField(check, "cardPrice") != null));
		click(check, R.id.btnNext);
		AlertDialog ask = dialog();
		// The fee is confirmed in a dialog before the balance is charged.
		assertEquals("申领优品卡需支付20元工本费，确定申领吗？", shadowOf(ask).getMessage().toString());
		yes(ask);
		assertTrue(TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null));
		BuyYPKSuccessActivity done = next(check, BuyYPKSuccessActivity.class);
		click(done, R.id.btnBack);
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		// the success closes the confirm page and the get-card page
		shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(check.isFinishing());
		shadowOf(get).receiveResult(shadowOf(get).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(get.isFinishing());

		// 30 - 20 = 10.
		assertEquals(10.0, balance(u), 0.001);
		assertEquals("鄞州区四明中路1号", ApiServer.str(server.find("cardApps", "mobile", ApiServer.str(u, "mobile")), "address"));
		// The fee appears as the user's first trade, recorded as a negative amount.
		JsonObject fee = server.findAll("trades", "userId", ApiServer.str(u, "id")).get(0);
		assertEquals("-20.00", ApiServer.str(fee, "money"));
	}

	@Test
	public void cardPasswordIsChangedTheBalanceOfAnyCardIsQueriedAndACardIsUnbound() throws Exception {
		JsonObject u = logIn(0);
		JsonObject card = newCard(u, true);
		String no = ApiServer.str(card, "cardNo");
		PersonNewActivity mine = mine();
		click(mine, R.id.rlChangePwd);
		final UnBindingModifyCardPasswordActivity change = next(mine, UnBindingModifyCardPasswordActivity.class);
		type(change, R.id.etCardNumber, no);
		// Eighteen digits fill the old password, the new one and its repeat, in that order.
		keys(change, "246810" + "975310" + "975310");
		click(change, R.id.btnSure);
		assertTrue(TestServer.await(() -> change.isFinishing()));
		assertTrue(toast("修改成功"));
		// The card password is changed on the server row.
		assertTrue(ApiServer.checkPassword(card, "975310"));

		click(mine, R.id.rlPosition);
		final UnBindingCardBalanceActivity query = next(mine, UnBindingCardBalanceActivity.class);
		type(query, R.id.etCardName, no);
		keys(query, "975310");
		click(query, R.id.btnSure);
		// This query screen shows the balance with two decimals, unlike the 123.5 shown on the
		// balance screen.
		assertTrue(TestServer.await(() -> "100.00".equals(text(query, R.id.tvBalanceMoney))));

		MyCardNewActivity cards = myCards(1);
		ListView list = (ListView) cards.findViewById(R.id.lvCard);
		// Taps the unbind control inside the first row's view, which starts the unbind screen for
		// that card.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rllyUnbund).performClick();
		final CancelBindCardActivity cancel = next(cards, CancelBindCardActivity.class);
		assertEquals(no.substring(0, 4) + " **** **** " + no.substring(12), text(cancel, R.id.tvNum));
		// Unbinding asks for the pay password, not the card password.
		keys(cancel, "123456");
		click(cancel, R.id.btnSure);
		assertTrue(TestServer.await(() -> cancel.isFinishing()));
		assertTrue(toast("解绑成功"));
		// An unbound card goes back to userId 0.
		assertEquals("0", ApiServer.str(card, "userId"));
	}

	@Test
	public void aRechargeRaisesTheBalanceOnlyWhenTheChannelHasBeenPaid() throws Exception {
		JsonObject u = logIn(5);
		PersonNewActivity mine = mine();
		click(mine, R.id.rllyRecharge);
		final RechargeActivity recharge = next(mine, RechargeActivity.class);
		// The screen shows the balance of 5 with two decimals.
		assertEquals("当前余额：5.00元", text(recharge, R.id.tvBalance));
		click(recharge, R.id.tvMoney100);
		click(recharge, R.id.llWeixin);
		click(recharge, R.id.btnSure);
		// The default channel reports nothing paid, so this first try must lead to the failure
		// view and leave the balance at 5.
		assertTrue(TestServer.await(() -> shadowOf(recharge).peekNextStartedActivity() != null));
		RechargeSuccessActivity failed = next(recharge, RechargeSuccessActivity.class);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.llFailure).getVisibility());
		assertEquals("100.00", text(failed, R.id.tvFailMoney));
		assertEquals(5.0, balance(u), 0.001);

		// the payment channel reports the money received (set here, among the tests alone)
		CardRoutes.channel = new CardRoutes.PayChannel() {
			public boolean paid(String orderNo, String money, int payType) {
				return "100.00".equals(money) && payType == 2;
			}
		};
		try {
			// The second tap on the same button must wait out the guard.
			later();
			click(recharge, R.id.btnSure);
			assertTrue(TestServer.await(() -> shadowOf(recharge).peekNextStartedActivity() != null));
		} finally {
			CardRoutes.channel = CardRoutes.UNPAID;
		}
		RechargeSuccessActivity paid = next(recharge, RechargeSuccessActivity.class);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.llSuccess).getVisibility());
		assertEquals("100.00", text(paid, R.id.tvMoney));
		assertEquals("微信", text(paid, R.id.tvSuccessType));
		// 5 + 100 = 105.
		assertEquals(105.0, balance(u), 0.001);

		// the recharge records list it
		click(recharge, R.id.tvRecord);
		BillActivity records = next(recharge, BillActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.mStickyListHeadersListView);
		assertTrue(TestServer.await(() -> StartTest.shows(list, "账户充值")));
		// The order number shown on the success screen is listed among the records.
		assertTrue(StartTest.shows(list, text(paid, R.id.tvId)));
		assertTrue(StartTest.shows(list, "￥100.00"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void balancesAreRefusedForUnactivatedAndFrozenCards() throws Exception {
		logIn(0);
		JsonObject idle = newCard(null, false);
		JsonObject frozen = newCard(null, true);
		// Marks this activated card as frozen.
		frozen.addProperty("frozen", true);
		UnBindingCardBalanceActivity query = Robolectric.buildActivity(UnBindingCardBalanceActivity.class).setup().get();
		type(query, R.id.etCardName, ApiServer.str(idle, "cardNo"));
		keys(query, "246810");
		click(query, R.id.btnSure);
		assertTrue(toast("该卡未激活"));
		// A fresh screen for the second card, so nothing from the first query carries over.
		query = Robolectric.buildActivity(UnBindingCardBalanceActivity.class).setup().get();
		type(query, R.id.etCardName, ApiServer.str(frozen, "cardNo"));
		keys(query, "246810");
		click(query, R.id.btnSure);
		assertTrue(toast("该卡已冻结"));
		assertEquals("", text(query, R.id.tvBalanceMoney));
	}

	/** Binding from my cards up to the server's answer on the last step. */
	private BindingThreeActivity bindUpTo(MyCardNewActivity cards, JsonObject card, String password) throws Exception {
		click(cards, R.id.btnBinding);
		BindingFirstActivity first = next(cards, BindingFirstActivity.class);
		type(first, R.id.tvCardNumber, ApiServer.str(card, "cardNo"));
		keys(first, password);
		// Clearing the dialogs stops dialog() from finding a question left over from an earlier
		// round.
		ShadowAlertDialog.reset();
		click(first, R.id.btnNext);
		// Any password other than the cards' 246810 gets no confirming question, so the caller
		// only checks the toast.
		if (!"246810".equals(password)) {
			return null;
		}
		yes(dialog());
		BindingThreeActivity three = next(first, BindingThreeActivity.class);
		// The card-password option is not chosen here, so the pay password stays 123456.
		click(three, R.id.btnSure);
		return three;
	}

	@Test
	public void bindingRefusesAWrongPasswordAndCardsAlreadyBound() throws Exception {
		JsonObject other = logIn(0);
		JsonObject othersCard = newCard(other, true);
		// The second login overwrites the preferences, so the screens act for u.
		JsonObject u = logIn(0);
		JsonObject mine = newCard(u, true);
		MyCardNewActivity cards = myCards(1);

		// An unowned card with the wrong password is refused.
		bindUpTo(cards, newCard(null, true), "135790");
		assertTrue(toast("卡号或密码错误"));
		bindUpTo(cards, othersCard, "246810");
		assertTrue(toast("该卡已被其他用户绑定"));
		// The other user's card keeps its owner.
		assertEquals(ApiServer.str(other, "id"), ApiServer.str(othersCard, "userId"));
		bindUpTo(cards, mine, "246810");
		assertTrue(toast("您已绑定过这张卡"));
		assertTrue(UserRoutes.checkPayPassword(u, "123456"));
	}

	@Test
	public void activationNeedsTheRightCodeAndTheCardsOwnMobile() throws Exception {
		JsonObject other = logIn(0);
		JsonObject othersCard = newCard(other, false);
		JsonObject u = logIn(0);
		JsonObject card = newCard(u, false);
		// Built directly, so the mobile comes from the logged-in user's preferences.
		final ActivationCardActivity activation = Robolectric.buildActivity(ActivationCardActivity.class).setup().get();
		type(activation, R.id.etCardNumber, ApiServer.str(card, "cardNo"));
		click(activation, R.id.btnGetCode);
		assertTrue(toast("验证码已发送，请注意查收"));
		String code = server.smsCode(ApiServer.str(u, "mobile"));
		// Picks a wrong code that cannot equal the sent one: "111111" when the code is "000000",
		// otherwise "000000".
		type(activation, R.id.etCode, code.equals("000000") ? "111111" : "000000");
		click(activation, R.id.btnNext);
		assertTrue(toast("验证码错误"));
		assertEquals(0, ApiServer.intOf(card, "state", 0));

		// The other user's unactivated card carries the other user's mobile, so even the right
		// code is refused with a mismatch.
		type(activation, R.id.etCardNumber, ApiServer.str(othersCard, "cardNo"));
		type(activation, R.id.etCode, code);
		click(activation, R.id.btnNext);
		assertTrue(toast("卡号与手机号不匹配"));
		assertEquals(0, ApiServer.intOf(othersCard, "state", 0));
		assertFalse(activation.isFinishing());
	}

	@Test
	public void gettingACardNeedsEnoughBalanceAndOnlyOnePendingApplication() throws Exception {
		// 19.99 is one cent short of the 20 fee.
		JsonObject u = logIn(19.99);
		// Starts the confirm step directly, with the extras the get-card screen would pass and a
		// digest code from an SMS sent to the user's mobile.
		Intent intent = new Intent(app, CheckInformationActivity.class).putExtra("contact", "李卡")
				.putExtra("address", "江北区人民路1号").putExtra("mobile", ApiServer.str(u, "mobile"))
				.putExtra("digestCode", server.sendSms(ApiServer.str(u, "mobile"), "0").digestCode);
		final CheckInformationActivity check = Robolectric.buildActivity(CheckInformationActivity.class, intent).setup().get();
		click(check, R.id.btnNext);
		AlertDialog ask = dialog();
		yes(ask);
		// Waits for a question other than the fee question, which is the offer to recharge.
		AlertDialog recharge = dialog(ask);
		assertEquals("账户余额不足，是否去充值？", shadowOf(recharge).getMessage().toString());
		yes(recharge);
		assertNotNull(next(check, RechargeActivity.class));
		assertEquals(19.99, balance(u), 0.001);
		// The refusal charged nothing and stored no application.
		assertEquals(null, server.find("cardApps", "mobile", ApiServer.str(u, "mobile")));

		// with enough balance the first application goes through, a second one is refused
		u.addProperty("balance", 50);
		click(check, R.id.btnNext);
		ask = dialog(recharge);
		yes(ask);
		assertTrue(TestServer.await(() -> shadowOf(check).peekNextStartedActivity() != null));
		click(check, R.id.btnNext);
		// Waits for a question newer than the last one, and confirms the second application.
		yes(dialog(ask));
		assertTrue(toast("您已申领过优品卡"));
		// Only the first fee is charged: 50 - 20 = 30.
		assertEquals(30.0, balance(u), 0.001);
	}

	@Test
	public void cardPasswordsMustNotBeTooSimpleAndUnbindingNeedsThePayPassword() throws Exception {
		JsonObject u = logIn(0);
		JsonObject card = newCard(u, true);
		UnBindingModifyCardPasswordActivity change = Robolectric.buildActivity(UnBindingModifyCardPasswordActivity.class).setup().get();
		type(change, R.id.etCardNumber, ApiServer.str(card, "cardNo"));
		// The new password 111111 is refused as too simple.
		keys(change, "246810" + "111111" + "111111");
		click(change, R.id.btnSure);
		assertTrue(toast("密码过于简单，请重新设置"));
		// Clears the typed digits so the next eighteen start again from the old-password field.
		click(change, R.id.ivdelete1);
		// A wrong old password with a valid new one gives 卡密码错误. The card keeps 246810.
		keys(change, "135790" + "975310" + "975310");
		later();
		click(change, R.id.btnSure);
		assertTrue(toast("卡密码错误"));
		assertTrue(ApiServer.checkPassword(card, "246810"));

		// Starts the unbind screen directly with the card id and the user's mobile.
		Intent intent = new Intent(app, CancelBindCardActivity.class).putExtra("cardId", ApiServer.str(card, "id"))
				.putExtra("mobile", ApiServer.str(u, "mobile"));
		final CancelBindCardActivity cancel = Robolectric.buildActivity(CancelBindCardActivity.class, intent).setup().get();
		keys(cancel, "654321");
		click(cancel, R.id.btnSure);
		assertTrue(toast("支付密码错误"));
		// A wrong pay password leaves the card bound and the screen open.
		assertEquals(ApiServer.str(u, "id"), ApiServer.str(card, "userId"));
		assertFalse(cancel.isFinishing());
	}
}
