/*
 * Drives the app's mine-tab screens under Robolectric against the shared test server from
 * TestServer.get(), then checks both what the screens show and what the server's records hold
 * afterwards. A typical test creates its own user with newUser(), whose JsonObject is the live
 * server record, writes the matching "user" preferences with logIn(), then opens the main screen's
 * mine tab or builds one screen directly. From there it taps views and follows started intents
 * from screen to screen. Replies arrive asynchronously, so waits go through TestServer.await,
 * mostly via clickToStart and clickToToast. The static serial counter is shared by every test and
 * keeps generated mobiles, user names and card numbers apart.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.bank.BankCarBagActivity;
import com.velmefen.ypk.ui.bank.FinancialActivity;
import com.velmefen.ypk.ui.bank.WithdrawalsActivity;
import com.velmefen.ypk.ui.card.BanCarFirstActivity;
import com.velmefen.ypk.ui.card.BillActivity;
import com.velmefen.ypk.ui.card.MyCardNewActivity;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.card.UnBindingCardBalanceActivity;
import com.velmefen.ypk.ui.card.UnBindingModifyCardPasswordActivity;
import com.velmefen.ypk.ui.facepay.VouchersActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.mine.AboutActivity;
import com.velmefen.ypk.ui.mine.CollectActivity;
import com.velmefen.ypk.ui.mine.ForgetPayPasswordFirstActivity;
import com.velmefen.ypk.ui.mine.ForgetPayPasswordSecondActivity;
import com.velmefen.ypk.ui.mine.ModifyForgetPasswordActivity;
import com.velmefen.ypk.ui.mine.ModifyLoginPasswordActivity;
import com.velmefen.ypk.ui.mine.ModifyNickActivity;
import com.velmefen.ypk.ui.mine.ModifyPayPasswordActivity;
import com.velmefen.ypk.ui.mine.ModifyUserNameActivity;
import com.velmefen.ypk.ui.mine.MyBalanceActivity;
import com.velmefen.ypk.ui.mine.NeedActivity;
import com.velmefen.ypk.ui.mine.OrderActivity;
import com.velmefen.ypk.ui.mine.PersonInformationNewActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingRT3Activity;
import com.velmefen.ypk.ui.mine.PersonPhoneBindingSuccessActivity;
import com.velmefen.ypk.ui.mine.PersonPhoneChangeRT3Activity;
import com.velmefen.ypk.ui.mine.PersonPushActivity;
import com.velmefen.ypk.ui.mine.PhoneBindShowMobileActivity;
import com.velmefen.ypk.ui.mine.SetFeedbackActivity;
import com.velmefen.ypk.ui.mine.SetLoginPwdActivity;
import com.velmefen.ypk.ui.mine.SettingActivity;
import com.velmefen.ypk.ui.mine.signActivity;
import com.velmefen.ypk.ui.register.ForgetPasswordTwoActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Mine tab, profile, passwords, phone, settings, push messages and balance, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class MineJobsTest {

	/**
	 * Seeded from the clock so repeated runs against the same server are unlikely to start from
	 * the same numbers; each mobile, card number and user name taken from it advances it.
	 */
	private static int serial = (int) (System.nanoTime() % 10000);
	private ApiServer server;
	private Context app;

	/**
	 * Runs before each test; the city preferences are written here so screens that read the
	 * current city find one.
	 */
	@Before
	public void setUp() {
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
		// a device with a memory card: MainActivity makes the picture folder there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "city_name", "宁波");
	}

	// ---------------------------------------------------------------- helpers

	/** A new mobile number no user has. */
	private String newMobile() {
		// Example: serial 5 gives 5 * 7919 = 39595, padded to eight digits as "13900039595"; the
		// loop moves on to the next serial while the server already has a user with that number.
		String m;
		do {
			m = "139" + String.format("%08d", serial++ * 7919 % 100000000);
		} while (server.userByMobile(m) != null);
		return m;
	}

	/** A user of its own on the server (the record is the server's state): login password abc123, pay password 123456, one card. */
	private JsonObject newUser() {
		// Held on the server so the id taken from nextId and the rows added to "users" and "cards"
		// cannot interleave with another caller doing the same. The username reads serial after
		// newMobile has advanced it, and newCard advances it again, so the same serial is never
		// used for both the name and the card number.
		synchronized (server) {
			JsonObject u = new JsonObject();
			u.addProperty("id", server.nextId("users"));
			u.addProperty("mobile", newMobile());
			u.addProperty("nickname", "小优");
			u.addProperty("username", "user" + serial);
			u.addProperty("avatar", "");
			u.addProperty("balance", 66.5);
			server.setPassword(u, "abc123");
			UserRoutes.setPayPassword(server, u, "123456");
			server.table("users").add(u);
			newCard(u.get("id").getAsLong());
			return u;
		}
	}

	/** A card (password 246810) of the given user, 0 for none. */
	private JsonObject newCard(long userId) {
		// The card number is "66889" plus the serial padded to eleven digits, 16 characters in
		// all. State is 0 for an unowned card (userId 0) and 1 for an owned one.
		synchronized (server) {
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId("cards"));
			c.addProperty("cardNo", "66889" + String.format("%011d", serial++));
			c.addProperty("userId", userId);
			c.addProperty("name", "优品储值卡");
			c.addProperty("balance", 100.0);
			c.addProperty("state", userId == 0 ? 0 : 1);
			server.setPassword(c, "246810");
			server.table("cards").add(c);
			return c;
		}
	}

	/** The "user" preferences as LoginActivity leaves them. */
	private void logIn(JsonObject u) {
		// loginState is "true" only while the record has a "password" property, so a test that
		// removes it first gets "false". hideMobile keeps the first three and the last four
		// digits, e.g. "13900039595" becomes "139****9595", and money is formatted to two places,
		// so 66.5 becomes "66.50".
		String mobile = ApiServer.str(u, "mobile");
		set("loginState", String.valueOf(u.has("password")));
		set("token", server.issueToken(ApiServer.str(u, "id")));
		set("username", ApiServer.str(u, "username"));
		set("nick", ApiServer.str(u, "nickname"));
		set("money", String.format("%.2f", ApiServer.doubleOf(u, "balance", 0)));
		set("mobile", mobile);
		set("hideMobile", mobile.substring(0, 3) + "****" + mobile.substring(7));
		set("cardCount", "1");
		set("preLogo", "");
	}

	/**
	 * Every test preference written here lands in the "user" preferences file that pref() reads
	 * back.
	 */
	private void set(String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", key, value);
	}

	private String pref(String key) {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(app, "user", key);
	}

	/** The main screen with the mine tab shown. */
	private ActivityController<MainActivity> mineTab() {
		// setup() takes MainActivity through create, start and resume before the mine tab is
		// tapped.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.lilyMine).performClick();
		return main;
	}

	/**
	 * Returns the embedded activity that the main screen's local activity manager holds under "4";
	 * callers use it only after mineTab() has tapped the mine tab.
	 */
	private static PersonNewActivity person(ActivityController<MainActivity> main) {
		return (PersonNewActivity) main.get().getLocalActivityManager().getActivity("4");
	}

	/** The intent last started from any screen, checked to open the given class. */
	private static Intent started(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check the
		// started screens one by one in the order they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps a view and waits until the screen has started another one (after a reply). */
	private static boolean clickToStart(Activity a, int id) throws Exception {
		// The queue is cleared first so an intent started earlier cannot satisfy the wait. Peeking
		// leaves the new intent in place for next() or started() to take afterwards, and the
		// method returns whatever TestServer.await reports for the condition.
		shadowOf(a).clearNextStartedActivities();
		click(a, id);
		return TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/**
	 * Delegates to StartTest.next, which is handed the screen that did the starting and the class
	 * expected to have been started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		return StartTest.next(from, expected);
	}

	/**
	 * Reads any TextView, EditText included, as a plain string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The cast to TextView also covers EditText fields, and setText replaces whatever the field
	 * held.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the view's click listener directly on the test thread.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps a view and waits for a new toast with the text. */
	private static boolean clickToToast(Activity a, int id, String text) throws Exception {
		// The toast count is taken before the tap so a toast already showing the same text does
		// not count. Only a toast shown after the tap whose text matches exactly ends the wait.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		return TestServer.await(() -> ShadowToast.shownToastCount() > shown
				&& text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A six-digit code other than the one last sent to the mobile. */
	private String wrongCode(String mobile) {
		// The result always differs from the last code sent: it is "000000" unless that was the
		// code sent, in which case it is "111111".
		return "000000".equals(server.smsCode(mobile)) ? "111111" : "000000";
	}

	/**
	 * Ordered so that each digit is its own index: DIGITS[7] is R.id.tvSeven.
	 */
	private static final int[] DIGITS = { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
			R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine };

	/** Taps the digits on a screen's own number keyboard. */
	private static void keys(Activity a, String digits) {
		// Each character must be '0' to '9'; c - '0' turns '4' into index 4. Any other character
		// would index outside the array or tap the wrong key.
		for (char c : digits.toCharArray()) {
			click(a, DIGITS[c - '0']);
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void mineTabShowsTheServersFiguresOpensEachEntryAndLogsOutToTheLoginWay() throws Exception {
		// The user's server balance of 66.5 must appear as 66.50 once the tab's request has been
		// answered, which is why the first check waits.
		JsonObject u = newUser();
		logIn(u);
		ActivityController<MainActivity> main = mineTab();
		final PersonNewActivity mine = person(main);
		assertTrue(TestServer.await(() -> "我的余额：66.50元".equals(text(mine, R.id.tvBalanceMoney))));
		assertEquals(ApiServer.str(u, "username"), text(mine, R.id.tvName));
		assertEquals(pref("hideMobile"), text(mine, R.id.hideMobile));
		assertEquals("1张", text(mine, R.id.tvCardNum));

		// rows and screens are parallel arrays of 16 entries each; entry i of rows must start
		// entry i of screens. Both the recharge row and the card recharge row lead to
		// RechargeActivity.
		int[] rows = { R.id.lilyUser, R.id.rlCollect, R.id.rllyOrder, R.id.rllyRecharge, R.id.rllyBalance,
				R.id.rllyCard, R.id.rlPosition, R.id.rlChangePwd, R.id.rlCardRecharge, R.id.rllySetting,
				R.id.rlBingDing, R.id.rlBanCar, R.id.rllyQuan, R.id.rllyCarBag, R.id.rllyWithdrawals,
				R.id.rllyFinancial };
		Class<?>[] screens = { PersonInformationNewActivity.class, CollectActivity.class, OrderActivity.class,
				RechargeActivity.class, BillActivity.class, MyCardNewActivity.class,
				UnBindingCardBalanceActivity.class, UnBindingModifyCardPasswordActivity.class,
				RechargeActivity.class, SettingActivity.class, PersonPhoneChangeRT3Activity.class,
				BanCarFirstActivity.class, VouchersActivity.class, BankCarBagActivity.class,
				WithdrawalsActivity.class, FinancialActivity.class };
		// started() takes each intent off the queue, so every tap is checked against its own
		// screen and not one left over from an earlier tap.
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i]);
			started(mine, screens[i]);
		}

		// logging out on the profile screen brings back the logged-out view and its way to log in
		click(mine, R.id.lilyUser);
		PersonInformationNewActivity profile = next(mine, PersonInformationNewActivity.class);
		click(profile, R.id.btnBack);
		assertTrue(profile.isFinishing());
		// The main activity is taken through pause and resume so that whatever the tab does on
		// resume happens before its logged-out views are checked.
		main.pause().resume();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_container_user_unlogin).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_container_login_all).getVisibility());
		assertEquals("", text(mine, R.id.hideMobile));
		// Once logged out, both the profile row and the order row lead to LoginActivity.
		click(mine, R.id.lilyUser);
		started(mine, LoginActivity.class);
		click(mine, R.id.rllyOrder);
		started(mine, LoginActivity.class);
	}

	/**
	 * logIn stores 66.50 first, and only then is the server record changed to 12.3, so seeing
	 * 12.30 on the tab and in the "money" preference proves both came from the server's reply.
	 */
	@Test
	public void balanceComesFromTheServerAndLeadsToRechargeAndTheBill() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		u.addProperty("balance", 12.3);
		ActivityController<MainActivity> main = mineTab();
		final PersonNewActivity mine = person(main);
		assertTrue(TestServer.await(() -> "我的余额：12.30元".equals(text(mine, R.id.tvBalanceMoney))));
		assertEquals("12.30", pref("money"));
		click(mine, R.id.rllyRecharge);
		started(mine, RechargeActivity.class);

		// the balance screen shows what the mine tab stored; its bill entry opens the whole bill
		MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
		assertEquals("12.30", text(balance, R.id.tvBalance));
		click(balance, R.id.tvRecharge);
		started(balance, RechargeActivity.class);
		click(balance, R.id.tvDan);
		BillActivity bill = next(balance, BillActivity.class);
		// The bill opened from the balance screen carries the action "0".
		assertEquals("0", bill.getIntent().getAction());
	}

	/**
	 * Each edit screen must finish after the server answers, and both the server record and the
	 * matching preference must hold the new value.
	 */
	@Test
	public void profileChangesTheAvatarNickAndUserNameOnTheServer() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.lilyUser);
		final PersonInformationNewActivity profile = next(mine, PersonInformationNewActivity.class);
		assertEquals("小优", text(profile, R.id.tvUserNickName));

		click(profile, R.id.rllyNickName);
		final ModifyNickActivity nick = next(profile, ModifyNickActivity.class);
		assertEquals("小优", text(nick, R.id.etNIck));
		type(nick, R.id.etNIck, "优品达人");
		click(nick, R.id.btnSure);
		assertTrue(TestServer.await(() -> nick.isFinishing()));
		assertEquals("优品达人", ApiServer.str(u, "nickname"));
		assertEquals("优品达人", pref("nick"));

		click(profile, R.id.rllyName);
		final ModifyUserNameActivity name = next(profile, ModifyUserNameActivity.class);
		type(name, R.id.tvName, "张优品abc");
		click(name, R.id.btnSure);
		assertTrue(TestServer.await(() -> name.isFinishing()));
		assertEquals("张优品abc", ApiServer.str(u, "username"));
		assertEquals("张优品abc", pref("username"));

		click(profile, R.id.rl_sign_container);
		final signActivity sign = next(profile, signActivity.class);
		type(sign, R.id.et_sign, "今天也要 加油");
		click(sign, R.id.save);
		assertTrue(TestServer.await(() -> sign.isFinishing()));
		assertEquals("今天也要 加油", ApiServer.str(u, "signature"));
		assertEquals("今天也要 加油", pref("hx_sign"));

		// avatar: take a picture, crop it, upload it, and the server records the key
		click(profile, R.id.rlHead);
		// The picture-source dialog is the latest dialog shown after tapping the head row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePicture).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera result carries no data; the screen is expected to go on to a crop request,
		// which is read next.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// A 150 x 150 bitmap filled with one colour stands in as the cropped picture returned in
		// the "data" extra.
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xffcc3300);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// preLogo is only set once the upload has been answered, so a non-empty value signals the
		// end of the upload.
		assertTrue(TestServer.await(() -> pref("preLogo").length() > 0));
		String key = ApiServer.str(u, "avatar");
		assertTrue(pref("preLogo").endsWith("/" + key));
		assertEquals(pref("preLogo"), ApiServer.str(u, "preLogo"));
		File uploaded = new File(pref("preLogo").substring("file://".length()));
		File taken = new File(crop.getData().getPath());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(taken.toPath()), Files.readAllBytes(uploaded.toPath())));
	}

	/**
	 * Success is checked on the server record itself, not only on the screen closing.
	 */
	@Test
	public void changedPasswordsWorkAfterwards() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.lilyUser);
		PersonInformationNewActivity profile = next(mine, PersonInformationNewActivity.class);

		click(profile, R.id.rllyLoginPassword);
		final ModifyLoginPasswordActivity login = next(profile, ModifyLoginPasswordActivity.class);
		type(login, R.id.etOPwd, "abc123");
		type(login, R.id.etNewPwd, "xyz789");
		type(login, R.id.etNewPwd_Check, "xyz789");
		click(login, R.id.btnSure);
		assertTrue(TestServer.await(() -> login.isFinishing()));
		assertTrue(ApiServer.checkPassword(u, "xyz789"));

		click(profile, R.id.rllyPayPassword);
		final ModifyPayPasswordActivity pay = next(profile, ModifyPayPasswordActivity.class);
		// The pay-password screen takes its input from its own keypad: six digits of the old
		// password, six of the new, then six to confirm, 18 taps in all.
		keys(pay, "123456" + "654321" + "654321");
		click(pay, R.id.btnSure);
		assertTrue(TestServer.await(() -> pay.isFinishing()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserRoutes.checkPayPassword(u, "654321"));
	}

	@Test
	public void forgottenPasswordsAreResetWithAnSmsCode() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		String mobile = ApiServer.str(u, "mobile");
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.lilyUser);
		PersonInformationNewActivity profile = next(mine, PersonInformationNewActivity.class);

		// pay password
		click(profile, R.id.rllyGetPassword);
		ForgetPayPasswordFirstActivity first = next(profile, ForgetPayPasswordFirstActivity.class);
		assertTrue(clickToToast(first, R.id.tvGetcode, "验证码已发送，请注意查收"));
		type(first, R.id.etPwd3, server.smsCode(mobile));
		click(first, R.id.btnSure);
		final ForgetPayPasswordSecondActivity second = next(first, ForgetPayPasswordSecondActivity.class);
		type(second, R.id.etUsername3, "112233");
		type(second, R.id.etPwd3, "112233");
		click(second, R.id.btnSure);
		assertTrue(TestServer.await(() -> second.isFinishing()));
		assertTrue(UserRoutes.checkPayPassword(u, "112233"));

		// login password: from the change screen's "forgot" link to the reset step
		click(profile, R.id.rllyLoginPassword);
		ModifyLoginPasswordActivity change = next(profile, ModifyLoginPasswordActivity.class);
		click(change, R.id.tvForgetLoginPwd);
		ModifyForgetPasswordActivity forget = next(change, ModifyForgetPasswordActivity.class);
		// The login reset sends its code to the same mobile, so server.smsCode now returns this
		// newer code.
		assertTrue(clickToToast(forget, R.id.btnGet, "验证码已发送，请注意查收"));
		type(forget, R.id.etCode, server.smsCode(mobile));
		Thread.sleep(600); // the screen takes one tap per half second
		click(forget, R.id.btnSure);
		final ForgetPasswordTwoActivity reset = next(forget, ForgetPasswordTwoActivity.class);
		type(reset, R.id.etPassword, "new456");
		type(reset, R.id.etPasswordTwo, "new456");
		// The reset screen shows a toast rather than finishing, so success is caught through its
		// text.
		assertTrue(clickToToast(reset, R.id.btnSure, "修改成功"));
		assertTrue(ApiServer.checkPassword(u, "new456"));
	}

	@Test
	public void changingTheMobileChecksTheOldNumberThenBindsTheNewOne() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		String oldMobile = ApiServer.str(u, "mobile");
		String newMobile = newMobile();
		ActivityController<MainActivity> main = mineTab();
		PersonNewActivity mine = person(main);
		// Starting from the mine tab, the old-number screen shows the masked mobile stored by
		// logIn.
		click(mine, R.id.rlBingDing);
		PersonPhoneChangeRT3Activity check = next(mine, PersonPhoneChangeRT3Activity.class);
		assertEquals(pref("hideMobile"), text(check, R.id.bind_et1));
		assertTrue(clickToToast(check, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		// a digit typed too many and taken back leaves both fields filled
		type(check, R.id.bind_et2, server.smsCode(oldMobile) + "0");
		((EditText) check.findViewById(R.id.bind_et2)).getText().delete(6, 7);
		// Example: a code of "123456" typed as "1234560", then shortened by deleting index 6 to 7,
		// leaves "123456" for the check.
		assertTrue(clickToStart(check, R.id.bind_btn));
		PersonPhoneBindingRT3Activity bind = next(check, PersonPhoneBindingRT3Activity.class);

		type(bind, R.id.bind_et1, newMobile);
		assertTrue(clickToToast(bind, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(bind, R.id.bind_et2, server.smsCode(newMobile));
		assertTrue(clickToStart(bind, R.id.bind_btn));
		next(bind, PersonPhoneBindingSuccessActivity.class);
		// Reaching the success screen is not enough: the user's server record must now carry the
		// new number.
		assertEquals(newMobile, ApiServer.str(u, "mobile"));

		main.pause().resume();
		// hideMobile keeps only the last four digits unmasked, so substring(7) on both sides
		// compares those four: "139****9595" and "13900039595" both give "9595".
		assertTrue(TestServer.await(() -> newMobile.substring(7).equals(pref("hideMobile").substring(7))));
	}

	@Test
	public void aCardHolderWithoutAccountBindsAMobileAndSetsALoginPassword() throws Exception {
		// newCard(0) makes a card with no owner and state 0, and no preferences are written, so
		// the tab opens logged out.
		JsonObject card = newCard(0);
		String mobile = newMobile();
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.rlBingDing);
		PersonPhoneChangeRT3Activity check = next(mine, PersonPhoneChangeRT3Activity.class);
		// Without a logged-in mobile, the check screen is passed by card number and card password
		// instead of an SMS code.
		type(check, R.id.card, ApiServer.str(card, "cardNo"));
		click(check, R.id.lilyInput);
		keys(check, "246810");
		assertTrue(clickToStart(check, R.id.btnNext));
		PersonPhoneBindingRT3Activity bind = next(check, PersonPhoneBindingRT3Activity.class);

		type(bind, R.id.bind_et1, mobile);
		assertTrue(clickToToast(bind, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(bind, R.id.bind_et2, server.smsCode(mobile));
		click(bind, R.id.bind_btn);
		// asked whether to set a login password (the loading dialog is an alert dialog too)
		assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "设置登录密码？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog posts work to the main looper, which is run before looking for the
		// started password screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		final SetLoginPwdActivity pwd = next(bind, SetLoginPwdActivity.class);
		type(pwd, R.id.etPassword, "card123");
		type(pwd, R.id.etPasswordTwo, "card123");
		click(pwd, R.id.btn);
		assertTrue(TestServer.await(() -> pwd.isFinishing()));

		// The card object is the server's record, so its userId must have been set to the id of
		// the account created for the new mobile.
		JsonObject user = server.userByMobile(mobile);
		assertNotNull(user);
		assertEquals(ApiServer.str(user, "id"), ApiServer.str(card, "userId"));
		assertTrue(ApiServer.checkPassword(user, "card123"));
	}

	@Test
	public void settingsShowAboutNoUpdateClearTheCacheTheNoticeAndSaveFeedback() throws Exception {
		// A single 2048-byte file under the app's external image folder; 2048 / 1024 gives the
		// expected "2.00KB".
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velmefen.ypk/img");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "a.jpg"));
		out.write(new byte[2048]);
		out.close();
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.rllySetting);
		final SettingActivity setting = next(mine, SettingActivity.class);
		assertEquals("2.00KB", text(setting, R.id.tvCache));
		click(setting, R.id.rllyClear);
		// Clearing runs in the background, so the test waits for the label to read "0B" and then
		// expects the folder itself to be gone.
		assertTrue(TestServer.await(() -> "0B".equals(text(setting, R.id.tvCache))));
		assertFalse(cache.exists());

		assertTrue(clickToToast(setting, R.id.rllyUpdate, "当前已是最新版本"));

		click(setting, R.id.rllyAbout);
		AboutActivity about = next(setting, AboutActivity.class);
		assertEquals("版本号 V1.0", text(about, R.id.tvVersion));

		click(setting, R.id.rllyProblem);
		final NeedActivity need = next(setting, NeedActivity.class);
		// The help text arrives from the server; the prompt becoming visible marks the reply,
		// after which the HTML loaded into the WebView is read.
		assertTrue(TestServer.await(() -> need.findViewById(R.id.tvPrompt).getVisibility() == View.VISIBLE));
		String html = shadowOf((WebView) need.findViewById(R.id.tvContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("优品卡使用须知"));

		click(setting, R.id.rllyFeedback);
		final SetFeedbackActivity feedback = next(setting, SetFeedbackActivity.class);
		click(feedback, R.id.textView1);
		click(feedback, R.id.textView3);
		type(feedback, R.id.edtvAdvice, "结账时卡余额没有刷新");
		// The size before the tap is the index the new feedback row will have in the list.
		int before = server.table("feedbacks").size();
		click(feedback, R.id.btnOk);
		assertTrue(TestServer.await(() -> feedback.isFinishing()));
		assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = server.table("feedbacks").get(before).getAsJsonObject();
		// The title is expected to list the two tapped topics, joined by a comma in the order they
		// were tapped.
		assertEquals("售后服务,支付问题", ApiServer.str(saved, "title"));
		assertEquals("结账时卡余额没有刷新", ApiServer.str(saved, "content"));
	}

	@Test
	public void pushedMessagesAreStoredListedOpenedAndCleared() throws Exception {
		// The broadcast imitates a pushed message, with its extras as a JSON string; the looper is
		// run so the receiver stores it before any screen opens.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "蜀香火锅新品上市");
		push.putExtra(JPushInterface.EXTRA_EXTRAS, "{\"type\":1,\"id\":\"1001\"}");
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
		PersonNewActivity mine = person(mineTab());
		click(mine, R.id.rllySetting);
		SettingActivity setting = next(mine, SettingActivity.class);
		click(setting, R.id.rllyMessage);
		PersonPushActivity messages = next(setting, PersonPushActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lvPush);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(StartTest.shows(list, "蜀香火锅新品上市"));

		// Getting the row view from the adapter and tapping it runs the row's click handling
		// without laying out the list; type 1 with id "1001" must open the shop detail for "1001".
		list.getAdapter().getView(0, null, list).performClick();
		Intent shop = started(messages, ShopDetailActivity.class);
		assertEquals("1001", shop.getStringExtra("id"));

		// Clearing must empty the list, show the empty view and remove the stored messages from
		// the app's database.
		click(messages, R.id.llRight);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.tvNull).getVisibility());
		assertTrue(new com.velmefen.ypk.db.DataBase(app).findAllPushMessage().isEmpty());
	}

	// ---------------------------------------------------------------- mistakes, rules, error paths

	@Test
	public void aMistypedSmsCodeIsRefusedOnTheScreen() throws Exception {
		// The toast is read straight after the tap without waiting, so the wrong code must be
		// refused on the screen itself, and no screen may start.
		JsonObject u = newUser();
		logIn(u);
		ForgetPayPasswordFirstActivity first = Robolectric.buildActivity(ForgetPayPasswordFirstActivity.class).setup().get();
		assertTrue(clickToToast(first, R.id.tvGetcode, "验证码已发送，请注意查收"));
		type(first, R.id.etPwd3, wrongCode(ApiServer.str(u, "mobile")));
		click(first, R.id.btnSure);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		assertEquals(null, shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void wrongOldPasswordsAreRefusedAndChangeNothing() throws Exception {
		// The screens are built directly, without the main screen, reading the login preferences
		// written by logIn.
		JsonObject u = newUser();
		logIn(u);
		final ModifyLoginPasswordActivity login = Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();
		type(login, R.id.etOPwd, "zzz999");
		type(login, R.id.etNewPwd, "xyz789");
		type(login, R.id.etNewPwd_Check, "xyz789");
		assertTrue(clickToToast(login, R.id.btnSure, "原密码错误"));
		assertFalse(login.isFinishing());
		assertTrue(ApiServer.checkPassword(u, "abc123"));

		ModifyPayPasswordActivity pay = Robolectric.buildActivity(ModifyPayPasswordActivity.class).setup().get();
		// Wrong old pay password 999999, then 654321 twice; the server must still accept the
		// original 123456.
		keys(pay, "999999" + "654321" + "654321");
		assertTrue(clickToToast(pay, R.id.btnSure, "支付密码错误"));
		assertFalse(pay.isFinishing());
		assertTrue(UserRoutes.checkPayPassword(u, "123456"));
	}

	@Test
	public void anAccountWithoutLoginPasswordSetsOneOnlyOnce() throws Exception {
		// With the record's "password" removed, logIn stores loginState "false" and the screen
		// hides the old-password row.
		JsonObject u = newUser();
		u.remove("password");
		logIn(u);
		assertEquals("false", pref("loginState"));
		final ModifyLoginPasswordActivity first = Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();
		assertEquals(View.GONE, first.findViewById(R.id.lilyOldPassword).getVisibility());
		type(first, R.id.etNewPwd, "first1");
		type(first, R.id.etNewPwd_Check, "first1");
		click(first, R.id.btnSure);
		assertTrue(TestServer.await(() -> first.isFinishing()));
		assertEquals("true", pref("loginState"));
		assertTrue(ApiServer.checkPassword(u, "first1"));

		// a stale "false" cannot set it again
		set("loginState", "false");
		ModifyLoginPasswordActivity again = Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();
		type(again, R.id.etNewPwd, "second2");
		type(again, R.id.etNewPwd_Check, "second2");
		assertTrue(clickToToast(again, R.id.btnSure, "登录密码已设置过"));
		assertTrue(ApiServer.checkPassword(u, "first1"));
	}

	@Test
	public void aUserNameMustNotBeOnlyDigitsNorAnothersName() throws Exception {
		// other is made first so its user name already exists when u tries to take it.
		JsonObject other = newUser();
		JsonObject u = newUser();
		logIn(u);
		ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
		// An all-digit name is refused first; then the other user's name is refused as already
		// taken, and the stored name stays unchanged.
		type(name, R.id.tvName, "20240101");
		assertTrue(clickToToast(name, R.id.btnSure, "用户名不能为纯数字"));
		type(name, R.id.tvName, ApiServer.str(other, "username"));
		assertTrue(clickToToast(name, R.id.btnSure, "用户名已存在"));
		assertFalse(name.isFinishing());
		assertEquals(pref("username"), ApiServer.str(u, "username"));
	}

	/** The change-mobile screen after the old number's code was checked. */
	private PersonPhoneBindingRT3Activity newMobileScreen(String oldMobile) throws Exception {
		// Passes the old-number check with the correct code sent to oldMobile and returns the
		// screen where the new number is entered.
		PersonPhoneChangeRT3Activity check = Robolectric.buildActivity(PersonPhoneChangeRT3Activity.class).setup().get();
		assertTrue(clickToToast(check, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(check, R.id.bind_et2, server.smsCode(oldMobile));
		assertTrue(clickToStart(check, R.id.bind_btn));
		return next(check, PersonPhoneBindingRT3Activity.class);
	}

	@Test
	public void theMobileStaysWhenACodeIsWrongOrTheNewNumberIsTaken() throws Exception {
		JsonObject taken = newUser();
		JsonObject u = newUser();
		logIn(u);
		String oldMobile = ApiServer.str(u, "mobile");
		final PersonPhoneChangeRT3Activity check = Robolectric.buildActivity(PersonPhoneChangeRT3Activity.class).setup().get();
		assertTrue(clickToToast(check, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(check, R.id.bind_et2, wrongCode(oldMobile));
		// A wrong code for the old number shows a toast and starts nothing.
		assertTrue(clickToToast(check, R.id.bind_btn, "验证码错误"));
		assertEquals(null, shadowOf(check).getNextStartedActivity());

		PersonPhoneBindingRT3Activity bind = newMobileScreen(oldMobile);
		String otherMobile = ApiServer.str(taken, "mobile");
		type(bind, R.id.bind_et1, otherMobile);
		assertTrue(clickToToast(bind, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(bind, R.id.bind_et2, server.smsCode(otherMobile));
		// The taken number gets a code, but binding it is refused with a failure toast.
		assertTrue(clickToToast(bind, R.id.bind_btn, "验证失败，请重试"));

		String free = newMobile();
		type(bind, R.id.bind_et1, free);
		assertTrue(clickToToast(bind, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		// A free number with a wrong code is refused too; after all three refusals the record
		// still holds the old mobile.
		type(bind, R.id.bind_et2, wrongCode(free));
		assertTrue(clickToToast(bind, R.id.bind_btn, "验证码错误"));
		assertEquals(oldMobile, ApiServer.str(u, "mobile"));
	}

	@Test
	public void aForgottenOldMobileIsReplacedAfterTypingItInFull() throws Exception {
		JsonObject u = newUser();
		logIn(u);
		String oldMobile = ApiServer.str(u, "mobile");
		PersonPhoneChangeRT3Activity check = Robolectric.buildActivity(PersonPhoneChangeRT3Activity.class).setup().get();
		// The hint link skips the SMS check and leads to a screen where the whole old number has
		// to be typed.
		click(check, R.id.bind_tishi);
		PersonPhoneBindingRT3Activity full = next(check, PersonPhoneBindingRT3Activity.class);
		assertEquals(pref("hideMobile"), text(full, R.id.bind_et1));
		type(full, R.id.bind_et2, "13911112222");
		click(full, R.id.bind_btn);
		// A number that differs from the stored mobile is refused on the screen, so the toast is
		// read without waiting.
		assertEquals("输入的手机号不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
		type(full, R.id.bind_et2, oldMobile);
		click(full, R.id.bind_btn);
		PersonPhoneBindingRT3Activity bind = next(full, PersonPhoneBindingRT3Activity.class);

		String newMobile = newMobile();
		type(bind, R.id.bind_et1, newMobile);
		assertTrue(clickToToast(bind, R.id.bind_get_yzm, "验证码已发送，请注意查收"));
		type(bind, R.id.bind_et2, server.smsCode(newMobile));
		assertTrue(clickToStart(bind, R.id.bind_btn));
		next(bind, PersonPhoneBindingSuccessActivity.class);
		assertEquals(newMobile, ApiServer.str(u, "mobile"));
	}

	@Test
	public void theCardCheckRefusesAWrongPasswordAndShowsABoundCardsMobile() throws Exception {
		JsonObject u = newUser();
		// newUser gave the user exactly one card, found here by its userId.
		JsonObject card = server.findAll("cards", "userId", ApiServer.str(u, "id")).get(0);
		final PersonPhoneChangeRT3Activity check = Robolectric.buildActivity(PersonPhoneChangeRT3Activity.class).setup().get();
		type(check, R.id.card, ApiServer.str(card, "cardNo"));
		click(check, R.id.lilyInput);
		keys(check, "135790");
		// A wrong card password is refused with a toast from the server's reply.
		assertTrue(clickToToast(check, R.id.btnNext, "卡密码错误"));
		// Six deletes clear the six digits typed before, so the correct password starts on an
		// empty field.
		for (int i = 0; i < 6; i++) {
			click(check, R.id.iv_key_board_Delete);
		}
		keys(check, "246810");
		assertTrue(clickToStart(check, R.id.btnNext));
		PhoneBindShowMobileActivity show = next(check, PhoneBindShowMobileActivity.class);
		String mobile = ApiServer.str(u, "mobile");
		String masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
		// For a card that already has an owner, the next screen shows the card number and the
		// owner's masked mobile rather than offering a new binding.
		assertEquals(ApiServer.str(card, "cardNo"), text(show, R.id.tvCardPhone));
		assertEquals(masked, text(show, R.id.tvMobilePhone));

		// changing it goes to the safety check by SMS to that mobile
		click(show, R.id.bind_btn_mobile);
		PersonPhoneChangeRT3Activity safety = next(show, PersonPhoneChangeRT3Activity.class);
		assertEquals(masked, text(safety, R.id.bind_et1));
		// Reaching the safety check changes nothing: the stored mobile is still the user's own.
		assertEquals(mobile, pref("mobile"));
	}
}
