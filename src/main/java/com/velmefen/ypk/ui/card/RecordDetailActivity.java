/*
 * Shows one trade record in two stages. First, the MyCardRecord passed as the "info" extra fills
 * the order number, amount, pay type and time. Then a detail request for the same id is sent with
 * the stored user token. prepareURL builds a GET path from info.getId() plus an ApiCore signature,
 * so info must be set before initdata runs. The parsed response replaces info, and only a record
 * with a real shop id reveals the shop section and wires its two click handlers, which then read
 * shop id and phone from that newer object.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCardRecord;
import com.velmefen.ypk.model.parser.MyCardRecordDetailParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import org.json.JSONException;

/**
 * 订单详情
 */
public class RecordDetailActivity extends TemplateActivity implements View.OnClickListener{

	private MyCardRecord info;
	private MessageParameter mp;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_record_detail);
		context = this;
		// The intent must carry "info"; initViwe and prepareURL both dereference it.
		info = (MyCardRecord) getIntent().getSerializableExtra("info");
		initViwe();
		initdata();
	}
	/**
	 * 获取详情
	 */
	private void initdata() {
		mp = new MessageParameter();
		// activityType 0 is the only request this screen sends, and prepareURL and
		// parseResponseData branch on it.
		mp.activityType = 0;
		processThread(mp,new MyCardRecordDetailParser(),false,ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	private void initViwe() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_record_detail_title);
		setText(R.id.tvDetailNumber, info.getOrderNo());
		setText(R.id.tvDetailMoney, info.getMoney());
		setText(R.id.tvDetailType, info.getShowPayType());
		setText(R.id.tvDetailTime, info.getCreateTime());
	}
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// On the error path messageInfo holds an Integer code; 501 gets an extra toast after the
		// base class has handled the error.
		int errCode = (Integer) mp.messageInfo;
		if (errCode == 501) {
			ZhudiToastSingle.showToast(context, "无效的参数或值", false);
		}
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 0){
			// From here on, info is the parsed detail object, so the shop and phone clicks use the
			// detail's values rather than the intent's.
			info = (MyCardRecord) mp.messageInfo;
			if(info != null){
				// A null shop id or "0" means the record has no shop, so the shop rows stay hidden
				// and have no click listeners.
				if(info.getShopId() != null && !info.getShopId().equals("0")){
					setText(R.id.tvShopName, info.getCompanyShopName());
					setText(R.id.tvAddress, info.getAddress());
					setText(R.id.tvTime, info.getCreateTime());
					visibility(R.id.llShopDetail);
					visibility(R.id.rlShopDetail);
					visibility(R.id.shopLine);
					findViewById(R.id.rlShopDetail).setOnClickListener(this);
					findViewById(R.id.ivPhone).setOnClickListener(this);
				}
				
			}
		}
		
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String method = null;
		if(mp.activityType == 0){
			method = "/tradeRecord/detail";
			String sign = ApiCore.sign("id",info.getId());
			// For id "15" this yields "/tradeRecord/detail?id=15&sign=" followed by the signature
			// of the pair ("id", "15").
			method = method + "?id=" + info.getId() +"&sign="+sign;
		}
		return method;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlShopDetail://查看商家信息
			Bundle b = new Bundle();
			b.putString("id", info.getShopId());
			startIntentBundleClass(b, ShopDetailActivity.class);
			break;
		case R.id.ivPhone://拨打电话
			// An empty phone number shows a toast instead of dialing.
			if(ZhudiStrUtil.isEmpty(info.getTelphone())){
				ZhudiToastSingle.showToast(this, R.string.mycard_position_no_phone, false);
			} else {
				goCallPhone(info.getTelphone());
			}
			break;
		default:
			break;
		}
	}
}
