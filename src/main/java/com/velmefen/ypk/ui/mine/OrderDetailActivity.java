/*
 * Shows one order, fetched by the id in the launching intent, and draws its progress steps, items,
 * comment and shop details. It also turns the order's flags into a single action button. Every
 * server call goes through processThread with a MessageParameter whose activityType picks the
 * request: 0 loads the detail, and the dialogs send 1 for cancel, 2 for delete and 3 for confirm;
 * prepareURL and parseResponseData branch on the same number. The fields mp and orderDetail hold
 * the latest request and the latest loaded order. A successful cancel or confirm, error 3017 and
 * pull-to-refresh all reload the detail through initData.
 */
package com.velmefen.ypk.ui.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.OrderDetailAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.OrderDetail;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.OrderDetailParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.PicsActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.velmefen.ypk.view.SelectPhonePopupWindow;
import com.wangjie.refreshableview.RefreshableView;
import com.wangjie.refreshableview.refreshablehelper.RefreshableHelper;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;

/*
 *  订单详情
 */
public class OrderDetailActivity extends TemplateActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Popup built anew on each press of the phone icon, given the shop and service numbers.
	 */
	SelectPhonePopupWindow menuWindow;// 弹出框
	private Context context;
	private MessageParameter mp;
	private DisplayImageOptions options;
	/**
	 * Set by the type-0 response and null until then, which is why the button and shop-row touch
	 * handlers check it before use.
	 */
	private OrderDetail orderDetail;
	/**
	 * Order id from the "id" extra; sent with the detail request and with every action request,
	 * and passed on to the pay and comment screens.
	 */
	private String orderId;
	private RefreshableView refreshableView;
	/**
	 * Service phone of the last loaded order, handed to the phone popup together with shopPhone;
	 * both stay null until a load succeeds.
	 */
	private String youPhone;
	private String shopPhone;
	/**
	 * Shared loader instance; initLoader configures it and builds the options used for comment
	 * pictures.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		MainApplication.getInstance().addActivity(this);
		// context must be set before initView and initData, because the request reads the user
		// token through it.
		context = this;
		// Read once here; every later request and reload reuses this value.
		orderId = getIntent().getStringExtra("id");
		initView();
		initData();
		initLoader();
	}

	private void initLoader() {
		// The stub, empty-URI and failure images are all the same placeholder head image. Pictures
		// get corners rounded with radius 10, are cached in memory and on disk, and are decoded as
		// RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_nopic_head)
				.showImageForEmptyUri(R.drawable.ic_nopic_head)
				.showImageOnFail(R.drawable.ic_nopic_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	private void initData() {
		// A fresh parameter with activityType 0 means a detail request; prepareURL builds its
		// signed URL and the type-0 branch of parseResponseData draws the OrderDetail it yields.
		// The token stored under "user" goes with the call.
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new OrderDetailParser(), ZhudiSharedPreferenceUtil
				.getSharedPreferences(context, "user", "token"));
	}

	private void initView() {
		// btnSu, rlShopDetail and ivPhone get both listeners, but onTouch returns true for them,
		// so their actions run on ACTION_DOWN in onTouch and never reach onClick.
		findViewById(R.id.rlBack).setOnClickListener(this);
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.my_order_detail);
		findViewById(R.id.rlShopDetail).setOnClickListener(this);
		findViewById(R.id.ivPhone).setOnClickListener(this);
		findViewById(R.id.btnSu).setOnClickListener(this);
		findViewById(R.id.ivPhone).setOnTouchListener(this);
		findViewById(R.id.rlShopDetail).setOnTouchListener(this);
		findViewById(R.id.btnSu).setOnTouchListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.main_refresh_view);
		// The helper supplies the pull-to-refresh header view, its heights and its text for each
		// state.
		refreshableView.setRefreshableHelper(new RefreshableHelper() {

			@Override
			public View onInitRefreshHeaderView() {
				// write your custom refresh view
				return LayoutInflater.from(OrderDetailActivity.this).inflate(
						R.layout.refresh_head, null);
			}

			// The normal height is a third of the original header height, and the refreshing and
			// arrived heights are the full height. For example, an original height of 300 px gives
			// 100, 300 and 300.
			@Override
			public boolean onInitRefreshHeight(int originRefreshHeight) {
				// decide your refresh state height;
				refreshableView.setRefreshNormalHeight(refreshableView
						.getOriginRefreshHeight() / 3);
				refreshableView.setRefreshingHeight(refreshableView
						.getOriginRefreshHeight());
				refreshableView.setRefreshArrivedStateHeight(refreshableView
						.getOriginRefreshHeight());
				return false;
			}

			@Override
			public void onRefreshStateChanged(View refreshHeaderView,
					int nowState) {
				// handle your custom view while state changed
				TextView text = (TextView) refreshHeaderView
						.findViewById(R.id.refresh_head_tv);
				// States 33 to 35 only change the header text; 36 shows the refreshing text and
				// starts the reload.
				switch (nowState) {
				case 33:
					text.setText("");
					break;
				case 34:
					text.setText("往下拉可以刷新");
					break;
				case 35:
					text.setText("放手可以刷新");
					break;
				case 36:
					text.setText("正在刷新");
					// The one-second wait runs on a plain background thread so the UI thread is
					// not blocked. initData and onCompleteRefresh are posted back with
					// runOnUiThread because they touch views. An interrupted sleep skips both
					// calls.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										initData();
										refreshableView.onCompleteRefresh();
									}
								});
							} catch (InterruptedException e) {
							}
						}
					}).start();
					break;
				}
			}
		});
	}

	/**
	 * Receives the parsed result of each request and branches on the activityType that was sent.
	 * messageInfo holds an OrderDetail for 0 and a Boolean for 1 to 3.
	 */
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			orderDetail = (OrderDetail) mp.messageInfo;
			// The adapter takes the product rows from getProductListMap, and the list height is
			// reset only after the adapter is set, because it depends on those rows.
			OrderDetailAdapter adapter = new OrderDetailAdapter(context,
					orderDetail.getProductListMap());
			ListView listView = (ListView) findViewById(R.id.lv);
			listView.setAdapter(adapter);
			resetListViewHeight(listView);
			// Before each redraw, all progress views are made visible and the wait-pay label is
			// hidden. A reload may follow a layout that hid them, such as the unpaid layout or
			// states 4 and 8.
			gone(R.id.tvWaitPay);
			visibility(R.id.ivPayThree);
			visibility(R.id.ivPayTwo);
			visibility(R.id.ivPayOne);
			visibility(R.id.ivJianTou2);
			visibility(R.id.tvPayOne);
			visibility(R.id.tvPayTwo);
			visibility(R.id.tvPayThree);
			visibility(R.id.tvOrderTime);
			visibility(R.id.tvReceiveTime);
			visibility(R.id.tvFinishTime);
			setImageResource(R.id.ivJianTou1,
					R.drawable.order_detail_jiantou);
			// getDetailPercentage picks one of eleven layouts for the three-step progress bar.
			// Each case sets which step icons and arrows turn red, which labels are highlighted,
			// the step titles, and which times are shown. The literals 01 to 07 are octal in Java
			// but equal 1 to 7, so the cases run from 1 to 11. Any other value keeps the reset
			// layout above.
			switch (orderDetail.getDetailPercentage()) {
			case 01:
				setImageResource(R.id.ivPayOne, R.drawable.orderpay_one_red);
				setImageResource(R.id.ivPayTwo, R.drawable.orderpay_two);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou);
				((TextView) findViewById(R.id.tvPayOne)).setText("下单成功");
				((TextView) findViewById(R.id.tvPayTwo)).setText("已接单");
				((TextView) findViewById(R.id.tvPayThree)).setText("已收货");
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvOrderTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvReceiveTime))
						.setTextColor(getResources().getColor(
								R.color.black_my_text));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(
								R.color.black_my_text));
				// The time loses its last three characters and its dashes become dots: a
				// 19-character "YYYY-MM-DD hh:mm:ss" keeps its first 16 and shows as "YYYY.MM.DD
				// hh:mm". Each substring below cuts at the order time's length minus three, so
				// every time used must be non-null and at least that long.
				setText(R.id.tvOrderTime,
						orderDetail
								.getOrderTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime, "");
				setText(R.id.tvFinishTime, "");

				// In state 1 the action button shows only when there is no disagree remark;
				// otherwise the remark becomes the reason and the button is hidden. The button
				// steps after the switch can change it again.
				if (orderDetail.getDisagreeRemark() == null
						|| orderDetail.getDisagreeRemark().equals("")) {
					visibility(R.id.btnSu);
				} else {
					visibility(R.id.llReason);
					setText(R.id.tvReason,
							"理由：" + orderDetail.getDisagreeRemark());
					gone(R.id.btnSu);
				}
				break;
			case 02:
				setImageResource(R.id.ivPayOne, R.drawable.orderpay_one_red);
				setImageResource(R.id.ivPayTwo, R.drawable.orderpay_two_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvReceiveTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvOrderTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(
								R.color.black_my_text));
				setText(R.id.tvOrderTime,
						orderDetail
								.getOrderTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				// State 2 adds the receive time under the second step, formatted the same way as
				// the order time.
				setText(R.id.tvReceiveTime,
						orderDetail
								.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvFinishTime, "");
				break;
			case 03:
				setImageResource(R.id.ivPayOne, R.drawable.orderpay_one_red);
				setImageResource(R.id.ivPayTwo, R.drawable.orderpay_two_red);
				setImageResource(R.id.ivPayThree, R.drawable.orderpay_three_red);
				setImageResource(R.id.ivJianTou2,
						R.drawable.order_detail_jiantou_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvOrderTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvReceiveTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(
								R.color.commen_yellow));
				setText(R.id.tvOrderTime,
						orderDetail
								.getOrderTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime,
						orderDetail
								.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				// State 3 fills all three steps, arrows and times.
				setText(R.id.tvFinishTime,
						orderDetail
								.getFinishTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				break;
			// State 4 collapses the bar to its middle step, showing the unformatted receive time
			// and hiding the other steps and both arrows.
			case 04:
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				((TextView) findViewById(R.id.tvPayTwo)).setText("已拒接单");
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				setText(R.id.tvReceiveTime, orderDetail.getReceiveTime());
				gone(R.id.tvPayOne);
				gone(R.id.tvPayThree);
				gone(R.id.ivPayOne);
				gone(R.id.ivPayThree);
				gone(R.id.tvOrderTime);
				gone(R.id.tvFinishTime);
				gone(R.id.ivJianTou2);
				gone(R.id.ivJianTou1);
				break;
			// States 5 to 7 relabel the steps as a cancel-and-refund sequence, with the receive
			// time under the first step. Each later state adds the refunding time and then the
			// refunded time, and turns one more step red.
			case 05:
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				((TextView) findViewById(R.id.tvReceiveTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayOne)).setText("取消订单");
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime, "");
				setText(R.id.tvFinishTime, "");
				break;
			case 06:
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayOne)).setText("取消订单");
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime,
						orderDetail.getRefundingTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvFinishTime, "");
				break;
			case 07:
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				setImageResource(R.id.ivPayThree,
						R.drawable.orderpay_three_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				setImageResource(R.id.ivJianTou2,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayOne)).setText("取消订单");
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime,
						orderDetail.getRefundingTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvFinishTime,
						orderDetail.getRefundedTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				break;
			// State 8 shows only the middle step, labelled as cancelled, with no time.
			case 8:
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				((TextView) findViewById(R.id.tvPayTwo)).setText("订单取消");
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				gone(R.id.tvPayOne);
				gone(R.id.tvPayThree);
				gone(R.id.ivPayOne);
				gone(R.id.ivPayThree);
				gone(R.id.tvOrderTime);
				gone(R.id.tvFinishTime);
				gone(R.id.ivJianTou2);
				gone(R.id.ivJianTou1);
				break;
			// States 9 to 11 repeat the 5 to 7 refund layout, with the first step labelled as
			// rejected.
			case 9:
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				((TextView) findViewById(R.id.tvReceiveTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayOne)).setText("已拒单");
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime, "");
				setText(R.id.tvFinishTime, "");
				break;
			case 10:
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvFinishTime))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.black_my_text));
				((TextView) findViewById(R.id.tvPayOne)).setText("已拒单");
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime,
						orderDetail.getRefundingTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvFinishTime, "");
				break;
			case 11:
				setImageResource(R.id.ivPayThree,
						R.drawable.orderpay_three_red);
				setImageResource(R.id.ivPayTwo,
						R.drawable.orderpay_two_red);
				setImageResource(R.id.ivPayOne,
						R.drawable.orderpay_one_red);
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_detail_jiantou_red);
				setImageResource(R.id.ivJianTou2,
						R.drawable.order_detail_jiantou_red);
				((TextView) findViewById(R.id.tvPayOne)).setText("已拒单");
				((TextView) findViewById(R.id.tvPayTwo)).setText("退款中");
				((TextView) findViewById(R.id.tvPayThree)).setText("退款完成");
				((TextView) findViewById(R.id.tvPayOne))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayTwo))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				((TextView) findViewById(R.id.tvPayThree))
						.setTextColor(getResources().getColor(R.color.commen_yellow));
				setText(R.id.tvOrderTime,
						orderDetail.getReceiveTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvReceiveTime,
						orderDetail.getRefundingTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				setText(R.id.tvFinishTime,
						orderDetail.getRefundedTime()
								.substring(
										0,
										orderDetail.getOrderTime().length() - 3)
								.replace("-", "."));
				break;
			}
			// A reject remark, when present, is shown as the reason whatever the state.
			if (orderDetail.getRejectRemark() != null
					&& !orderDetail.getRejectRemark().equals("")) {
				visibility(R.id.llReason);
				setText(R.id.tvReason,
						"理由：" + orderDetail.getRejectRemark());
			}
			// An order that can be cancelled gets a right-hand title-bar text that opens the
			// delete dialog through onClick.
			if (orderDetail.getCouldCancel()) {
				visibility(R.id.rllyRight);
				setText(R.id.tvRightName, R.string.setup_delete);
				findViewById(R.id.tvRightName).setOnClickListener(this);
			}
			// The comment block shows its time, its text, a star row and up to three pictures.
			if (orderDetail.getCommentMap() != null
					&& !orderDetail.getCommentMap().equals("")) {
				visibility(R.id.llComment);
				setText(R.id.tvCommentTime, orderDetail.getCommentMap()
						.getCreateTime());
				setText(R.id.tvComment,
						"评价：" + orderDetail.getCommentMap().getContent());
				// Stars light from the left: a mark of "3" gives indices 0 to 2 the pressed star
				// and 3 and 4 the normal one. markTotal must parse as an integer.
				int[] start = new int[] { R.id.ivStar1, R.id.ivStar2,
						R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };
				for (int i = 0; i < start.length; i++) {
					if (i < Integer.parseInt(orderDetail.getCommentMap()
							.getMarkTotal())) {
						findViewById(start[i]).setBackgroundResource(
								R.drawable.ic_star_press);
					} else {
						findViewById(start[i]).setBackgroundResource(
								R.drawable.ic_star_nor);
					}
				}
				// The i-th comment picture loads into the i-th of these three views. Each such
				// view is made visible and gets the touch listener that opens the picture viewer
				// at that index.
				ImageView[] ivs = new ImageView[] { (ImageView) findViewById(R.id.iv1),
						(ImageView) findViewById(R.id.iv2),
						(ImageView) findViewById(R.id.iv3) };
				for (int i = 0; i < orderDetail.getCommentMap().getPicturesShow()
						.size(); i++) {
					visibility(ivs[i]);
					imageLoader.displayImage((String) orderDetail.getCommentMap()
							.getPicturesShow().get(i), ivs[i], options);
					ivs[i].setOnTouchListener(this);
				}
			}
			setText(R.id.tvShopName, orderDetail.getCompanyName());
			setText(R.id.tvAddress, orderDetail.getCompanyAddress());
			setText(R.id.tvOrderAddress, orderDetail.getAddress());
			setText(R.id.tvTime, orderDetail.getCompanyOpenTime());
			setText(R.id.tvAllMoney, "￥" + orderDetail.getPrice());
			setText(R.id.tvOrderNumber, orderDetail.getOrderNo());
			setText(R.id.tvOrderPayType, orderDetail.getShowPayType());
			setText(R.id.tvOrderPeople, orderDetail.getContact());
			// The total label states the freight included in the price shown above it.
			setText(R.id.tv_total,"共计(含"+orderDetail.getFreight()+"元配送费)");
			setText(R.id.tvOrderPhone, orderDetail.getPhone());
			// Kept for the phone popup opened from onTouch.
			youPhone = orderDetail.getServicePhone();
			shopPhone = orderDetail.getCompanyPhone();
			// The flags are checked in the same order as in onTouch (pay, remove, confirm,
			// comment), so the button text matches the action a press runs; keep both chains in
			// step when adding a flag. An unpaid order replaces the whole progress bar with the
			// wait-pay label and the order_nopay image on the first arrow.
			if (orderDetail.getCouldPay()) {
				setImageResource(R.id.ivJianTou1,
						R.drawable.order_nopay);
				gone(R.id.ivPayThree);
				gone(R.id.ivPayTwo);
				gone(R.id.ivPayOne);
				gone(R.id.ivJianTou2);
				gone(R.id.tvPayOne);
				gone(R.id.tvPayTwo);
				gone(R.id.tvPayThree);
				gone(R.id.tvOrderTime);
				gone(R.id.tvReceiveTime);
				gone(R.id.tvFinishTime);
				setText(R.id.btnSu, R.string.my_order_wait_pay);
				visibility(R.id.btnSu);
				visibility(R.id.tvWaitPay);
			} else if (orderDetail.getCouldRemove()) {
				visibility(R.id.btnSu);
				setText(R.id.btnSu, R.string.cancel_order);
			} else if (orderDetail.getCouldConfirm()) {
				visibility(R.id.btnSu);
				setText(R.id.btnSu, R.string.confirm_order);
			} else if (orderDetail.getCouldComment()) {
				visibility(R.id.btnSu);
				setText(R.id.btnSu, R.string.user_comment);
			} else {
				gone(R.id.btnSu);
			}
			// In the reason text, a disagree remark wins over a reject remark, and it hides the
			// button unless a comment is still allowed. The reason row is hidden only when both
			// remarks are empty.
			if (orderDetail.getDisagreeRemark() != null
					&& !orderDetail.getDisagreeRemark().equals("")) {
				visibility(R.id.llReason);
				setText(R.id.tvReason,
						"理由：" + orderDetail.getDisagreeRemark());
				if (!orderDetail.getCouldComment()) {
					gone(R.id.btnSu);
				}
			} else if (orderDetail.getRejectRemark() == null
					|| orderDetail.getRejectRemark().equals("")) {
				gone(R.id.llReason);
			}
		} else if (mp.activityType == 1) {
			// A successful cancel reloads the detail so the new state and button appear.
			if ((Boolean) mp.messageInfo) {
				initData();
				ZhudiToastSingle.showToast(context, "取消订单成功", false);
			} else {
				ZhudiToastSingle.showToast(context, "取消订单失败", false);
			}
		} else if (mp.activityType == 2) {
			if ((Boolean) mp.messageInfo) {
				// A successful delete closes the screen instead of reloading.
				ZhudiToastSingle.showToast(context, "删除成功", false);
				finish();
			} else {
				ZhudiToastSingle.showToast(context, "删除失败", false);
			}
		} else if (mp.activityType == 3) {
			if ((Boolean) mp.messageInfo) {
				ZhudiToastSingle
						.showToast(context, R.string.confirm_order_sucess, false);
				// A successful confirm reloads so the progress and button reflect the confirmed
				// state.
				initData();
			} else {
				ZhudiToastSingle.showToast(context, R.string.confirm_order_fail,
						false);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Only the detail request carries its parameters in the URL, signed over orderId and the
		// intent's "type" extra (0 when absent). The other types return a bare path, with their id
		// and sign sent in stringParams. An activityType outside 0 to 3 returns null.
		String sign = null;
		String url = null;
		if (mp.activityType == 0) {
			sign = ApiCore.sign("orderId", orderId, "type",
					getIntent().getIntExtra("type", 0));
			url = "/order/orderDetail?orderId=" + orderId + "&type="
					+ getIntent().getIntExtra("type", 0) + "&sign=" + sign;
		} else if (mp.activityType == 2) {
			url = "/order/cancle";
		} else if (mp.activityType == 1) {
			url = "/order/remove";
		} else if (mp.activityType == 3) {
			url = "/order/confirm";
		}
		return url;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// After the base handling, messageInfo is read as an Integer error code. Codes 3007 and
		// 3014 to 3019 each show their own string, and 3017 also reloads the detail; other codes
		// show nothing more here.
		int code = (Integer) mp.messageInfo;
		if (code == 3007) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3007,
					false);
		} else if (code == 3014) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3014,
					false);
		} else if (code == 3015) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3015,
					false);
		} else if (code == 3016) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3016,
					false);
		} else if (code == 3017) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3017,
					false);
			initData();
		} else if (code == 3018) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3018,
					false);
		} else if (code == 3019) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3019,
					false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Only the back item and the title-bar delete text arrive here; presses on the other views
		// are consumed in onTouch.
		switch (view.getId()) {

		case R.id.rlBack:
			// When the screen was opened with the "shopcar" extra set, back also calls the
			// application's exit after finishing this screen.
			if (getIntent().getBooleanExtra("shopcar", false)) {
				finish();
				MainApplication.getInstance().exit();
			} else {
				finish();
			}
			break;
		case R.id.tvRightName:
			deleteOrder();
			break;
		}

	}

	/**
	 * Opens the pay screen with just this order id.
	 */
	public void payMoney() {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		startIntentBundleClass(bundle, TakeAwayOrderPayActivity.class);
	}

	/**
	 * Passes the order id, the shop id and the same "type" extra this screen was opened with;
	 * needs orderDetail loaded, which onTouch checks before calling.
	 */
	public void comment() {
		Bundle bundle = new Bundle();
		bundle.putString("id", orderId);
		bundle.putString("shopId", orderDetail.getShopId());
		bundle.putInt("type", getIntent().getIntExtra("type", 0));
		startIntentBundleClass(bundle, OrderCommentActivity.class);
	}

	/**
	 * Asks first; only the positive button sends the type-3 request, with the order id under "id"
	 * and a sign over that pair. The Boolean result is handled in parseResponseData.
	 */
	public void confirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认收货吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replaces the shared mp, so mp always holds the most recent request.
						mp = new MessageParameter();
						mp.activityType = 3;
						mp.stringParams = new HashMap<String, String>();
						mp.stringParams.put("id", orderId);
						mp.stringParams.put("sign",
								ApiCore.sign("id", orderId));
						processThread(mp, new BooleanParser(),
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
	 * Same dialog pattern as confirm, but with activityType 1 and the id under "orderId".
	 */
	public void cancelOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认取消订单吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mp = new MessageParameter();
						mp.activityType = 1;
						mp.stringParams = new HashMap<String, String>();
						mp.stringParams.put("orderId", orderId);
						mp.stringParams.put("sign",
								ApiCore.sign("orderId", orderId));
						processThread(mp, new BooleanParser(),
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
	 * Same pattern with activityType 2 and the id under "ids"; opened from the title-bar delete
	 * text.
	 */
	public void deleteOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mp = new MessageParameter();
						mp.activityType = 2;
						mp.stringParams = new HashMap<String, String>();
						mp.stringParams.put("ids", orderId);
						mp.stringParams
								.put("sign", ApiCore.sign("ids", orderId));
						processThread(mp, new BooleanParser(),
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

	
	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		// Each action fires on ACTION_DOWN, so a press starts it without waiting for release, and
		// returning true consumes the whole gesture. The button and the shop row wait for
		// orderDetail; the phone icon and the pictures do not check it.
		switch (view.getId()) {
		case R.id.btnSu:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN && orderDetail != null) {
				if (orderDetail.getCouldPay()) {
					payMoney();
				} else if (orderDetail.getCouldRemove()) {
					cancelOrder();
				} else if (orderDetail.getCouldConfirm()) {
					confirm();
				} else if (orderDetail.getCouldComment()) {
					comment();
				}
			}
			break;
		case R.id.rlShopDetail:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN && orderDetail != null) {
				// VIP shops open the shop detail with the shop id; other shops open the takeaway
				// list with the id and the name.
				if (orderDetail.getVipCompany()) {
					Bundle bundle = new Bundle();
					Log.i("test", "OrderDetailActivity "+orderDetail.getShopId()+"");
					bundle.putString("id", orderDetail.getShopId());
					startIntentBundleClass(bundle,
							ShopDetailActivity.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("id", orderDetail.getShopId());
					bundle.putString("name", orderDetail.getCompanyName());
					startIntentBundleClass(bundle,
							TakeawayChooseListActivity.class);
				}
			}
			break;
		case R.id.ivPhone:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				// The popup is anchored to the sv view, at the bottom and centred horizontally.
				menuWindow = new SelectPhonePopupWindow(OrderDetailActivity.this,shopPhone,youPhone);
				menuWindow.showAtLocation(
						findViewById(R.id.sv), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// A picture tap passes its position as a string under "postion", together with the whole
		// picture list, so the viewer can start at that image.
		case R.id.iv1:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				Bundle bundle = new Bundle();
				bundle.putString("postion", 0 + "");
				bundle.putSerializable("message", (Serializable) orderDetail
						.getCommentMap().getPicturesShow());
				startIntentBundleClass(bundle, PicsActivity.class);
			}
			break;
		case R.id.iv2:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				Bundle bundle = new Bundle();
				bundle.putString("postion", 1 + "");
				bundle.putSerializable("message", (Serializable) orderDetail
						.getCommentMap().getPicturesShow());
				startIntentBundleClass(bundle, PicsActivity.class);
			}
			break;
		case R.id.iv3:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				Bundle bundle = new Bundle();
				bundle.putString("postion", 2 + "");
				bundle.putSerializable("message", (Serializable) orderDetail
						.getCommentMap().getPicturesShow());
				startIntentBundleClass(bundle, PicsActivity.class);
			}
			break;
		}
		return true;
	}
}
