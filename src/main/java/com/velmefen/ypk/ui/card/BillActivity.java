/*
 * Shows a paged transaction history in a sticky-header list, filtered by the fromBy category, or
 * only recharge records when started with action "5". Every load goes through initData, which
 * marks loading and calls processThread; prepareURL then builds the signed query from the current
 * pageNo, pageSize and fromBy fields, and parseResponseData appends the page and decides whether
 * more remain. Scrolling the footer into view requests the next page, while the All, More and
 * category controls reset the list and paging before reloading. The isLoding flag is cleared on
 * success and on each error callback so paging cannot stay blocked.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.RecentTradeRecorderAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCardRecord;
import com.velmefen.ypk.model.parser.MyCardRecordParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.stickyListHeaders.StickyListHeadersListView;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

// 我的账单
public class BillActivity extends TemplateActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private Context context;
	private StickyListHeadersListView mStickyListHeadersListView;
	private MessageParameter mp;
	private RecentTradeRecorderAdapter adapter;
	private List<MyCardRecord> recordItems = new ArrayList<MyCardRecord>();
	/**
	 * pageNo starts at 0 and rises by one per extra page; pageSize is also used to judge whether a
	 * returned page was full.
	 */
	private int pageNo = 0, pageSize = 15;
	// 全部,手机缴费,扫码支付,网络支付,电子卡支付,充值,消费
	private int[] tv = { R.id.tvAll, R.id.tvMobile, R.id.tvFacePay,
			R.id.tvOnLine, R.id.tvCard, R.id.tvChong, R.id.tvMonth };
	/**
	 * Parallel to tv: the underline at index i belongs to the tab at index i, and that index is
	 * also the fromBy value.
	 */
	private int line[] = { R.id.viewAllLine, R.id.viewMobileLine,
			R.id.viewFacePayLine, R.id.viewOnlineLine, R.id.viewCardLine,
			R.id.viewChongLine, R.id.viewMonthLine };
	private View footView;
	private int fromBy = 0;// 0:全部 1:手机缴费 2:扫码支付 3:网络支付 4:电子卡支付 5:充值 6:消费
	private boolean isLoding = false, isLast = false, isCheak = false,
			isAll = true;// 正在加载,是否为最后一项,点击更多是否为展开更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		context = this;
		// Action "5" opens the recharge-only view and hides the top filter bar and the All
		// section.
		if (getIntent().getAction().equals("5")) {
			//充值记录
			fromBy = 5;
			gone(R.id.llTop);
			gone(R.id.viewlineAll);
			gone(R.id.llAll);
		} else {
			visibility(line[2]);
		}
		initView();
		initData();
	}

	// 改变FootView的文字
	private void setFootTitle(int res) {
		TextView tv = (TextView) footView.findViewById(R.id.foot_tv);
		tv.setText(res);
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		findViewById(R.id.rllyAll).setOnClickListener(this);
		findViewById(R.id.rllyMore).setOnClickListener(this);
		if (fromBy == 5) {
			setText(R.id.tvTitle, R.string.recharge_records);// 充值记录
		} else {
			setText(R.id.tvTitle, R.string.mycard_mybill);// 我的账单
		}
		adapter = new RecentTradeRecorderAdapter(context, recordItems);
		mStickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.mStickyListHeadersListView);
		// Inflated with no parent and hidden until the first page arrives, so no footer text shows
		// before data loads.
		footView = LayoutInflater.from(this).inflate(R.layout.foot_view, null);
		gone(footView);
		mStickyListHeadersListView.addFooterView(footView);
		mStickyListHeadersListView.setAdapter(adapter);
		mStickyListHeadersListView.setOnScrollListener(this);
		mStickyListHeadersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Ignores taps on the last visible row, which is where the footer sits
						// once it is shown.
						int last = parent.getLastVisiblePosition();
						if (last != position) {
							// Records with orderSendType 1 open the order detail by id; any other
							// record is passed whole as a Serializable.
							if (recordItems.get(position).getOrderSendType() == 1) {
								Bundle bundle = new Bundle();
								bundle.putString("id", recordItems
										.get(position).getOrderId());
								bundle.putString("type", "1");
								startIntentBundleClass(bundle,
										OrderDetailActivity.class);
							} else {
								Bundle bundle = new Bundle();
								bundle.putSerializable("info",
										(Serializable) adapter
												.getItem(position));
								startIntentBundleClass(bundle,
										RecordDetailActivity.class);
							}
						}
					}
				});
		initTextView();
	}

	// 初始化TextView事件
	private void initTextView() {
		for (int i = 0; i < tv.length; i++)
			findViewById(tv[i]).setOnClickListener(
					new myTextViewOnClickListener());
	}

	/**
	 * 是否可以分页加载
	 */
	private boolean isScroll() {
		// Blocks paging while a request is in flight, after the last page, or before any row has
		// loaded.
		return adapter.getCount() == 0 || isLast || isLoding ? false : true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScroll()) {
			boolean end = false;
			try {
				// True only when the footer is the last visible row; if getPositionForView throws,
				// the list counts as not at the end.
				if (view.getPositionForView(footView) == view
						.getLastVisiblePosition()) {
					end = true;
				}
			} catch (Exception e) {
				end = false;
			}
			if (end) {
				// Incremented before initData because prepareURL reads pageNo when the request is
				// built.
				pageNo++;
				initData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		isLoding = true;
		// The stored user token is passed with each page request.
		processThread(
				mp,
				new MyCardRecordParser(),
				false,
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	@Override
	protected void parseResponseData(MessageParameter mp)
			throws JSONException {
		if (mp.activityType == 0) {
			recordItems
					.addAll((Collection<? extends MyCardRecord>) mp.messageInfo);
			adapter.notifyDataSetChanged();
			//判断是否显示“加载更多” 或者 “已经是最后一项”
			if (recordItems.size() % pageSize == 0 && recordItems.size() != 0
					&& !((Collection<?>) mp.messageInfo).isEmpty()) {
				setFootTitle(R.string.loading_more);
			} else {
				setFootTitle(R.string.loading_end);
				isLast = true;
			}
			visibility(footView);
		}
		isLoding = false;
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String str = null;
		if (mp.activityType == 0) {
			// The signature covers the same three values placed in the query string.
			String sign = ApiCore.sign("pageNo", pageNo, "pageSize",
					pageSize, "fromBy", fromBy);
			str = "/tradeRecord/list?pageNo=" + pageNo + "&pageSize="
					+ pageSize + "&fromBy=" + fromBy + "&sign=" + sign;
		}
		return str;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Each failure path clears isLoding; otherwise isScroll would stay false and no further
		// page could load.
		isLoding = false;
	}

	@Override
	protected String parseTimeoutErrorData() {
		isLoding = false;
		return super.parseTimeoutErrorData();
	}

	@Override
	protected String parseServiceErrorData() {
		isLoding = false;
		return super.parseServiceErrorData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rllyAll:
			// 显示全部
			isAll = true;
			visibility(R.id.lineAll);
			invisible(R.id.lineMore);
			gone(R.id.llTop);
			fromBy = 0;
			recordItems.clear();
			adapter.notifyDataSetChanged();
			isLast = false;
			pageNo = 0;
			gone(footView);
			initData();
			break;
		case R.id.rllyMore:
			// The first press after All opens the filter bar with the scan-code tab preselected;
			// later presses only toggle the bar's visibility through isCheak and reload the
			// current filter.
			if (isAll) {
				// 展开更多
				visibility(R.id.lineMore);
				invisible(R.id.lineAll);
				visibility(R.id.llTop);
				for (int i = 0; i < tv.length; i++) {
					if (i == 2) {
						visibility(line[2]);
					} else {
						invisible(line[i]);
					}
				}
				fromBy = 2;// 默认选中扫码支付
				recordItems.clear();
				adapter.notifyDataSetChanged();
				isLast = false;
				pageNo = 0;
				gone(footView);
				initData();
			} else {
				visibility(R.id.lineMore);
				invisible(R.id.lineAll);
				if (isCheak) {
					visibility(R.id.llTop);
					isCheak = false;
				} else {
					gone(R.id.llTop);
					isCheak = true;
				}
				recordItems.clear();
				adapter.notifyDataSetChanged();
				isLast = false;
				pageNo = 0;
				gone(footView);
				initData();
			}
			// Set after either branch so the next More press takes the toggle path until All is
			// chosen again.
			isAll = false;
			break;
		default:
			break;
		}
	}

	// 全部,手机缴费,扫码支付,网络支付,电子卡支付,充值,消费
	class myTextViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			gone(R.id.tvNoData);
			for (int i = 0; i < tv.length; i++) {
				// The clicked tab's index becomes fromBy, following the order of the tv array;
				// every other tab's underline is hidden.
				if (v.getId() == tv[i]) {
					visibility(line[i]);
					fromBy = i;
					recordItems.clear();
					adapter.notifyDataSetChanged();
					isLast = false;
					pageNo = 0;
					gone(footView);
					initData();
				} else {
					invisible(line[i]);
				}
			}
		}
	}

}
