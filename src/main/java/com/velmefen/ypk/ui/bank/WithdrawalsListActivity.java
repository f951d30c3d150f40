/*
 * Lets the user pick the bank card for a withdrawal from the list passed in by
 * WithdrawalsActivity. The first card is preselected, and row taps move a single selection flag
 * that the adapter redraws. The selected card's id, masked number and bank name are tracked in
 * fields. On the button, these fields and the incoming amount are forwarded to
 * WithdrawalsSecondActivity.
 */
package com.velmefen.ypk.ui.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.WithdrawalsAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.BankCardList;

import java.util.List;

import org.json.JSONException;

/**
 * 类描述： 提现选择银行卡
*/
public class WithdrawalsListActivity extends TemplateActivity implements OnClickListener{

	private Context context;
	private MessageParameter mp;
	private List<BankCardList> bankCardList;
	private String bankCardId;
	private String bankCardnum;
	private String bankCardname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals_list);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.bank_withdrawals);
		findViewById(R.id.btn).setOnClickListener(this);
		// The cards arrive as an intent extra rather than from a request, which is why prepareURL
		// returns null and parseResponseData does nothing.
		bankCardList = (List<BankCardList>) getIntent().getSerializableExtra("cardList");
		// Preselecting the first card gives the next step a card even if the user taps no row;
		// with a null or empty list the three card fields stay null and are passed on as null.
		if(bankCardList!=null && bankCardList.size()>0){
			bankCardList.get(0).setChioce(true);
			bankCardId = bankCardList.get(0).getId();
			bankCardnum = bankCardList.get(0).getCardNoHidden();
			bankCardname = bankCardList.get(0).getBankName();
		}
		final WithdrawalsAdapter adapter = new WithdrawalsAdapter(context, bankCardList);
		ListView lv = (ListView)findViewById(R.id.lvCard);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Walks the whole list so that only the tapped row is marked chosen and every
				// other row is cleared; notifyDataSetChanged then redraws the marks.
				for(int i=0;i<bankCardList.size();i++){
					if(i==arg2){
						bankCardList.get(i).setChioce(true);
						bankCardId = bankCardList.get(i).getId();
						bankCardnum = bankCardList.get(i).getCardNoHidden();
						bankCardname = bankCardList.get(i).getBankName();
					}else{
						bankCardList.get(i).setChioce(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn://下一步
			Bundle bundle = new Bundle();
			// money is forwarded unchanged from the extra WithdrawalsActivity set, alongside the
			// selected card's id, masked number and bank name.
			bundle.putString("money", getIntent().getStringExtra("money"));
			bundle.putString("bankCardId", bankCardId);
			bundle.putString("bankCardnum", bankCardnum);
			bundle.putString("bankCardname", bankCardname);
			startIntentBundleClass(bundle, WithdrawalsSecondActivity.class);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
	}
}
