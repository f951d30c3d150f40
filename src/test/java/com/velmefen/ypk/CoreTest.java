/*
 * Checks the request core that screens use, against the in-process API server. SmsScreen sends an
 * SMS request through TemplateActivity.processThread and keeps whichever of the success or error
 * callbacks fires, and tests wait on those fields with TestServer.await. Other tests call
 * BaseHttpClient.callYlService directly to see how wrong signs, bad input and an unreachable host
 * come back, and check the password cipher and the SMS task against the server's state.
 */
package com.velmefen.ypk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velmefen.ypk.connection.BaseHttpClient;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.message.MessageType;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.server.ApiServer;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.task.HttpsTask;

import java.util.HashMap;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The request core as the screens use it, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private static ApiServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.get();
	}

	/** A screen built on TemplateActivity, as the app's screens are. */
	public static class SmsScreen extends TemplateActivity {
		MessageParameter ok;
		MessageParameter error;

		void send(String mobile) {
			MessageParameter mp = new MessageParameter();
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("mobile", mobile);
			mp.stringParams.put("type", "1");
			mp.stringParams.put("sign", ApiCore.sign("mobile", mobile, "type", "1"));
			processThread(mp, new CodeParser());
		}

		@Override
		protected String prepareURL(MessageParameter mp) {
			// Returned without a host, so the template is expected to add the prefix itself.
			return "/user/sms";
		}

		@Override
		protected void parseResponseData(MessageParameter mp) throws JSONException {
			ok = mp;
		}

		@Override
		protected void parseErrorData(MessageParameter mp) {
			error = mp;
		}
	}

	/**
	 * Takes the sign as a parameter so a test can pass one that does not match the fields sent.
	 */
	private static MessageParameter sms(String mobile, String sign) throws JSONException {
		MessageParameter mp = new MessageParameter();
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("mobile", mobile);
		mp.stringParams.put("type", "1");
		mp.stringParams.put("sign", sign);
		return BaseHttpClient.callYlService(mp, URLFactory.PRE_URL + "/user/sms", new CodeParser());
	}

	@Test
	public void screenRequestComesBackParsed() throws Exception {
		final SmsScreen screen = Robolectric.buildActivity(SmsScreen.class).setup().get();
		screen.send("13912340001");
		assertTrue(TestServer.await(() -> screen.ok != null));
		Code code = (Code) screen.ok.messageInfo;
		assertEquals(0, code.getData());
		assertNotNull(code.getDigestCode());
		assertNotNull(server.smsCode("13912340001"));
	}

	@Test
	public void serverErrorReachesTheScreenAsItsCode() throws Exception {
		final SmsScreen screen = Robolectric.buildActivity(SmsScreen.class).setup().get();
		screen.send("13800000000");
		assertTrue(TestServer.await(() -> screen.error != null));
		// This mobile makes the server answer with an error, which reaches parseErrorData as the
		// bare code.
		assertEquals(1041, screen.error.messageInfo);
	}

	@Test
	public void wrongSignAndBadMobileAreRefused() throws Exception {
		// Signed with type "0" while "1" is sent, so the server's sign check fails with 9999.
		MessageParameter wrongSign = sms("13912340002", ApiCore.sign("mobile", "13912340002", "type", "0"));
		assertEquals(MessageType.MESSAGE_ERROR, wrongSign.message.what);
		assertEquals(9999, wrongSign.messageInfo);
		MessageParameter badMobile = sms("1391234", ApiCore.sign("mobile", "1391234", "type", "1"));
		assertEquals(1004, badMobile.messageInfo);
		MessageParameter noServer = new MessageParameter();
		// Port 1 on the loopback refuses connections, so the call ends as a network failure rather
		// than a server error code.
		BaseHttpClient.callYlService(noServer, "http://127.0.0.1:1/user/sms", new CodeParser());
		assertEquals(MessageType.MESSAGE_NETWORK_FAIL, noServer.message.what);
	}

	@Test
	public void encryptedPasswordIsReadBackByTheServer() {
		assertEquals("pay-123456", server.decrypt(ApiCore.encrypt("pay-123456")));
	}

	@Test
	public void smsTaskLeavesACodeOnTheServer() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		new HttpsTask().execute("13912340003", context);
		assertTrue(TestServer.await(() -> server.smsCode("13912340003") != null));
		// The task runs in the background, so the code is polled for before its six-character
		// length is checked.
		assertEquals(6, server.smsCode("13912340003").length());
	}
}
