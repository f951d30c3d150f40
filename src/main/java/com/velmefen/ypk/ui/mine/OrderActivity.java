/*
 * Shows the signed-in user's orders, fetched from the server and split into tabs, and lets the
 * user open, pay, comment on, confirm, cancel or delete them. Each request builds a
 * MessageParameter whose activityType selects the work and hands it to processThread with the
 * saved user token. The base class's prepareURL, parseResponseData and parseErrorData hooks then
 * turn that activityType into a path and handle the reply. The list reply fills orderList and
 * rebuilds four status sublists from it. The tab field typeTag picks which sublist backs the
 * ListView and which list the public position-based actions index, while flag switches between the
 * normal and the edit adapter.
 */
package com.velmefen.ypk.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.MyOrderAdapter;
import com.velmefen.ypk.adapter.MyOrderEditAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyOrder;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.OrderListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class OrderActivity extends TemplateActivity implements View.OnClickListener {
	/**
	 * Always this activity, kept for the dialogs, toasts, adapters and preference reads below.
	 */
	private Context context;
	/**
	 * The request in flight, replaced by every call that sends one; the hook methods get it back
	 * as their own parameter.
	 */
	private MessageParameter mp;
	/**
	 * Normal and edit adapters are always rebuilt in pairs over the same list, so that toggling
	 * edit mode shows the same tab.
	 */
	private MyOrderAdapter adapter;
	private MyOrderEditAdapter editAdapter;
	private ZhudiPullListView lv;
	/**
	 * Page index sent and signed in the list request; refresh resets it to 0 and load-more adds
	 * one, though both pull gestures are turned off in initView.
	 */
	private int pageNo = 0;
	/**
	 * Kept as a string because it goes straight into the query and the signature.
	 */
	private String pageSize = "1000";
	// 0消费订单1到店消费订单2外卖消费订单3购物消费订单
	private int type = 0;
	/**
	 * Sent with the list request; nothing shown here changes it from 0.
	 */
	private int secondType = 0;
	/**
	 * Every order from the last list reply; the four lists below are its subsets by typeStatus 1
	 * to 4 and are rebuilt on each reply.
	 */
	private List<MyOrder> orderList = new ArrayList<MyOrder>();
	private List<MyOrder> orderPayList = new ArrayList<MyOrder>();
	private List<MyOrder> orderReceiveList = new ArrayList<MyOrder>();
	private List<MyOrder> orderCommentList = new ArrayList<MyOrder>();
	private List<MyOrder> orderBackList = new ArrayList<MyOrder>();
	/**
	 * True while in edit (delete) mode, when editAdapter backs the list and the right button reads
	 * as delete.
	 */
	private Boolean flag = false;
	/**
	 * True while the category dropdown under the title is shown.
	 */
	private Boolean flagTitle = false;
	/**
	 * Selected tab: 0 all, 1 to 4 the sublists orderPayList, orderReceiveList, orderCommentList
	 * and orderBackList in that order.
	 */
	private int typeTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// No data is requested here; the first list load comes from onResume, which Android runs
		// after onCreate.
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.my_order);
		visibility(R.id.ivDown);
		visibility(R.id.rllyRight);
		setText(R.id.tvRightName, R.string.setup_edit);
		findViewById(R.id.rllyRight).setOnClickListener(this);
		findViewById(R.id.tvAll).setOnClickListener(this);
		findViewById(R.id.tvWaitPay).setOnClickListener(this);
		findViewById(R.id.tvWaitReceive).setOnClickListener(this);
		findViewById(R.id.tvWaitComment).setOnClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(this);
		// 标题下拉
		findViewById(R.id.tvTitle).setOnClickListener(this);
		findViewById(R.id.rlall).setOnClickListener(this);
		findViewById(R.id.rlTakeaway).setOnClickListener(this);
		findViewById(R.id.rllyStore).setOnClickListener(this);
		findViewById(R.id.rlBuy).setOnClickListener(this);
		findViewById(R.id.ivDown).setOnClickListener(this);

		// Starts on the all tab, with orderList in the normal adapter.
		lv = (ZhudiPullListView) findViewById(R.id.lv);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new MyOrderAdapter(context, orderList, this);
		lv.setAdapter(adapter);
		// Pull-to-refresh and load-more are both off, so the listener below only runs if they are
		// turned on again; every page is then asked for with pageSize 1000.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 0;
				initData();
			}

			@Override
			public void onLoadMore() {
				pageNo = pageNo + 1;
				initData();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one past the list index, so position 1 reads element 0 of
				// the current tab's list.
				Bundle bundle = new Bundle();
				switch (typeTag) {
				case 0:
					// Orders whose orderSendType is 3 open the shop page with the shop id under
					// "id" and skip the order detail screen.
					if (orderList.get(position - 1).getOrderSendType() == 3) {
						bundle.putString("id", orderList.get(position - 1)
								.getShopId());
						startIntentBundleClass(bundle, ShopDetailActivity.class);
						return;
					}
					bundle.putString("id", orderList.get(position - 1).getId());
					bundle.putString("shopId",
							orderList.get(position - 1).getShopId());
					break;
				case 1:
					if (orderPayList.get(position - 1).getOrderSendType() == 3) {
						bundle.putString("id", orderPayList.get(position - 1)
								.getShopId());
						startIntentBundleClass(bundle, ShopDetailActivity.class);
						return;
					}
					bundle.putString("id", orderPayList.get(position - 1)
							.getId());
					bundle.putString("shopId",
							orderPayList.get(position - 1).getShopId());
					break;
				case 2:
					if (orderReceiveList.get(position - 1).getOrderSendType() == 3) {
						bundle.putString("id", orderReceiveList
								.get(position - 1).getShopId());
						startIntentBundleClass(bundle, ShopDetailActivity.class);
						return;
					}
					bundle.putString("id", orderReceiveList.get(position - 1)
							.getId());
					bundle.putString("shopId",
							orderReceiveList.get(position - 1).getShopId());
					break;
				case 3:
					if (orderCommentList.get(position - 1).getOrderSendType() == 3) {
						bundle.putString("id", orderCommentList.get(
								position - 1).getShopId());
						startIntentBundleClass(bundle, ShopDetailActivity.class);
						return;
					}
					bundle.putString("id", orderCommentList.get(position - 1)
							.getId());
					bundle.putString("shopId",
							orderCommentList.get(position - 1).getShopId());
					break;
				case 4:
					if (orderBackList.get(position - 1).getOrderSendType() == 3) {
						bundle.putString("id", orderBackList.get(position - 1)
								.getShopId());
						startIntentBundleClass(bundle, ShopDetailActivity.class);
						return;
					}
					bundle.putString("id", orderBackList.get(position - 1)
							.getId());
					bundle.putString("shopId",
							orderBackList.get(position - 1).getShopId());
					break;
				}
				// Only reached for the other orders: order id and shop id go to the detail screen
				// with type 0.
				bundle.putInt("type", 0);
				startIntentBundleClass(bundle, OrderDetailActivity.class);
			}

		});
	}

	/**
	 * Reloads the list with the current type, page and token; the reply lands in parseResponseData
	 * under activityType 0.
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(
				mp,
				new OrderListParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	@Override
	public void onClick(View v) {
		// The four category rows set type, reload, close the dropdown, show only the chosen row's
		// check icon and leave edit mode; the tab views recolor the tabs and rebind the list; the
		// right button toggles edit and delete.
		switch (v.getId()) {
		// Type 1 for this row, 2 for takeaway, 3 for shopping and 0 for all; each title change
		// matches that choice.
		case R.id.rllyStore:
			type = 1;
			initData();
			gone(R.id.rlTitleChoice);
			flagTitle = false;
			setImageResource(R.id.ivDown, R.drawable.arrow_down);
			gone(R.id.ivAll);
			gone(R.id.ivTakeaway);
			visibility(R.id.ivStore);
			gone(R.id.ivBuy);
			setText(R.id.tvRightName, R.string.setup_edit);
			flag = false;
			setText(R.id.tvTitle, "到店消费");
			break;
		case R.id.rlTakeaway:
			type = 2;
			initData();
			gone(R.id.rlTitleChoice);
			flagTitle = false;
			setImageResource(R.id.ivDown, R.drawable.arrow_down);
			gone(R.id.ivAll);
			gone(R.id.ivStore);
			gone(R.id.ivBuy);
			visibility(R.id.ivTakeaway);
			setText(R.id.tvRightName, R.string.setup_edit);
			flag = false;
			setText(R.id.tvTitle, "外卖订单");
			break;
		case R.id.rlBuy:
			type = 3;
			initData();
			gone(R.id.rlTitleChoice);
			flagTitle = false;
			setImageResource(R.id.ivDown, R.drawable.arrow_down);
			gone(R.id.ivAll);
			gone(R.id.ivTakeaway);
			gone(R.id.ivStore);
			visibility(R.id.ivBuy);
			setText(R.id.tvRightName, R.string.setup_edit);
			flag = false;
			setText(R.id.tvTitle, "购物订单");
			break;
		case R.id.rlall:
			type = 0;
			initData();
			gone(R.id.rlTitleChoice);
			flagTitle = false;
			setImageResource(R.id.ivDown, R.drawable.arrow_down);
			visibility(R.id.ivAll);
			gone(R.id.ivStore);
			gone(R.id.ivBuy);
			gone(R.id.ivTakeaway);
			setText(R.id.tvRightName, R.string.setup_edit);
			flag = false;
			setText(R.id.tvTitle, R.string.my_order);
			break;
		case R.id.tvTitle:
		case R.id.ivDown:
			// flagTitle mirrors the dropdown's visibility, so the title and arrow both toggle it
			// and flip the arrow image.
			if (flagTitle) {
				gone(R.id.rlTitleChoice);
				flagTitle = false;
				setImageResource(R.id.ivDown, R.drawable.arrow_down);
			} else {
				setImageResource(R.id.ivDown, R.drawable.arrow_up);
				visibility(R.id.rlTitleChoice);
				flagTitle = true;
			}
			break;
		case R.id.tvAll:
			((TextView) findViewById(R.id.tvAll)).setTextColor(getResources()
					.getColor(R.color.commen_yellow));
			((TextView) findViewById(R.id.tvWaitPay)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitReceive)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitComment)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvBack)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			// The adapters are rebuilt over the tab's list without a new request, keeping the
			// current edit state.
			typeTag = 0;
			adapter = new MyOrderAdapter(context, orderList, this);
			editAdapter = new MyOrderEditAdapter(context, orderList, this);
			if (flag) {
				lv.setAdapter(editAdapter);
			} else {
				lv.setAdapter(adapter);
			}
			break;
		case R.id.tvWaitPay:
			((TextView) findViewById(R.id.tvAll)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitPay)).setTextColor(getResources()
					.getColor(R.color.commen_yellow));
			((TextView) findViewById(R.id.tvWaitReceive)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitComment)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvBack)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			typeTag = 1;
			adapter = new MyOrderAdapter(context, orderPayList, this);
			editAdapter = new MyOrderEditAdapter(context, orderPayList, this);
			if (flag) {
				lv.setAdapter(editAdapter);
			} else {
				lv.setAdapter(adapter);
			}
			break;
		case R.id.tvWaitReceive:
			((TextView) findViewById(R.id.tvAll)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitPay)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitReceive)).setTextColor(getResources()
					.getColor(R.color.commen_yellow));
			((TextView) findViewById(R.id.tvWaitComment)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvBack)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			typeTag = 2;
			adapter = new MyOrderAdapter(context, orderReceiveList, this);
			editAdapter = new MyOrderEditAdapter(context, orderReceiveList, this);
			if (flag) {
				lv.setAdapter(editAdapter);
			} else {
				lv.setAdapter(adapter);
			}
			break;
		case R.id.tvWaitComment:
			((TextView) findViewById(R.id.tvAll)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitPay)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitReceive)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitComment)).setTextColor(getResources()
					.getColor(R.color.commen_yellow));
			((TextView) findViewById(R.id.tvBack)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			typeTag = 3;
			adapter = new MyOrderAdapter(context, orderCommentList, this);
			editAdapter = new MyOrderEditAdapter(context, orderCommentList,
					this);
			if (flag) {
				lv.setAdapter(editAdapter);
			} else {
				lv.setAdapter(adapter);
			}
			break;
		case R.id.tvBack:
			((TextView) findViewById(R.id.tvAll)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitPay)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitReceive)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvWaitComment)).setTextColor(getResources()
					.getColor(R.color.black_my_text));
			((TextView) findViewById(R.id.tvBack)).setTextColor(getResources()
					.getColor(R.color.commen_yellow));
			typeTag = 4;
			adapter = new MyOrderAdapter(context, orderBackList, this);
			editAdapter = new MyOrderEditAdapter(context, orderBackList, this);
			if (flag) {
				lv.setAdapter(editAdapter);
			} else {
				lv.setAdapter(adapter);
			}
			break;
		case R.id.rllyRight:
			if (flag) {
				// Builds a comma-terminated id list from orders whose getFlag() is true in the
				// current tab, e.g. orders 12 and 15 give "12,15,".
				String ids = "";
				switch (typeTag) {
				case 0:
					for (int i = 0; i < orderList.size(); i++) {
						if (orderList.get(i).getFlag()) {
							ids = ids + orderList.get(i).getId() + ",";
						}
					}
					break;
				case 1:
					for (int i = 0; i < orderPayList.size(); i++) {
						if (orderPayList.get(i).getFlag()) {
							ids = ids + orderPayList.get(i).getId() + ",";
						}
					}
					break;
				case 2:
					for (int i = 0; i < orderReceiveList.size(); i++) {
						if (orderReceiveList.get(i).getFlag()) {
							ids = ids + orderReceiveList.get(i).getId() + ",";
						}
					}
					break;
				case 3:
					for (int i = 0; i < orderCommentList.size(); i++) {
						if (orderCommentList.get(i).getFlag()) {
							ids = ids + orderCommentList.get(i).getId() + ",";
						}
					}
					break;
				case 4:
					for (int i = 0; i < orderBackList.size(); i++) {
						if (orderBackList.get(i).getFlag()) {
							ids = ids + orderBackList.get(i).getId() + ",";
						}
					}
					break;
				}
				// With nothing selected no request is sent; either way edit mode ends and the
				// normal adapter returns. The substring spans the whole string, so the trailing
				// comma is passed on as is.
				if (!ids.equals("")) {
					deleteOrder(ids.substring(0, ids.length()));
				}
				setText(R.id.tvRightName, R.string.setup_edit);
				flag = false;
				lv.setAdapter(adapter);
			} else {
				// Entering edit mode first shows a toast saying which orders cannot be deleted,
				// then swaps in editAdapter.
				ZhudiToastSingle.showToast(context,
						"消费中的订单或正在退款订单不支持删除", false);
				setText(R.id.tvRightName, R.string.setup_delete);
				flag = true;
				lv.setAdapter(editAdapter);
			}
			break;
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// The error code arrives as an Integer in messageInfo; codes 3007 and 3014 to 3019 each
		// get their own message, and any other code gets only the base class's handling.
		int code = (Integer) mp.messageInfo;
		if (code == (3007)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3007, false);
		} else if (code == (3014)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3014, false);
		} else if (code == (3015)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3015, false);
		} else if (code == (3018)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3018, false);
		} else if (code == (3019)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3019, false);
		} else if (code == (3016)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3016, false);
		} else if (code == (3017)) {
			ZhudiToastSingle.showToast(context,
					R.string.error_verification3017, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// For the list reply the four sublists are emptied and refilled from the new list, e.g.
		// statuses 1, 2, 1, 5 put two orders in orderPayList, one in orderReceiveList, and the
		// status 5 order only on the all tab.
		if (mp.activityType == 0) {
			if (pageNo == 0) {
				orderList.clear();
			}
			orderPayList.clear();
			orderReceiveList.clear();
			orderCommentList.clear();
			orderBackList.clear();
			// The parsed list replaces the orderList reference, so adapters built earlier still
			// hold the old list; that is why the current tab's adapters are rebuilt below.
			orderList = (List<MyOrder>) mp.messageInfo;
			for (int i = 0; i < orderList.size(); i++) {
				switch (orderList.get(i).getTypeStatus()) {
				case 1:
					orderPayList.add(orderList.get(i));
					break;
				case 2:
					orderReceiveList.add(orderList.get(i));
					break;
				case 3:
					orderCommentList.add(orderList.get(i));
					break;
				case 4:
					orderBackList.add(orderList.get(i));
					break;
				}
			}
			// The normal adapter is always bound here, even when flag is still set.
			switch (typeTag) {
			case 0:
				adapter = new MyOrderAdapter(context, orderList, this);
				lv.setAdapter(adapter);
				editAdapter = new MyOrderEditAdapter(context, orderList, this);
				break;
			case 1:
				adapter = new MyOrderAdapter(context, orderPayList, this);
				lv.setAdapter(adapter);
				editAdapter = new MyOrderEditAdapter(context, orderPayList, this);
				break;
			case 2:
				adapter = new MyOrderAdapter(context, orderReceiveList, this);
				lv.setAdapter(adapter);
				editAdapter = new MyOrderEditAdapter(context, orderReceiveList, this);
				break;
			case 3:
				adapter = new MyOrderAdapter(context, orderCommentList, this);
				lv.setAdapter(adapter);
				editAdapter = new MyOrderEditAdapter(context, orderCommentList, this);
				break;
			case 4:
				adapter = new MyOrderAdapter(context, orderBackList, this);
				lv.setAdapter(adapter);
				editAdapter = new MyOrderEditAdapter(context, orderBackList, this);
				break;
			}
		} else if (mp.activityType == 1) {
			if ((Boolean) mp.messageInfo) {
				ZhudiToastSingle.showToast(context,
						R.string.delete_order_sucess, false);
				initData();
			} else {
				ZhudiToastSingle.showToast(context, R.string.cancel_order_fail,
						false);
			}
		} else if (mp.activityType == 2) {
			if ((Boolean) mp.messageInfo) {
				ZhudiToastSingle.showToast(context,
						R.string.cancel_order_sucess, false);
				initData();
			} else {
				ZhudiToastSingle.showToast(context, R.string.cancel_order_fail,
						false);
			}
		} else if (mp.activityType == 3) {
			if ((Boolean) mp.messageInfo) {
				ZhudiToastSingle.showToast(context,
						R.string.confirm_order_sucess, false);
				initData();
			} else {
				ZhudiToastSingle.showToast(context,
						R.string.confirm_order_fail, false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String requestURL = null;
		// The list request is signed over its four name/value pairs in query order; e.g. page 0,
		// size 1000, type 2 and secondType 0 gives
		// "/order/consumeList?pageNo=0&pageSize=1000&type=2&secondType=0&sign=…".
		if (mp.activityType == 0) {
			String sign = ApiCore.sign("pageNo", pageNo, "pageSize",
					pageSize, "type", type, "secondType", secondType);
			requestURL = "/order/consumeList" + "?pageNo=" + pageNo + "&pageSize="
					+ pageSize + "&type=" + type + "&secondType=" + secondType
					+ "&sign=" + sign;
		} else if (mp.activityType == 1) {
			requestURL = "/order/cancle";
		} else if (mp.activityType == 2) {
			requestURL = "/order/remove";
		} else if (mp.activityType == 3) {
			requestURL = "/order/confirm";
		}
		return requestURL;
	}

	/**
	 * Position indexes orderList on the all tab and orderPayList on any other tab, then the pay
	 * screen opens with that order's id.
	 */
	public void payMoney(int position) {
		Bundle bundle = new Bundle();
		if (typeTag == 0) {
			bundle.putString("orderId", orderList.get(position).getId());
		} else {

			bundle.putString("orderId", orderPayList.get(position).getId());
		}
		startIntentBundleClass(bundle, TakeAwayOrderPayActivity.class);
	}

	/**
	 * Tab 0 reads orderList, and any other tab reads orderCommentList. The type goes as an int, as
	 * the item click handler sends it and OrderCommentActivity reads it.
	 */
	public void comment(int position) {
		Bundle bundle = new Bundle();
		if (typeTag == 0) {
			bundle.putString("id", orderList.get(position).getId());
			bundle.putString("shopId", orderList.get(position).getShopId());
		} else {
			bundle.putString("id", orderCommentList.get(position).getId());
			bundle.putString("shopId", orderCommentList.get(position)
					.getShopId());
		}
		bundle.putInt("type", 0);
		startIntentBundleClass(bundle, OrderCommentActivity.class);
	}

	/**
	 * Shows a yes/no dialog and, on yes, sends a signed receipt confirmation for the order at
	 * point in orderList on the all tab or in orderReceiveList on any other tab.
	 */
	public void confirm(final int point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认收货吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mp = new MessageParameter();
						mp.activityType = 3;
						mp.stringParams = new HashMap<String, String>();
						// The index is resolved when the user presses yes, not when the dialog
						// opens.
						if (typeTag == 0) {
							mp.stringParams.put("id", orderList.get(point)
									.getId());
							mp.stringParams.put(
									"sign",
									ApiCore.sign(
											"id",
											orderList.get(point).getId()));
						} else {
							mp.stringParams.put("id", orderReceiveList.get(
									point).getId());
							mp.stringParams.put(
									"sign",
									ApiCore.sign("id", orderReceiveList.get(
											point).getId()));
						}
						processThread(
								mp,
								new BooleanParser(),
								ZhudiSharedPreferenceUtil.getSharedPreferences(
										context, "user", "token"));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Reads the order from the list the current tab shows (the adapter's). The request carries the
	 * order id under "orderId" and is signed over that same value.
	 */
	public void cancelOrder(final int position) {
		// The id is captured before the dialog opens, so the request targets that order even if
		// the list is rebuilt while the dialog shows.
		final String orderId = ((MyOrder) adapter.getItem(position)).getId();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认取消订单吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mp = new MessageParameter();
						// Sent as activityType 2, which prepareURL maps to "/order/remove".
						mp.activityType = 2;
						mp.stringParams = new HashMap<String, String>();
						mp.stringParams.put("orderId", orderId);
						mp.stringParams.put("sign", ApiCore.sign("orderId", orderId));
						processThread(
								mp,
								new BooleanParser(),
								ZhudiSharedPreferenceUtil.getSharedPreferences(
										context, "user", "token"));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sends the comma-separated ids with a signature over them as activityType 1, which prepareURL
	 * maps to "/order/cancle"; the reply shows a toast and, on success, reloads the list.
	 */
	public void deleteOrder(String ids) {
		mp = new MessageParameter();
		mp.activityType = 1;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("ids", ids);
		mp.stringParams.put(
				"sign",
				ApiCore.sign("ids", ids));
		processThread(
				mp,
				new BooleanParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}
	/**
	 * Every return to this screen leaves edit mode and reloads the list through the processThread
	 * overload that takes an extra false argument; pageNo and the selected type are kept.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mp = new MessageParameter();
		mp.activityType = 0;
		flag=false;
		setText(R.id.tvRightName, R.string.setup_edit);
		processThread(
				mp,
				new OrderListParser(),
				false,
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}
}
