/*
 * Collects a name, an address and an SMS verification code for the mobile stored in shared
 * preferences, checks the code with the server, and on success opens CheckInformationActivity with
 * the entered data and the digestCode returned by the SMS request. The two requests share mp and
 * the template callbacks, activityType 0 being the SMS send and 1 the code check. A 60-second
 * TimeCount disables the send button after a successful send and re-enables it at the end, and
 * onDestroy cancels it. RESULT_OK from the confirm screen is passed back to the caller and this
 * screen finishes.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiCircularImage;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 本类用于领取易付卡页面
 */
public class GetCardActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;// 上下文环境

	private MessageParameter mp = null;// http请求对象

	private Button btnCode;
	private String phone;// 手机号码
	/**
	 * Shared singleton; initLoader must initialise it before initView displays the avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();// 用于显示图片的核心类
	private DisplayImageOptions options;// 为显示图片提供配置类
	private ZhudiCircularImage ciUserPic;// 用户头像
	private String name;
	private String address;
	private String code;
	/**
	 * Set from the SMS response; if no code was requested here it is still null when forwarded to
	 * the confirm screen.
	 */
	private String digestCode;

	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_getypk);
		MainApplication.getInstance().addActivity(this);

		context = this;
		// 60000 ms total with 1000 ms ticks, so the button counts down about sixty seconds one
		// second at a time.
		time = new TimeCount(60000, 1000);

		initLoader();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching btnCode after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	private void initLoader() {
		// The same placeholder drawable covers loading, an empty URI and a failed load; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_user_head)
				.showImageForEmptyUri(R.drawable.ic_user_head)
				.showImageOnFail(R.drawable.ic_user_head).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Needs context, which is why onCreate assigns context before calling initLoader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));

		setText(R.id.tvTitle, R.string.user_get_ypk);

		// 获取用户信息
		phone = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
				"mobile");
		// phone, read once above, is the mobile used by both the SMS and the code-check requests.
		setText(R.id.tvTel, phone);

		setText(R.id.tvUserName, ZhudiSharedPreferenceUtil.getSharedPreferences(context,
				"user", "username"));
		ciUserPic = (ZhudiCircularImage) findViewById(R.id.ciUserPic);
		imageLoader.displayImage(ZhudiSharedPreferenceUtil
				.getSharedPreferences(context, "user", "preLogo"), ciUserPic,
				options);

		btnCode = (Button) findViewById(R.id.butGetCode);
		btnCode.setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// 获取
			if (filterClick(null)) {
				// Fields are checked in the order name, address, code; the first empty one shows
				// its toast and stops the click.
				name = getEditText(R.id.edtvName);
				address = getEditText(R.id.edtvAdd);
				code = getEditText(R.id.edtvCode);

				if (ZhudiStrUtil.isEmpty(name)) {
					ZhudiToastSingle.showToast(context, R.string.name_empty,
							false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(address)) {
					ZhudiToastSingle.showToast(context,
							R.string.user_address_input_tishi, false);
					return;
				}
				if (ZhudiStrUtil.isEmpty(code)) {
					ZhudiToastSingle.showToast(context,
							R.string.no_verification, false);
					return;
				}
				// 校验验证码
				mp = new MessageParameter();
				// This request only verifies the code; the card application itself is sent later
				// from CheckInformationActivity.
				mp.activityType = 1;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				mp.stringParams.put("code", code);

				// The signature covers exactly the mobile and code pairs put into stringParams.
				String sign = ApiCore.sign("mobile", phone, "code", code);
				mp.stringParams.put("sign", sign);

				processThread(mp, new BooleanParser());
			}
			break;
		case R.id.butGetCode:
			// 获取验证码
			if (filterClick(null)) {
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("mobile", phone);
				// The type "0" value is both sent and signed, so the two must change together.
				mp.stringParams.put("type", "0");

				String sign = ApiCore.sign("mobile", phone, "type", "0");

				mp.stringParams.put("sign", sign);
				processThread(mp, new CodeParser());
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			Code c = (Code) mp.messageInfo;
			if (c != null) {
				// digestCode is saved whatever the status; 0 starts the countdown and shows
				// success, 1, 2 and 3 show distinct errors, and any other value shows nothing.
				int codeNumber = c.getData();
				digestCode = c.getDigestCode();
				if (codeNumber == 0) {
					time.start();
					ZhudiToastSingle.showToast(context, R.string.code_success,
							false);
				} else if (codeNumber == 1) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification5, false);
				} else if (codeNumber == 2) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification3, false);
				} else if (codeNumber == 3) {
					ZhudiToastSingle.showToast(context,
							R.string.error_verification6, false);
				}
			} else {
				// A null Code means the send could not be parsed, so a generic failure toast is
				// shown.
				ZhudiToastSingle.showToast(context, R.string.error_send_fail,
						false);
			}
		} else if (mp.activityType == 1) {
			boolean b = (Boolean) mp.messageInfo;
			// 验证码验证
			if (b) {
				Bundle bundle = new Bundle();
				bundle.putString("contact", name);
				bundle.putString("address", address);
				// Taken from the tvTel text, which initView filled with phone.
				bundle.putString("mobile", getTextView(R.id.tvTel));
				bundle.putString("digestCode", digestCode);
				// Request code 3; onActivityResult below handles the returned result.
				startIntentBundleForResult(bundle,
						CheckInformationActivity.class, 3);
			} else {
				ZhudiToastSingle.showToast(context,
						R.string.verification_error2, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			url = "/user/sms";
		} else if (mp.activityType == 1) {
			url = "/user/checkMobileCode";
		}
		return url;
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// At the end the button shows the resend text and accepts clicks again.
			btnCode.setText(getText(R.string.again_sendpwd));
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Example: 42000 ms left shows "42" plus the seconds string; integer division
			// truncates, so 59999 shows 59.
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding RESULT_OK closes this screen together with the confirm screen that returned
		// it.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
