/*
 * Shows the picture and HTML description of a product handed over in the intent, with the same
 * cart count, cart and purchase buttons as the product detail page. It sends no request of its
 * own: prepareURL returns null and parseResponseData does nothing, so all data comes from the
 * serialized CityBuyShopDetail extra and shared preferences.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CityBuyShopDetail;
import com.velmefen.ypk.view.CityBuyShopCarPopupWindow;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import org.json.JSONException;

/**
 * 物品图片详情
 * 
 */
public class PicDetailActivity extends TemplateActivity implements View.OnClickListener {
	/**
	 * Static reference to this page's cart-count label, cleared in onDestroy only while it still
	 * points at this activity's view.
	 */
	public static TextView tvShopCarNumber;
	private CityBuyShopCarPopupWindow popupWindow;
	private Context context;
	private MessageParameter mp;
	public CityBuyShopDetail shopDetail; // 保存从api中获取的商品的信息
	/**
	 * Cart total for this page, kept apart from CityBuyShopDetailActivity.number and refreshed
	 * from shared preferences in onResume.
	 */
	public static int number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picdetail);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// The extra must be present, since initView reads the description from it straight away.
		shopDetail = (CityBuyShopDetail) getIntent().getSerializableExtra("productDetail");
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.same_city_pic_detail);
		WebView webView = (WebView) findViewById(R.id.tvDetail);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The description is loaded as HTML in UTF-8 with no base URL.
		webView.loadDataWithBaseURL(null, shopDetail.getData().getDescription(), "text/html", "utf-8", null);
		tvShopCarNumber = (TextView) findViewById(R.id.tvShopCarNumber);
		findViewById(R.id.tvPay).setOnClickListener(this);
		findViewById(R.id.ivShopCar).setOnClickListener(this);
		findViewById(R.id.tv_pay_rightnow).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Re-read on every resume so the bar reflects changes made elsewhere; the stored value
		// must parse as an int, for example "2" shows as "2件".
		number = Integer.parseInt(ZhudiSharedPreferenceUtil.getSharedPreferences(context, "City_Buy", "TotalNum"));
		setText(R.id.tvShopCarNumber, number + "件");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (tvShopCarNumber == findViewById(R.id.tvShopCarNumber)) {
			tvShopCarNumber = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivShopCar:
			// Opens the cart only when it holds at least one item, passing the shop name; an empty
			// cart shows a toast instead.
			if (number > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("shopName", shopDetail.getShopName());
				startIntentBundleClass(bundle, CityBuyShopCarACtivity.class);
			} else {
				ZhudiToastSingle.showToast(context, R.string.same_city_input_car_first, false);
			}
			break;
		case R.id.tvPay:
			// Both purchase buttons build the popup from the product's image, price and stock and
			// anchor it flush on the bottom bar.
			popupWindow = new CityBuyShopCarPopupWindow(this, shopDetail.getData().getImage(), shopDetail.getData().getPrice(), shopDetail.getData().getStockCount());
			popupWindow.showAtLocation(findViewById(R.id.icBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_pay_rightnow:
			popupWindow = new CityBuyShopCarPopupWindow(this, shopDetail.getData().getImage(), shopDetail.getData().getPrice(), shopDetail.getData().getStockCount());
			popupWindow.showAtLocation(findViewById(R.id.icBottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Set after showing, switching the same popup into pay-now mode.
			popupWindow.setIsPayNow(true);
			break;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}
}
