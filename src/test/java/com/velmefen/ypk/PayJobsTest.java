/*
 * Drives the app's scanner, face pay, voucher list and coupon claim screens under Robolectric
 * against the ApiServer from TestServer, then checks both what the screens show and what the
 * server's JSON rows hold afterwards. Tests seed users, vouchers and shop coupons straight into
 * the server's tables through the synchronized helpers, and write the "user" preferences a login
 * would leave. They then build a screen and click through it. Server replies arrive
 * asynchronously, so checks poll with TestServer.await. Hand-offs between screens go through
 * started, result and StartTest.next. The server is shared by all tests, so new users and mobiles
 * are drawn from the static serial and checked against its users table.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velmefen.ypk.coupon.CouponLoginActivity;
import com.velmefen.ypk.coupon.CouponResultActivity;
import com.velmefen.ypk.coupon.UserCouponActivity;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.velmefen.ypk.ui.facepay.ChooseBuyStroeActivity;
import com.velmefen.ypk.ui.facepay.FacePayActivity;
import com.velmefen.ypk.ui.facepay.FacePayNopasswordActivity;
import com.velmefen.ypk.ui.facepay.FacePayPasswordActivity;
import com.velmefen.ypk.ui.facepay.FacePaySuccessActivity;
import com.velmefen.ypk.ui.facepay.VouchersActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.login.SetPayPwdActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Scan, face pay, vouchers and coupons, through the app's screens against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class PayJobsTest {

	/**
	 * Shop id as the server's tables hold it. voucher and posCoupon parse it to a long, and the
	 * face pay URLs in the tests carry it zero-padded to 8 digits as 00001002.
	 */
	static final String SHOP = "1002";
	/**
	 * Title the face pay screens must show once the reply for SHOP has arrived; loaded waits on
	 * it.
	 */
	static final String SHOP_NAME = "好味来快餐(鼓楼店)";
	/**
	 * Pay password newUser gives every user it creates; keys taps it digit by digit.
	 */
	static final String PAY_PWD = "123456";
	/** a shop code as the shop's QR code carries it: the shop id padded to 8 digits after "=" */
	static final String SHOP_CODE = "http://pay.vendor.example/face?shop=00001002";

	/**
	 * Shared counter for usernames and mobiles, seeded from the clock so repeated runs against the
	 * same server start from different values; newMobile and newUser both advance it.
	 */
	private static int serial = (int) (System.nanoTime() % 10000);
	private ApiServer server;
	private Context app;

	@Before
	public void setUp() {
		// One server for all tests, so rows written by earlier tests remain; helpers draw fresh
		// ids and mobiles to avoid clashes.
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted before any screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// City id 1 is stored before any screen reads it; the store chooser test expects only this
		// city's member shops.
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "city", "city_name", "宁波");
	}

	// ---------------------------------------------------------------- scan

	@Test
	public void scanFromTheMainScreenDecodesCameraFramesAndOpensOtherAddressesInTheWebView() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the scan button must start the scanner, taken from the started-activity queue by
		// StartTest.next.
		main.findViewById(R.id.fllyZxing).performClick();
		ZxingActivity zxing = StartTest.next(main, ZxingActivity.class);
		// The scanner's private camera field is read by reflection so frames can be fed through
		// the shadow's preview callback.
		Camera camera = ReflectionHelpers.getField(zxing, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// a frame with no code in it: the scanner waits for the next one
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// After the blank frame nothing has been started and the scanner is still open.
		assertNull(shadowOf(zxing).peekNextStartedActivity());
		assertFalse(zxing.isFinishing());
		// An address that is neither a shop code nor a coupon code goes to the web view as its url
		// extra, and the scanner finishes itself.
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://m.vendor.example/getstart.html"));
		ZxingWebViewActivity web = StartTest.next(zxing, ZxingWebViewActivity.class);
		assertEquals("http://m.vendor.example/getstart.html", web.getIntent().getStringExtra("url"));
		assertTrue(zxing.isFinishing());
	}

	// ---------------------------------------------------------------- face pay

	@Test
	public void facePayFromAScannedShopCodeTakesTheVoucherAndThePayPasswordAndLowersTheBalance() throws Exception {
		// Balance 100 with a mobile; the voucher is worth 10, is for SHOP only, needs a 50 minimum
		// and runs until 2099.
		JsonObject u = newUser(100, true);
		JsonObject voucher = voucher(u, SHOP, "10", 50, "2024-01-01", "2099-12-31");
		logIn(u);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's local activity manager holds the home tab under id "1".
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("1");
		home.findViewById(R.id.rllyZxing).performClick();
		// Scanning SHOP_CODE opens face pay for shop 1002.
		FacePayActivity pay = scan(StartTest.next(home, ZxingActivity.class), SHOP_CODE, FacePayActivity.class);
		final ListView vouchers = loaded(pay);
		assertTrue(StartTest.rows(vouchers).containsAll(Arrays.asList("10", "限商家：" + SHOP_NAME, "满50元可用")));

		// 80 reaches the voucher's 50 minimum, so it is taken: 70 is left to pay, above the no-password limit of 50
		((TextView) pay.findViewById(R.id.etMoney)).setText("80");
		// started is needed because the password screen opens only after the pay request's reply.
		pay.findViewById(R.id.btnSure).performClick();
		FacePayPasswordActivity password = started(pay, FacePayPasswordActivity.class);
		// 80 - 10 = 70 is what the password screen asks for.
		assertEquals("￥ 70", text(password, R.id.tvMoney));
		assertEquals(SHOP_NAME, text(password, R.id.tvtitle));
		keys(password, PAY_PWD);
		// RESULT_OK handed back to face pay opens the success screen.
		FacePaySuccessActivity done = result(pay, password, Activity.RESULT_OK, FacePaySuccessActivity.class);
		assertEquals(SHOP_NAME, text(done, R.id.tvName));
		assertEquals("70.00元", text(done, R.id.tvMoney));

		// 100 - 70 = 30 is left on the user's row, read from the same JsonObject the server holds.
		assertEquals(30.0, ApiServer.doubleOf(u, "balance", 0), 0.001);
		// The voucher is marked used and linked to the order number the success screen shows.
		assertTrue(voucher.has("useTime"));
		assertEquals(text(done, R.id.tvBusiness), ApiServer.str(voucher, "orderNo"));
		JsonObject trade = server.find("trades", "orderNo", text(done, R.id.tvBusiness));
		// The trade is stored as a debit of 70.00 with fromBy 2.
		assertEquals("-70.00", ApiServer.str(trade, "money"));
		assertEquals(2, ApiServer.intOf(trade, "fromBy", 0));
	}

	@Test
	public void facePayFromTheStoreListBelowTheNoPasswordLimitWithTooLittleBalanceOffersRecharge() throws Exception {
		// Balance 30 is below the 40 to be paid, and 40 stays within the no-password limit of 50.
		JsonObject u = newUser(30, true);
		logIn(u);
		// the store chooser (opened from the other home version's bill button)
		ChooseBuyStroeActivity choose = Robolectric.buildActivity(ChooseBuyStroeActivity.class).setup().get();
		final ListView stores = (ListView) choose.findViewById(R.id.lvFaceChoose);
		// The store list fills from an asynchronous reply, so the check polls.
		assertTrue(TestServer.await(() -> StartTest.shows(stores, SHOP_NAME)));
		// member shops of the city only
		assertFalse(StartTest.shows(stores, "茶语时光奶茶"));
		assertFalse(StartTest.shows(stores, "老弄堂本帮菜"));
		// getNextStartedActivity takes the scanner's start off the queue, so the shop click below
		// is the next start StartTest.next reads.
		choose.findViewById(R.id.rllyZxing).performClick();
		assertEquals(ZxingActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		// Rows that are not Shop items are skipped; the row named SHOP_NAME is clicked by
		// position.
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			Object item = stores.getAdapter().getItem(i);
			if (item instanceof Shop && SHOP_NAME.equals(((Shop) item).getName())) {
				stores.performItemClick(null, i, 0);
			}
		}
		FacePayActivity pay = StartTest.next(choose, FacePayActivity.class);
		loaded(pay);
		((TextView) pay.findViewById(R.id.etMoney)).setText("40");
		pay.findViewById(R.id.btnSure).performClick();
		// No password is asked for 40; the screen shows the amount and the balance.
		FacePayNopasswordActivity noPassword = started(pay, FacePayNopasswordActivity.class);
		assertEquals("40", text(noPassword, R.id.tvMoney));
		assertEquals("可用余额：30.0", text(noPassword, R.id.tvUseMoney));
		noPassword.findViewById(R.id.btnNext).performClick();
		// Result code 1 opens no screen; face pay shows the balance dialog instead.
		result(pay, noPassword, 1, null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("可用余额:30.0元\n需要支付:40.0元", shadowOf(dialog).getMessage().toString());
		// The positive button leads to recharge, and the balance stays untouched.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		StartTest.next(pay, RechargeActivity.class);
		assertEquals(30.0, ApiServer.doubleOf(u, "balance", 0), 0.001);
	}

	@Test
	public void myVouchersFromTheMineTabAreSplitIntoUnusedUsedAndExpired() throws Exception {
		// Three vouchers, one per tab: unused for SHOP, used for any shop, and expired at the end
		// of 2023.
		JsonObject u = newUser(0, true);
		voucher(u, SHOP, "10", 50, "2024-01-01", "2099-12-31");
		voucher(u, null, "5", 0, "2024-01-01", "2099-12-31").addProperty("useTime", "2024-05-01 12:00:00");
		voucher(u, null, "20", 100, "2023-01-01", "2023-12-31");
		logIn(u);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lilyMine).performClick();
		// The mine tab is held under id "4".
		PersonNewActivity mine = (PersonNewActivity) main.getLocalActivityManager().getActivity("4");
		mine.findViewById(R.id.rllyQuan).performClick();
		VouchersActivity list = StartTest.next(mine, VouchersActivity.class);
		// Each tab reloads from the server, so the list is polled until it holds just that tab's
		// voucher.
		assertTrue(TestServer.await(() -> amountsAndShops(list).equals(Arrays.asList("10", "限商家：" + SHOP_NAME))));
		list.findViewById(R.id.rllyUsed).performClick();
		assertTrue(TestServer.await(() -> amountsAndShops(list).equals(Arrays.asList("5", "不限商家券"))));
		list.findViewById(R.id.rlUseDate).performClick();
		assertTrue(TestServer.await(() -> amountsAndShops(list).equals(Arrays.asList("20", "不限商家券"))));
	}

	// ---------------------------------------------------------------- coupons

	@Test
	public void aScannedCouponIsClaimedWithTheStoredToken() throws Exception {
		JsonObject u = newUser(0, true);
		logIn(u);
		// Five copies, claimable by anyone because onlyUser is 0.
		JsonObject coupon = posCoupon(SHOP, 5, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.fllyZxing).performClick();
		// With a token stored, the scan opens the claim screen directly.
		UserCouponActivity claim = scan(StartTest.next(main, ZxingActivity.class), couponCode(coupon, u),
				UserCouponActivity.class);
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(claim, R.id.tv_tip))));
		// Exactly one coupon row links this pos coupon to the user.
		assertEquals(1, claimed(coupon, u));
	}

	@Test
	public void aLoggedOutUserLogsInWithMobileAndCodeThenClaimsTheScannedCoupon() throws Exception {
		JsonObject u = newUser(0, true);
		JsonObject coupon = posCoupon(SHOP, 5, 0);
		// With the "user" preferences cleared there is no token, so the scan goes to the coupon
		// login screen.
		ZhudiSharedPreferenceUtil.clearSharedPreferences(app, "user");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.fllyZxing).performClick();
		CouponLoginActivity login = scan(StartTest.next(main, ZxingActivity.class), couponCode(coupon, u),
				CouponLoginActivity.class);
		String mobile = ApiServer.str(u, "mobile");
		getCode(login, mobile);
		// server.smsCode gives the code sent to that mobile, typed as the dynamic password.
		type(login, R.id.etPwd3, server.smsCode(mobile));
		login.findViewById(R.id.btnLogin).performClick();
		UserCouponActivity claim = started(login, UserCouponActivity.class);
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(claim, R.id.tv_tip))));
		assertEquals(1, claimed(coupon, u));
		// The token stored by the login now resolves to this user on the server.
		assertEquals(ApiServer.str(u, "id"), server.user(pref("token")));
	}

	@Test
	public void aNewMobileSetsAPayPasswordFirstAndACouponForAnyoneShowsOnTheResultScreen() throws Exception {
		JsonObject coupon = posCoupon(SHOP, 5, 0);
		ZhudiSharedPreferenceUtil.clearSharedPreferences(app, "user");
		Intent scanned = new Intent(app, CouponLoginActivity.class).putExtra("coupon",
				"http://coupon.vendor.example/get?c=" + ApiServer.str(coupon, "id") + "&u=&i=" + SHOP);
		// Built directly with the scanned text as the coupon extra, without the camera.
		CouponLoginActivity login = Robolectric.buildActivity(CouponLoginActivity.class, scanned).setup().get();
		String mobile = newMobile();
		getCode(login, mobile);
		type(login, R.id.etPwd3, server.smsCode(mobile));
		login.findViewById(R.id.btnLogin).performClick();
		// A mobile with no account goes to the pay password screen after login.
		SetPayPwdActivity setPwd = started(login, SetPayPwdActivity.class);
		// Twelve taps: the six digits twice in a row.
		keys(setPwd, PAY_PWD + PAY_PWD);
		setPwd.findViewById(R.id.btnRegister).performClick();
		// Then the result screen, where the claim's tip appears.
		CouponResultActivity result = started(setPwd, CouponResultActivity.class);
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(result, R.id.tv_tip))));
		JsonObject u = server.userByMobile(mobile);
		// The new account's pay password matches the digits tapped.
		assertTrue(UserRoutes.checkPayPassword(u, PAY_PWD));
		assertEquals(1, claimed(coupon, u));
	}

	// ---------------------------------------------------------------- mistakes, rules

	@Test
	public void anEmptyAmountOrCodeIsCaughtOnTheScreen() throws Exception {
		logIn(newUser(10, true));
		// The url carries only the zero-padded shop id after "=", which is enough for face pay to
		// load shop 1002.
		FacePayActivity pay = Robolectric.buildActivity(FacePayActivity.class,
				new Intent(app, FacePayActivity.class).putExtra("url", "=00001002")).setup().get();
		loaded(pay);
		// Sure with the amount field empty shows a toast and starts nothing.
		pay.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		CouponLoginActivity login = Robolectric.buildActivity(CouponLoginActivity.class,
				new Intent(app, CouponLoginActivity.class).putExtra("coupon", "c=1&u=&i=1002")).setup().get();
		// Mobile filled and dynamic password empty: login stops on a toast.
		type(login, R.id.etUsername3, newMobile());
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入动态密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopCodesThatAreNoFacePayShopCloseTheFacePayScreen() throws Exception {
		logIn(newUser(10, true));
		// Each pair is a url and the toast expected when the screen closes: an id no shop has,
		// shop 1006, and a code with a second "=".
		String[][] cases = { { "=00009999", "门店不存在" }, { "=00001006", "门店不支持现场买单" },
				{ "shop=00001002=1", "无法识别的二维码" } };
		for (String[] c : cases) {
			final FacePayActivity pay = Robolectric.buildActivity(FacePayActivity.class,
					new Intent(app, FacePayActivity.class).putExtra("url", c[0])).setup().get();
			// c[0] labels the assertion, so a failing case names its url.
			assertTrue(c[0], TestServer.await(() -> pay.isFinishing()));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aWrongPayPasswordOrASpentVoucherChargesNothing() throws Exception {
		JsonObject u = newUser(100, true);
		JsonObject voucher = voucher(u, SHOP, "10", 50, "2024-01-01", "2099-12-31");
		logIn(u);
		FacePayActivity pay = Robolectric.buildActivity(FacePayActivity.class,
				new Intent(app, FacePayActivity.class).putExtra("url", "=00001002")).setup().get();
		loaded(pay);
		((TextView) pay.findViewById(R.id.etMoney)).setText("80");
		pay.findViewById(R.id.btnSure).performClick();
		FacePayPasswordActivity password = started(pay, FacePayPasswordActivity.class);
		// A wrong password comes back as result code 2, and face pay shows an error dialog; the
		// balance stays 100.
		keys(password, "654321");
		result(pay, password, 2, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("优品卡密码输入错误", shadowOf(dialog).getMessage().toString());
		assertEquals(100.0, ApiServer.doubleOf(u, "balance", 0), 0.001);

		// input again: meanwhile the voucher was spent elsewhere, so the server refuses it
		voucher.addProperty("useTime", "2024-05-01 12:00:00");
		((TextView) pay.findViewById(R.id.etMoney)).setText("60");
		// The amount field was changed to 60 just before; the positive button reopens the password
		// screen for the order already placed.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		FacePayPasswordActivity again = StartTest.next(pay, FacePayPasswordActivity.class);
		// the retry pays the order placed, not an amount typed since
		assertEquals("80", again.getIntent().getStringExtra("money"));
		keys(again, PAY_PWD);
		// The server refuses the spent voucher, the password screen stays open and nothing is
		// charged.
		assertTrue(TestServer.await(() -> "优惠券无法使用".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(again.isFinishing());
		assertEquals(100.0, ApiServer.doubleOf(u, "balance", 0), 0.001);
	}

	@Test
	public void aCouponForSomeoneElseAllTakenOrAlreadyHeldIsRefused() throws Exception {
		JsonObject u = newUser(0, true);
		JsonObject other = newUser(0, true);
		logIn(u);
		// Only other may hold this coupon, while u is the one logged in.
		JsonObject forOther = posCoupon(SHOP, 5, other.get("id").getAsLong());
		UserCouponActivity claim = claim(couponCode(forOther, other));
		assertTrue(TestServer.await(() -> "该券不属于当前用户".equals(text(claim, R.id.tv_tip))));
		// The refusal offers the relogin link.
		assertEquals(View.VISIBLE, claim.findViewById(R.id.tv_relogin).getVisibility());
		assertEquals(0, claimed(forOther, u));
		// another account: logged out, on to the coupon login with the same code
		claim.findViewById(R.id.tv_relogin).performClick();
		// The coupon login gets the same code back, and the token is cleared to an empty string.
		assertEquals(couponCode(forOther, other), StartTest.next(claim, CouponLoginActivity.class).getIntent().getStringExtra("coupon"));
		assertEquals("", pref("token"));

		// one copy only: the first claim gets it, a second by the same account and one by another are refused
		logIn(u);
		// A single copy, claimable by anyone.
		JsonObject single = posCoupon(SHOP, 1, 0);
		UserCouponActivity first = claim(couponCode(single, u));
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(first, R.id.tv_tip))));
		// The same account claiming again is refused by a toast, not by the tip.
		claim(couponCode(single, u));
		assertTrue(TestServer.await(() -> "该手机号已领取过此代金券".equals(ShadowToast.getTextOfLatestToast())));
		logIn(other);
		UserCouponActivity late = claim(couponCode(single, other));
		assertTrue(TestServer.await(() -> "该代金券已被领取".equals(text(late, R.id.tv_tip))));
		assertEquals(1, claimed(single, u));
		// Neither refusal added a row: u holds one copy, other none.
		assertEquals(0, claimed(single, other));
	}

	@Test
	public void anAccountWithoutMobileBindsOneOrMovesTheCouponToTheAccountOfThatMobile() throws Exception {
		// a fresh mobile is bound to the account, which gets the coupon
		JsonObject u = newUser(0, false);
		logIn(u);
		JsonObject coupon = posCoupon(SHOP, 5, 0);
		UserCouponActivity claim = claim(couponCode(coupon, u));
		// With no mobile on the account, the claim screen shows the bind form in ll_layout2 once
		// its reply is in.
		assertTrue(TestServer.await(() -> claim.findViewById(R.id.ll_layout2).getVisibility() == View.VISIBLE));
		String mobile = newMobile();
		getCode(claim, mobile);
		type(claim, R.id.etPwd3, server.smsCode(mobile));
		// Confirming binds the mobile to u's row and claims the coupon.
		claim.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(claim, R.id.tv_tip))));
		assertEquals(mobile, ApiServer.str(u, "mobile"));
		assertEquals(1, claimed(coupon, u));

		// the mobile of a registered account: on confirming, that account gets the coupon and is logged in
		JsonObject v = newUser(0, false);
		// owner has a registered mobile, which the logged-in v enters.
		JsonObject owner = newUser(0, true);
		logIn(v);
		UserCouponActivity claim2 = claim(couponCode(coupon, v));
		assertTrue(TestServer.await(() -> claim2.findViewById(R.id.ll_layout2).getVisibility() == View.VISIBLE));
		getCode(claim2, ApiServer.str(owner, "mobile"));
		type(claim2, R.id.etPwd3, server.smsCode(ApiServer.str(owner, "mobile")));
		claim2.findViewById(R.id.btnSure).performClick();
		// the question, not the loading dialog shown while the request runs
		assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("已注册")));
		// Accepting moves the claim to owner and logs owner in, so the token resolves to owner and
		// the stored mobile becomes owner's.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestServer.await(() -> "领取代金券成功".equals(text(claim2, R.id.tv_tip))
				&& ApiServer.str(owner, "id").equals(server.user(pref("token")))));
		assertEquals(1, claimed(coupon, owner));
		assertEquals(0, claimed(coupon, v));
		assertEquals(ApiServer.str(owner, "mobile"), pref("mobile"));
	}

	// ---------------------------------------------------------------- helpers

	/** A new mobile number no user has. */
	private String newMobile() {
		String m;
		// Candidates are 137 followed by serial times 7919 modulo 10^8, zero-padded to 8 digits;
		// serial 5 gives 39595, so 13700039595. serial advances on each try, so a number already
		// held on the server is skipped.
		do {
			m = "137" + String.format("%08d", serial++ * 7919 % 100000000);
		} while (server.userByMobile(m) != null);
		return m;
	}

	/** A user of its own on the server with the given balance and pay password 123456, with or without a mobile. */
	private JsonObject newUser(double balance, boolean mobile) {
		// Holds the server's monitor, so the id drawn from nextId and the insert into users happen
		// as one step for any code that also synchronizes on the server.
		synchronized (server) {
			JsonObject u = new JsonObject();
			u.addProperty("id", server.nextId("users"));
			if (mobile) {
				u.addProperty("mobile", newMobile());
			}
			u.addProperty("nickname", "买单客");
			// The username takes its own serial value, apart from the mobile's draws.
			u.addProperty("username", "pay" + serial++);
			u.addProperty("avatar", "");
			u.addProperty("balance", balance);
			// The pay password is set through UserRoutes before the row is added.
			UserRoutes.setPayPassword(server, u, PAY_PWD);
			server.table("users").add(u);
			return u;
		}
	}

	/** The "user" preferences as LoginActivity leaves them. */
	private void logIn(JsonObject u) {
		// Stores the token UserRoutes issues for the user's id, plus the profile fields. The
		// balance is written with two decimals, so 100 becomes "100.00". A user with no mobile
		// gets an empty string.
		String mobile = ApiServer.str(u, "mobile");
		set("loginState", "false");
		set("token", UserRoutes.issueToken(server, ApiServer.str(u, "id")));
		set("username", ApiServer.str(u, "username"));
		set("nick", ApiServer.str(u, "nickname"));
		set("money", String.format("%.2f", ApiServer.doubleOf(u, "balance", 0)));
		set("mobile", mobile == null ? "" : mobile);
		set("cardCount", "0");
	}

	private void set(String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", key, value);
	}

	/**
	 * Reads the same "user" preferences logIn writes; tests compare the token and mobile with it.
	 */
	private String pref(String key) {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(app, "user", key);
	}

	/** A voucher the user holds (shopId null: any shop). */
	private JsonObject voucher(JsonObject u, String shopId, String amount, int limit, String begin, String end) {
		// Same monitor as newUser, so the coupon id and its insert stay together.
		synchronized (server) {
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId("coupons"));
			// userId holds the user's id element as it is.
			c.add("userId", u.get("id"));
			// With no shopId property the voucher works at any shop.
			if (shopId != null) {
				c.addProperty("shopId", Long.parseLong(shopId));
			}
			c.addProperty("amount", amount);
			c.addProperty("limit", limit);
			// limit 0 picks the no-threshold text; 50 gives the minimum text the face pay list
			// shows.
			c.addProperty("description", limit == 0 ? "无门槛" : "满" + limit + "元可用");
			c.addProperty("beginTime", begin);
			c.addProperty("endTime", end);
			server.table("coupons").add(c);
			return c;
		}
	}

	/** A coupon a shop hands out by QR code: total copies, only for the given user (0: anyone). */
	private JsonObject posCoupon(String shopId, int total, long onlyUser) {
		// Pos coupons are fixed at amount 8 with a 30 minimum and long validity; only total and
		// userId vary.
		synchronized (server) {
			JsonObject c = new JsonObject();
			c.addProperty("id", server.nextId("posCoupons"));
			c.addProperty("shopId", Long.parseLong(shopId));
			c.addProperty("amount", "8");
			c.addProperty("limit", 30);
			c.addProperty("description", "满30元可用");
			c.addProperty("beginTime", "2024-01-01");
			c.addProperty("endTime", "2099-12-31");
			c.addProperty("total", total);
			c.addProperty("userId", onlyUser);
			server.table("posCoupons").add(c);
			return c;
		}
	}

	/** The text of a coupon's QR code for the given user. */
	private static String couponCode(JsonObject coupon, JsonObject u) {
		// c, u and i carry the coupon, user and shop ids; coupon 3 for user 12 at shop 1002 ends
		// in the query c=3&u=12&i=1002.
		return "http://coupon.vendor.example/get?c=" + ApiServer.str(coupon, "id") + "&u=" + ApiServer.str(u, "id")
				+ "&i=" + ApiServer.str(coupon, "shopId");
	}

	/** How many copies of the coupon the user holds. */
	private int claimed(JsonObject coupon, JsonObject u) {
		// Counts coupon rows whose posCouponId matches and whose userId string equals the user's
		// id; each claimed copy is one row.
		int n = 0;
		for (JsonObject c : server.findAll("coupons", "posCouponId", ApiServer.str(coupon, "id"))) {
			if (ApiServer.str(u, "id").equals(ApiServer.str(c, "userId"))) {
				n++;
			}
		}
		return n;
	}

	/** The claim screen as the scanner opens it for a logged-in user. */
	private UserCouponActivity claim(String code) {
		// Built with the code as the "coupon" extra, without the camera.
		return Robolectric.buildActivity(UserCouponActivity.class,
				new Intent(app, UserCouponActivity.class).putExtra("coupon", code)).setup().get();
	}

	/** A camera preview frame (NV21, the preview size) with the text's QR code in its middle, or blank. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 layout: a Y plane of w*h bytes set to 200, then a chroma half of w*h/2 set to
		// neutral 128. A 640x480 preview gives 460800 bytes.
		byte[] yuv = new byte[w * h * 3 / 2];
		Arrays.fill(yuv, 0, w * h, (byte) 200);
		Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
		if (text != null) {
			// The QR side is three quarters of the shorter edge, so 360 for 640x480, centred at
			// left 140, top 60.
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (w - side) / 2, top = (h - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Dark modules are written as luma 20 into the Y plane only, and chroma
						// stays neutral.
						yuv[(top + y) * w + left + x] = 20;
					}
				}
			}
		}
		return yuv;
	}

	/** Shows the text's QR code to the scanner's camera and returns the screen it opens. */
	private static <T extends Activity> T scan(ZxingActivity zxing, String text, Class<T> expected) throws Exception {
		// Same reflective camera field as in the scan test; the frame goes through the shadow's
		// preview callback.
		Camera camera = ReflectionHelpers.getField(zxing, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, text));
		return StartTest.next(zxing, expected);
	}

	/** Waits for the face pay screen's shop and voucher replies; returns its voucher list. */
	private static ListView loaded(final FacePayActivity pay) throws Exception {
		final ListView vouchers = (ListView) pay.findViewById(R.id.lv);
		// Waits for both the title set from the shop reply and the private "list" field set from
		// the voucher reply, since either may land first.
		assertTrue(TestServer.await(() -> SHOP_NAME.equals(text(pay, R.id.tvtitle))
				&& ReflectionHelpers.getField(pay, "list") != null));
		return vouchers;
	}

	/** Waits until the screen starts another one, then starts it. */
	private static <T extends Activity> T started(final Activity from, Class<T> expected) throws Exception {
		// Polls because the start follows an asynchronous reply; the simple class name labels a
		// timeout.
		assertTrue(expected.getSimpleName(), TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null));
		// peek left the start queued, so StartTest.next can take it.
		return StartTest.next(from, expected);
	}

	/** Waits for the pay screen to finish with the result code, hands its result to the face pay screen, and starts what that opens. */
	private static <T extends Activity> T result(FacePayActivity pay, final Activity payScreen, int code,
			Class<T> expected) throws Exception {
		// The pay screen finishes itself once it has its answer.
		assertTrue(TestServer.await(() -> payScreen.isFinishing()));
		assertEquals(code, shadowOf(payScreen).getResultCode());
		// Delivers the result to face pay's onActivityResult, with the pay screen's intent as the
		// request.
		shadowOf(pay).receiveResult(payScreen.getIntent(), code, shadowOf(payScreen).getResultIntent());
		// A null expected is used where the result shows a dialog rather than opening a screen.
		return expected == null ? null : StartTest.next(pay, expected);
	}

	/** Taps the digits on the screen's number keys. */
	private static void keys(Activity a, String digits) {
		// Indexed by digit, so c - '0' maps '0'..'9' to their keys; only digits may be passed.
		int[] keys = { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix,
				R.id.tvSeven, R.id.tvEight, R.id.tvNine };
		for (char c : digits.toCharArray()) {
			a.findViewById(keys[c - '0']).performClick();
		}
	}

	/** Types the mobile and asks for a code; waits for the sent toast. */
	private void getCode(Activity a, String mobile) throws Exception {
		type(a, R.id.etUsername3, mobile);
		// The toast count is taken before the tap, so an earlier toast with the same text cannot
		// pass the wait.
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.tvGetcode).performClick();
		assertTrue(TestServer.await(() -> ShadowToast.shownToastCount() > toasts
				&& "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Taps a dialog button (its click is handed over through the main looper). */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The button's listener runs through a message on the main looper, so the looper is idled
		// right after the click.
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each voucher row's amount and shop texts. */
	private static List<String> amountsAndShops(VouchersActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		List<String> texts = new ArrayList<String>();
		// With no adapter yet the result is empty and callers keep polling; each row is built
		// fresh by getView with no recycled view.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			texts.add(((TextView) row.findViewById(R.id.tvMoney)).getText().toString());
			texts.add(((TextView) row.findViewById(R.id.tvShop)).getText().toString());
		}
		return texts;
	}
}
