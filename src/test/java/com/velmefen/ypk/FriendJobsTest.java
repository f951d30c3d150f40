/*
 * Robolectric tests that drive the friend, contact, chat and label screens end to end against the
 * in-process ApiServer from TestServer.get(). Helpers seed users and friendships straight into the
 * server's tables while holding the server's monitor, then log a user in by writing the "user"
 * preferences that later screens read. Each test moves from screen to screen by taking the intent
 * the previous shadow activity recorded and building the next activity from it. It reads list rows
 * by binding adapter views, then checks both what the screens show and what the server's "friends"
 * and "labels" tables hold.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmefen.ypk.find.FindRT3Activity;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.server.FriendRoutes;
import com.velmefen.ypk.server.UserRoutes;
import com.velmefen.ypk.ui.action.AddUserInfoActivity;
import com.velmefen.ypk.ui.action.AllTagActivity;
import com.velmefen.ypk.ui.action.BlackListActivity;
import com.velmefen.ypk.ui.action.ChatHistoryActivity;
import com.velmefen.ypk.ui.action.ContactListActivity;
import com.velmefen.ypk.ui.action.HXFriendApplyActivity;
import com.velmefen.ypk.ui.action.NewFriendsMsgActivity;
import com.velmefen.ypk.ui.action.SetTagActivity;
import com.velmefen.ypk.ui.action.TagFriendsActivity;
import com.velmefen.ypk.ui.action.UserInfoActivity;
import com.velmefen.ypk.ui.login.SetRemarkActivity;
import com.velmefen.ypk.view.tagview.TagView;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Friends, tags and chat: contacts, black list, remarks, adding a friend and labels, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Static and shared by every test in the class, so each new user gets fresh numbers; seeding
	 * from nanoTime mod 10000 also makes separate runs start at different values.
	 */
	private static int serial = (int) (System.nanoTime() % 10000);
	private ApiServer server;
	private Context app;

	@Before
	public void setUp() {
		server = TestServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	// ---------------------------------------------------------------- helpers

	/** A user of its own on the server. */
	private JsonObject newUser(String nickname) {
		// Holding the server's monitor makes the check for a free mobile and the insert one atomic
		// step against any other code that locks the same object.
		synchronized (server) {
			String mobile;
			do {
				// The factor and modulus keep the result to eight digits after "137"; for example,
				// serial 5 gives 5*7919 = 39595, formatted as "00039595", so the mobile is
				// "13700039595". The product stays well inside int range for serials near 10000.
				// The loop tries again whenever that mobile is already taken.
				mobile = "137" + String.format("%08d", serial++ * 7919 % 100000000);
			} while (server.userByMobile(mobile) != null);
			JsonObject u = new JsonObject();
			u.addProperty("id", server.nextId("users"));
			u.addProperty("mobile", mobile);
			u.addProperty("nickname", nickname);
			// Here serial has already been incremented by the mobile step, so a user whose mobile
			// came from 5 is named "friend6".
			u.addProperty("username", "friend" + serial);
			u.addProperty("avatar", "");
			u.addProperty("signature", "");
			// The record goes straight into the users table without any registration route, so it
			// has only the properties set above.
			server.table("users").add(u);
			return u;
		}
	}

	private static String id(JsonObject u) {
		return ApiServer.str(u, "id");
	}

	/** Makes two users friends on the server. */
	private void befriend(JsonObject a, JsonObject b) {
		synchronized (server) {
			// A friendship is two directed records, one for each side; adding both is what lets
			// each user find the other through friend(), and a test can later check each side on
			// its own.
			FriendRoutes.addFriend(server, id(a), id(b));
			FriendRoutes.addFriend(server, id(b), id(a));
		}
	}

	/** a's record of its friend b on the server, null when b is no friend of a. */
	private JsonObject friend(JsonObject a, JsonObject b) {
		synchronized (server) {
			// Scans only a's own records (userId = a) and matches friendId, so friend(a, b) and
			// friend(b, a) are separate lookups.
			for (JsonObject f : server.findAll("friends", "userId", id(a))) {
				if (id(b).equals(ApiServer.str(f, "friendId"))) {
					return f;
				}
			}
			return null;
		}
	}

	/** The names of the labels a put on its friend b. */
	private List<String> labelsOn(JsonObject a, JsonObject b) {
		synchronized (server) {
			List<String> names = new ArrayList<String>();
			// friend(a, b) must exist here; if b is no friend of a this throws a
			// NullPointerException instead of returning an empty list. Names come back in the
			// order of the record's labelIds array.
			for (JsonElement e : friend(a, b).getAsJsonArray("labelIds")) {
				names.add(ApiServer.str(server.find("labels", "labelId", e.getAsString()), "labelName"));
			}
			return names;
		}
	}

	/** The "user" preferences as LoginActivity leaves them, with the chat account it logs in. */
	private void logIn(JsonObject u) {
		// One token serves as both the API token and the chat token. The chat username "q" + id is
		// the value the tests later expect as the peer shown on the chat screen.
		String token = UserRoutes.issueToken(server, id(u));
		set("token", token);
		set("username", ApiServer.str(u, "username"));
		set("nick", ApiServer.str(u, "nickname"));
		set("hx_token", token);
		set("hx_username", "q" + id(u));
	}

	private void set(String key, String value) {
		ZhudiSharedPreferenceUtil.setSharedPreferences(app, "user", key, value);
	}

	/** The chat screen, opened from the date row of the find list. */
	private ChatHistoryActivity chat() throws Exception {
		// The find screen must load all six of its rows before position 2 can be clicked; the
		// click starts the chat history screen, which next() then builds.
		FindRT3Activity find = Robolectric.buildActivity(FindRT3Activity.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) find.findViewById(R.id.mListView);
		assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 6));
		list.performItemClick(null, 2, 0);
		return next(find, ChatHistoryActivity.class).get();
	}

	/** The contacts, opened from the chat screen, once the friends are there. */
	private ContactListActivity contacts(ChatHistoryActivity chat, int friends) throws Exception {
		chat.findViewById(R.id.rl_contacts).performClick();
		ContactListActivity contacts = next(chat, ContactListActivity.class).get();
		// Waits until the number of visible contact names matches the expected friend count;
		// header rows have no visible tv_name, so texts() leaves them out of the count.
		assertTrue(TestServer.await(() -> texts(contacts, R.id.lv_contactlist, R.id.tv_name).size() == friends));
		return contacts;
	}

	/** The screen the given one asked for last, started (its controller, to resume it later). */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so calling it again
		// returns the start after this one. The screen is built from that same intent so its
		// extras arrive, and setup() runs create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** The screen the given one asked for a result from (skipping screens started plainly before), started. */
	private static <T extends Activity> T nextForResult(Activity from, Class<T> expected) throws Exception {
		// A one-element array because the polling lambda can only capture effectively final
		// locals, yet it has to hand the found intent back.
		final Intent[] found = new Intent[1];
		assertTrue("no " + expected.getSimpleName(), TestServer.await(() -> {
			// Each poll takes one for-result request off the queue; a request for another class is
			// dropped, and the loop keeps polling until the expected one appears.
			ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
			if (r != null && expected.getName().equals(r.intent.getComponent().getClassName())) {
				found[0] = r.intent;
			}
			return found[0] != null;
		}));
		// Plain starts recorded in the meantime are cleared so that a later next() on this screen
		// does not pick up a stale intent.
		shadowOf(from).clearNextStartedActivities();
		return Robolectric.buildActivity(expected, found[0]).setup().get();
	}

	/** One row of a list (header rows included), as its adapter binds it. */
	private static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// A null convertView makes the adapter inflate a fresh row every time, so rows that are
		// off screen or not yet laid out can still be read.
		return ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
	}

	/** The texts of one view of each row of a list (rows without that view are skipped). */
	private static List<String> texts(Activity a, int listId, int viewId) {
		List<String> texts = new ArrayList<String>();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty
		// result instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = row(a, listId, i).findViewById(viewId);
			// Invisible and gone views are skipped; for example, tv_letter shows only on the first
			// row of each initial group, so three contacts with initials A, L and Z give exactly
			// "A", "L", "Z".
			if (v != null && v.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** Whether every request the screen sent has had its reply (a late first load would redraw the labels). */
	private static boolean settled(Activity a) {
		// Reads the screen's private "queueThread" field by reflection; this works only while that
		// field exists and holds a Queue, and an empty queue counts as settled.
		Queue<?> waiting = ReflectionHelpers.getField(a, "queueThread");
		return waiting.isEmpty();
	}

	/** The texts of the tags a tag view shows. */
	private static List<String> tags(Activity a, int id) {
		TagView view = (TagView) a.findViewById(id);
		List<String> texts = new ArrayList<String>();
		// Every child of the tag view is taken to be a TextView; any other child would throw a
		// ClassCastException.
		for (int i = 0; i < view.getChildCount(); i++) {
			texts.add(((TextView) view.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static void clickTag(Activity a, int id, String text) {
		TagView view = (TagView) a.findViewById(id);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (text.equals(((TextView) view.getChildAt(i)).getText().toString())) {
				// Clicks the first child whose text matches; when no child matches, the
				// AssertionError below fails the test.
				view.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tag " + text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without simulating any key presses.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Long-presses a contact row and picks an item of the menu it opens. */
	private static void contactMenu(ContactListActivity contacts, int position, String item) {
		ListView list = (ListView) contacts.findViewById(R.id.lv_contactlist);
		// Runs pending main-looper work so the list lays out its children; getChildAt counts from
		// the first visible row, hence the subtraction.
		ShadowLooper.idleMainLooper();
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not laid out (" + list.getChildCount() + " children)", child);
		assertTrue(child.performLongClick());
		// The latest alert dialog is taken to be the menu the long press opened, and its adapter
		// items are read as MenuItems so they can be matched by title.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Taps a view and waits for a new toast with the text. */
	private static boolean clickToToast(Activity a, int id, String text) throws Exception {
		// The count is taken before the click, so an identical toast shown earlier cannot satisfy
		// the wait.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		return TestServer.await(() -> ShadowToast.shownToastCount() > shown
				&& text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Searches a user from the application screen and opens the found profile. */
	private static AddUserInfoActivity search(NewFriendsMsgActivity news, String q) throws Exception {
		type(news, R.id.et_search_content, q);
		news.findViewById(R.id.iv_search).performClick();
		// The profile is opened for a result, so it is found through nextForResult and not through
		// next().
		return nextForResult(news, AddUserInfoActivity.class);
	}

	/** The peer the chat stand-in shows. */
	private static String peer(Activity chat) {
		// Reads the first child of the chat screen's content view as a TextView; the tests compare
		// its text with the peer's chat username.
		return ((TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void contactsComeSortedByInitialOpenChatsAndADeletedFriendLeavesBothLists() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject zhang = newUser("张三");
		JsonObject alice = newUser("Alice");
		JsonObject li = newUser("李四");
		befriend(me, zhang);
		befriend(me, alice);
		befriend(me, li);
		logIn(me);

		// the chat screen lists the friends; a row opens the chat with that friend
		ChatHistoryActivity chat = chat();
		// Expects the conversations in the order the friendships were created (张三, Alice, 李四),
		// which differs from the sorted contact list below.
		assertTrue(TestServer.await(() -> texts(chat, R.id.lv_conversation, R.id.tv_name)
				.equals(Arrays.asList("张三", "Alice", "李四"))));
		((AdapterView<?>) chat.findViewById(R.id.lv_conversation)).performItemClick(null, 1, 0);
		// Conversation position 1 is Alice, so the peer shown must be "q" followed by Alice's id.
		assertEquals("q" + id(alice), peer(next(chat, ChatActivity.class).get()));

		// contacts: by pinyin initial, a letter over each group, below the header row
		ContactListActivity contacts = contacts(chat, 3);
		// Expects sorting by pinyin initial: Alice (A), 李四 (L), 张三 (Z), whatever order the
		// friendships were created in.
		assertEquals(Arrays.asList("Alice", "李四", "张三"), texts(contacts, R.id.lv_contactlist, R.id.tv_name));
		assertEquals(Arrays.asList("A", "L", "Z"), texts(contacts, R.id.lv_contactlist, R.id.tv_letter));
		((AdapterView<?>) contacts.findViewById(R.id.lv_contactlist)).performItemClick(null, 2, 0);
		// Row 0 is the header, so position 2 is the second contact, 李四.
		assertEquals("q" + id(li), peer(next(contacts, ChatActivity.class).get()));
		// the header row is no contact
		((AdapterView<?>) contacts.findViewById(R.id.lv_contactlist)).performItemClick(null, 0, 0);
		// Nothing at all is started, checked by the queue being empty after the header click.
		assertNull(shadowOf(contacts).getNextStartedActivity());

		// deleting 张三 ends the friendship on both sides
		contactMenu(contacts, 3, "删除好友");
		assertTrue(TestServer.await(() -> texts(contacts, R.id.lv_contactlist, R.id.tv_name)
				.equals(Arrays.asList("Alice", "李四"))));
		// The record must be gone from both sides, not only from the user who deleted it.
		assertNull(friend(me, zhang));
		assertNull(friend(zhang, me));
	}

	@Test
	public void aFriendMovedToTheBlackListLeavesTheContactsAndComesBack() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject li = newUser("李四");
		JsonObject wang = newUser("王五");
		befriend(me, li);
		befriend(me, wang);
		logIn(me);

		ChatHistoryActivity chat = chat();
		ContactListActivity contacts = contacts(chat, 2);
		// Position 1 is 李四, who sorts before 王五 (L before W).
		contactMenu(contacts, 1, "加入黑名单");
		assertTrue(TestServer.await(() -> texts(contacts, R.id.lv_contactlist, R.id.tv_name)
				.equals(Arrays.asList("王五"))));
		// Only my own record of 李四 is flagged; 李四's record of me keeps isBlacklist false.
		assertTrue(friend(me, li).get("isBlacklist").getAsBoolean());
		assertFalse(friend(li, me).get("isBlacklist").getAsBoolean());

		contacts.findViewById(R.id.rl_blacklist_container).performClick();
		BlackListActivity black = next(contacts, BlackListActivity.class).get();
		assertTrue(TestServer.await(() -> texts(black, R.id.lv_blacklist, R.id.tv_name).equals(Arrays.asList("李四"))));
		// Row 0 is the only black-listed friend; removing needs the confirmation dialog's positive
		// button.
		row(black, R.id.lv_blacklist, 0).findViewById(R.id.btn_remove).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions must hold together: the server flag cleared and the black list on screen
		// emptied.
		assertTrue(TestServer.await(() -> !friend(me, li).get("isBlacklist").getAsBoolean()
				&& texts(black, R.id.lv_blacklist, R.id.tv_name).isEmpty()));

		// a screen left before the server answers a removal loads its list no more
		contactMenu(contacts, 1, "加入黑名单");
		assertTrue(TestServer.await(() -> friend(me, wang).get("isBlacklist").getAsBoolean()));
		contacts.findViewById(R.id.rl_blacklist_container).performClick();
		ActivityController<BlackListActivity> left = next(contacts, BlackListActivity.class);
		assertTrue(TestServer.await(() -> texts(left.get(), R.id.lv_blacklist, R.id.tv_name).equals(Arrays.asList("王五"))));
		row(left.get(), R.id.lv_blacklist, 0).findViewById(R.id.btn_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen is destroyed right after confirming, before the server's answer arrives.
		left.pause().stop().destroy();
		// the server's answer, then whatever that answer starts
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The first pass waits for the server change and an idle AsyncTask pool, then runs the
		// main looper so the task's result is delivered. The second pass catches any task that
		// delivery started and delivers its result too.
		for (int i = 0; i < 2; i++) {
			assertTrue(TestServer.await(() -> !friend(me, wang).get("isBlacklist").getAsBoolean()
					&& tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()));
			ShadowLooper.idleMainLooper();
		}
		// The destroyed screen still shows 王五: it did not reload its list after the answer came.
		assertEquals(Arrays.asList("王五"), texts(left.get(), R.id.lv_blacklist, R.id.tv_name));

		// Both friends count as contacts again, since 李四 and 王五 were each taken off the black
		// list.
		contacts(chat, 2);
	}

	@Test
	public void aRemarkSetOnTheFriendDetailNamesTheFriendForThatUserOnly() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject wang = newUser("王五");
		befriend(me, wang);
		logIn(me);

		ChatHistoryActivity chat = chat();
		ContactListActivity contacts = contacts(chat, 1);
		// Row 1 is the only contact; tapping its avatar opens the friend detail.
		row(contacts, R.id.lv_contactlist, 1).findViewById(R.id.iv_avatar).performClick();
		UserInfoActivity info = next(contacts, UserInfoActivity.class).get();
		assertTrue(TestServer.await(() -> "王五".equals(text(info, R.id.tv_nickname))));

		info.findViewById(R.id.ll_remark_container).performClick();
		// The request is kept so its result can be handed back to the detail by hand below,
		// because the remark screen is built separately from the detail.
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		SetRemarkActivity remark = Robolectric.buildActivity(SetRemarkActivity.class, request.intent).setup().get();
		type(remark, R.id.et_remark, "老王");
		remark.findViewById(R.id.save).performClick();
		assertTrue(TestServer.await(() -> remark.isFinishing()));
		assertEquals("老王", ApiServer.str(friend(me, wang), "friendDesc"));
		// The remark is stored on my record of 王五 only; 王五's record of me gets none.
		assertNull(ApiServer.str(friend(wang, me), "friendDesc"));
		shadowOf(info).receiveResult(request.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("老王", text(info, R.id.tv_remark));

		info.findViewById(R.id.btn_sendmessage).performClick();
		assertEquals("q" + id(wang), peer(next(info, ChatActivity.class).get()));
		// The contact list now shows the remark in place of the nickname.
		assertEquals(Arrays.asList("老王"), texts(contacts(chat, 1), R.id.lv_contactlist, R.id.tv_name));
	}

	@Test
	public void anApplicationFoundBySearchIsAcceptedAndTheNewFriendShowsInTheContacts() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject zhao = newUser("赵六");
		logIn(me);

		// find 赵六 by mobile and apply with a message
		ChatHistoryActivity chat = chat();
		chat.findViewById(R.id.rl_new_friends).performClick();
		NewFriendsMsgActivity news = next(chat, NewFriendsMsgActivity.class).get();
		// The search is by 赵六's mobile number.
		AddUserInfoActivity found = search(news, ApiServer.str(zhao, "mobile"));
		assertEquals("赵六", text(found, R.id.tv_nickname));
		found.findViewById(R.id.btn_sendmessage).performClick();
		HXFriendApplyActivity apply = nextForResult(found, HXFriendApplyActivity.class);
		type(apply, R.id.et_sent_content, "我是小优");
		// The success toast is the only sign the application was sent; no friendship exists yet.
		assertTrue(clickToToast(apply, R.id.iv_send, "好友申请已发送，请等待对方验证"));

		// 赵六 sees the application, looks at the applicant and accepts
		logIn(zhao);
		ChatHistoryActivity hisChat = chat();
		hisChat.findViewById(R.id.rl_new_friends).performClick();
		NewFriendsMsgActivity his = next(hisChat, NewFriendsMsgActivity.class).get();
		assertTrue(TestServer.await(() -> texts(his, R.id.list, R.id.tv_name).equals(Arrays.asList("小优"))));
		assertEquals(Arrays.asList("我是小优"), texts(his, R.id.list, R.id.tv_reason));
		row(his, R.id.list, 0).findViewById(R.id.iv_avatar).performClick();
		// peekNextStartedActivity leaves the intent on the queue so that next() can still take and
		// check it.
		assertTrue(TestServer.await(() -> shadowOf(his).peekNextStartedActivity() != null));
		assertEquals("小优", text(next(his, AddUserInfoActivity.class).get(), R.id.tv_nickname));

		View agree = row(his, R.id.list, 0).findViewById(R.id.btn_agree);
		agree.performClick();
		assertTrue(TestServer.await(() -> friend(zhao, me) != null && friend(me, zhao) != null));
		// The agree button's own text changes to mark the application accepted.
		assertEquals(Arrays.asList("已同意"), texts(his, R.id.list, R.id.btn_agree));
		assertEquals(Arrays.asList("小优"), texts(contacts(hisChat, 1), R.id.lv_contactlist, R.id.tv_name));
	}

	@Test
	public void labelsAreCreatedSetOnAFriendListedRenamedAndRemoved() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject wang = newUser("王五");
		befriend(me, wang);
		logIn(me);

		// friend detail -> labels: a new label is selected at once and saved on the friend
		ChatHistoryActivity chat = chat();
		ContactListActivity contacts = contacts(chat, 1);
		row(contacts, R.id.lv_contactlist, 1).findViewById(R.id.iv_avatar).performClick();
		ActivityController<UserInfoActivity> info = next(contacts, UserInfoActivity.class);
		info.get().findViewById(R.id.ll_container_tag).performClick();
		SetTagActivity setTag = next(info.get(), SetTagActivity.class).get();
		// Typing waits for the screen's requests to finish, so that a first load arriving late
		// does not replace the label just created.
		assertTrue(TestServer.await(() -> settled(setTag)));
		type(setTag, R.id.et_new_tag, "同学");
		((TextView) setTag.findViewById(R.id.et_new_tag)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(TestServer.await(() -> tags(setTag, R.id.tagviewselect).equals(Arrays.asList("同学"))));
		setTag.findViewById(R.id.rl_save_container).performClick();
		assertTrue(TestServer.await(() -> setTag.isFinishing()));
		assertEquals(Arrays.asList("同学"), labelsOn(me, wang));
		// Pausing and resuming the detail makes it show the saved label.
		info.pause().resume();
		assertTrue(TestServer.await(() -> "同学".equals(text(info.get(), R.id.tv_label))));

		// contacts header -> all labels -> the friends under one, renamed there
		row(contacts, R.id.lv_contactlist, 0).findViewById(R.id.rl_tags).performClick();
		ActivityController<AllTagActivity> all = next(contacts, AllTagActivity.class);
		assertTrue(TestServer.await(() -> texts(all.get(), R.id.lv_taglist, R.id.tvTagName).equals(Arrays.asList("同学"))));
		((AdapterView<?>) all.get().findViewById(R.id.lv_taglist)).performItemClick(null, 0, 0);
		TagFriendsActivity members = next(all.get(), TagFriendsActivity.class).get();
		assertTrue(TestServer.await(() -> texts(members, R.id.gv_member, R.id.tv_name).equals(Arrays.asList("王五"))));
		type(members, R.id.et_tag_name, "老同学");
		members.findViewById(R.id.rl_save_container).performClick();
		assertTrue(TestServer.await(() -> members.isFinishing()));
		all.pause().resume();
		// The rename shows only after the label list is resumed.
		assertTrue(TestServer.await(() -> texts(all.get(), R.id.lv_taglist, R.id.tvTagName).equals(Arrays.asList("老同学"))));

		// taking the friend's only label off
		info.get().findViewById(R.id.ll_container_tag).performClick();
		SetTagActivity again = next(info.get(), SetTagActivity.class).get();
		assertTrue(TestServer.await(() -> tags(again, R.id.tagviewall).equals(Arrays.asList("老同学"))));
		clickTag(again, R.id.tagviewall, "老同学");
		// Clicking the label in the all-labels view deselects it at once, leaving the selected
		// view empty.
		assertTrue(tags(again, R.id.tagviewselect).isEmpty());
		again.findViewById(R.id.rl_save_container).performClick();
		assertTrue(TestServer.await(() -> again.isFinishing()));
		assertTrue(labelsOn(me, wang).isEmpty());
		info.pause().resume();
		// With no label left, the label text on the detail becomes empty.
		assertTrue(TestServer.await(() -> "".equals(text(info.get(), R.id.tv_label))));
	}

	@Test
	public void searchingNobodyAndApplyingWithoutAMessageAreRefused() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject zhao = newUser("赵六");
		logIn(me);
		ChatHistoryActivity chat = chat();
		chat.findViewById(R.id.rl_new_friends).performClick();
		NewFriendsMsgActivity news = next(chat, NewFriendsMsgActivity.class).get();
		type(news, R.id.et_search_content, "没有这个人");
		// A search for a name no user has ends in the not-found toast and opens no profile.
		assertTrue(clickToToast(news, R.id.iv_search, "没找到相关用户"));

		AddUserInfoActivity found = search(news, ApiServer.str(zhao, "mobile"));
		found.findViewById(R.id.btn_sendmessage).performClick();
		HXFriendApplyActivity apply = nextForResult(found, HXFriendApplyActivity.class);
		// Sending with the message left empty is refused with a toast.
		assertTrue(clickToToast(apply, R.id.iv_send, "请填写验证信息"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void anApplicationReachesOnlyItsAddresseeAndNobodyAppliesToThemself() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject zhao = newUser("赵六");
		JsonObject qian = newUser("钱七");
		logIn(me);
		ChatHistoryActivity chat = chat();
		chat.findViewById(R.id.rl_new_friends).performClick();
		NewFriendsMsgActivity news = next(chat, NewFriendsMsgActivity.class).get();

		// oneself: the apply screen says so instead of sending
		AddUserInfoActivity self = search(news, ApiServer.str(me, "mobile"));
		self.findViewById(R.id.btn_sendmessage).performClick();
		HXFriendApplyActivity applySelf = nextForResult(self, HXFriendApplyActivity.class);
		type(applySelf, R.id.et_sent_content, "你好");
		applySelf.findViewById(R.id.iv_send).performClick();
		// Applying to oneself starts a screen carrying the message in its "msg" extra instead of
		// showing the sent toast.
		Intent alert = shadowOf(applySelf).getNextStartedActivity();
		assertEquals("不能添加自己为好友", alert.getStringExtra("msg"));

		AddUserInfoActivity found = search(news, ApiServer.str(zhao, "mobile"));
		found.findViewById(R.id.btn_sendmessage).performClick();
		HXFriendApplyActivity apply = nextForResult(found, HXFriendApplyActivity.class);
		type(apply, R.id.et_sent_content, "你好");
		assertTrue(clickToToast(apply, R.id.iv_send, "好友申请已发送，请等待对方验证"));

		// neither the applicant nor a third user gets it, the addressee does
		for (JsonObject u : Arrays.asList(me, qian, zhao)) {
			logIn(u);
			NewFriendsMsgActivity list = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
			assertEquals(u == zhao ? 1 : 0, ((AdapterView<?>) list.findViewById(R.id.list)).getAdapter().getCount());
		}
		// no friendship before it is accepted
		assertNull(friend(me, zhao));
	}

	@Test
	public void labelsBelongToTheirUserAndARenameToATakenNameFails() throws Exception {
		JsonObject me = newUser("小优");
		JsonObject other = newUser("王五");
		JsonObject wang = newUser("孙八");
		befriend(me, wang);
		befriend(other, wang);
		logIn(me);
		ChatHistoryActivity chat = chat();
		ContactListActivity contacts = contacts(chat, 1);
		row(contacts, R.id.lv_contactlist, 1).findViewById(R.id.iv_avatar).performClick();
		UserInfoActivity info = next(contacts, UserInfoActivity.class).get();
		info.findViewById(R.id.ll_container_tag).performClick();
		SetTagActivity setTag = next(info, SetTagActivity.class).get();
		assertTrue(TestServer.await(() -> settled(setTag)));
		// Two labels are created and selected in one visit, each waited for before the next is
		// typed.
		for (String name : Arrays.asList("家人", "球友")) {
			type(setTag, R.id.et_new_tag, name);
			((TextView) setTag.findViewById(R.id.et_new_tag)).onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertTrue(TestServer.await(() -> tags(setTag, R.id.tagviewselect).contains(name)));
		}
		setTag.findViewById(R.id.rl_save_container).performClick();
		assertTrue(TestServer.await(() -> setTag.isFinishing()));

		// renaming 家人 to 球友 is refused and keeps both names
		row(contacts, R.id.lv_contactlist, 0).findViewById(R.id.rl_tags).performClick();
		AllTagActivity all = next(contacts, AllTagActivity.class).get();
		assertTrue(TestServer.await(() -> texts(all, R.id.lv_taglist, R.id.tvTagName).equals(Arrays.asList("家人", "球友"))));
		((AdapterView<?>) all.findViewById(R.id.lv_taglist)).performItemClick(null, 0, 0);
		TagFriendsActivity members = next(all, TagFriendsActivity.class).get();
		type(members, R.id.et_tag_name, "球友");
		// Renaming 家人 to the name 球友 that is already taken gives the failure toast, and both
		// labels stay on the friend.
		assertTrue(clickToToast(members, R.id.rl_save_container, "修改标签失败"));
		assertEquals(Arrays.asList("家人", "球友"), labelsOn(me, wang));

		// the other friend of 孙八 has none of these labels
		logIn(other);
		// The other user's all-labels screen is built directly, with no chain of screens leading
		// to it.
		AllTagActivity others = Robolectric.buildActivity(AllTagActivity.class).setup().get();
		assertTrue(TestServer.await(() -> settled(others)));
		assertEquals(0, ((AdapterView<?>) others.findViewById(R.id.lv_taglist)).getAdapter().getCount());
		assertTrue(labelsOn(other, wang).isEmpty());
	}
}
