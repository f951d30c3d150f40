/*
 * Exercises orders, order comments, delivery addresses and favourites from the mine tab against
 * the in-process ApiServer, checking both the screens and the rows stored in the server's tables.
 * Each test first makes a fresh user with login(), which adds the user row and writes the "user"
 * preferences, then seeds rows for that user through order() or add(). Seeding and direct state
 * changes run inside synchronized(server). Screens are built directly or opened from the intent a
 * previous screen started, through open(); results are awaited with TestServer.await before
 * stored() or find() reads the tables back.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.OrderRoutes;
import com.velmefen.ypk.ui.mine.AllCommentActivity;
import com.velmefen.ypk.ui.mine.CollectActivity;
import com.velmefen.ypk.ui.mine.EditAddressActivity;
import com.velmefen.ypk.ui.mine.ManageAddressActivity;
import com.velmefen.ypk.ui.mine.ModifyAddressActivity;
import com.velmefen.ypk.ui.mine.OrderActivity;
import com.velmefen.ypk.ui.mine.OrderCommentActivity;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;
import com.velmefen.ypk.ui.mine.PersonInformationNewActivity;
import com.velmefen.ypk.ui.mine.PersonNewActivity;
import com.velmefen.ypk.ui.mine.PositionAddressActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Addresses, orders (list, detail, pay, cancel, confirm, delete), order comments and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class OrderJobsTest {

	/**
	 * Set before each test; every helper here reads and writes its tables.
	 */
	private ApiServer server;

	@Before
	public void server() {
		server = TestServer.get();
	}

	// ---------------------------------------------------------------- helpers

	/** A new user (balance 100, pay password 888888), logged in the way LoginActivity leaves the "user" preferences. */
	private JsonObject login() {
		JsonObject u = new JsonObject();
		synchronized (server) {
			// nextId gives each user a fresh id, and the mobile is 139 followed by the id padded
			// to eight digits: id 7 gives 13900000007, so users never share a number.
			long id = server.nextId("users");
			u.addProperty("id", id);
			u.addProperty("mobile", String.format("139%08d", id));
			u.addProperty("nickname", "订单客" + id);
			u.addProperty("username", "订单客" + id);
			u.addProperty("avatar", "");
			u.addProperty("balance", 100.0);
			JsonObject pay = new JsonObject();
			// setPassword fills the scratch object with a salt and a password, and only those two
			// values are copied onto the user, as paySalt and payPassword.
			server.setPassword(pay, "888888");
			u.add("paySalt", pay.get("salt"));
			u.add("payPassword", pay.get("password"));
			server.table("users").add(u);
		}
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The token is issued for the new user's id; staleScreensMeetTheServersOrderRules relies
		// on requests made with it being answered for this user only.
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", "token", server.issueToken(ApiServer.str(u, "id")));
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", "mobile", ApiServer.str(u, "mobile"));
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", "username", ApiServer.str(u, "username"));
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", "nick", ApiServer.str(u, "nickname"));
		return u;
	}

	/** A copy of seed order n (1 unpaid, 2 paid and not accepted, 3 to receive, 4 to comment, 5 refunded) for the user. */
	private JsonObject order(JsonObject user, int n) {
		synchronized (server) {
			// deepCopy leaves the seed order untouched; the copy takes a new id and this user's
			// id, so each test gets its own orders.
			JsonObject o = server.find("orders", "id", String.valueOf(n)).deepCopy();
			o.addProperty("id", server.nextId("orders"));
			o.addProperty("userId", ApiServer.str(user, "id"));
			server.table("orders").add(o);
			return o;
		}
	}

	private JsonObject add(String table, JsonObject user, String... keyValues) {
		synchronized (server) {
			JsonObject o = new JsonObject();
			// Each row gets a fresh id and the user's id before the extra fields.
			o.addProperty("id", server.nextId(table));
			o.addProperty("userId", ApiServer.str(user, "id"));
			// keyValues alternate key and value, so ("shopId", "1001") sets shopId to "1001"; an
			// even count is required.
			for (int i = 0; i < keyValues.length; i += 2) {
				o.addProperty(keyValues[i], keyValues[i + 1]);
			}
			server.table(table).add(o);
			return o;
		}
	}

	/** The mine tab of the main screen, its city chosen. */
	private PersonNewActivity mineTab() {
		// The city is set before the main screen is built; tab "4" is the mine activity.
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "cityid", "1");
		ZhudiSharedPreferenceUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "city", "city_name", "宁波");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lilyMine).performClick();
		return (PersonNewActivity) main.getLocalActivityManager().getActivity("4");
	}

	/** Starts the activity the given one asked for last, as StartTest.next, keeping its controller. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// getNextStartedActivity returns and removes the latest start, so each intent can be
		// opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Returns the controller, not the activity, so a test can later pause and resume the
		// screen to make it reload.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	private static ActivityController<OrderActivity> orders() {
		return Robolectric.buildActivity(OrderActivity.class).setup();
	}

	private static ActivityController<OrderDetailActivity> detail(JsonObject order) {
		// Opens a detail screen straight from an order id with type 0, bypassing the list, so two
		// screens can be open on one order.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra("id", ApiServer.str(order, "id"));
		intent.putExtra("type", 0);
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
	}

	/** The list's own adapter under the pull-to-refresh header or the footer. */
	private static ListAdapter inner(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps HeaderViewListAdapter, so counts and positions refer to data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty, so awaits on a count can poll before loading
		// ends.
		return inner(list) == null ? 0 : inner(list).getCount();
	}

	private static View row(ListView list, int i) {
		// Rows are built fresh with no convertView, whatever is on screen.
		return inner(list).getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** One text view of each row. */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/**
	 * Sets a field's text directly, as though typed.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void confirmDialog() {
		// Presses the positive button of the latest alert dialog, failing if none was shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** OrderDetailActivity acts on a touch down of its button. */
	private static void touch(View v) {
		// Sends only a down event at (0,0), with no up; that is enough for the button, which acts
		// on the touch down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Whether a toast with this text was shown (a later one may already cover it). */
	private static boolean toast(String text) {
		// showedToast looks through every toast shown so far, not only the last.
		return ShadowToast.showedToast(text);
	}

	private JsonObject stored(String table, JsonObject o) {
		// Fetches the live row by the seeded object's id; null once the row has been deleted.
		return server.find(table, "id", ApiServer.str(o, "id"));
	}

	// ---------------------------------------------------------------- orders

	@Test
	public void ordersAreListedFromTheMineTabByStateTabAndKind() throws Exception {
		JsonObject u = login();
		// One copy of each of the five seed states for this user.
		for (int n = 1; n <= 5; n++) {
			order(u, n);
		}
		PersonNewActivity mine = mineTab();
		mine.findViewById(R.id.rllyOrder).performClick();
		OrderActivity screen = open(mine, OrderActivity.class).get();
		final ListView lv = (ListView) screen.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> count(lv) == 5));
		// only this user's orders, the newest first, each with its one action
		assertEquals(java.util.Arrays.asList("待付款", "待接单", "待收货", "待评价", "已退款"), column(lv, R.id.tvOrderState));
		assertEquals(java.util.Arrays.asList("去支付", "取消订单", "确认收货", "去评价"), column(lv, R.id.tvCancelOrder).subList(0, 4));
		assertEquals(View.GONE, row(lv, 4).findViewById(R.id.tvCancelOrder).getVisibility());
		// Row 1 is the paid order awaiting the shop, priced at 45.
		assertEquals("￥45.00", text(row(lv, 1), R.id.tvMoney));
		assertEquals("好味来快餐(鼓楼店)", text(row(lv, 1), R.id.tvTitle));
		assertEquals("购物订单", text(row(lv, 2), R.id.tvAverage));

		// The four state tabs: one unpaid, two to receive (paid and not yet accepted, and
		// accepted), one to comment, one refunded.
		int[] tabs = { R.id.tvWaitPay, R.id.tvWaitReceive, R.id.tvWaitComment, R.id.tvBack };
		int[] sizes = { 1, 2, 1, 1 };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			// Checked with no wait, so these tabs filter the loaded rows in place.
			assertEquals(sizes[i], count(lv));
		}
		screen.findViewById(R.id.tvAll).performClick();
		// Back to all states; the kind filters then reload and are awaited: two shopping orders
		// and three takeaway ones.
		screen.findViewById(R.id.rlBuy).performClick();
		assertTrue(TestServer.await(() -> count(lv) == 2));
		assertEquals(java.util.Arrays.asList("购物订单", "购物订单"), column(lv, R.id.tvAverage));
		screen.findViewById(R.id.rlTakeaway).performClick();
		assertTrue(TestServer.await(() -> count(lv) == 3));
	}

	@Test
	public void anUnpaidOrderIsPaidFromItsDetailWithThePayPassword() throws Exception {
		JsonObject u = login();
		JsonObject o = order(u, 1);
		OrderActivity list = orders().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> count(lv) == 1));
		// Position 1 opens the only order, a header row taking position 0.
		lv.performItemClick(null, 1, 0);

		final OrderDetailActivity detail = open(list, OrderDetailActivity.class).get();
		assertTrue(TestServer.await(() -> text(detail.getWindow().getDecorView(), R.id.tvShopName).equals("好味来快餐(鼓楼店)")));
		assertEquals("￥35.00", text(detail.getWindow().getDecorView(), R.id.tvAllMoney));
		assertEquals("去支付", text(detail.getWindow().getDecorView(), R.id.btnSu));
		assertTrue(StartTest.shows((ListView) detail.findViewById(R.id.lv), "宫保鸡丁饭"));
		touch(detail.findViewById(R.id.btnSu));

		final TakeAwayOrderPayActivity pay = open(detail, TakeAwayOrderPayActivity.class).get();
		assertTrue(TestServer.await(() -> text(pay.getWindow().getDecorView(), R.id.tvTotalPay).equals("¥35.00")));
		// A wrong pay password is refused, and the balance stays at 100.
		type(pay, R.id.etPayPwd, "123456");
		pay.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> toast("支付密码错误，请重新输入")));
		assertEquals(100.0, ApiServer.doubleOf(server.userById(ApiServer.str(u, "id")), "balance", 0), 0.001);
		type(pay, R.id.etPayPwd, "888888");
		pay.findViewById(R.id.tvPay).performClick();
		assertTrue(TestServer.await(() -> toast("支付成功")));

		// paid, the order waits for the shop and can still be cancelled
		final OrderDetailActivity paid = open(pay, OrderDetailActivity.class).get();
		assertTrue(TestServer.await(() -> text(paid.getWindow().getDecorView(), R.id.btnSu).equals("取消订单")));
		// 100 minus the 35 paid leaves 65, and the stored order now has typeStatus 2.
		assertEquals(65.0, ApiServer.doubleOf(server.userById(ApiServer.str(u, "id")), "balance", 0), 0.001);
		assertEquals(2, ApiServer.intOf(stored("orders", o), "typeStatus", 0));
	}

	@Test
	public void ordersAreCancelledConfirmedAndDeletedFromTheirTabs() throws Exception {
		JsonObject u = login();
		// Sized 6 so that o[n] holds the copy of seed n; index 0 stays unused.
		JsonObject[] o = new JsonObject[6];
		for (int n = 1; n <= 5; n++) {
			o[n] = order(u, n);
		}
		OrderActivity screen = orders().get();
		final ListView lv = (ListView) screen.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> count(lv) == 5));

		// the paid order not yet accepted is cancelled from the "to receive" tab and refunded
		screen.findViewById(R.id.tvWaitReceive).performClick();
		assertEquals("取消订单", text(row(lv, 0), R.id.tvCancelOrder));
		row(lv, 0).findViewById(R.id.tvCancelOrder).performClick();
		confirmDialog();
		assertTrue(TestServer.await(() -> toast("订单已取消") && count(lv) == 1));
		// The cancelled order is stored with typeStatus 4 while the unpaid o[1] keeps 1; the 45
		// refunded on top of 100 gives 145.
		assertEquals(4, ApiServer.intOf(stored("orders", o[2]), "typeStatus", 0));
		assertEquals(1, ApiServer.intOf(stored("orders", o[1]), "typeStatus", 0));
		assertEquals(145.0, ApiServer.doubleOf(server.userById(ApiServer.str(u, "id")), "balance", 0), 0.001);

		// the accepted one is received
		row(lv, 0).findViewById(R.id.tvCancelOrder).performClick();
		confirmDialog();
		assertTrue(TestServer.await(() -> toast("已确认收货") && count(lv) == 0));
		assertEquals(3, ApiServer.intOf(stored("orders", o[3]), "typeStatus", 0));

		// finished orders are picked in edit mode and deleted; the unpaid one has no box
		screen.findViewById(R.id.tvAll).performClick();
		// The first press of the right header button enters edit mode; the second press deletes
		// the picked orders.
		screen.findViewById(R.id.rllyRight).performClick();
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.ivChoice).getVisibility());
		// Rows 3 and 4 hold the copies of seeds 4 and 5, which the asserts below find gone.
		row(lv, 3).findViewById(R.id.ivChoice).performClick();
		row(lv, 4).findViewById(R.id.ivChoice).performClick();
		screen.findViewById(R.id.rllyRight).performClick();
		assertTrue(TestServer.await(() -> toast("订单已删除") && count(lv) == 3));
		assertNull(stored("orders", o[4]));
		assertNull(stored("orders", o[5]));
	}

	@Test
	public void staleScreensMeetTheServersOrderRules() throws Exception {
		JsonObject u = login();
		JsonObject waiting = order(u, 2);
		JsonObject toReceive = order(u, 3);

		// the shop accepts the order while its detail is open: it can no longer be cancelled
		final OrderDetailActivity d = detail(waiting).get();
		assertTrue(TestServer.await(() -> text(d.getWindow().getDecorView(), R.id.btnSu).equals("取消订单")));
		synchronized (server) {
			// Changes the stored order behind the open screen, which still offers the cancel.
			OrderRoutes.setState(stored("orders", waiting), 2, 2);
		}
		touch(d.findViewById(R.id.btnSu));
		confirmDialog();
		assertTrue(TestServer.await(() -> toast("订单状态已变化，不能取消")));
		// The refusal leaves the balance at 100, with no refund.
		assertEquals(100.0, ApiServer.doubleOf(server.userById(ApiServer.str(u, "id")), "balance", 0), 0.001);

		// received in one screen, then again in an older one; the finished order can then be deleted
		final OrderDetailActivity first = detail(toReceive).get();
		// Two detail screens on the same order, both showing confirm receipt once loaded.
		final OrderDetailActivity second = detail(toReceive).get();
		assertTrue(TestServer.await(() -> text(first.getWindow().getDecorView(), R.id.btnSu).equals("确认收货")
				&& text(second.getWindow().getDecorView(), R.id.btnSu).equals("确认收货")));
		touch(first.findViewById(R.id.btnSu));
		confirmDialog();
		assertTrue(TestServer.await(() -> text(first.getWindow().getDecorView(), R.id.btnSu).equals("去评价")));
		// The second, stale screen is told the order was already received.
		touch(second.findViewById(R.id.btnSu));
		confirmDialog();
		assertTrue(TestServer.await(() -> toast("订单已确认收货")));
		// On a finished order, the right header action deletes it and closes the screen.
		first.findViewById(R.id.tvRightName).performClick();
		confirmDialog();
		assertTrue(TestServer.await(() -> first.isFinishing()));
		assertNull(stored("orders", toReceive));

		// another user's order is not found
		detail(server.find("orders", "id", "1"));
		assertTrue(TestServer.await(() -> toast("订单不存在")));
	}

	// ---------------------------------------------------------------- comment

	@Test
	public void aReceivedOrderIsCommentedWithStarsTextAndAPhoto() throws Exception {
		JsonObject u = login();
		JsonObject o = order(u, 4);
		// photos are kept on the sd card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonNewActivity mine = mineTab();
		mine.findViewById(R.id.rllyOrder).performClick();
		ActivityController<OrderActivity> listController = open(mine, OrderActivity.class);
		OrderActivity list = listController.get();
		final ListView lv = (ListView) list.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> count(lv) == 1));
		list.findViewById(R.id.tvWaitComment).performClick();
		// On the to-comment tab, the row's action opens the comment screen.
		row(lv, 0).findViewById(R.id.tvCancelOrder).performClick();

		final OrderCommentActivity comment = open(list, OrderCommentActivity.class).get();
		assertTrue(TestServer.await(() -> text(comment.getWindow().getDecorView(), R.id.tvShopName).equals("好味来快餐(鼓楼店)")));
		// The fourth star sets the mark stored below as markTotal 4.
		comment.findViewById(R.id.ivStar4).performClick();
		type(comment, R.id.etComment, "鱼香肉丝很下饭");
		type(comment, R.id.etPeople, "2");
		// a photo from the camera, cropped
		comment.findViewById(R.id.ivCamera).performClick();
		ShadowActivity shadow = shadowOf(comment);
		// The first result answers the camera request with no data; the crop request that follows
		// gets a 150 by 150 bitmap in its "data" extra, which adds one thumbnail to the image
		// layout.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, cropped);
		assertEquals(1, ((android.view.ViewGroup) comment.findViewById(R.id.imageLayout)).getChildCount());
		comment.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> toast("评价提交成功") && comment.isFinishing()));

		// The comment is stored with seed order 4's shop, 1002, and the photo's upload key in
		// pictures.
		JsonObject c = server.find("comments", "orderId", ApiServer.str(o, "id"));
		assertEquals("4", ApiServer.str(c, "markTotal"));
		assertEquals("2", ApiServer.str(c, "customers"));
		assertEquals("鱼香肉丝很下饭", ApiServer.str(c, "content"));
		assertEquals("1002", ApiServer.str(c, "shopId"));
		String key = ApiServer.str(c, "pictures");
		// the qiniu stand-in keeps the upload under its key
		String uploads = System.getProperty("ypk.uploads", new File(System.getProperty("java.io.tmpdir"), "ypk-uploads").getPath());
		assertTrue(key.length() > 0 && new File(uploads, key).isFile());

		// back on the list the order is done; its detail shows the comment and its photo
		listController.pause().resume();
		assertTrue(TestServer.await(() -> count(lv) == 0));
		list.findViewById(R.id.tvAll).performClick();
		assertEquals("已完成", text(row(lv, 0), R.id.tvOrderState));
		// Position 1 is the order under the header row.
		lv.performItemClick(null, 1, 0);
		final OrderDetailActivity detail = open(list, OrderDetailActivity.class).get();
		assertTrue(TestServer.await(() -> text(detail.getWindow().getDecorView(), R.id.tvComment).equals("评价：鱼香肉丝很下饭")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnSu).getVisibility());

		// and the shop's comments include it
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), AllCommentActivity.class).putExtra("id", "1002");
		final ListView comments = (ListView) Robolectric.buildActivity(AllCommentActivity.class, shop).setup().get().findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> column(comments, R.id.tvCommentContent).contains("鱼香肉丝很下饭")));
	}

	// ---------------------------------------------------------------- addresses

	@Test
	public void addressesAreAddedByHandAndFromThePosition() throws Exception {
		JsonObject u = login();
		PersonNewActivity mine = mineTab();
		mine.findViewById(R.id.lilyUser).performClick();
		PersonInformationNewActivity profile = open(mine, PersonInformationNewActivity.class).get();
		profile.findViewById(R.id.rllyAddress).performClick();
		ActivityController<ManageAddressActivity> manage = open(profile, ManageAddressActivity.class);
		final ListView lv = (ListView) manage.get().findViewById(R.id.lvShop);
		// The add buttons sit in the list's last adapter row, the footer; the view is built once
		// here and reused for both adds.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);

		footer.findViewById(R.id.ivAddAddress).performClick();
		final EditAddressActivity edit = open(manage.get(), EditAddressActivity.class).get();
		type(edit, R.id.etAddress, "鄞州区天童南路588号");
		type(edit, R.id.etAddressee, "王小明");
		type(edit, R.id.etContactInformation, "13900001111");
		edit.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> toast("地址保存成功") && edit.isFinishing()));

		// the address the app located at its start fills the form
		footer.findViewById(R.id.ivAddPostion).performClick();
		final PositionAddressActivity position = open(manage.get(), PositionAddressActivity.class).get();
		assertEquals("浙江省宁波市海曙区中山东路", ((TextView) position.findViewById(R.id.etAddress)).getText().toString());
		type(position, R.id.etAddressee, "王小明");
		type(position, R.id.etContactInformation, "13900001111");
		position.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> toast("地址保存成功") && position.isFinishing()));

		manage.pause().resume();
		assertTrue(TestServer.await(() -> count(lv) == 2));
		assertEquals(java.util.Arrays.asList("鄞州区天童南路588号", "浙江省宁波市海曙区中山东路"), column(lv, R.id.tvAress));
		// The first saved address became the default (master 1), the second not (master 0).
		List<JsonObject> saved = server.findAll("addresses", "userId", ApiServer.str(u, "id"));
		assertEquals("1", ApiServer.str(saved.get(0), "master"));
		assertEquals("0", ApiServer.str(saved.get(1), "master"));
	}

	@Test
	public void anAddressIsEditedMadeDefaultAndTheDefaultDeleted() throws Exception {
		JsonObject u = login();
		// Seeds a default home address and a non-default work address for the user.
		JsonObject home = add("addresses", u, "contact", "王小明", "phone", "13900001111", "address", "鄞州区天童南路588号", "master", "1");
		JsonObject work = add("addresses", u, "contact", "王小明", "phone", "13900001111", "address", "海曙区中山东路188号", "master", "0");
		ActivityController<ManageAddressActivity> manage = Robolectric.buildActivity(ManageAddressActivity.class).setup();
		final ManageAddressActivity screen = manage.get();
		final ListView lv = (ListView) screen.findViewById(R.id.lvShop);
		assertTrue(TestServer.await(() -> count(lv) == 2));
		// a long press on the footer below the rows offers no delete
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// ivBi on row 1 opens the modify screen for the work address.
		row(lv, 1).findViewById(R.id.ivBi).performClick();
		final ModifyAddressActivity modify = open(screen, ModifyAddressActivity.class).get();
		assertEquals("海曙区中山东路188号", ((TextView) modify.findViewById(R.id.etAddress)).getText().toString());
		type(modify, R.id.etAddress, "江北区人民路200号");
		modify.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> toast("地址保存成功") && modify.isFinishing()));
		manage.pause().resume();
		assertTrue(TestServer.await(() -> column(lv, R.id.tvAress).contains("江北区人民路200号")));

		// the first row is already the default
		row(lv, 0).findViewById(R.id.ivChoice).performClick();
		// Applying with the default chosen is refused at once, so the toast is checked without
		// waiting.
		screen.findViewById(R.id.rllyRight).performClick();
		assertTrue(toast("请先选择一个非默认地址"));
		row(lv, 1).findViewById(R.id.ivChoice).performClick();
		screen.findViewById(R.id.rllyRight).performClick();
		// The new default moves to row 0, and the stored master flags swap.
		assertTrue(TestServer.await(() -> toast("已设为默认地址") && text(row(lv, 0), R.id.tvAress).equals("江北区人民路200号")));
		assertEquals("1", ApiServer.str(stored("addresses", work), "master"));
		assertEquals("0", ApiServer.str(stored("addresses", home), "master"));

		// deleting the default makes the other one the default
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirmDialog();
		assertTrue(TestServer.await(() -> toast("地址已删除") && count(lv) == 1));
		assertNull(stored("addresses", work));
		assertEquals("1", ApiServer.str(stored("addresses", home), "master"));
	}

	@Test
	public void anEmptyFieldOrAWrongPhoneIsToldAndNoAddressIsSaved() throws Exception {
		JsonObject u = login();
		final EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
		// The empty address is refused at once, before any request.
		edit.findViewById(R.id.btnSure).performClick();
		assertTrue(toast("请输入收货地址"));
		type(edit, R.id.etAddress, "鄞州区天童南路588号");
		type(edit, R.id.etAddressee, "王小明");
		// A seven-digit number is refused as a phone number; the screen stays open and nothing is
		// stored for the user.
		type(edit, R.id.etContactInformation, "5550123");
		edit.findViewById(R.id.btnSure).performClick();
		assertTrue(TestServer.await(() -> toast("手机号格式不正确")));
		assertFalse(edit.isFinishing());
		assertTrue(server.findAll("addresses", "userId", ApiServer.str(u, "id")).isEmpty());
	}

	// ---------------------------------------------------------------- favourites

	@Test
	public void favouritesAreListedFromTheMineTabAndDeletedOneOrSeveralAtATime() throws Exception {
		JsonObject u = login();
		// Three favourites for shops 1001, 1004 and 1006; the list shows them by name in a
		// different order.
		add("collects", u, "shopId", "1001");
		JsonObject ktv = add("collects", u, "shopId", "1004");
		add("collects", u, "shopId", "1006");
		PersonNewActivity mine = mineTab();
		mine.findViewById(R.id.rlCollect).performClick();
		CollectActivity screen = open(mine, CollectActivity.class).get();
		final ListView lv = (ListView) screen.findViewById(R.id.lv);
		assertTrue(TestServer.await(() -> count(lv) == 3));
		assertEquals(java.util.Arrays.asList("甬江大酒店", "星光KTV(东部新城店)", "蜀香火锅(天一广场店)"), column(lv, R.id.tvName));

		// Enters edit mode, where tapping a whole row toggles its pick; the second press asks for
		// confirmation before deleting.
		screen.findViewById(R.id.rllyRight).performClick();
		row(lv, 0).performClick();
		row(lv, 2).performClick();
		screen.findViewById(R.id.rllyRight).performClick();
		confirmDialog();
		assertTrue(TestServer.await(() -> count(lv) == 1));
		assertEquals("星光KTV(东部新城店)", text(row(lv, 0), R.id.tvName));

		// straight back into edit mode for the last one
		screen.findViewById(R.id.rllyRight).performClick();
		row(lv, 0).performClick();
		screen.findViewById(R.id.rllyRight).performClick();
		confirmDialog();
		// With nothing left, the empty notice shows, and no favourite row remains for the user.
		assertTrue(TestServer.await(() -> screen.findViewById(R.id.tvNull).getVisibility() == View.VISIBLE));
		assertNull(stored("collects", ktv));
		assertTrue(server.findAll("collects", "userId", ApiServer.str(u, "id")).isEmpty());
	}
}
