/*
 * Builds the "find" tab as a pull-to-refresh list whose rows come from a server response. onCreate
 * sets up the views, then calls initData, which passes a fresh MessageParameter and a FindParser
 * to processThread. prepareURL supplies the signed request path. parseResponseData takes the Find
 * from mp.messageInfo, turns its switches into Event rows and refills the adapter. On failure,
 * parseErrorData ends the refresh. mEvent is shared between the parse step and the click handler,
 * which picks a screen for each row from its flag string.
 */
package com.velmefen.ypk.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.FindRT3Adapter;
import com.velmefen.ypk.connection.URLFactory;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Find;
import com.velmefen.ypk.model.parser.FindParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.action.ChatHistoryActivity;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.velmefen.ypk.ui.facepay.ZxingActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyHomeActivity;
import com.umeng.socialize.utils.Log;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * 发现
 * 
 */
public class FindRT3Activity extends TemplateActivity {

	private ZhudiPullListView mListView;
	private FindRT3Adapter mFindRT3Adapter;
	/**
	 * Rows from the latest successful response, in the same order as the adapter. onItemClick
	 * looks them up here.
	 */
	private List<Event> mEvent;

	/**
	 * Sent as the type query value and also signed in prepareURL.
	 */
	private int type = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_rt3);
		initView();
		initData();
	}

	private void initView() {
		gone(R.id.rlBack);
		setText(R.id.tvTitle, R.string.main_found);

		View mView = findViewById(R.id.rllyZxing);
		visibility(mView);
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntentClass(ZxingActivity.class);
			}
		});

		mListView = (ZhudiPullListView) findViewById(R.id.mListView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setPullRefreshEnable(true);
		// Load-more is switched off, so onLoadMore stays empty. Only a pull-to-refresh, which
		// re-runs initData, reloads the list.
		mListView.setPullLoadEnable(false);
		mListView.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {

			}
		});

		mFindRT3Adapter = new FindRT3Adapter(this, R.layout.find_rt3_item);
		mListView.setAdapter(mFindRT3Adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is one higher than the index into mEvent, so the row at
				// position 1 maps to mEvent.get(0).
				Event e = mEvent.get(position - 1);
				if (e != null) {
					if ("activate".equals(e.getFlag())) {
						startIntentClass(ActionActivity.class);
					} else if ("date".equals(e.getFlag())) {

						// ChatHistoryActivity opens when judgeEmptySharedPreferences returns false
						// for "username" in the "user" preferences. Otherwise the user is sent to
						// LoginActivity.
						if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(
								FindRT3Activity.this, "user", "username")) {
							Intent intent=new Intent(FindRT3Activity.this, ChatHistoryActivity.class);
							startActivity(intent);
						} else {
							Intent intent=new Intent(FindRT3Activity.this, LoginActivity.class);
							startActivity(intent);
						}
					} else if ("tour".equals(e.getFlag())) {
						Bundle bundle = new Bundle();
						// The time is in seconds. For example, 12345678 ms becomes "12345". The
						// same string is signed together with from=app and then appended as t, so
						// the signature covers exactly the two values sent in the URL.
						String time = String.valueOf(System.currentTimeMillis() / 1000);
						String sign = ApiCore.sign("from", "app", "t", time);
						bundle.putString("url",
								URLFactory.PRE_URL2 + "/tour.html?from=app"
										+ "&sign=" + sign + "&t=" + time);
						
						Log.i("test",URLFactory.PRE_URL + "/tour.html?from=app"
								+ "&sign=" + sign
								+ "&t=" + time);
						startIntentBundleClass(bundle,ZxingWebViewActivity.class);
					} else if ("buy".equals(e.getFlag())) {
						startIntentClass(CityBuyHomeActivity.class);
					}

				}
			}
		});
	}

	private void initData() {
		MessageParameter mp = new MessageParameter();
		processThread(mp, new FindParser());
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		Find mFind = (Find) mp.messageInfo;
		// The adapter is cleared and mEvent is replaced in the same step, so the rows on screen
		// and the click lookups always refer to one list. stopRefresh then closes the refresh
		// started by the pull.
		mFindRT3Adapter.clear();
		mEvent = toFindBg(mFind);
		mFindRT3Adapter.addAll(mEvent);
		mListView.stopRefresh();
	}

	/**
	 * model转成adapter用的bean
	 * 
	 * @param mFind
	 * @return
	 */
	private List<Event> toFindBg(Find mFind) {
		
		// Rows come out in fixed order: activate, date, buy, tour. Each appears only when its flag
		// is "1"; buy (the mall) is gated by getMall.
		Find.AppFindListEntity mAppFindListEntity = mFind.getAppFindList();

		List<Event> mList = new ArrayList<Event>();
		if (isOpen(mAppFindListEntity.getActivate())) {
			Event mEvent = new Event(R.drawable.find_activate,
					"activate");
			mList.add(mEvent);
		}

		if (isOpen(mAppFindListEntity.getDate())) {
			Event mEvent = new Event(R.drawable.find_date, "date");
			mList.add(mEvent);
		}

		if (isOpen(mAppFindListEntity.getMall())) {
			Event mEvent = new Event(R.drawable.mall_ad, "buy");
			mList.add(mEvent);
		}

		if (isOpen(mAppFindListEntity.getTour())) {
			Event mEvent = new Event(R.drawable.find_tour, "tour");
			mList.add(mEvent);
		}
		return mList;
	}

	private boolean isOpen(String flag) {
		// Only the exact string "1" counts as on. Null, "0" and " 1" all give false. Calling
		// equals on the literal means a null flag never throws.
		return "1".equals(flag) ? true : false;
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// 这状态type=7
		String sign = ApiCore.sign("type", type);
		// With type 7, the result is /config/facePayMaxPrice?type=7&sign= followed by the
		// signature of the pair (type, 7).
		return "/config/facePayMaxPrice?type="
				+ type + "&sign=" + sign;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The refresh is also stopped on failure, after the base class has handled the error.
		mListView.stopRefresh();
	}

	/**
	 * One list row: a drawable resource id plus the flag string that onItemClick compares with
	 * activate, date, tour and buy.
	 */
	public class Event {
		private int res;
		private String flag;

		Event(int res, String flag) {
			this.res = res;
			this.flag = flag;
		}

		public int getRes() {
			return res;
		}

		public void setRes(int res) {
			this.res = res;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

	}
}
