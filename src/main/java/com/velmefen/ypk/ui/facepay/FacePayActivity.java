/*
 * Drives a scan-to-pay screen: it takes the scanned string from the launching intent, keeps the
 * part after its single "=" as a shop code, and loads that shop's details, then its coupons, then
 * places an order and hands off to a payment screen. Every request reuses the same flow: a
 * MessageParameter tagged with activityType goes to processThread or processCircleThread,
 * prepareURL turns the tag into a path, and parseResponseData or parseErrorData handles the result
 * by the same tag. The calls must run in order, because the coupon request and order handling read
 * the shop detail saved earlier. onActivityResult then handles each outcome of the payment screen.
 */
package com.velmefen.ypk.ui.facepay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.VouchersPayAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.FacePay;
import com.velmefen.ypk.model.ShopDetail;
import com.velmefen.ypk.model.Vouchers;
import com.velmefen.ypk.model.parser.FacePayParser;
import com.velmefen.ypk.model.parser.FacePayShopParser;
import com.velmefen.ypk.model.parser.VouchersParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.card.RechargeActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.mine.ForgetPayPasswordFirstActivity;
import com.velmefen.ypk.view.Dialog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiScrollView;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;

/**
 * 当面付
 */
public class FacePayActivity extends TemplateActivity implements 
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Replaced on every request. activityType 0 is shop detail, 1 is the order, 3 is coupons, and
	 * prepareURL also maps 2 to an empty path.
	 */
	private MessageParameter mp = null;
	private Context context;
	private ShopDetail detail;
	/**
	 * Amount captured when the sure button is pressed. The order response and the wrong-password
	 * retry read this value, not the live text field.
	 */
	private String money;
	private FacePay facePay;
	/**
	 * Coupons from the type 3 response. Limits, amounts and the coupon sent with an order are all
	 * read from element 0.
	 */
	private List<Vouchers> list;
	/**
	 * Starts as the full scanned string and is overwritten in onCreate with the shop code after
	 * "=".
	 */
	private String url ="";
	private VouchersPayAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private EditText etMoney;
	private ListView lv;
	private ZhudiScrollView sv;
	private DisplayImageOptions options;
	/**
	 * "0" means no coupon. It is reset on each order attempt and set from the first coupon only
	 * when that coupon is selected.
	 */
	private String couponId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facepay);
		MainApplication.getInstance().addActivity(this);
		context = this;
		url = getIntent().getStringExtra("url");
		// Accepts only a string with exactly one "=" and text after it. "a=b" splits to length 2
		// and keeps "b". "a=b=c" has length 3 and "a=" has length 1, since split drops the
		// trailing empty part, so both are rejected and the screen closes.
		if(url.contains("=")){
			String[] urls = url.split("=");
			if(urls.length>1&&urls.length<3){
				url  = urls[1];
				// Views must be bound before initData, because the responses write into them.
				initImageLoader();
				initView();
				initData();
			}else {
				ZhudiToastSingle.showToast(context, R.string.zxing_sao, false);
				finish();
			}
		}else {
			ZhudiToastSingle.showToast(context, R.string.zxing_sao, false);
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initImageLoader(){
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ypk_img_bg)
		.showImageForEmptyUri(R.drawable.ypk_img_bg)
		.showImageOnFail(R.drawable.ypk_img_bg)
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@SuppressLint("NewApi") 
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.facepay_title);
		visibility(R.id.rllyZxing);
		
		sv = (ZhudiScrollView) this.findViewById(R.id.sv);
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		findViewById(R.id.btnSure).setOnClickListener(this);
		findViewById(R.id.rllyZxing).setOnClickListener(this);
		findViewById(R.id.tvMore).setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		
		etMoney = (EditText) findViewById(R.id.etMoney);
		// Puts the cursor after any text already in the amount field.
		etMoney.setSelection(getEditText(etMoney).length());
		
		etMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int arg1, int arg2, int arg3) {
				// Keeps at most two decimal places. For "12.345", indexOf(".") is 2 and 6-1-2=3 is
				// more than 2, so the text is cut to "12.34". The setText call runs this watcher
				// again with the shorter text.
				if(s.toString().contains(".")&&(s.length() - 1 -s.toString().indexOf("."))>2){  
		            s = s.toString().subSequence(0,s.toString().indexOf(".")+3);  
		            etMoney.setText(s);  
		            etMoney.setSelection(s.length());  
		         }  
				// A lone "." becomes "0." with the cursor after it.
				if(s.toString().trim().substring(0).equals(".")){
					s = "0"+s;
					etMoney.setText(s);
					etMoney.setSelection(2);
				}
				// A leading zero not followed by "." collapses the field to "0", so "05" becomes
				// "0".
				if(s.toString().startsWith("0")&&s.toString().trim().length()>1&&!s.toString().substring(1, 2).equals(".")){
					etMoney.setText(s.subSequence(0, 1));
					etMoney.setSelection(1);
				}else if(list!=null && list.size()>0){
					if(!ZhudiStrUtil.isEmpty(s+"") && Double.parseDouble(s+"")>=list.get(0).getLimit() ){
						list.get(0).setBackground(true);
						list.get(0).setCheak(true);
						adapter.notifyDataSetChanged();
					}else if(list.get(0).getLimit()==0){
						list.get(0).setCheak(true);
						list.get(0).setBackground(true);
					}else{
						list.get(0).setBackground(false);
						list.get(0).setCheak(false);
						adapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}

	/**
	 * The shop lookup is sent without the user token.
	 */
	private void initData() {
		// 使用跳转转码ID获取商家信息
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new FacePayShopParser());
	}
	
	/** 获取可用优惠券 */
	private void getVouchers(){
		mp = new MessageParameter();
		mp.activityType = 3;
		processCircleThread(mp, new VouchersParser(),ZhudiSharedPreferenceUtil.getSharedPreferences( context, "user", "token"));
	}
	
	
	/** 获取订单 */
	private void setOrder(){
		mp = new MessageParameter();
		mp.activityType = 1;
		processThread(mp, new FacePayParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(
				context, "user", "token"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// 下单
			if(ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "user", "token")){
				Dialog.Confirm(context, R.string.dialog_wenxin_title, 
						R.string.unlogin2, R.string.dialog_sure, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startIntentClass(LoginActivity.class);
						}
					}, 
					R.string.dialog_cancel,null);
			}else{
				
				// Continues only when filterClick(null) returns true.
				if (filterClick(null)) {
					money = getEditText(R.id.etMoney);
					couponId = "0";
					if (ZhudiStrUtil.isEmpty(money)) {
						ZhudiToastSingle.showToast(context, R.string.money_empty, false);
					} else if(Double.parseDouble(money)==0){
						ZhudiToastSingle.showToast(context, R.string.money_fail, false);
					} else {
						// A coupon is sent only when the first coupon is both checked and flagged
						// for background.
						if(list!=null && list.size()>0 && list.get(0).getCheak() && list.get(0).getBackground()){
							couponId = list.get(0).getId();
						}
						setOrder();
					}
				}
			}
			break;
		case R.id.tvMore:
			//详情
			Bundle bundle = new Bundle();
			// Reads the shop detail, so this click expects the type 0 response to have arrived.
			bundle.putString("id", detail.getId()+"");
			startIntentBundleClass(bundle, ShopDetailActivity.class);
			break;
		case R.id.rllyZxing:
			startIntentClass(ZxingActivity.class);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			detail = (ShopDetail) mp.messageInfo;
			if (detail != null) {
				
				setText(R.id.tvtitle, detail.getName());
				
				String html = detail.getDiscountText();
				if (!ZhudiStrUtil.isEmpty(html)) {
					WebView webView = (WebView) findViewById(R.id.wvZhekou);
					webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					// Puts a viewport meta tag and table and list styles in front of the server's
					// discount HTML before loading it.
					webView.loadDataWithBaseURL(null,
							"<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;' name='viewport' /><style>"
							+ "td{font-size:0.9em}"
							+ "ul{padding:0;margin: 0;}"
							+ ".cont-table {width:100%;border:1px solid #666;border-collapse:collapse;cellpadding:1;\tbackground:#f7f4ee;}"
							+ ".cont-table tr td {border:1px solid #666;border-collapse:collapse;padding:4px 2px;}"
							+ "li{border:none ;\tlist-style:none;padding-top:3px;}"
							+ "p{ margin:0px;padding:0px;line-height:150%;font-size:1em;"
							+ "</style>" 
							+ html  ,
							"text/html",
							"UTF-8", null);
				}
				
				// The scroll view and the pay button are shown only after a shop detail arrives.
				visibility(R.id.sv);
				
				visibility(R.id.btnSure);
				
				int zktype = detail.getDiscountType();
				// The member discount string is read in tenths. For example, "85" gives 85*1.0/10
				// = 8.5, shown as "全场8.5折". Type 3 uses custom text. Other types append "起", or
				// show a details prompt when the value is "0".
				if(zktype==1){
					setText(R.id.tvdiscount, "全场"+1.0*Integer.valueOf(detail.getMemberDiscount())/10+"折");
				}else if(zktype==3){
					if(ZhudiStrUtil.isEmpty(detail.getCustomDiscount())){
						setText(R.id.tvdiscount, "查看折扣详情");
					}else{
						setText(R.id.tvdiscount, detail.getCustomDiscount());
					}
				}else{
					
					if(detail.getMemberDiscount().equals("0")){
						setText(R.id.tvdiscount, "查看折扣详情");
					}else{
						setText(R.id.tvdiscount, "全场"+1.0*Integer.valueOf(detail.getMemberDiscount())/10+"折起");
					}
					
				}
				
				double remark = detail.getAverScore();
				
				// A score of 0 is shown as 4.2.
				if(remark == 0 || remark==0){
					remark = 4.2;
				}
				
				// The fractional part is dropped, so 4.2 lights four stars and 3.9 lights three.
				int remarkInt = (int) remark;
				
				int[] imags = {
						R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5};
				
				for (int i = 0; i < imags.length; i++) {
					if (i < remarkInt) {
						findViewById(imags[i]).setBackgroundResource(
								R.drawable.ic_star_press);
					} else {
						findViewById(imags[i]).setBackgroundResource(
								R.drawable.ic_star_nor);
					}
				}
				
				// The coupon request is issued from here, so it always follows a non-null detail.
				getVouchers();
			} else {
				ZhudiToastSingle.showToast(context, "门店不存在", false);
				finish();
			}
		} else if (mp.activityType == 1) {
			facePay = (FacePay) mp.messageInfo;
			if (facePay != null) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", facePay.getOrderNo());
				bundle.putString("shopId", String.valueOf(detail.getId()));
				bundle.putString("name", detail.getName());
				bundle.putString("facePayPrice", String.valueOf(facePay.getFacePayPrice()));
				
				// With a coupon, the shown price is the amount minus the coupon amount, with a
				// floor of 0. For example, "50.5" minus "10" gives "40.5", while a coupon of "60"
				// gives "0". BigDecimal keeps the decimal digits of the inputs.
				if(!"0".equals(couponId)){
					if(Double.parseDouble(money)-Double.parseDouble(list.get(0).getAmount())<0){
						bundle.putString("moneyShow","0");	
					}else{
						BigDecimal num1 = new BigDecimal(money);
						BigDecimal num2 = new BigDecimal(list.get(0).getAmount());
						bundle.putString("moneyShow", num1.subtract(num2)+"");
					}
					
					bundle.putString("money", money);
				}else{
					bundle.putString("money", money);
					bundle.putString("moneyShow", money);
				}
				
				bundle.putString("couponId", couponId);
				bundle.putString("balance", facePay.getBalance() + "");
				// Amounts below facePayPrice go to the no-password screen and the rest go to the
				// password screen. Both use request code 1, which onActivityResult handles.
				if (Double.parseDouble(money) < facePay.getFacePayPrice()) {
					startIntentBundleForResult(bundle,FacePayNopasswordActivity.class, 1);
				} else {
					startIntentBundleForResult(bundle, FacePayPasswordActivity.class, 1);
				}
			}
		} else if (mp.activityType == 3) {
			list = (List<Vouchers>) mp.messageInfo;
			if(list!=null && list.size()>0){
				
				// A first coupon with limit 0 starts checked, which matches the rule in the text
				// watcher.
				if(list.get(0).getLimit()==0){
					list.get(0).setCheak(true);
					list.get(0).setBackground(true);
				}
				adapter = new VouchersPayAdapter(context, list);
				lv.setAdapter(adapter);
				resetListViewHeight(lv);
			}
		}
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// On error, messageInfo holds an integer code. 3020 only shows a toast, while 2001, 2002
		// and 2004 also close the screen.
		int code = (Integer) mp.messageInfo;
		if(code==3020 ){
			ZhudiToastSingle.showToast(context, "优惠券无法使用", false);
		}else if(code==2002){
			ZhudiToastSingle.showToast(context, "门店不存在", false);
			finish();
		}else if(code==2004){
			ZhudiToastSingle.showToast(context, "门店不支持现场买单", false);
			finish();
		}else if(code==2001){
			ZhudiToastSingle.showToast(context, "门店不存在", false);
			finish();
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			// The signature is computed over the "url" key and the extracted shop code.
			String sign = ApiCore.sign("url", url);
			return "/companyShop/face_pay_detail?url=" + url + "&sign=" + sign;
		} else if (mp.activityType == 1) {
			return "/order/facePayStep0";
		} else if (mp.activityType == 2) {
			return "";
		}else if(mp.activityType==3){
			// Needs the detail from the type 0 response. The id is signed as an Integer under
			// "shopId".
			String sign = ApiCore.sign("shopId", Integer.valueOf(detail.getId()));
			return "/v2/coupon/shop?shopId="+detail.getId()+"&sign="+sign;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from either payment screen.
		if (requestCode == 1) {
			// On success, the returned "info" extra is forwarded unchanged to the success screen.
			if (resultCode == RESULT_OK) {
				// 当面付成功跳转页面
				Bundle bundle = new Bundle();
				bundle.putSerializable("info",data.getSerializableExtra("info"));
				startIntentBundleClass(bundle, FacePaySuccessActivity.class);
			} else if (resultCode == 1) {
				// Result 1 means the balance is too low. The dialog shows the balance and the
				// price from the returned FacePay and offers the recharge screen.
				FacePay pay = (FacePay) data.getSerializableExtra("info");
				String content = "可用余额:"+pay.getBalance()+"元\n需要支付:"+pay.getPrice()+"元";
				// 钱不够
				Dialog.Confirm(context, R.string.no_money,content, R.string.no_money_go_get, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// 跳转到充值页面
						startIntentClass(RechargeActivity.class);
					}
				}, R.string.dialog_cancel_pay, null);
			} else if (resultCode == 2) {
				// 密码错误
				Dialog.Confirm(context, R.string.dialog_wenxin_title, 
						"优品卡密码输入错误", R.string.no_money_input_again, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 重新输入或跳转页面
						Bundle bundle = new Bundle();
						bundle.putString("orderNo", facePay.getOrderNo());
						bundle.putString("shopId", String.valueOf(detail.getId()));
						bundle.putString("name", detail.getName());
						bundle.putString("facePayPrice", String.valueOf(facePay.getFacePayPrice()));
						
						// Keeps the amount and coupon of the placed order, since the field may
						// have changed since the order was placed.
						bundle.putString("money", money);
						bundle.putString("balance", facePay.getBalance() + "");
						if(!"0".equals(couponId)){
							if(Double.parseDouble(money)-Double.parseDouble(list.get(0).getAmount())<0){
								bundle.putString("moneyShow","0");	
							}else{
								
								// BigDecimal keeps the decimal form of the inputs, as on the
								// first attempt.
								BigDecimal num1 = new BigDecimal(money);
								BigDecimal num2 = new BigDecimal(list.get(0).getAmount());
								bundle.putString("moneyShow", num1.subtract(num2)+"");
							}
							bundle.putString("money", money);
						}else{
							bundle.putString("money", money);
							bundle.putString("moneyShow", money);
						}
						bundle.putString("couponId", couponId);
						startIntentBundleForResult(bundle,FacePayPasswordActivity.class, 1);
					}
				}, R.string.no_money_forget_password, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转到修改密码页面
						startIntentClass(ForgetPayPasswordFirstActivity.class);
					}
				});
			}
		}
	}
	/**
	 * A timeout shows the network message and closes the screen, with no retry.
	 */
	@Override
	protected String parseTimeoutErrorData() {
		ZhudiToastSingle.showToast(context, R.string.message_network_timeout, false);
		finish();
		return "";
	}
	
	/**
	 * Service errors are handled the same way as a timeout.
	 */
	@Override
	protected String parseServiceErrorData() {
		ZhudiToastSingle.showToast(context, R.string.message_network_timeout, false);
		finish();
		return "";
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// Toggles the tapped coupon only when the entered amount reaches the first coupon's limit,
		// or when the field is empty and that limit is 0. The local money shadows the field, so
		// the amount saved for the order is left unchanged.
		if(list !=null && list.size()>0){
			String money = getEditText(R.id.etMoney);
			
			if(!money.equals("")){
				if(Double.parseDouble(money)>=list.get(0).getLimit()){
					if(list.get(arg2).getCheak()){
						list.get(arg2).setCheak(false);
					}else{
						list.get(arg2).setCheak(true);
					}
					adapter.notifyDataSetChanged();
				}
			}else{
				if(list.get(0).getLimit()==0){
					if(list.get(arg2).getCheak()){
						list.get(arg2).setCheak(false);
					}else{
						list.get(arg2).setCheak(true);
					}
					adapter.notifyDataSetChanged();
					
				}
				
			}
			
		}
		
		
	}
}
