/*
 * Shows the user's bank cards and links to adding a card or unbinding one. onResume calls iniData
 * each time the screen becomes visible, so the list is fetched again after returning from the add
 * or unbind screens. The type 0 response is cast to a List of BankCard and handed to a
 * BanCarAdapter, which also receives this activity. Through jiebang, the adapter can open
 * JieBangCarActivity with a card's id and number.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.BanCarAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.BankCard;
import com.velmefen.ypk.model.parser.BankCarParser;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.List;

import org.json.JSONException;

/**
 * 类描述： 银行卡卡包activity
*/
public class BankCarBagActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_carbag);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate is what refreshes the list after a card has been
		// added or unbound on another screen.
		iniData();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_car_bag);
		findViewById(R.id.rlAddCrad).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lvCard);
	}
	
	private void iniData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(mp, new BankCarParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAddCrad: //添加银行卡
			startIntentClass(AddBankCardFirstActivity.class);
			break;

		default:
			break;
		}
		
	}
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
	     switch (mp.activityType) {
		case 0:
			url = "/trbankcard/list";
			break;
		case 1:
			url = "/trbankcard/unbind";
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 0){
			List<BankCard> cardList = (List<BankCard>) mp.messageInfo;
			BanCarAdapter adapter = new BanCarAdapter(this, context, cardList);
			lv.setAdapter(adapter);
			// resetListViewHeight is applied after every new adapter so the list's height follows
			// the number of cards returned.
			resetListViewHeight(lv);
		}else if(mp.activityType == 1){
			if(ZhudiStrUtil.isEmpty(getEditText(R.id.etIDCardNum))){
				ZhudiToastSingle.showToast(context, "解绑成功", false);
				iniData();
			}else{
				ZhudiToastSingle.showToast(context, "很遗憾，解绑成功", false);
			}
		}
		
	}

	/**
	 * Passes the card id and number under "cardId" and "cardNo"; JieBangCarActivity reads these
	 * exact keys when it builds its unbind request, so renaming one side alone leaves those values
	 * null.
	 */
	public void jiebang(String id,String cardno) {
		Bundle bundle = new Bundle();
		bundle.putString("cardId", id);
		bundle.putString("cardNo", cardno);
		startIntentBundleClass(bundle, JieBangCarActivity.class);
	}
}
