/*
 * Lists the user's coupons in three tabs, unused, used and expired, which set the static type to
 * 1, 2 and 3. initData sends an activityType 0 request, and prepareURL builds the list URL from
 * type and a signature of it. Each response with a non-null list replaces the list and its
 * adapter. Tapping a coupon that has a shopId opens ShopDetailActivity with that id.
 */
package com.velmefen.ypk.ui.facepay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.VouchersAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Vouchers;
import com.velmefen.ypk.model.parser.VouchersParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.List;

import org.json.JSONException;

/**
 * 优惠券
 * 
 */
public class VouchersActivity extends TemplateActivity implements View.OnClickListener {
	private Context context;
	private ListView lv;
	/**
	 * Assigned only when a response arrives, so the item click handler relies on a list having
	 * loaded.
	 */
	private List<Vouchers> list;
	private VouchersAdapter adapter;
	private MessageParameter mp;
	/**
	 * Static and public, so the value is shared across instances and readable from other classes.
	 * prepareURL reads it to choose which coupons to fetch.
	 */
	public static int type = 1;// 优惠券类型（全局变量）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// Resets to 1, so every new screen starts on the unused tab even if an earlier instance
		// left another value.
		type = 1;
		initView();
		initData();
	}
	/**
	 * 界面加载
	 */
	private void initView() {
		// 返回
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.quan);
		// 未使用
		findViewById(R.id.rllyNotUse).setOnClickListener(this);
		// 已使用
		findViewById(R.id.rllyUsed).setOnClickListener(this);
		// 已过期
		findViewById(R.id.rlUseDate).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Coupons without a shopId do nothing when tapped.
				if (list.get(arg2).getShopId() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id",
							list.get(arg2).getShopId());
					startIntentBundleClass(bundle, ShopDetailActivity.class);
				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		// The stored login token is sent along with the request.
		processCircleThread(mp, new VouchersParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 未使用
		case R.id.rllyNotUse:
			// Tapping the current tab does nothing. type is set before initData because prepareURL
			// reads it to build the URL. The text colours then mark the chosen tab yellow and the
			// other two black.
			if (type != 1) {
				type = 1;
				initData();
				((TextView) findViewById(R.id.tvNotUse)).setTextColor(getResources()
						.getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvUsed)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvUsedate)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
			}
			break;
		// 已使用
		case R.id.rllyUsed:
			// Same pattern for the used tab (type 2).
			if (type != 2) {
				type = 2;
				initData();
				((TextView) findViewById(R.id.tvNotUse)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvUsed)).setTextColor(getResources()
						.getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvUsedate)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
			}
			break;
		// 已过期
		case R.id.rlUseDate:
			// Same pattern for the expired tab (type 3).
			if (type != 3) {
				type = 3;
				initData();
				((TextView) findViewById(R.id.tvNotUse)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvUsed)).setTextColor(getResources()
						.getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvUsedate)).setTextColor(getResources()
						.getColor(R.color.commen_yellow));
			}
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			List<Vouchers> result = (List<Vouchers>) mp.messageInfo;
			// A null result keeps the previous list and adapter on screen.
			if (result != null) {
				list = result;
				adapter = new VouchersAdapter(context, list);
				lv.setAdapter(adapter);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		// Types other than 0 get a null URL.
		if (mp.activityType == 0) {
			String sign = ApiCore.sign("type", type);
			// For type 2 this yields "/v2/coupon/list?type=2&sign=" followed by the signature of
			// the pair ("type", 2).
			url = "/v2/coupon/list?type=" + type + "&sign=" + sign;
		}
		return url;
	}
}
