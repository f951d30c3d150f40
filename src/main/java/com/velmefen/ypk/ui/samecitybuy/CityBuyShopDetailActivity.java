/*
 * Shows one same-city product: onCreate reads the product id from the intent and starts a request
 * whose URL comes from prepareURL, and parseResponseData fills the name, price, attention count,
 * shop name and introduction from the parsed CityBuyShopDetail. The cart count is reloaded from
 * shared preferences on every resume and shown in the bottom bar. Buttons open the picture detail
 * page, the cart, login, or a CityBuyShopCarPopupWindow for adding to the cart or paying now. A
 * ViewPager with dot indicators can page through a list of picture URLs.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CityBuyShopDetail;
import com.velmefen.ypk.model.parser.CityBuyShopDetailParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.PicsActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.view.CityBuyShopCarPopupWindow;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiScrollView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 同城购商品详情
 * 
 */
public class CityBuyShopDetailActivity extends TemplateActivity implements
		View.OnClickListener {
	private ZhudiScrollView sv;
	private LinearLayout dot;
	/**
	 * Static so code outside this instance can reach the cart-count label; onDestroy clears it
	 * only while it still holds this activity's view.
	 */
	public static TextView tvShopCarNumber;
	/**
	 * Picture URLs shown by the pager; initPics and myPagerAdapter read it, so it must be filled
	 * before initPics runs.
	 */
	private List<String> listPics;
	private List<ImageView> dotList;
	private ViewPager mViewPager;
	private ArrayList<View> views;
	private View view1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MessageParameter mp;
	/**
	 * Null until the detail response arrives, so click handlers that read it must tolerate an
	 * unloaded page.
	 */
	public CityBuyShopDetail shopDetail; // 保存从api中获取的商品的信息
	private CityBuyShopCarPopupWindow popupWindow;
	private Context context;
	private Long productId; // 商品ID
	/**
	 * Static, so the cart total is shared by every instance of this activity; it is separate from
	 * PicDetailActivity.number.
	 */
	public static int number = 0; // 保存购物车内东西的数目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy_shop_detail);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// The extra is a decimal string (the list page passes String.valueOf of the id); a missing
		// or non-numeric value makes Long.parseLong throw here.
		productId = Long.parseLong(getIntent().getStringExtra("productId"));
		initView();
		initData();
		initImageLoader();
	}

	@Override
	protected void onResume() {
		// Reloaded on each resume so items added on other pages show up when the user returns; the
		// stored value must parse as an int, for example "3" displays as "3件".
		number = Integer.parseInt(ZhudiSharedPreferenceUtil
				.getSharedPreferences(context, "City_Buy", "TotalNum"));
		setText(R.id.tvShopCarNumber, number + "件");
		super.onResume();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.same_city_product_detail);
		tvShopCarNumber = (TextView) findViewById(R.id.tvShopCarNumber);
		findViewById(R.id.rlShop).setOnClickListener(this);
		findViewById(R.id.tvSeePicDetail).setOnClickListener(this);
		findViewById(R.id.tvPay).setOnClickListener(this);
		findViewById(R.id.ivShopCar).setOnClickListener(this);
		findViewById(R.id.tv_pay_rightnow).setOnClickListener(this);
		sv = (ZhudiScrollView) findViewById(R.id.sv);
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void initImageLoader() {
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.placehold_long) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placehold_long) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placehold_long) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

		// Initialises the shared ImageLoader singleton with default configuration; the
		// DisplayImageOptions built above are only applied by the pager adapter, while the top
		// picture uses the loader defaults.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	private void initData() {
		mp = new MessageParameter();
		// Type 0 is the only request kind here; prepareURL and parseResponseData both branch on
		// this value.
		mp.activityType = 0;
		// The stored user token is passed along with the parser; the result comes back through
		// parseResponseData or parseErrorData.
		super.processCircleThread(
				mp,
				new CityBuyShopDetailParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
						"token"));
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.rlShop:
			finish();
			break;
		case R.id.tvSeePicDetail:
			bundle = new Bundle();
			// Passes the current cart total and the whole serialized product so the picture detail
			// page needs no request of its own.
			bundle.putInt("totalNum", number);
			bundle.putSerializable("productDetail", shopDetail);
			startIntentBundleClass(bundle, PicDetailActivity.class);
			break;
		case R.id.ivShopCar:
			// A true result is treated as not logged in and sends the user to login; otherwise the
			// cart opens only when it holds at least one item.
			boolean loginFlag = ZhudiSharedPreferenceUtil
					.judgeEmptySharedPreferences(context, "user", "token");
			if (loginFlag) {
				startIntentClass(LoginActivity.class);
			} else if (number > 0) {
				Bundle bundleCar = new Bundle();
				bundleCar.putString("shopName", shopDetail.getShopName());
				startIntentBundleClass(bundleCar, CityBuyShopCarACtivity.class);
			} else {
				ZhudiToastSingle.showToast(context,
						R.string.same_city_input_car_first, false);
			}
			break;
		// Add-to-cart popup: skipped until the product has loaded, because its image, price and
		// stock seed the popup.
		case R.id.tvPay:
			if (shopDetail == null) {
				break;
			}
			popupWindow = new CityBuyShopCarPopupWindow(this, shopDetail
					.getData().getImage(), shopDetail.getData().getPrice(),
					shopDetail.getData().getStockCount());
			// Shown 200 pixels above the bottom, anchored on the anchor view.
			popupWindow.showAtLocation(findViewById(R.id.anchor),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
			break;
		// Same popup as add-to-cart but anchored flush on the bottom bar and switched to pay-now
		// mode after it is shown.
		case R.id.tv_pay_rightnow:
			boolean isLogin = ZhudiSharedPreferenceUtil
					.judgeEmptySharedPreferences(context, "user", "token");
			if (isLogin) {
				startIntentClass(LoginActivity.class); // 如果没有登录 直接跳到登录界面
			} else if (shopDetail != null) {
				popupWindow = new CityBuyShopCarPopupWindow(this, shopDetail
						.getData().getImage(), shopDetail.getData().getPrice(),
						shopDetail.getData().getStockCount());
				popupWindow.showAtLocation(findViewById(R.id.icBottom),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popupWindow.setIsPayNow(true);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Compares against this activity's own label so a newer instance that has already replaced
		// the static reference keeps its view.
		if (tvShopCarNumber == findViewById(R.id.tvShopCarNumber)) {
			tvShopCarNumber = null;
		}
		super.onDestroy();
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is unboxed as an Integer error code here; only code 501 gets an extra toast
		// beyond the base handling.
		if((Integer) mp.messageInfo == 501){
			ZhudiToastSingle.showToast(context, R.string.error_501, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			shopDetail = (CityBuyShopDetail) mp.messageInfo;
			imageLoader.displayImage(shopDetail.getData().getImage(),
					(ImageView) findViewById(R.id.ivTopPic));
			setText(R.id.tvName, shopDetail.getData().getName());
			// Always two decimals, so a price of 12.5 shows as ¥12.50 and 8 shows as ¥8.00.
			DecimalFormat myformat = new DecimalFormat("0.00");
			String temp = myformat.format(Double.valueOf(shopDetail.getData()
					.getPrice()));
			setText(R.id.tvPrice, "¥" + temp);
			setText(R.id.tvAttention, "关注度："
					+ shopDetail.getData().getAttentionCount());
			setText(R.id.tvShopName, shopDetail.getShopName());
			setText(R.id.tvProductIntroducts,
					shopDetail.getData().getDetail());
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// The signature is computed over the same productId that goes into the query, and both
			// are appended to the relative API path.
			String sign = ApiCore.sign("productId", productId);
			url = "/soa/shop/product/info?productId=" + productId + "&sign="
					+ sign;
		}
		return url;
	}

	private void initPics() {
		// Sizes the header at a 104:63 ratio using integer maths, for example a width of 1080
		// gives 1080 * 63 / 104 = 654 pixels.
		int width = ZhudiScreenUtil.getScreenWidth(context);
		ZhudiScreenUtil.setWidthHeightNumber(
				findViewById(R.id.rllyHeadPic), width, (width * 63) / 104);
		visibility(R.id.rllyHeadPic);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		views = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// One inflated page per picture URL; each page root is later cast to ImageView by the
		// adapter.
		for (int i = 0; i < listPics.size(); i++) {
			view1 = mInflater.inflate(R.layout.view_detail, null);
			views.add(view1);
		}
		dot = (LinearLayout) findViewById(R.id.viewGroup);
		dotList = new ArrayList<ImageView>();
		// One dot per picture with 5-pixel side margins; the first starts red to match page 0 and
		// the others start white.
		for (int i = 0; i < listPics.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			ImageView dotImage = new ImageView(context);
			if (i == 0) {
				dotImage.setVisibility(View.VISIBLE);
				dotImage.setBackgroundResource(R.drawable.dot_red);
			} else if (i > 0 && i <= views.size()) {
				dotImage.setVisibility(View.VISIBLE);
				dotImage.setBackgroundResource(R.drawable.dot_white);
			} else {
				dotImage.setVisibility(View.GONE);
			}
			dotImage.setLayoutParams(params);
			dot.addView(dotImage);
			dotList.add(dotImage);
		}
		mViewPager.setAdapter(new myPagerAdapter());
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
	}

	/**
	 * Pages are the prebuilt views list, so getCount and the position indexes line up with
	 * listPics one to one.
	 */
	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as the key
			// object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			if (views.get(position) != null) {
				// Loads the URL at the same index with the placeholder and cache options from
				// initImageLoader.
				imageLoader.displayImage(listPics.get(position), (ImageView) views.get(position), options);
				views.get(position).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// Tapping a page opens the full-screen viewer at that index; the
								// key is spelled "postion" and the whole URL list goes along as a
								// Serializable.
								bundle.putString("postion", String.valueOf(position));
								bundle.putSerializable("message",(Serializable) listPics);
								startIntentBundleClass(bundle, PicsActivity.class);
							}
						});
			}
			return views.get(position);
		}
	}

	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Makes the selected dot red and every other dot white, so exactly one dot is
			// highlighted.
			mViewPager.setCurrentItem(position, false);
			for (int i = 0; i < dotList.size(); i++) {
				if (i == position) {
					dotList.get(i).setBackgroundResource(R.drawable.dot_red);
				} else {
					dotList.get(i).setBackgroundResource(R.drawable.dot_white);
				}
			}
		}
	}

	/**
	 * Opens the same picture viewer as a pager tap, with the given start index and URL list under
	 * the same bundle keys.
	 */
	public void commentPics(int position, List<String> piclist) {
		Bundle bundle = new Bundle();
		bundle.putString("postion", String.valueOf(position));
		bundle.putSerializable("message", (Serializable) piclist);
		startIntentBundleClass(bundle, PicsActivity.class);
	}
}
