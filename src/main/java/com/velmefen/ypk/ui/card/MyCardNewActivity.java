/*
 * Shows the user's cards as one list made of three consecutive runs (activated, not yet activated,
 * being applied for), reloaded from /card/list every time the page resumes. parseResponseData
 * rebuilds the list and the three run lengths, then showCards hands both to a fresh MyCardAdapter.
 * The item-click handler and the adapter use those lengths to tell which run a position falls in.
 * Taps on activated cards open the balance page, taps on unactivated ones open activation, and the
 * bind and apply buttons open their own flows.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.MyCardAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCard;
import com.velmefen.ypk.model.NewMyCard;
import com.velmefen.ypk.model.parser.NewMyCardListParser;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的优品卡：已激活、未激活、申领中三段依次列出
 */
public class MyCardNewActivity extends TemplateActivity implements View.OnClickListener {

	private Context context;
	private MessageParameter mp = null;
	private ListView lvCard;
	/**
	 * Holds the three runs joined in adapter order; each load replaces this list with a new one
	 * rather than clearing it.
	 */
	private List<MyCard> cards = new ArrayList<MyCard>();
	/** 三段的张数，顺序同MyCardAdapter */
	private int activatCount, unActivatCount, cardAppCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_new);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_title);
		findViewById(R.id.btnBinding).setOnClickListener(this);
		findViewById(R.id.btnApply).setOnClickListener(this);
		lvCard = (ListView) findViewById(R.id.lvCard);
		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are split by the run lengths. With 2 activated, 1 unactivated and 3
				// applying cards, positions 0 and 1 open the balance page, 2 opens activation, and
				// 3 to 5 do nothing.
				if (position < activatCount) {
					// 已激活的卡：查余额
					startIntentClass(BalanceActivity.class);
				} else if (position < activatCount + unActivatCount) {
					jihuo();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 激活、解绑、绑定、申领后回到本页都重新取列表
		initData();
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		// The cached login token goes with the request, and activityType 0 routes the reply to
		// parseResponseData and the URL choice in prepareURL.
		processThread(mp, new NewMyCardListParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	/** 激活未收到的卡（MyCardAdapter调用） */
	public void jihuo() {
		startIntentForResult(ActivationCardActivity.class, 1);
	}

	/** 解绑已激活的卡（MyCardAdapter调用），id为MyCard.getId() */
	public void jiebang(String id) {
		// Stays empty when no card has the given id, or when id is null, so the unbind page still
		// opens with only the id and mobile.
		String cardNo = "";
		for (MyCard card : cards) {
			if (id != null && id.equals(card.getId())) {
				cardNo = card.getHideCardNo();
				break;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("cardId", id);
		bundle.putString("cardNo", cardNo);
		bundle.putString("mobile", ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile"));
		startIntentBundleClass(bundle, CancelBindCardActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBinding:
			startIntentForResult(BindingFirstActivity.class, 2);
			break;
		case R.id.btnApply:
			startIntentForResult(GetCardActivity.class, 3);
			break;
		default:
			break;
		}
	}

	/** 去掉空项后追加，返回追加的张数 */
	private int addAll(List<MyCard> from) {
		// Skipping null entries keeps each returned count equal to the number of rows it adds, so
		// the run boundaries used in onItemClick line up with list positions.
		int count = 0;
		if (from != null) {
			for (MyCard card : from) {
				if (card != null) {
					cards.add(card);
					count++;
				}
			}
		}
		return count;
	}

	private void showCards() {
		// A new adapter is built on each call so it receives the current run lengths together with
		// the list.
		lvCard.setAdapter(new MyCardAdapter(this, context, cards, activatCount, unActivatCount, cardAppCount));
		// An empty result, including one after a failed load, hides the list and shows the no-data
		// text.
		if (cards.size() == 0) {
			visibility(R.id.tvNoData);
			gone(lvCard);
		} else {
			gone(R.id.tvNoData);
			visibility(lvCard);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			NewMyCard data = (NewMyCard) mp.messageInfo;
			cards = new ArrayList<MyCard>();
			// Counts are reset before filling, so a null payload leaves an empty list with every
			// run at zero. The three addAll calls must stay in this order to match the adapter's
			// layout.
			activatCount = unActivatCount = cardAppCount = 0;
			if (data != null) {
				activatCount = addAll(data.getActivatList());
				unActivatCount = addAll(data.getUnActivatList());
				cardAppCount = addAll(data.getCardAppList());
			}
			showCards();
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		if (mp.activityType == 0) {
			// On a failed load the previous cards are dropped, so the page shows no data rather
			// than the old list.
			cards = new ArrayList<MyCard>();
			activatCount = unActivatCount = cardAppCount = 0;
			showCards();
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/card/list";
		}
		return null;
	}
}
