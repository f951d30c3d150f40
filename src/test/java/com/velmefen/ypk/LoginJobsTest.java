/*
 * Robolectric tests that drive the app's login, SMS login, registration, password reset, card
 * login and account-completion screens against the in-process ApiServer from TestServer, then
 * check both the stored "user" preferences and the server's records. The static helpers type into
 * views, press buttons, read preferences and the latest toast, and wait for asynchronous replies.
 * The instance helpers seed user and card records into the server's tables under its lock. A test
 * starts one screen, fills it in, and follows each next screen with `after` when a server reply
 * starts it, or with StartTest.next when the press starts it directly.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.common.ProtocolActivity;
import com.velmefen.ypk.ui.login.AuthLoginFirstActivity;
import com.velmefen.ypk.ui.login.AuthLoginFourActivity;
import com.velmefen.ypk.ui.login.AuthLoginPwdActivity;
import com.velmefen.ypk.ui.login.AuthLoginSecondActivity;
import com.velmefen.ypk.ui.login.AuthLoginThirdActivity;
import com.velmefen.ypk.ui.login.CardLoginBandingMobileActivity;
import com.velmefen.ypk.ui.login.CardLoginChoosePwdActivity;
import com.velmefen.ypk.ui.login.CardLoginPayPwdActivity;
import com.velmefen.ypk.ui.login.CardLoginPwdActivity;
import com.velmefen.ypk.ui.login.DongTaiLoginActivity;
import com.velmefen.ypk.ui.login.InputPayPwdActivity;
import com.velmefen.ypk.ui.login.InputPwdActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.login.PersonPhoneBindingOldPayPwdActivity;
import com.velmefen.ypk.ui.login.PersonPhoneBindingOldUserActivity;
import com.velmefen.ypk.ui.login.SetPayPwdActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.pwd.BandingTelActivity;
import com.velmefen.ypk.ui.register.ForgetPasswordActivity;
import com.velmefen.ypk.ui.register.ForgetPasswordTwoActivity;
import com.velmefen.ypk.ui.register.RegisterFirstActivity;
import com.velmefen.ypk.ui.register.RegisterFourActivity;
import com.velmefen.ypk.ui.register.RegisterSecondActivity;
import com.velmefen.ypk.ui.register.RegisterThreeActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login, dynamic login, register, forgotten password, card-number login and account completion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class LoginJobsTest {

	/**
	 * The server shared with the app under test; tests seed it, read its tables and issue tokens
	 * or SMS codes through it.
	 */
	private ApiServer server;

	@Before
	public void server() {
		// Fetched again before each test, so the seeding helpers and assertions use the same
		// instance the screens talk to.
		server = TestServer.get();
	}

	// ---------------------------------------------------------------- helpers

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Works only for a view present in the activity's current layout; a missing id throws a
		// NullPointerException here.
		a.findViewById(id).performClick();
	}

	static String pref(String key) {
		// Reads the "user" preference file the screens write at login; a missing key reads back as
		// "", as the empty-token assertion in the wrong-password test relies on.
		return ZhudiSharedPreferenceUtil.getSharedPreferences(RuntimeEnvironment.getApplication(), "user", key);
	}

	static String toast() {
		// Only the latest toast is kept, so a check right after a press sees that press's message
		// only when no reply is pending.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the reply that makes `from` start another screen, then starts it. */
	static <T extends Activity> T after(final Activity from, Class<T> expected) throws Exception {
		// The wait only peeks at the started intent; StartTest.next then takes it, so a test that
		// calls StartTest.next directly relies on the press having started the screen
		// synchronously.
		assertTrue("nothing started from " + from.getClass().getSimpleName(),
				TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null));
		return StartTest.next(from, expected);
	}

	/** Waits until the login is stored: token "id-..." and the chat account "q" + id. */
	static void awaitLoggedIn(final String userId) throws Exception {
		// Both keys must match: for user id "1" the chat name must be "q1" and the token must
		// begin "1-". The token test runs only after the chat name matches.
		assertTrue(TestServer.await(() -> ("q" + userId).equals(pref("hx_username"))
				&& pref("token").startsWith(userId + "-")));
	}

	/** Waits for a dialog with a confirm button (not the loading dialog) and presses it. */
	static void confirm() throws Exception {
		// The condition is retried by TestServer.await, and the assertion fails when await reports
		// false, so a dialog that never appears fails the test here rather than throwing later.
		assertTrue(TestServer.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog without a visible positive button, such as the loading dialog, is passed
			// over until a confirming one becomes the latest.
			return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
		}));
		// The dialog is fetched again instead of reusing the one from the lambda, so this press
		// goes to whatever dialog is latest once the wait ends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Types a six-digit pay password twice on SetPayPwdActivity's keypad. */
	static void keypad(Activity a, String digits) {
		// Ordered so that a digit's value indexes its key: '0' maps to tvZero and '9' to tvNine.
		int[] keys = { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix,
				R.id.tvSeven, R.id.tvEight, R.id.tvNine };
		// The string is doubled for the entry and its confirmation: "246810" presses
		// 2,4,6,8,1,0,2,4,6,8,1,0 in order, twelve presses in all. Any non-digit character indexes
		// outside the array and throws.
		for (char c : (digits + digits).toCharArray()) {
			click(a, keys[c - '0']);
		}
	}

	/** Types a password and its confirmation into etPassword/etPasswordTwo and presses `button`. */
	static void twice(Activity a, String password, int button) {
		type(a, R.id.etPassword, password);
		type(a, R.id.etPasswordTwo, password);
		// Both fields are filled before the press, so the screen's own match check sees the same
		// text twice.
		click(a, button);
	}

	/** The server's user with that mobile (read under the server's lock, as its requests change the tables). */
	JsonObject userBy(String mobile) {
		// Locking the server object keeps this read from interleaving with request handling that
		// changes the users table; it returns null when no record has that mobile.
		synchronized (server) {
			return server.userByMobile(mobile);
		}
	}

	/** A user record added to the server's state. */
	JsonObject user(String mobile, String password) {
		// The record is built outside the lock because no other code can see it until it is added
		// to the table.
		JsonObject u = new JsonObject();
		// A null mobile leaves the record without a mobile field; the username then becomes
		// "unull" from string concatenation.
		if (mobile != null) {
			u.addProperty("mobile", mobile);
		}
		u.addProperty("username", "u" + mobile);
		// The password is stored through the server's own setter, so checkPassword and the login
		// route see it the same way as a server-made account.
		server.setPassword(u, password);
		// Taking the next id and adding the record happen in one locked block, so a request cannot
		// claim the same id in between.
		synchronized (server) {
			u.addProperty("id", server.nextId("users"));
			server.table("users").add(u);
		}
		return u;
	}

	/** An unbound card with the given card password, added to the server's state. */
	JsonObject card(String cardNo, String password) {
		JsonObject c = new JsonObject();
		c.addProperty("cardNo", cardNo);
		// A userId and state of 0 mark the card as unbound; the binding tests later assert that
		// userId becomes the account's id or stays 0.
		c.addProperty("userId", 0);
		c.addProperty("state", 0);
		server.setPassword(c, password);
		// Same locked id-and-insert step as for users, on the "cards" table.
		synchronized (server) {
			c.addProperty("id", server.nextId("cards"));
			server.table("cards").add(c);
		}
		return c;
	}

	static String id(JsonObject u) {
		// Read as a string whatever JSON type nextId stored, so it compares directly with
		// preference values and token prefixes.
		return u.get("id").getAsString();
	}

	/** A six-digit code other than the one last sent to the mobile. */
	String wrongCode(String mobile) {
		// Fails with a NullPointerException when no code has been sent to that mobile, so callers
		// first wait for the send.
		String code = server.smsCode(mobile);
		// Only the last digit changes, rolling over at nine: a code "482719" becomes "482710", so
		// the result always differs from the real code while keeping six digits.
		return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
	}

	// ---------------------------------------------------------------- login

	@Test
	public void loginStoresTheProfileAndTheMineTabShowsTheLoggedInView() throws Exception {
		// The city id is set before MainActivity starts, in the preferences that screen reads at
		// setup.
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", "1");
		// Clearing the JPush alias field first means the later alias assertion can only pass
		// through this login.
		ReflectionHelpers.setStaticField(JPushInterface.class, "alias", null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.lilyMine);
		// The mine tab's activity is fetched from the tab host's local activity manager by its id.
		PersonNewActivity mine = (PersonNewActivity) main.getLocalActivityManager().getActivity("4");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_container_user_unlogin).getVisibility());
		click(mine, R.id.lilyUser);

		LoginActivity login = StartTest.next(mine, LoginActivity.class);
		type(login, R.id.etUsername, "13800000000");
		type(login, R.id.etPwd, "123456");
		click(login, R.id.btnLogin);
		// The seed account with mobile 13800000000 and password 123456 has user id "1".
		awaitLoggedIn("1");
		assertTrue(login.isFinishing());
		// The server maps the stored token back to its user id, showing the app kept the server's
		// token unchanged.
		assertEquals("1", server.user(pref("token")));
		assertEquals("李优品", pref("username"));
		assertEquals("138****0000", pref("hideMobile"));
		assertEquals("88.50", pref("money"));
		assertEquals("loginuseralias1", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
		// the chat token is the user id and the login token's part after "-"
		assertEquals(pref("token"), MainApplication.getInstance().getHX_TOKEN());

		// Pausing and resuming the host runs the resume path again, after which the mine tab is
		// expected to show the logged-in container.
		controller.pause().resume();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_container_user_login).getVisibility());
		assertEquals("李优品", ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
		final TextView balance = (TextView) mine.findViewById(R.id.tvBalanceMoney);
		// The balance text is awaited because it arrives from a later server reply rather than
		// from the stored profile.
		assertTrue(TestServer.await(() -> "我的余额：88.50元".equals(balance.getText().toString())));
	}

	@Test
	public void loginRefusesAnEmptyOrWrongPasswordAndStoresNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, "13800000000");
		click(login, R.id.btnLogin);
		// An empty password is refused before any request, so the toast is already there when the
		// press returns.
		assertEquals("密码不能为空", toast());

		Thread.sleep(550);
		type(login, R.id.etPwd, "654321");
		click(login, R.id.btnLogin);
		// A wrong password goes to the server, so its error toast is awaited.
		assertTrue(TestServer.await(() -> "手机号或密码错误".equals(toast())));
		// The token stays "" after the refusal, and the screen stays open.
		assertEquals("", pref("token"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void dynamicLoginWithTheSmsCodeLogsTheUserIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tvDongTai);
		DongTaiLoginActivity dongTai = StartTest.next(login, DongTaiLoginActivity.class);
		type(dongTai, R.id.etUsername3, "13800000000");
		click(dongTai, R.id.tvGetcode);
		// The code is awaited through the send toast before wrongCode reads it, which needs it to
		// exist.
		assertTrue(TestServer.await(() -> "验证码已发送，请注意查收".equals(toast())));

		type(dongTai, R.id.etPwd3, wrongCode("13800000000"));
		click(dongTai, R.id.btnLogin);
		// A wrong code must fail first; the same screen then accepts the right code, proving a
		// retry after a refusal works.
		assertTrue(TestServer.await(() -> "手机号或密码错误".equals(toast())));
		type(dongTai, R.id.etPwd3, server.smsCode("13800000000"));
		click(dongTai, R.id.btnLogin);
		awaitLoggedIn("1");
		assertEquals("13800000000", pref("mobile"));
		assertTrue(dongTai.isFinishing());
	}

	@Test
	public void dynamicLoginOfANewOrOldSystemUserFirstSetsThePayPassword() throws Exception {
		// Of the two mobiles, only the second is seeded, with the oldUser flag; the first has no
		// account before its SMS login.
		JsonObject old = user("15866600002", "123456");
		old.addProperty("oldUser", true);
		String[] mobiles = { "15866600001", "15866600002" };
		for (String mobile : mobiles) {
			DongTaiLoginActivity dongTai = Robolectric.buildActivity(DongTaiLoginActivity.class).setup().get();
			type(dongTai, R.id.etUsername3, mobile);
			click(dongTai, R.id.tvGetcode);
			// The loop's mobile is effectively final in each pass, so the lambdas may capture it.
			assertTrue(TestServer.await(() -> server.smsCode(mobile) != null));
			type(dongTai, R.id.etPwd3, server.smsCode(mobile));
			click(dongTai, R.id.btnLogin);

			SetPayPwdActivity pay = after(dongTai, SetPayPwdActivity.class);
			keypad(pay, "246810");
			click(pay, R.id.btnRegister);
			// The record is read after the pay-password press; the SMS login has already created
			// it for a new mobile.
			JsonObject u = userBy(mobile);
			awaitLoggedIn(id(u));
			assertTrue(UserRoutes.checkPayPassword(u, "246810"));
			// Setting the pay password removes the oldUser flag from the account.
			assertFalse(u.has("oldUser"));
		}
	}

	// ---------------------------------------------------------------- register

	@Test
	public void registerShowsTheAgreementAndEndsLoggedInWithBothPasswords() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tvRegister);
		RegisterFirstActivity first = StartTest.next(login, RegisterFirstActivity.class);
		click(first, R.id.tv_protocol);
		ProtocolActivity protocol = after(first, ProtocolActivity.class);
		WebView web = (WebView) protocol.findViewById(R.id.webView);
		// The agreement text is loaded with loadDataWithBaseURL, so the check reads the data
		// Robolectric recorded for the WebView.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("优品生活用户协议"));

		type(first, R.id.etPhone, "15866600011");
		click(first, R.id.btn);
		// Without the agreement box ticked, the press stops at a local toast and no code is
		// requested.
		assertEquals("请先接受优品生活用户协议", toast());
		click(first, R.id.cb_agree);
		Thread.sleep(550);
		click(first, R.id.btn);
		RegisterSecondActivity second = after(first, RegisterSecondActivity.class);
		type(second, R.id.etCode, server.smsCode("15866600011"));
		click(second, R.id.btn);
		RegisterThreeActivity third = after(second, RegisterThreeActivity.class);
		// Both passwords have to go through the third and fourth screens before the account ends
		// logged in.
		twice(third, "abc12345", R.id.btn);
		RegisterFourActivity four = after(third, RegisterFourActivity.class);
		twice(four, "135790", R.id.btn);

		JsonObject u = userBy("15866600011");
		awaitLoggedIn(id(u));
		assertTrue(ApiServer.checkPassword(u, "abc12345"));
		assertTrue(UserRoutes.checkPayPassword(u, "135790"));
		assertEquals("158****0011", pref("hideMobile"));
		// Login adds a JPush tag of "loginuser" plus the user id, read from JPushInterface's
		// static tag set.
		assertTrue(((Set<?>) ReflectionHelpers.getStaticField(JPushInterface.class, "tags")).contains("loginuser" + id(u)));
	}

	@Test
	public void registerRefusesARegisteredMobileAndAWrongCode() throws Exception {
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		click(first, R.id.cb_agree);
		type(first, R.id.etPhone, "13800000000");
		click(first, R.id.btn);
		// 13800000000 belongs to the seed account, so the first step refuses it and starts no
		// second screen.
		assertTrue(TestServer.await(() -> "该手机号已注册".equals(toast())));
		assertNull(shadowOf(first).peekNextStartedActivity());

		Thread.sleep(550);
		type(first, R.id.etPhone, "15866600012");
		click(first, R.id.btn);
		RegisterSecondActivity second = after(first, RegisterSecondActivity.class);
		type(second, R.id.etCode, wrongCode("15866600012"));
		click(second, R.id.btn);
		assertTrue(TestServer.await(() -> "验证码错误".equals(toast())));
		assertNull(shadowOf(second).peekNextStartedActivity());
		// A refused code leaves no account behind for the new mobile.
		assertNull(userBy("15866600012"));
	}

	// ---------------------------------------------------------------- forgotten password

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndLoginWorksWithTheNewOne() throws Exception {
		JsonObject u = user("15866600021", "old123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tvForgotPwd);
		ForgetPasswordActivity forget = StartTest.next(login, ForgetPasswordActivity.class);
		type(forget, R.id.etMobile, "15866600021");
		click(forget, R.id.btnGet);
		assertTrue(TestServer.await(() -> "验证码已发送，请注意查收".equals(toast())));
		type(forget, R.id.etCode, server.smsCode("15866600021"));
		Thread.sleep(550);
		// Here the code entered is the real one, so the press moves straight on to the second
		// step.
		click(forget, R.id.btnSure);
		ForgetPasswordTwoActivity two = StartTest.next(forget, ForgetPasswordTwoActivity.class);
		twice(two, "new654321", R.id.btnSure);
		assertTrue(TestServer.await(() -> "修改成功".equals(toast())));
		// The record made by `user` is checked directly after the success toast, so the reset must
		// have changed the stored password by then.
		assertTrue(ApiServer.checkPassword(u, "new654321"));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.etUsername, "15866600021");
		type(again, R.id.etPwd, "new654321");
		click(again, R.id.btnLogin);
		// no pay password yet: the login goes on to set one, carrying the token
		SetPayPwdActivity pay = after(again, SetPayPwdActivity.class);
		// The token passed to the pay-password screen must belong to this user, tying the new
		// login to the reset account.
		assertEquals(id(u), server.user(pay.getIntent().getStringExtra("token")));
	}

	@Test
	public void forgottenPasswordGoesNoFurtherForAnUnregisteredMobileOrAWrongCode() throws Exception {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.etMobile, "15866600022");
		click(forget, R.id.btnGet);
		assertTrue(TestServer.await(() -> "该手机号未注册".equals(toast())));
		// No code is generated for an unregistered mobile, so smsCode stays null.
		assertNull(server.smsCode("15866600022"));

		Thread.sleep(550);
		type(forget, R.id.etMobile, "13800000000");
		click(forget, R.id.btnGet);
		assertTrue(TestServer.await(() -> "验证码已发送，请注意查收".equals(toast())));
		type(forget, R.id.etCode, wrongCode("13800000000"));
		Thread.sleep(550);
		click(forget, R.id.btnSure);
		// The wrong code is refused without waiting on a reply, and no second screen starts.
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(forget).peekNextStartedActivity());
	}

	// ---------------------------------------------------------------- card-number login, account completion

	@Test
	public void cardLoginWithANewMobileCreatesTheAccountBindsTheCardAndSetsThePayPassword() throws Exception {
		// The card starts unbound with card password 654321, which the new account does not reuse.
		JsonObject card = card("6688009900000001", "654321");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CardLoginBandingMobileActivity.class);
		start.putExtra("cardNum", "6688009900000001");
		CardLoginBandingMobileActivity bind = Robolectric.buildActivity(CardLoginBandingMobileActivity.class, start).setup().get();
		type(bind, R.id.etPhone, "15866600031");
		click(bind, R.id.btnGet);
		assertTrue(TestServer.await(() -> server.smsCode("15866600031") != null));
		type(bind, R.id.etCode, server.smsCode("15866600031"));
		Thread.sleep(550);
		click(bind, R.id.btnNext);

		CardLoginPwdActivity pwd = after(bind, CardLoginPwdActivity.class);
		twice(pwd, "card12345", R.id.btn);
		CardLoginPayPwdActivity pay = after(pwd, CardLoginPayPwdActivity.class);
		twice(pay, "112233", R.id.btn);

		JsonObject u = userBy("15866600031");
		// The token must belong to the account created from the new mobile; the card is then bound
		// to that same id.
		assertTrue(TestServer.await(() -> pref("token").startsWith(id(u) + "-")));
		assertEquals(id(u), card.get("userId").getAsString());
		assertTrue(ApiServer.checkPassword(u, "card12345"));
		assertTrue(UserRoutes.checkPayPassword(u, "112233"));
	}

	@Test
	public void cardLoginWithAnExistingAccountBindsTheCardAndCanTakeTheCardPasswordForPaying() throws Exception {
		JsonObject u = user("15866600032", "123456");
		JsonObject card = card("6688009900000002", "778899");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BandingTelActivity.class);
		start.putExtra("cardNum", "6688009900000002");
		BandingTelActivity bind = Robolectric.buildActivity(BandingTelActivity.class, start).setup().get();
		type(bind, R.id.etUsername, "15866600032");
		click(bind, R.id.tvGetcode);
		assertTrue(TestServer.await(() -> server.smsCode("15866600032") != null));
		type(bind, R.id.etPwd, server.smsCode("15866600032"));
		Thread.sleep(550);
		click(bind, R.id.btnNext);
		// Binding a card to an existing account first shows a dialog that must be confirmed before
		// the choose screen starts.
		confirm();

		CardLoginChoosePwdActivity choose = after(bind, CardLoginChoosePwdActivity.class);
		// the account has no pay password: only "card password as pay password" is offered
		assertTrue(TestServer.await(() -> choose.findViewById(R.id.llCardId).getVisibility() == View.VISIBLE));
		assertTrue(choose.findViewById(R.id.llPayId).getVisibility() != View.VISIBLE);
		click(choose, R.id.btnSure);
		assertTrue(TestServer.await(() -> pref("token").startsWith(id(u) + "-")));
		assertEquals(id(u), card.get("userId").getAsString());
		// Choosing the card password makes the card's password 778899 the account's pay password.
		assertTrue(UserRoutes.checkPayPassword(u, "778899"));
		assertEquals("15866600032", pref("mobile"));
	}

	@Test
	public void cardLoginStepsNeedTheVerifiedMobileAndAFreeCard() throws Exception {
		JsonObject card = card("6688009900000003", "654321");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CardLoginPwdActivity.class);
		start.putExtra("cardNum", "6688009900000003");
		start.putExtra("phone", "15866600033");
		// Started at the password step directly, so the SMS step for this mobile never ran.
		CardLoginPwdActivity pwd = Robolectric.buildActivity(CardLoginPwdActivity.class, start).setup().get();
		twice(pwd, "card12345", R.id.btn);
		// no code was checked for this mobile (step 2 skipped)
		assertTrue(TestServer.await(() -> "验证码错误，请重新输入".equals(toast())));
		// With no checked code the step is refused and no account is made.
		assertNull(userBy("15866600033"));

		// the seed user's own card cannot be bound to another account
		user("15866600034", "123456");
		Intent other = new Intent(RuntimeEnvironment.getApplication(), CardLoginBandingMobileActivity.class);
		// This card number belongs to the seed data, already bound to user id "1" as the later
		// assertion shows.
		other.putExtra("cardNum", "6688000000000001");
		CardLoginBandingMobileActivity bind = Robolectric.buildActivity(CardLoginBandingMobileActivity.class, other).setup().get();
		type(bind, R.id.etPhone, "15866600034");
		click(bind, R.id.btnGet);
		assertTrue(TestServer.await(() -> server.smsCode("15866600034") != null));
		type(bind, R.id.etCode, server.smsCode("15866600034"));
		Thread.sleep(550);
		click(bind, R.id.btnNext);
		confirm();
		CardLoginChoosePwdActivity choose = after(bind, CardLoginChoosePwdActivity.class);
		click(choose, R.id.btnSure);
		assertTrue(TestServer.await(() -> "该卡已绑定其他手机号".equals(toast())));
		synchronized (server) {
			// The server lookup under its lock shows the card still bound to user "1" after the
			// refusal.
			assertEquals("1", server.find("cards", "cardNo", "6688000000000001").get("userId").getAsString());
		}
		// The card seeded for this test was never touched.
		assertEquals(0, card.get("userId").getAsInt());
	}

	@Test
	public void thirdPartyRegistrationSetsBothPasswordsAndLogsIn() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthLoginFirstActivity.class);
		// The third-party id, token and type arrive as intent extras; the id ends up as the new
		// account's thirdId.
		start.putExtra("id", "openid-41");
		start.putExtra("token", "third-token");
		start.putExtra("type", "1");
		AuthLoginFirstActivity first = Robolectric.buildActivity(AuthLoginFirstActivity.class, start).setup().get();
		type(first, R.id.etPhone, "15866600041");
		click(first, R.id.btn);
		AuthLoginSecondActivity second = after(first, AuthLoginSecondActivity.class);
		type(second, R.id.etCode, server.smsCode("15866600041"));
		click(second, R.id.btn);
		AuthLoginThirdActivity third = after(second, AuthLoginThirdActivity.class);
		twice(third, "third1234", R.id.btn);
		// Taken without `after`, so the third screen starts the fourth directly on the press.
		AuthLoginFourActivity four = StartTest.next(third, AuthLoginFourActivity.class);
		twice(four, "314159", R.id.btn);

		// Any non-empty token is awaited first; its owner is checked once the account can be found
		// by mobile.
		assertTrue(TestServer.await(() -> pref("token").length() > 0));
		JsonObject u = userBy("15866600041");
		assertTrue(pref("token").startsWith(id(u) + "-"));
		assertEquals("openid-41", u.get("thirdId").getAsString());
		assertTrue(ApiServer.checkPassword(u, "third1234"));
		assertTrue(UserRoutes.checkPayPassword(u, "314159"));
	}

	@Test
	public void settingALoginPasswordThenAPayPasswordCompletesTheAccount() throws Exception {
		// a mobile registration by card: login password with the register SMS digest
		Intent start = new Intent(RuntimeEnvironment.getApplication(), InputPwdActivity.class);
		start.putExtra("phone", "15866600051");
		// The digest from a real send is passed in, as the registration SMS step would have given
		// it to this screen.
		start.putExtra("digestCode", server.sendSms("15866600051", "1").digestCode);
		InputPwdActivity input = Robolectric.buildActivity(InputPwdActivity.class, start).setup().get();
		twice(input, "input1234", R.id.btn);
		InputPayPwdActivity pay = after(input, InputPayPwdActivity.class);
		twice(pay, "102938", R.id.btn);
		JsonObject u = userBy("15866600051");
		assertTrue(TestServer.await(() -> pref("token").startsWith(id(u) + "-")));
		assertTrue(ApiServer.checkPassword(u, "input1234") && UserRoutes.checkPayPassword(u, "102938"));

		// an account still on the default password "123456" sets its own
		JsonObject v = user("15866600052", "123456");
		Intent auth = new Intent(RuntimeEnvironment.getApplication(), AuthLoginPwdActivity.class);
		// A token issued by the server for the seeded account stands in for a finished login.
		auth.putExtra("token", UserRoutes.issueToken(server, id(v)));
		AuthLoginPwdActivity pwd = Robolectric.buildActivity(AuthLoginPwdActivity.class, auth).setup().get();
		type(pwd, R.id.etNewPwd, "mine4321");
		type(pwd, R.id.etNewPwd_Check, "mine4321");
		click(pwd, R.id.btn);
		InputPayPwdActivity pay2 = after(pwd, InputPayPwdActivity.class);
		// The login password is changed by the time the pay-password screen starts, before any pay
		// password is set.
		assertTrue(ApiServer.checkPassword(v, "mine4321"));
		twice(pay2, "564738", R.id.btn);
		assertTrue(TestServer.await(() -> pref("token").startsWith(id(v) + "-")));
		assertTrue(UserRoutes.checkPayPassword(v, "564738"));
	}

	@Test
	public void anOldSystemUserSetsThePayPasswordThenBindsAMobile() throws Exception {
		// An old-system account with no mobile, which must set a pay password and then bind a
		// mobile.
		JsonObject old = user(null, "123456");
		old.addProperty("oldUser", true);
		// The screen takes its login result as a LoginToken extra carrying the API token and the
		// old-user flag.
		LoginToken token = new LoginToken();
		token.setApiToken(UserRoutes.issueToken(server, id(old)));
		token.setOldUser(true);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PersonPhoneBindingOldPayPwdActivity.class);
		start.putExtra("result", token);
		PersonPhoneBindingOldPayPwdActivity pay = Robolectric.buildActivity(PersonPhoneBindingOldPayPwdActivity.class, start).setup().get();
		twice(pay, "909090", R.id.btn);

		PersonPhoneBindingOldUserActivity bind = after(pay, PersonPhoneBindingOldUserActivity.class);
		type(bind, R.id.etMobile, "13800000000");
		click(bind, R.id.btnGet);
		// The seed account's mobile is refused before any code is sent; the new mobile is typed
		// into the same screen.
		assertTrue(TestServer.await(() -> "该手机号已注册".equals(toast())));
		type(bind, R.id.etMobile, "15866600061");
		click(bind, R.id.btnGet);
		assertTrue(TestServer.await(() -> server.smsCode("15866600061") != null));
		type(bind, R.id.etCode, server.smsCode("15866600061"));
		click(bind, R.id.btnSure);
		assertTrue(TestServer.await(() -> "15866600061".equals(pref("mobile"))));
		assertEquals("15866600061", old.get("mobile").getAsString());
		assertTrue(UserRoutes.checkPayPassword(old, "909090"));
		// Binding the mobile also clears the oldUser flag and closes the screen, while the pay
		// password set first stays.
		assertFalse(old.has("oldUser"));
		assertTrue(bind.isFinishing());
	}
}
