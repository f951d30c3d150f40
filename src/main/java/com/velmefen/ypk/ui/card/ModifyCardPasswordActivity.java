/*
 * Lets the user change a card's password: the card number and the old, new and confirmation
 * passwords are checked locally, the passwords are encrypted, and the request is signed and posted
 * with the stored token. The template callbacks branch on activityType: 1 is the password change,
 * which on success shows a toast and finishes, and 0 is a card-list request whose first card
 * number is copied into the card number field. Error codes from either request are mapped to
 * specific toasts in parseErrorData.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCard;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.MyCardListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 修改密码
 */
public class ModifyCardPasswordActivity extends TemplateActivity implements
		View.OnClickListener {
	/**
	 * Read from shared preferences in initView and sent with both requests.
	 */
	private String token;

	private Context context;

	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_password);

		context = this;

		initView();
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.mycard_change_pwd_title);
		findViewById(R.id.btnSure).setOnClickListener(this);

		token = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
				"token");
	}

	/**
	 * Requests the card list; its response prefills the card number field in parseResponseData.
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new MyCardListParser(), token);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			if (filterClick(null)) {
				String cardNumber = getEditText(R.id.etCardNumber);
				String cardOldPassword = getEditText(R.id.etCardOldPassword);
				String cardNewPassword = getEditText(R.id.etCardNewPassword);
				String cardSurePassword = getEditText(R.id.etCardSurePassword);

				// Checks run in a fixed order: the four empty checks first, then lengths (16 for
				// the card number, 6 for each password), then the match; the first failure shows
				// its toast and returns. Example: every field filled but a 15-character card
				// number gives cardnumer_error.
				if (ZhudiStrUtil.isEmpty(cardNumber)) {
					ZhudiToastSingle.showToast(context, R.string.cardId_empty,
							false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(cardOldPassword)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(cardNewPassword)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(cardSurePassword)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_empty, false);
					return;
				}
				if (cardNumber.length() != 16) {
					ZhudiToastSingle.showToast(context,
							R.string.cardnumer_error, false);
					return;
				}
				if (cardOldPassword.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.newpassword_error, false);
					return;
				}
				if (cardNewPassword.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.newpassword_error, false);
					return;
				}
				if (cardSurePassword.length() != 6) {
					ZhudiToastSingle.showToast(context,
							R.string.newpassword_error, false);
					return;
				}
				// Compared on the plain text, before encryption.
				if (!cardNewPassword.equals(cardSurePassword)) {
					ZhudiToastSingle.showToast(context,
							R.string.password_different2, false);
					return;
				}

				// 通过验证后
				mp = new MessageParameter();
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();

				mp.stringParams.put("cardNo", cardNumber);

				// Encryption happens before signing so the signature is computed over the same
				// encrypted values that are sent; the card number stays plain.
				cardOldPassword = ApiCore.encrypt(cardOldPassword);
				cardNewPassword = ApiCore.encrypt(cardNewPassword);
				cardSurePassword = ApiCore.encrypt(cardSurePassword);

				mp.stringParams.put("oldPwd", cardOldPassword);
				mp.stringParams.put("password", cardNewPassword);
				mp.stringParams.put("confirmPassword", cardSurePassword);

				String sign = ApiCore.sign("cardNo", cardNumber, "oldPwd",
						cardOldPassword, "password", cardNewPassword,
						"confirmPassword", cardSurePassword);

				mp.stringParams.put("sign", sign);

				this.processThread(mp, new BooleanParser(), token);

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// Unchecked cast; the MyCardListParser result is assumed to be a List of MyCard.
			List<MyCard> myCardItems = (List<MyCard>) mp.messageInfo;
			// A null or empty list leaves the field untouched; otherwise the first card's number
			// is filled in and the cursor is moved to its end.
			if (myCardItems != null && myCardItems.size() > 0) {
				// 用第一张卡的卡号填入输入框
				setEditText(R.id.etCardNumber, myCardItems.get(0).getMcard_no());
				((ZhudiEditTextDelete) findViewById(R.id.etCardNumber))
						.setSelection(getEditText(R.id.etCardNumber).length());
			}
		} else if (mp.activityType == 1) {
			boolean b = (Boolean) mp.messageInfo;
			// A false result does nothing here; coded failures arrive through parseErrorData.
			if (b) {
				// 修改成功
				ZhudiToastSingle.showToast(context, R.string.success_change,
						false);
				finish();
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Assumes messageInfo holds an Integer error code whenever this callback runs.
		int errCode = (Integer) mp.messageInfo;
		if (mp.activityType == 0) {
			if (errCode == 99) {
				ZhudiToastSingle
						.showToast(context, R.string.err_code99, false);
			} else if (errCode == 1) {
				ZhudiToastSingle.showToast(context, R.string.card_empty, false);
			}
		} else if (mp.activityType == 1) {
			// Codes not listed for either request get only the base handling.
			if (errCode == 1044) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify_cardpassword1044, false);
			} else if (errCode == 1054) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify_cardpassword1054, false);
			} else if (errCode == 1006) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify_cardpassword1006, false);
			} else if (errCode == 1115) {
				ZhudiToastSingle.showToast(context,
						R.string.error_modify_cardpassword1115, false);
			} else if (errCode == 1118) {
				ZhudiToastSingle.showToast(context, R.string.error1118, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			url = "/card/list";
		} else if (mp.activityType == 1) {
			url = "/card/editPwd";
		}
		// Any other activityType yields a null URL.
		return url;
	}
}
