/*
 * Shows the account page: a set of rows that each open another screen, with a look and content
 * that depend on whether a login token is stored in the "user" preferences. onCreate loads the
 * layout, sets up the image loader and wires every row to onClick. onResume repaints the page for
 * the logged-out or logged-in state and, when logged in, hands a request to the base activity's
 * processThread. The base class then calls prepareURL to pick the endpoint and parseResponseData
 * with the parsed User, which fills in balances and counts and writes fresh values back into the
 * same preferences onResume reads.
 */
package com.velmefen.ypk.ui.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.ui.bank.BankCarBagActivity;
import com.velmefen.ypk.ui.bank.FinancialActivity;
import com.velmefen.ypk.ui.bank.WithdrawalsActivity;
import com.velmefen.ypk.ui.card.BanCarFirstActivity;
import com.velmefen.ypk.ui.card.BillActivity;
import com.velmefen.ypk.ui.card.MyCardNewActivity;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.card.UnBindingCardBalanceActivity;
import com.velmefen.ypk.ui.card.UnBindingModifyCardPasswordActivity;
import com.velmefen.ypk.ui.facepay.VouchersActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import org.json.JSONException;

/**
 * Acts as the click listener for all of its own rows; activityType 0 is the only request kind it
 * builds, and prepareURL and parseResponseData both branch on it.
 */
public class PersonNewActivity extends TemplateActivity implements View.OnClickListener {
	/**
	 * Holds the request built by the most recent logged-in onResume; a new instance is created on
	 * each resume.
	 */
	private MessageParameter mp = null;
	/**
	 * Built once in initLoader and reused for both avatar loads, so the placeholder and rounding
	 * are the same whether the URL comes from preferences or from the server.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	private ImageView ivUserPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_new);
		context = this;
		// The singleton must be fetched before initLoader, because initLoader calls init on it.
		imageLoader = ImageLoader.getInstance();
		initLoader();
		initView();
	}

	/**
	 * 初始化加载器及配置
	 */
	private void initLoader() {
		// The same placeholder head is shown while loading, for an empty URL and on failure.
		// Corners are rounded with radius 10, and RGB_565 stores 2 bytes per pixel instead of the
		// 4 of ARGB_8888, which halves the bitmap memory.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_nopic_head)
				.showImageForEmptyUri(R.drawable.ic_nopic_head).showImageOnFail(R.drawable.ic_nopic_head).displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		/* 显示图片的配置 */

		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The back button is hidden and the settings entry is shown on this page.
		setText(R.id.tvTitle, R.string.my_youpin);
		gone(R.id.ivBack);
		visibility(R.id.rllySetting);

		// Kept as a field because both onResume and parseResponseData load the avatar into this
		// view.
		ivUserPic = (ImageView) findViewById(R.id.ivMyHead);

		// 个人信息
		findViewById(R.id.lilyUser).setOnClickListener(this);

		// Every row shares this activity as its listener, and onClick dispatches on the view id.
		findViewById(R.id.rlCollect).setOnClickListener(this);
		findViewById(R.id.rllyOrder).setOnClickListener(this);
		findViewById(R.id.rllyRecharge).setOnClickListener(this);
		findViewById(R.id.rllyBalance).setOnClickListener(this);
		findViewById(R.id.rllyCard).setOnClickListener(this);

		findViewById(R.id.rlPosition).setOnClickListener(this);
		// 修改更多卡密码
		findViewById(R.id.rlChangePwd).setOnClickListener(this);
		findViewById(R.id.rlCardRecharge).setOnClickListener(this);

		findViewById(R.id.rllySetting).setOnClickListener(this);
		findViewById(R.id.rlBingDing).setOnClickListener(this);
		findViewById(R.id.rllyCencter).setOnClickListener(this);
		findViewById(R.id.rlBanCar).setOnClickListener(this);
		findViewById(R.id.rllyQuan).setOnClickListener(this);
		findViewById(R.id.rllyCarBag).setOnClickListener(this);
		findViewById(R.id.rllyWithdrawals).setOnClickListener(this);
		findViewById(R.id.rllyFinancial).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Read on every click rather than cached, so a token saved or cleared elsewhere takes
		// effect without recreating the page. A true result sends guarded rows to LoginActivity,
		// matching the logged-out branch of onResume. The rows rlPosition, rlChangePwd,
		// rllyCarBag, rllyWithdrawals, rllyFinancial, rlCardRecharge, rlBingDing, rlBanCar and
		// rllySetting skip this test and open their screen in either state.
		boolean loginFlag = ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "user", "token");
		switch (v.getId()) {
		case R.id.rllyBalance:
			if (!loginFlag) {
				// Opens BillActivity through the base helper with the action string "0".
				startIntentActionClass("0", BillActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}
			break;
		case R.id.rllyCencter:
			// Shows a confirmation dialog first instead of dialling at once.
			onCall();
			break;
		case R.id.rllyRecharge:
			if (!loginFlag) {
				startIntentClass(RechargeActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}

			break;
		case R.id.rlPosition:
			// 卡绑定/未绑定
			startIntentClass(UnBindingCardBalanceActivity.class);
			break;
		case R.id.rlChangePwd:
			startIntentClass(UnBindingModifyCardPasswordActivity.class);
			break;

		case R.id.lilyUser:
			// The test is inverted compared with the other rows: true, meaning no token, opens the
			// login screen, and false opens the profile.
			if (loginFlag) {
				// 登录
				startIntentClass(LoginActivity.class);
			} else {
				// 个人信息
				startIntentClass(PersonInformationNewActivity.class);
			}
			break;
		case R.id.rllyOrder:
			if (!loginFlag) {
				startIntentClass(OrderActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}

			break;

		case R.id.rlCollect:
			if (!loginFlag) {
				startIntentClass(CollectActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}

			break;

		case R.id.rllyCard:
			if (!loginFlag) {
				startIntentClass(MyCardNewActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}

			break;

		case R.id.rllyQuan:
			if (!loginFlag) {
				startIntentClass(VouchersActivity.class);
			} else {
				// 未登录
				startIntentClass(LoginActivity.class);
			}

			break;

		case R.id.rllyCarBag:
			startIntentClass(BankCarBagActivity.class);
			break;

		case R.id.rllyWithdrawals:
			startIntentClass(WithdrawalsActivity.class);
			break;

		case R.id.rllyFinancial:
			startIntentClass(FinancialActivity.class);
			break;

		case R.id.rlCardRecharge:
			startIntentClass(RechargeActivity.class);
			break;
		case R.id.rlBingDing:
			startIntentClass(PersonPhoneChangeRT3Activity.class);
			break;
		case R.id.rlBanCar:
			startIntentClass(BanCarFirstActivity.class);
			break;
		case R.id.rllySetting:
			startIntentClass(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The positive button uses ACTION_DIAL, which only opens the dialer with the number filled in
	 * and places no call, so no call permission is needed. Both buttons dismiss the dialog
	 * themselves.
	 */
	private void onCall() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("客服电话：40012-34567，是否拨打？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri telUri = Uri.parse("tel:4001234567");
				Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
				startActivity(intent);

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	@SuppressLint({"ResourceAsColor", "NewApi"})
	@SuppressWarnings("deprecation")
	protected void onResume() {
		// Runs every time the page returns to the front, so the whole view is rebuilt from the
		// current preferences rather than from the state set in onCreate.
		super.onResume();
		MainApplication.activityFlag = 4;
		// In the logged-out state, icons are greyed and the balance and card texts are hidden or
		// emptied, so figures from an earlier session do not stay on screen.
		if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "user", "token")) {
			// 未登录
			findViewById(R.id.ll_container_login_all).setVisibility(View.GONE);
			visibility(R.id.rl_container_user_unlogin);
			invisible(R.id.rl_container_user_login);

			setTextColor(R.id.tvBalance, R.color.gray_my_text);
			setBackground(R.id.ivBalance, R.drawable.my_recharge_hui);
			invisible(R.id.tvBalanceMoney);
			invisible(R.id.ivBalanceNext);

			setTextColor(R.id.tvCCard, R.color.gray_my_text);
			setBackground(R.id.ivCard, R.drawable.ypk_card_hui);
			setBackground(R.id.ivCarBag, R.drawable.ypk_card_hui);
			setBackground(R.id.ivWithdrawals, R.drawable.ypk_card_hui);
			setBackground(R.id.ivFinancial, R.drawable.ypk_card_hui);

			// Clears the values that parseResponseData wrote during a logged-in visit.
			setText(R.id.tvCardNum, "");
			setText(R.id.hideMobile, "");
			setText(R.id.tvCarBagNext, "");

			invisible(R.id.ivCardNext);
		} else {
			// In the logged-in state, the page is first painted from cached preferences (avatar
			// URL, username, masked mobile) so it has content before the network reply arrives;
			// parseResponseData later overwrites these views.
			findViewById(R.id.ll_container_login_all).setVisibility(View.VISIBLE);
			// 已登录
			findViewById(R.id.rl_container_user_unlogin).setVisibility(View.GONE);
			visibility(R.id.rl_container_user_login);

			gone(R.id.ivMyHeadNo);
			visibility(ivUserPic);
			imageLoader.displayImage(ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "preLogo"), ivUserPic, options);

			setText(R.id.tvName, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "username"));

			findViewById(R.id.tvName).setBackground(null);

			String hideMobile = ZhudiSharedPreferenceUtil.getSharedPreferences(PersonNewActivity.this, "user", "hideMobile");
			TextView tv = (TextView) findViewById(R.id.hideMobile);
			tv.setText(hideMobile);

			setBackground(R.id.ivCollect, R.drawable.my_star);
			setBackground(R.id.ivOrder, R.drawable.my_order);
			setTextColor(R.id.tvCollect, R.color.commen_yellow);
			setTextColor(R.id.tvOrder, R.color.commen_yellow);

			setTextColor(R.id.tvRecharge, R.color.black);
			setTextColor(R.id.tvName, R.color.black);
			setTextColor(R.id.tvCarBag, R.color.black);
			setTextColor(R.id.tvWithdrawals, R.color.black);
			setTextColor(R.id.tvFinancial, R.color.black);
			setTextColor(R.id.tvQuan, R.color.black);
			setBackground(R.id.ivQuan, R.drawable.couponcard);

			setTextColor(R.id.tvBalance, R.color.commen_yellow);
			setBackground(R.id.ivBalance, R.drawable.my_recharge);
			visibility(R.id.ivBalanceNext);

			setTextColor(R.id.tvCCard, R.color.black);
			setBackground(R.id.ivCard, R.drawable.ypk_card);
			setBackground(R.id.ivCarBag, R.drawable.ypk_card);
			setBackground(R.id.ivWithdrawals, R.drawable.ypk_card);
			setBackground(R.id.ivFinancial, R.drawable.ypk_card);
			visibility(R.id.ivCardNext);

			// 获取用户信息
			mp = new MessageParameter();
			// Type 0 selects "/user/newPerson" in prepareURL and the User branch in
			// parseResponseData.
			mp.activityType = 0;
			// The stored token is passed with the request, and UserParser turns the reply into the
			// User read back from mp.messageInfo.
			processThread(mp, new UserParser(), false, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Only type 0 is handled. A null User leaves the cached values painted by onResume
		// untouched.
		if (mp.activityType == 0) {
			User user = (User) mp.messageInfo;
			if (user != null) {
				String userName = user.getUsername();
				String banlance = user.getBalance();
				int cardCount = user.getCardCount();
				String hideMobile = user.getHideMobile();
				String mobile = user.getMobile();
				/* 显示数据 */
				visibility(R.id.tvBalanceMoney);
				// Made visible here because the logged-out branch hides it. For example, a balance
				// of "12.50" is shown as "我的余额：12.50元".
				setText(R.id.tvBalanceMoney, "我的余额：" + user.getBalance() + "元");
				// A count of 3 is shown as "3张", and the bank card count on tvCarBagNext uses the
				// same format.
				setText(R.id.tvCardNum, cardCount + "张");
				setText(R.id.tvName, userName);
				setText(R.id.hideMobile, hideMobile);
				setText(R.id.tvCarBagNext, user.getBankCardCount() + "张");
				/* 显示图片 */
				imageLoader.displayImage(user.getPreLogo(), ivUserPic, options);

				// Writing these values back means the next onResume paints the refreshed username
				// and masked mobile straight from preferences.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "loginState", user.isLoginState());
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", userName);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", banlance);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", cardCount);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", mobile);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());

				// 保存用户的隐藏手机号
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", hideMobile);
			}
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			// This is a relative path; any other activityType returns null.
			return "/user/newPerson";
		}
		return null;
	}

}
