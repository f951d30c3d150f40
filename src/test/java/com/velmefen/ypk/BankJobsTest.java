/*
 * Drives the bank-card and withdrawal screens under Robolectric against the in-process ApiServer
 * that TestServer.get() returns. Each test puts its own user, and any cards it needs, straight
 * into the server's tables and writes the login preferences the screens read. It then walks from
 * screen to screen by taking the intent the last activity started and building that activity with
 * it. Replies that arrive later are awaited by polling through TestServer.await, and toasts are
 * read from ShadowToast. A static serial, shared by every test, keeps mobiles and card numbers
 * apart, and the server is re-checked whenever one collides.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.BankRoutes;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.bank.AddBankCardFirstActivity;
import com.velmefen.ypk.ui.bank.AddBankCardNoNameActivity;
import com.velmefen.ypk.ui.bank.AddBankCardSecondActivity;
import com.velmefen.ypk.ui.bank.AddBankCardThreeActivity;
import com.velmefen.ypk.ui.bank.BankCarBagActivity;
import com.velmefen.ypk.ui.bank.FinancialActivity;
import com.velmefen.ypk.ui.bank.JieBangCarActivity;
import com.velmefen.ypk.ui.bank.WithdrawalsActivity;
import com.velmefen.ypk.ui.bank.WithdrawalsListActivity;
import com.velmefen.ypk.ui.bank.WithdrawalsSecondActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bank cards (the card bag, adding, unbinding) and withdrawals, through the app's screens from the mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class BankJobsTest {

	/**
	 * Seeded from the clock so separate runs start at different numbers. Every use post-increments
	 * it, so no two helper calls read the same value.
	 */
	private static int serial = (int) (System.nanoTime() % 100000);
	private ApiServer server;
	private Context app;

	@Before
	public void setUp() {
		// Taken again before each test; the helpers lock on it while they read ids and add rows.
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
		// Makes code that checks external storage find it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The "city" preference file gets city id 1 and its name before any screen is built.
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "city_name", "宁波");
	}

	// ---------------------------------------------------------------- helpers

	/** A user of its own, logged in as LoginActivity leaves it: pay password 123456, the given balance. */
	private JsonObject logIn(double balance, boolean authenticated) {
		JsonObject u = new JsonObject();
		// The lock covers the mobile uniqueness check, nextId and the insert together, so the
		// chosen mobile stays free until the row is in the table.
		synchronized (server) {
			String m;
			do {
				// Gives "136" plus the last eight digits of serial*7919, zero-padded to 11 digits
				// in all; for example serial 5 gives 39595 and the mobile "13600039595". The loop
				// draws again while a user with that mobile exists.
				m = "136" + String.format("%08d", serial++ * 7919 % 100000000);
			} while (server.userByMobile(m) != null);
			u.addProperty("id", server.nextId("users"));
			u.addProperty("mobile", m);
			u.addProperty("nickname", "银卡");
			// The serial has already been incremented at this point, so the username number
			// differs from the one used for the mobile.
			u.addProperty("username", "bank" + serial);
			u.addProperty("balance", balance);
			// Only authenticated users get a real name and ID number. The add-card flow branches
			// on this: the first step goes on to AddBankCardNoNameActivity for them and to
			// AddBankCardSecondActivity for the others.
			if (authenticated) {
				u.addProperty("realname", "王银卡");
				u.addProperty("idcard", "33020319900101123X");
			}
			server.setPassword(u, "abc123");
			// The unbinding and withdrawal tests type 123456 as this pay password.
			UserRoutes.setPayPassword(server, u, "123456");
			server.table("users").add(u);
		}
		// The preferences below are the ones a login leaves behind. hideMobile keeps the first
		// three and last four digits, so "13600039595" becomes "136****9595".
		String m = ApiServer.str(u, "mobile");
		set("loginState", "true");
		set("token", server.issueToken(ApiServer.str(u, "id")));
		set("username", ApiServer.str(u, "username"));
		set("money", String.format("%.2f", balance));
		set("mobile", m);
		set("hideMobile", m.substring(0, 3) + "****" + m.substring(7));
		// Tests go on reading later changes, such as balance and realname, straight from this
		// object.
		return u;
	}

	private void set(String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", key, value);
	}

	/** A card number of the given bank prefix that nobody has bound. */
	private String newCardNo(String bin) {
		String no;
		do {
			// Multiplies in long arithmetic so serial*104729 cannot overflow, then keeps 13
			// zero-padded digits after the six-digit prefix, making 19 digits in all. For example
			// serial 3 gives "622700" + "0000000314187". The loop draws again while any bound card
			// already has that number.
			no = bin + String.format("%013d", serial++ * 104729L % 10000000000000L);
		} while (server.find("bankCards", "cardNo", no) != null);
		return no;
	}

	/** A bound card of the user on the server, as /trbankcard/authenticate leaves one. */
	private JsonObject boundCard(JsonObject u, String bankName) {
		synchronized (server) {
			String no = newCardNo("622700");
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId("bankCards"));
			c.addProperty("userId", u.get("id").getAsLong());
			c.addProperty("cardNo", no);
			// On a 19-digit number, substring(15) is the last four digits. The hidden form always
			// starts with "6227", whatever the prefix is.
			c.addProperty("cardNoEnd", no.substring(15));
			c.addProperty("cardNoHidden", "6227 **** **** " + no.substring(15));
			c.addProperty("cardType", "储蓄卡");
			c.addProperty("bankName", bankName);
			c.addProperty("isQuickPay", false);
			// The row is stored already authenticated and without quick pay, so it lists as a
			// finished binding.
			c.addProperty("isAuthenticated", true);
			server.table("bankCards").add(c);
			return c;
		}
	}

	/** The mine tab of a new main screen. */
	private static ActivityController<MainActivity> mineTab() {
		// setup() takes the main screen through create, start and resume before the tab is tapped.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.lilyMine).performClick();
		return main;
	}

	private static PersonNewActivity mine(ActivityController<MainActivity> main) {
		// The mine tab is held in the local activity manager under the id "4".
		return (PersonNewActivity) main.get().getLocalActivityManager().getActivity("4");
	}

	/** Starts the screen that the given one asked for last. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// started screen. The new activity is built with that intent so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Taps a view and waits until the screen has started another (after a reply). */
	private static <T extends Activity> T tapToOpen(Activity a, int id, Class<T> expected) throws Exception {
		// Clearing first makes sure the wait below sees only a start caused by this tap. peek
		// leaves the intent in place for open to take.
		shadowOf(a).clearNextStartedActivities();
		click(a, id);
		assertTrue(TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null));
		return open(a, expected).get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) throws Exception {
		return TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Idles the main looper a while, for a reply the screen shows nothing of. */
	private static void settle() throws Exception {
		// Runs the main looper every 20 ms for one second, so that posted reply handlers get to
		// run when there is nothing visible to wait for.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Indexed by digit value. keys looks up each character with c - '0', so its string must
	 * contain only the characters 0 to 9.
	 */
	private static final int[] DIGITS = { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
			R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine };

	/** Taps the digits on a screen's own number keyboard. */
	private static void keys(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			click(a, DIGITS[c - '0']);
		}
	}

	/** The card bag opened from the mine tab, its list loaded. */
	private static ActivityController<BankCarBagActivity> cardBag(PersonNewActivity mine) throws Exception {
		click(mine, R.id.rllyCarBag);
		ActivityController<BankCarBagActivity> bag = open(mine, BankCarBagActivity.class);
		ListView lv = (ListView) bag.get().findViewById(R.id.lvCard);
		// An adapter on the list shows that the card list reply has arrived.
		assertTrue(TestServer.await(() -> lv.getAdapter() != null));
		return bag;
	}

	private static ListView cards(Activity bag) {
		return (ListView) bag.findViewById(R.id.lvCard);
	}

	/** From the card bag through the first step with the card number, to the given next screen. */
	private static <T extends Activity> T addCard(BankCarBagActivity bag, String cardNo, Class<T> next) throws Exception {
		click(bag, R.id.rlAddCrad);
		AddBankCardFirstActivity first = open(bag, AddBankCardFirstActivity.class).get();
		type(first, R.id.etCardNum, cardNo);
		// Which screen follows the first step depends on whether the user is authenticated, so the
		// caller names it.
		return tapToOpen(first, R.id.btn, next);
	}

	private static void awaitCardType(Activity a, String type) throws Exception {
		// The card type is filled in after the server has looked up the number, so the test waits
		// for it.
		assertTrue(TestServer.await(() -> type.equals(text(a, R.id.tvCardType))));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void theCardBagListsTheCardsAndAUserNotYetAuthenticatedAddsOneWithTheAmountFromTheSms() throws Exception {
		// This user has no real name yet and one bound card, so the mine tab should count one
		// card.
		JsonObject u = logIn(0, false);
		boundCard(u, "中国农业银行");
		ActivityController<MainActivity> main = mineTab();
		PersonNewActivity mine = mine(main);
		assertTrue(TestServer.await(() -> "1张".equals(text(mine, R.id.tvCarBagNext))));
		BankCarBagActivity bag = cardBag(mine).get();
		assertTrue(StartTest.shows(cards(bag), "中国农业银行"));

		String cardNo = newCardNo("622700");
		AddBankCardSecondActivity second = addCard(bag, cardNo, AddBankCardSecondActivity.class);
		// The lookup names the bank and card kind from the number's prefix.
		awaitCardType(second, "中国建设银行 储蓄卡");
		type(second, R.id.etName, "王银卡");
		type(second, R.id.etIDCardNum, "330203199001011234");
		type(second, R.id.etPhone, "13600001111");
		AddBankCardThreeActivity three = tapToOpen(second, R.id.btn, AddBankCardThreeActivity.class);

		// The amount the third step asks for is worked out from the code the server recorded for
		// that phone. It goes into the field with id etIDCardNum on this screen.
		type(three, R.id.etIDCardNum, BankRoutes.amountOf(server.smsCode("13600001111")));
		click(three, R.id.btn);
		assertTrue(toast("绑定银行卡成功"));
		// A successful binding finishes the card bag together with both add-card steps.
		assertTrue(bag.isFinishing() && second.isFinishing() && three.isFinishing());
		JsonObject card = server.find("bankCards", "cardNo", cardNo);
		assertEquals(ApiServer.str(u, "id"), ApiServer.str(card, "userId"));
		// Binding also stores the typed name as the user's real name.
		assertEquals("王银卡", ApiServer.str(u, "realname"));

		// back on the mine tab the count has grown, and the bag lists the new card
		main.pause().resume();
		assertTrue(TestServer.await(() -> "2张".equals(text(mine, R.id.tvCarBagNext))));
		BankCarBagActivity again = cardBag(mine).get();
		assertTrue(StartTest.rows(cards(again)).containsAll(
				Arrays.asList("中国建设银行", "储蓄卡", "6227 **** **** " + cardNo.substring(15))));
	}

	@Test
	public void anAuthenticatedUserAddsACardGivingOnlyTheMobile() throws Exception {
		// An authenticated user is sent from the first step to the screen that asks only for the
		// mobile.
		JsonObject u = logIn(0, true);
		BankCarBagActivity bag = cardBag(mine(mineTab())).get();
		String cardNo = newCardNo("439188");
		AddBankCardNoNameActivity noName = addCard(bag, cardNo, AddBankCardNoNameActivity.class);
		awaitCardType(noName, "招商银行 信用卡");
		type(noName, R.id.etPhone, "13600002222");
		AddBankCardThreeActivity three = tapToOpen(noName, R.id.btn, AddBankCardThreeActivity.class);
		type(three, R.id.etIDCardNum, BankRoutes.amountOf(server.smsCode("13600002222")));
		click(three, R.id.btn);
		assertTrue(toast("绑定银行卡成功"));
		JsonObject card = server.find("bankCards", "cardNo", cardNo);
		// A prefix the server identifies as a credit card is stored with cardType 信用卡.
		assertEquals("信用卡", ApiServer.str(card, "cardType"));
		assertEquals(ApiServer.str(u, "id"), ApiServer.str(card, "userId"));
		assertEquals("王银卡", ApiServer.str(u, "realname"));
	}

	@Test
	public void unbindingWithThePayPasswordTakesTheCardOffTheList() throws Exception {
		JsonObject u = logIn(0, true);
		JsonObject card = boundCard(u, "中国工商银行");
		ActivityController<BankCarBagActivity> bag = cardBag(mine(mineTab()));
		ListView lv = cards(bag.get());
		// Builds the first row's view from the adapter and taps its unbind control, which starts
		// JieBangCarActivity with this card.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvUnbind).performClick();
		ActivityController<JieBangCarActivity> unbind = open(bag.get(), JieBangCarActivity.class);
		assertEquals(ApiServer.str(card, "cardNoHidden"), text(unbind.get(), R.id.etCardNum));
		keys(unbind.get(), "123456");
		click(unbind.get(), R.id.btn);
		assertTrue(toast("解绑成功"));
		assertTrue(unbind.get().isFinishing());
		assertNull(server.find("bankCards", "id", ApiServer.str(card, "id")));
		// Resuming the bag reloads its list, which must now be empty.
		bag.pause().resume();
		assertTrue(TestServer.await(() -> lv.getAdapter().getCount() == 0));
	}

	@Test
	public void withdrawingToTheChosenCardLowersTheBalance() throws Exception {
		JsonObject u = logIn(100, true);
		boundCard(u, "中国工商银行");
		JsonObject second = boundCard(u, "中国建设银行");
		ActivityController<MainActivity> main = mineTab();
		PersonNewActivity mine = mine(main);
		click(mine, R.id.rllyFinancial);
		// open takes the intent of the finance screen, so the next open from the mine tab finds
		// the withdrawal screen.
		assertEquals("理财", text(open(mine, FinancialActivity.class).get(), R.id.tvTitle));

		click(mine, R.id.rllyWithdrawals);
		WithdrawalsActivity withdraw = open(mine, WithdrawalsActivity.class).get();
		// The balance of 100 shows without decimals.
		assertTrue(TestServer.await(() -> "¥ 100".equals(text(withdraw, R.id.tvMoney))));
		type(withdraw, R.id.etMoney, "30.5");
		click(withdraw, R.id.btn);
		WithdrawalsListActivity choose = open(withdraw, WithdrawalsListActivity.class).get();
		ListView lv = (ListView) choose.findViewById(R.id.lvCard);
		assertTrue(StartTest.rows(lv).containsAll(Arrays.asList("中国工商银行", "中国建设银行")));
		// Position 1 picks the second card, the one at 中国建设银行, which the pay screen must then
		// show.
		lv.performItemClick(null, 1, 1);
		click(choose, R.id.btn);
		WithdrawalsSecondActivity pay = open(choose, WithdrawalsSecondActivity.class).get();
		assertEquals("中国建设银行", text(pay, R.id.tvCardType));
		assertEquals(ApiServer.str(second, "cardNoHidden"), text(pay, R.id.tvCardnum));
		keys(pay, "123456");
		click(pay, R.id.btn);
		assertTrue(toast("提现成功"));
		assertTrue(withdraw.isFinishing() && choose.isFinishing() && pay.isFinishing());

		// 100 - 30.5 = 69.5.
		assertEquals(69.5, ApiServer.doubleOf(u, "balance", 0), 0.001);
		JsonObject w = server.find("withdrawals", "userId", ApiServer.str(u, "id"));
		assertEquals(ApiServer.str(second, "id"), ApiServer.str(w, "bankCardId"));
		// The withdrawal row keeps the amount with two decimals, and the trade records it as a
		// negative amount.
		assertEquals("30.50", ApiServer.str(w, "money"));
		assertEquals("-30.50", ApiServer.str(server.find("trades", "userId", ApiServer.str(u, "id")), "money"));
		main.pause().resume();
		assertTrue(TestServer.await(() -> "我的余额：69.50元".equals(text(mine, R.id.tvBalanceMoney))));
	}

	@Test
	public void aWrongOrShortPayPasswordOnUnbindingIsToldAndKeepsTheCard() throws Exception {
		JsonObject u = logIn(0, true);
		JsonObject card = boundCard(u, "中国工商银行");
		// Starts the unbind screen directly with the extras the card bag would pass.
		Intent intent = new Intent(app, JieBangCarActivity.class);
		intent.putExtra("cardId", ApiServer.str(card, "id"));
		intent.putExtra("cardNo", ApiServer.str(card, "cardNoHidden"));
		JieBangCarActivity unbind = Robolectric.buildActivity(JieBangCarActivity.class, intent).setup().get();
		keys(unbind, "12345");
		click(unbind, R.id.btn);
		// Five digits are rejected before any request, so the toast is checked at once without
		// waiting.
		assertEquals("请先输入密码", ShadowToast.getTextOfLatestToast());
		// A sixth digit gives a full password, but the wrong one, which only the server rejects.
		keys(unbind, "9");
		click(unbind, R.id.btn);
		assertTrue(toast("支付密码错误"));
		assertFalse(unbind.isFinishing());
		assertNotNull(server.find("bankCards", "id", ApiServer.str(card, "id")));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void theAmountIsCheckedAndNotSentAgainWithinTwoDays() throws Exception {
		logIn(0, true);
		BankCarBagActivity bag = cardBag(mine(mineTab())).get();
		String cardNo = newCardNo("622202");
		AddBankCardNoNameActivity noName = addCard(bag, cardNo, AddBankCardNoNameActivity.class);
		awaitCardType(noName, "中国工商银行 储蓄卡");
		type(noName, R.id.etPhone, "13600003333");
		AddBankCardThreeActivity three = tapToOpen(noName, R.id.btn, AddBankCardThreeActivity.class);
		String code = server.smsCode("13600003333");
		String amount = BankRoutes.amountOf(code);

		// An empty amount is rejected on the screen itself, so nothing is sent.
		type(three, R.id.etIDCardNum, "");
		click(three, R.id.btn);
		assertEquals("请先填入回执金额", ShadowToast.getTextOfLatestToast());
		// Picks a wrong amount that cannot equal the right one: 0.98 when the right amount is
		// 0.99, otherwise 0.99.
		type(three, R.id.etIDCardNum, amount.equals("0.99") ? "0.98" : "0.99");
		click(three, R.id.btn);
		assertTrue(toast("您输入的金额有误！"));
		assertNull(server.find("bankCards", "cardNo", cardNo));

		// asking again within two days sends no new amount
		click(noName, R.id.btn);
		assertTrue(toast("请查找两天内发送的短信里面的鉴权金额（有效期为两天，不重复发送）"));
		// The server's recorded code has not changed, so no new SMS was sent.
		assertEquals(code, server.smsCode("13600003333"));

		// The right amount still binds the card after a wrong try.
		type(three, R.id.etIDCardNum, amount);
		click(three, R.id.btn);
		assertTrue(toast("绑定银行卡成功"));
		assertNotNull(server.find("bankCards", "cardNo", cardNo));
	}

	@Test
	public void cardsOfUnknownBanksOrBoundElsewhereAndWrongDetailsAreRefused() throws Exception {
		logIn(0, false);
		BankCarBagActivity bag = cardBag(mine(mineTab())).get();

		// a number of no bank in the list leaves the card type empty
		AddBankCardSecondActivity unknown = addCard(bag, "9999000011112222", AddBankCardSecondActivity.class);
		// No reply changes the screen here, so the test idles the looper and then checks that the
		// card type is still empty.
		settle();
		click(unknown, R.id.btn);
		assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());

		// a card bound to another user does not get past the first step
		click(bag, R.id.rlAddCrad);
		AddBankCardFirstActivity first = open(bag, AddBankCardFirstActivity.class).get();
		click(first, R.id.btn);
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		// Uses the number of the card with id 1. It cannot belong to this new user, who has bound
		// nothing.
		type(first, R.id.etCardNum, ApiServer.str(server.find("bankCards", "id", "1"), "cardNo"));
		click(first, R.id.btn);
		settle();
		// After the reply has been handled, the first step has still not started another screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		// a user not yet authenticated must give a real ID number
		AddBankCardSecondActivity second = addCard(bag, newCardNo("622848"), AddBankCardSecondActivity.class);
		awaitCardType(second, "中国农业银行 储蓄卡");
		type(second, R.id.etName, "王银卡");
		// "1234" is not a valid ID number. The refusal comes back as a toast, and no SMS is
		// recorded for the phone.
		type(second, R.id.etIDCardNum, "1234");
		type(second, R.id.etPhone, "13600004444");
		click(second, R.id.btn);
		assertTrue(toast("请输入正确的相关信息"));
		assertNull(server.smsCode("13600004444"));
	}

	@Test
	public void aWithdrawalNeedsABalanceAnAmountWithinItAndThePayPassword() throws Exception {
		JsonObject poor = logIn(0, true);
		boundCard(poor, "中国工商银行");
		// Builds the withdrawal screen without going through the mine tab.
		WithdrawalsActivity empty = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
		assertTrue(TestServer.await(() -> "¥ 0".equals(text(empty, R.id.tvMoney))));
		type(empty, R.id.etMoney, "1");
		click(empty, R.id.btn);
		// A zero balance is turned away on the screen before any card is chosen.
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());

		// Logging in a second user overwrites the preferences, so screens built from here on act
		// for this user.
		JsonObject u = logIn(20, true);
		JsonObject card = boundCard(u, "中国工商银行");
		WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
		assertTrue(TestServer.await(() -> "¥ 20".equals(text(withdraw, R.id.tvMoney))));
		click(withdraw, R.id.btn);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

		// Each round pairs an amount, a password and the toast it should give: 20.01 goes past the
		// balance of 20 with the right password, and 20 goes with a wrong one. The balance must
		// stay at 20 after both.
		String[] amounts = { "20.01", "20" };
		String[] passwords = { "123456", "654321" };
		String[] told = { "很遗憾，提现失败", "支付密码错误" };
		for (int i = 0; i < amounts.length; i++) {
			type(withdraw, R.id.etMoney, amounts[i]);
			click(withdraw, R.id.btn);
			WithdrawalsListActivity choose = open(withdraw, WithdrawalsListActivity.class).get();
			// No row is chosen, and the pay screen still shows this user's only card.
			click(choose, R.id.btn);
			WithdrawalsSecondActivity pay = open(choose, WithdrawalsSecondActivity.class).get();
			assertEquals(ApiServer.str(card, "cardNoHidden"), text(pay, R.id.tvCardnum));
			keys(pay, passwords[i]);
			click(pay, R.id.btn);
			assertTrue(toast(told[i]));
			assertEquals(20, ApiServer.doubleOf(u, "balance", 0), 0.001);
		}
		// Neither failed round leaves a withdrawal row.
		assertNull(server.find("withdrawals", "userId", ApiServer.str(u, "id")));
	}
}
