/*
 * Shows one shop's comments in a pull-to-refresh list, fetched one page at a time using the shop
 * id from the intent. Refresh resets pageNo to 0 and load-more increments it. Both then call
 * initData, and prepareURL builds the signed list URL from the current pageNo. parseResponseData
 * replaces the list on page 0 and appends on later pages, and keeps load-more enabled only while a
 * full page comes back. The comment adapter calls commentPics to open the image viewer.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.AllCommentAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.ShopComment;
import com.velmefen.ypk.model.ShopCommentValues;
import com.velmefen.ypk.model.parser.ShopCommentParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.PicsActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 商家的全部评价：extra "id" 为商家id，和商家详情页同一个评价接口，分页加载。
 */
public class AllCommentActivity extends TemplateActivity {

	private Context context;
	private MessageParameter mp;
	private String id;
	private ZhudiPullListView lv;
	private AllCommentAdapter adapter;
	private List<ShopComment> commentList = new ArrayList<ShopComment>();
	/**
	 * Zero-based page shared by the list listener, prepareURL and parseResponseData. When the
	 * response is handled, it must still hold the page that was requested.
	 */
	private int pageNo = 0;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comment);
		context = this;
		id = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.all_comment_title);
		lv = (ZhudiPullListView) findViewById(R.id.lv);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new AllCommentAdapter(context, commentList, "", this);
		lv.setAdapter(adapter);
		lv.setPullRefreshEnable(true);
		// Load-more starts disabled; parseResponseData turns it on only after a full page has
		// arrived.
		lv.setPullLoadEnable(false);
		lv.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
			@Override
			public void onRefresh() {
				pageNo = 0;
				initData();
			}

			@Override
			public void onLoadMore() {
				pageNo++;
				initData();
			}
		});
	}

	private void initData() {
		mp = new MessageParameter();
		// activityType 0 tags this request, so prepareURL and parseResponseData take their
		// comment-list branch.
		mp.activityType = 0;
		processCircleThread(mp, new ShopCommentParser(), false,
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			ShopCommentValues values = (ShopCommentValues) mp.messageInfo;
			// A null values object or null data counts as an empty page, so the indicators still
			// stop and the empty view is still updated.
			List<ShopComment> list = values == null ? null : values.getData();
			if (list == null) {
				list = new ArrayList<ShopComment>();
			}
			// 第一页替换列表，之后的页追加
			if (pageNo == 0) {
				commentList.clear();
			}
			if (values != null && values.getImageDomain() != null) {
				adapter.setImageUrl(values.getImageDomain());
			}
			commentList.addAll(list);
			adapter.notifyDataSetChanged();
			lv.stopRefresh();
			lv.stopLoadMore();
			// 不满一页说明没有更多了
			lv.setPullLoadEnable(list.size() >= pageSize);
			// An empty page after the first shows the "no more" toast; an empty first page shows
			// the empty view instead.
			if (pageNo != 0 && list.size() == 0) {
				ZhudiToastSingle.showToast(context, R.string.nomore, false);
			}
			if (commentList.isEmpty()) {
				visibility(R.id.tvNull);
			} else {
				gone(R.id.tvNull);
			}
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Stops both indicators on failure so the list does not stay stuck in its refreshing or
		// loading state.
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// The signature covers the same names and values, in the same order, as the query
			// string built below.
			String sign = ApiCore.sign("shopId", id, "pageNo", pageNo, "pageSize", pageSize);
			url = "/shcommentorder/list?" + "shopId=" + id + "&pageNo=" + pageNo + "&pageSize=" + pageSize
					+ "&sign=" + sign;
		}
		return url;
	}

	/**
	 * 评价里的图片：和商家详情页一样打开图片浏览，从第position张开始
	 */
	public void commentPics(int position, List<String> piclist) {
		Bundle bundle = new Bundle();
		// The viewer receives the start position as a string under "postion". The cast means
		// piclist must be a Serializable List implementation.
		bundle.putString("postion", String.valueOf(position));
		bundle.putSerializable("message", (Serializable) piclist);
		startIntentBundleClass(bundle, PicsActivity.class);
	}
}
