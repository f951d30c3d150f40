/*
 * Feeds the home screen's shop list: row 0 is a header holding an ad carousel, category shortcuts
 * and two tabs, and every later row shows one Shop from the list. The header's ViewPager gets an
 * inner PagerAdapter that reads the static HomeActivity.actionItems and adItems lists, action
 * entries first, and opens WebViewActivity or AdWebViewActivity on tap. Taps on the shortcuts and
 * tabs all arrive at the adapter's onClick, which either starts a shop-list screen with a category
 * id and title or switches type and tells the HomeActivity via setSelectPosition. The type field
 * also decides how each shop row's discount line is filled.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.ui.common.AdWebViewActivity;
import com.velmefen.ypk.ui.common.ShopListActivity;
import com.velmefen.ypk.ui.common.WebViewActivity;
import com.velmefen.ypk.ui.home.HomeActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayShopListActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class StoreListAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private List<Shop> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options, optionAd;
	public int type;// 1推荐 2外卖
	private RelativeLayout rllyAd;
	public static boolean isTaskRun = false;
	private ScheduledExecutorService scheduledExecutorService;
	private CirclePageIndicator indicator;
	private ArrayList<View> views;

	private List<ImageView> dotList;

	private ViewPager viewPager;

	private View view1;

	private int currentItem = 1;

	/**
	 * Receives the tab choice through setSelectPosition whenever a header tab is tapped.
	 */
	private HomeActivity activity;

	/**
	 * The Context both inflates rows and starts activities; initLoader runs here so the display
	 * options exist before the first getView.
	 */
	public StoreListAdapter(Context context, List<Shop> list, int type,
			HomeActivity activity) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.activity = activity;
		initLoader(context);
		first = true;
	}

	private boolean first = false;

	@Override
	public int getCount() {
		// Counts every Shop, including the one at index 0 whose row is taken by the header.
		return list.size();
	}

	@Override
	public Shop getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not used, so the holder attached
		// below is never read back; each row's views are looked up afresh.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.listitem_store, null);
		ViewHolder holder = new ViewHolder();
		holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
		holder.ivChong = (ImageView) view.findViewById(R.id.ivChong);
		holder.ivSend = (ImageView) view.findViewById(R.id.ivSend);
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
		holder.tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
		holder.tvAverage = (TextView) view.findViewById(R.id.tvAverage);
		holder.tvAttention = (TextView) view.findViewById(R.id.tvAttention);
		holder.tvType = (TextView) view.findViewById(R.id.tvType);
		holder.tvPlace = (TextView) view.findViewById(R.id.tvPlace);
		holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		view.setTag(holder);
		// Position 0 swaps in the header layout, so the Shop stored at index 0 is never bound; the
		// shop-row views found above go unused in this case.
		if (position == 0) {
			view = mInflater.inflate(R.layout.home_top, null);
			rllyAd = (RelativeLayout) view.findViewById(R.id.rllyAd);

			int width = ZhudiScreenUtil.getScreenWidth(context);
			// Banner height is 13/80 of screen width with integer division, e.g. 1080 px wide
			// gives 14040 / 80 = 175 px.
			ZhudiScreenUtil.setWidthHeightNumber(rllyAd, width, width * 13 / 80);
			viewPager = (ViewPager) view.findViewById(R.id.pager);
			// The banner is hidden when both static lists are empty; the pager still gets an
			// adapter and then reports zero pages.
			if (HomeActivity.adItems.size() + HomeActivity.actionItems.size() != 0) {
				rllyAd.setVisibility(View.VISIBLE);
			} else {
				rllyAd.setVisibility(View.GONE);
			}

			indicator = (CirclePageIndicator) view
					.findViewById(R.id.viewGroup);
			// The pager adapter reads the static lists on every call rather than keeping a
			// snapshot of them.
			viewPager.setAdapter(new myPagerAdapter());

			indicator.setViewPager(viewPager);

			holder.tvTuijian = (TextView) view.findViewById(R.id.tvTuijian);
			holder.tvWaimai = (TextView) view.findViewById(R.id.tvWaimai);
			holder.viewTuijianLine = (TextView) view
					.findViewById(R.id.viewTuijianLine);
			holder.viewWaimaiLine = (TextView) view
					.findViewById(R.id.viewWaimaiLine);
			view.findViewById(R.id.lilyFood).setOnClickListener(this);
			view.findViewById(R.id.lilyEntertainment)
					.setOnClickListener(this);
			view.findViewById(R.id.lilyHotel).setOnClickListener(this);
			view.findViewById(R.id.lilyTakeout).setOnClickListener(this);
			view.findViewById(R.id.lilyMovie).setOnClickListener(this);
			view.findViewById(R.id.lilyBeauty).setOnClickListener(this);
			view.findViewById(R.id.lilyCar).setOnClickListener(this);
			view.findViewById(R.id.lilyAll).setOnClickListener(this);

			holder.tvTuijian.setOnClickListener(this);
			holder.viewTuijianLine.setOnClickListener(this);
			holder.tvWaimai.setOnClickListener(this);
			holder.viewWaimaiLine.setOnClickListener(this);

			// Tab highlight follows type: 1 marks the first tab red with its underline visible,
			// any other value marks the second tab instead.
			if (type == 1) {
				holder.tvTuijian.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.viewTuijianLine.setVisibility(View.VISIBLE);
				holder.tvWaimai.setTextColor(context.getResources().getColor(
						R.color.black_my_text));
				holder.viewWaimaiLine.setVisibility(View.INVISIBLE);
			} else {
				holder.tvWaimai.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.viewWaimaiLine.setVisibility(View.VISIBLE);
				holder.tvTuijian.setTextColor(context.getResources().getColor(
						R.color.black_my_text));
				holder.viewTuijianLine.setVisibility(View.INVISIBLE);
			}
		} else {
			imageLoader.displayImage(getItem(position).getPreLogo(),
					holder.ivPic, options);
			holder.tvName.setText(getItem(position).getName());

			if (type == 1) {
				holder.tvDiscount.setTextColor(context.getResources().getColor(
						R.color.red_tv));
				// A value of 100 shows the details prompt; otherwise it is divided by 10, e.g. 80
				// gives 8.0, printed as 全场8折 because it has no fraction, and 85 gives 8.5, printed
				// as 全场8.5折.
				int discount = getItem(position).geteMberDiscount();
				String discountStr = "";
				if (discount == 100) {
					discountStr = "查看折扣详情";
				} else {
					float s = discount / 10f;
					if (s % 1.0f == 0.0f) {
						discountStr = "全场" + (int) s + "折";
					} else {
						discountStr = "全场" + s + "折";
					}
				}
				holder.tvDiscount.setText(discountStr);
			} else {
				// With any type other than 1 the same text view shows the shop's reach-time text
				// in green.
				holder.tvDiscount.setText(getItem(position).getReachTimeShow());
				holder.tvDiscount.setTextColor(context.getResources().getColor(
						R.color.green_text));
			}
			// An average price of 0 hides the label instead of showing ￥0.
			if (getItem(position).getAverprice() == 0) {
				holder.tvAverage.setVisibility(View.GONE);
			} else {
				holder.tvAverage.setText("人均￥"
						+ getItem(position).getAverprice());
				holder.tvAverage.setVisibility(View.VISIBLE);
			}
			holder.tvAttention.setText("关注度" + getItem(position).getHot());
			holder.tvType.setText(getItem(position).getCatName());
			holder.tvPlace.setText(getItem(position).getAreaName());
			// Distance is shown only when the application holds a location; a 0 in either
			// coordinate counts as none and the field is cleared.
			if (MainApplication.mLongitude != 0 && MainApplication.mLatitude != 0) {
				// getDistance is divided by 1000 for km; up to 0.5 the quotient is printed as is,
				// e.g. 320 gives 0.32km, while larger values pass through ZhudiMathUtil.roundUp
				// with 2 before the unit is appended.
				double distance = getItem(position).getDistance() / 1000d;
				if (distance <= 0.5) {
					holder.tvDistance.setText(distance + "km");
				} else {
					holder.tvDistance.setText(ZhudiMathUtil.roundUp(distance, 2)
							+ "km");
				}
			} else {
				holder.tvDistance.setText("");
			}

			// Takeout and charge-site flags treat 0 as off; any other value shows the matching
			// icon.
			if (getItem(position).getTakeout() == 0) {
				holder.ivSend.setVisibility(View.GONE);
			} else {
				holder.ivSend.setVisibility(View.VISIBLE);
			}
			if (getItem(position).getChargeSite() == 0) {
				holder.ivChong.setVisibility(View.GONE);
			} else {
				holder.ivChong.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Pages are ordered with all actionItems first, then adItems, so the page count is the sum of
	 * the two static list sizes.
	 */
	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			int count = HomeActivity.adItems.size()
					+ HomeActivity.actionItems.size();
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view returned by instantiateItem, which isViewFromObject matches
			// by reference.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.i("AD", "position is " + position);
			View v = View.inflate(context, R.layout.view1, null);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_iamge);
			// Positions below actionItems.size() map straight into actionItems; later ones
			// subtract that size, e.g. with 2 actions and 3 ads, page 3 shows adItems.get(1).
			if (position < HomeActivity.actionItems.size()) {
				imageLoader.displayImage(HomeActivity.actionItems.get(position)
						.getShowImg(), iv);
				container.addView(v);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The entry is looked up again at tap time by position, so the tap opens
						// whatever item sits at that index then.
						bundle.putSerializable("result",
								HomeActivity.actionItems.get(position));
						startIntentBundleClass(bundle, WebViewActivity.class);
					}
				});
			} else {
				imageLoader.displayImage(
						HomeActivity.adItems.get(position - HomeActivity.actionItems.size()).getPreImg(),
						iv);
				container.addView(v);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("result",
								HomeActivity.adItems.get(position - HomeActivity.actionItems.size()));
						startIntentBundleClass(bundle, AdWebViewActivity.class);
					}
				});
			}

			return v;
		}

	}

	private void initLoader(Context context) {
		// Shop logos show a placeholder while loading, for empty URIs and on failure, with rounded
		// corners of 10, memory and disk caching and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ypk_img_bg)
				.showImageForEmptyUri(R.drawable.ypk_img_bg)
				.showImageOnFail(R.drawable.ypk_img_bg)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// ImageLoader is a shared singleton; it is initialised with the default configuration
		// here, before any displayImage call from this adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		optionAd = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_empty)
				.showImageForEmptyUri(R.drawable.ic_ad_empty)
				.showImageOnFail(R.drawable.ic_ad_empty).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Category shortcuts pass a string id and a title to the list screen; the takeout shortcut
	 * goes to TakeawayShopListActivity instead, and both it and the all shortcut use id 0.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.lilyFood:
			bundle.putString("id", "11");
			bundle.putString("types", "美食");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyMovie:
			bundle.putString("id", "3");
			bundle.putString("types", "便民");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyEntertainment:
			bundle.putString("id", "5");
			bundle.putString("types", "娱乐");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyHotel:
			bundle.putString("id", "12");
			bundle.putString("types", "酒店");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyTakeout:
			bundle.putString("id", "0");
			bundle.putString("types", "外卖分类");
			startIntentBundleClass(bundle, TakeawayShopListActivity.class);
			break;
		case R.id.lilyBeauty:
			bundle.putString("id", "1");
			bundle.putString("types", "丽人");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyCar:
			bundle.putString("id", "8");
			bundle.putString("types", "汽车");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		case R.id.lilyAll:
			bundle.putString("id", "0");
			bundle.putString("types", "全部分类");
			startIntentBundleClass(bundle, ShopListActivity.class);
			break;
		// Both the tab label and its underline switch the tab; type changes here and the
		// HomeActivity is told the new tab, and rows pick up the new type the next time getView
		// runs.
		case R.id.tvTuijian:
		case R.id.viewTuijianLine:
			type = 1;
			activity.setSelectPosition(1);
			break;
		case R.id.tvWaimai:
		case R.id.viewWaimaiLine:
			type = 2;
			activity.setSelectPosition(2);
			break;
		case R.id.webView:
			// Opens the link saved in the user preferences with a view intent, leaving the choice
			// of app to the system.
			Uri uri = Uri.parse(ZhudiSharedPreferenceUtil.getSharedPreferences(
					context, "user", "guanggaoLianJie"));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
			break;
		};
	}

	/**
	 * Only header rows fill the last four fields; shop rows fill the first ten.
	 */
	private class ViewHolder {
		ImageView ivPic;
		ImageView ivChong;
		ImageView ivSend;
		TextView tvName;
		TextView tvDiscount;
		TextView tvAverage;
		TextView tvAttention;
		TextView tvType;
		TextView tvPlace;
		TextView tvDistance;

		TextView tvTuijian;
		TextView tvWaimai;
		TextView viewTuijianLine;
		TextView viewWaimaiLine;
	}

	/**
	 * Starts the given activity class from the adapter's context with the bundle as extras; every
	 * navigation in this adapter goes through here.
	 */
	protected void startIntentBundleClass(Bundle bundle, Class<?> class1) {
		Intent intent = new Intent();
		intent.setClass(context, class1);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
