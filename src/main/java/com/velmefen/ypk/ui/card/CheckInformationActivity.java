/*
 * Shows the contact, address and mobile passed in the launching Intent so the user can confirm
 * them, fetches a card price when the screen opens, and on confirmation posts a signed card
 * application. Both requests go through processThread with a MessageParameter whose activityType
 * (1 for the price lookup, 0 for the application) selects the URL in prepareURL and the branch in
 * parseResponseData and parseErrorData. The price response fills cardPrice, which the confirm
 * dialog formats into its message. After a successful application the success screen opens, and a
 * RESULT_OK coming back is passed to this screen's caller before it finishes.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.SystemParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.Dialog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 本类用于你点牌确认信息页面
 */
public class CheckInformationActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;// 上下文环境

	/**
	 * Replaced by each new request; its activityType tells the shared callbacks which request has
	 * returned.
	 */
	private MessageParameter mp = null;// http请求对象
	private String contact;
	private String address;
	private String mobile;
	private String digestCode;

	/**
	 * Set only by the activityType 1 response and null until then, in which case the confirm
	 * message uses "10" instead.
	 */
	private String cardPrice;// 卡面值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_information);
		MainApplication.getInstance().addActivity(this);

		// These keys match the bundle GetCardActivity builds before starting this screen.
		contact = getIntent().getStringExtra("contact");
		address = getIntent().getStringExtra("address");
		mobile = getIntent().getStringExtra("mobile");
		digestCode = getIntent().getStringExtra("digestCode");

		context = this;

		// initView reads the fields assigned above, so the extras must be read before it runs.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.user_cheak_information);

		// The etName field shows the mobile number, not the contact name.
		setText(R.id.etName, mobile);
		// Example: address "A", contact "B", mobile "C" gives "A B(收) C".
		String content = address + " " + this.contact + "(收) " + this.mobile;
		setText(R.id.etAddress, content);

		findViewById(R.id.btnNext).setOnClickListener(this);

	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 1;
		// Runs on entry, before the user can press Next, so the price is usually known by the time
		// the dialog is built; activityType 1 maps to the price URL in prepareURL.
		processThread(mp, new SystemParser(), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// 下一步
			String message = getString(R.string.user_btnsure_get_tishi);
			if (ZhudiStrUtil.isEmpty(cardPrice)) {
				message = String.format(message, "10");
			} else {
				message = String.format(message, cardPrice);
			}
			Dialog.Confirm(context, R.string.dialog_wenxin_title, message,
					R.string.dialog_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is built only when the user confirms; the cancel button
							// has a null listener, so cancelling sends nothing.
							mp = new MessageParameter();
							mp.activityType = 0;
							mp.stringParams = new HashMap<String, String>();
							// The signature covers the same five key/value pairs put into
							// stringParams below, including the constant fromBy; changing one side
							// without the other makes them disagree.
							String sign = ApiCore.sign("contact",
									CheckInformationActivity.this.contact,
									"address",
									CheckInformationActivity.this.address,
									"mobile",
									CheckInformationActivity.this.mobile,
									"digestCode",
									CheckInformationActivity.this.digestCode,
									"fromBy", "ANDROID");
							mp.stringParams.put("contact",
									CheckInformationActivity.this.contact);
							mp.stringParams.put("address",
									CheckInformationActivity.this.address);
							mp.stringParams.put("mobile",
									CheckInformationActivity.this.mobile);
							mp.stringParams.put("digestCode",
									CheckInformationActivity.this.digestCode);
							mp.stringParams.put("fromBy", "ANDROID");
							mp.stringParams.put("sign", sign);

							// Sent with the token stored under "user"/"token" in shared
							// preferences.
							processThread(
									mp,
									new BooleanParser(),
									ZhudiSharedPreferenceUtil
											.getSharedPreferences(context,
													"user", "token"));
						}
					}, R.string.dialog_cancel, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// A false result takes no action here; failures with a code arrive through
			// parseErrorData instead.
			boolean b = (Boolean) mp.messageInfo;
			if (b) {
				// Request code 3; the result comes back through onActivityResult below.
				this.startIntentForResult(BuyYPKSuccessActivity.class, 3);
				// 领取成功
			}
		} else if (mp.activityType == 1) {
			com.velmefen.ypk.model.System system = (com.velmefen.ypk.model.System) mp.messageInfo;
			if (system != null) {
				cardPrice = system.getCardPrice();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Assumes messageInfo holds an Integer error code whenever this callback runs.
		int code = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			// Only the application request gets specific messages: 1101 shows a toast, 1106 offers
			// to open the recharge screen; any other code gets just the base handling.
			if (code == 1101) {
				ZhudiToastSingle.showToast(context, R.string.error_get_card1101, false);
			} else if (code == 1106) {
				// 余额不足，提示去充值
				Dialog.Confirm(context, R.string.dialog_wenxin_title, R.string.error_get_card1106, R.string.dialog_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startIntentClass(RechargeActivity.class);
					}
				}, R.string.dialog_cancel, null);
			
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			url = "/card/apply";
		} else if (mp.activityType == 1) {
			// The price request carries its parameters in the query string, with the signature
			// computed over type 4, while the application request sends stringParams.
			String sign = ApiCore.sign("type", 4);
			url = "/config/facePayMaxPrice?type=4&sign=" + sign;
		}
		// Any other activityType yields a null URL.
		return url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding RESULT_OK lets GetCardActivity, which finishes on the same result, close as
		// well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
