package com.velmefen.ypk.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.UserCouponParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 代金券领取结果。传入"coupon"(扫到的券地址，如"...?c=12&u=&i=56")，
 * 用已登录账号领取c=后的券并显示结果。
 */
public class CouponResultActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	private MessageParameter mp;
	private String couponId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_result);
		context = this;
		initView();
		couponId = parseValue(getIntent().getStringExtra("coupon"), "c=");
		initData();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.coupon_result_title);
		findViewById(R.id.tv_back_to_home).setOnClickListener(this);
	}

	/** 取key之后到下一个"&"为止的值，没有key时为空串 */
	private static String parseValue(String url, String key) {
		if (url == null) {
			return "";
		}
		int position = url.indexOf(key);
		if (position < 0) {
			return "";
		}
		return url.substring(position + key.length()).split("&")[0];
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("couponId", couponId);
		mp.stringParams.put("sign", ApiCore.sign("couponId", couponId));
		processThread(mp, new UserCouponParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	private void showResult(boolean success, int text) {
		((ImageView) findViewById(R.id.iv_tip)).setImageResource(success ? R.drawable.coupon_success
				: R.drawable.coupon_fail);
		setText(R.id.tv_tip, text);
		visibility(R.id.ll_container);
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			showResult(true, R.string.coupon_get_success);
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		int code = (Integer) mp.messageInfo;
		if (code == 8001) {
			showResult(false, R.string.coupon_error8001);
		} else if (code == 8002) {
			showResult(false, R.string.coupon_error8002);
		} else {
			showResult(false, R.string.coupon_get_fail);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/v2/posCoupon/couponUser";
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_to_home:
			finish();
			break;
		default:
			break;
		}
	}
}
