/*
 * Shows a swipeable introduction built from image URIs passed in the launching intent, with a row
 * of dots marking the current page. onCreate sets up the shared image loader, then initView
 * inflates one page per URI, builds the dots through initDot and attaches the adapter and page
 * listener. The adapter loads each page's image only when the pager instantiates that page.
 * Selecting the last page makes a tap on its image store a flag through the preference helper,
 * choose the next screen from the saved city id, and finish.
 */
package com.velmefen.ypk.ui.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.ui.home.CitySelectFirstActivity;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiVersionUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseWidgetActivity {
	private ViewPager mViewPager;
	private Context context;
	private List<String> picItem = new ArrayList<String>();
	private ArrayList<View> views;
	private ImageView photo;
	private LinearLayout dot;
	private List<ImageView> dotList;
	private View view1;
	private Button btnStart;
	DisplayImageOptions options;
	private int currentItem = 0; // 当前图片的索引号
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// The launching intent must carry a List<String> of image URIs under "message". This
		// replaces the empty initial list, so if the extra is absent picItem becomes null and
		// initView fails on size().
		picItem = (List<String>) getIntent().getSerializableExtra("message");

		context = this;
		// Downloaded images are cached on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four for ARGB_8888 and drops alpha.
		options = new DisplayImageOptions.Builder().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(configuration);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);

		views = new ArrayList<View>();
		// 加载ViewPager中要显示的引导视图，每张引导图片一个
		LayoutInflater mInflater = LayoutInflater.from(this);
		int length = picItem.size();
		for (int i = 0; i < length; i++) {
			// No image is set here; instantiateItem loads it lazily. After the loop, photo refers
			// to the last page's ImageView, which is the view onPageSelected gives the exit click.
			view1 = mInflater.inflate(R.layout.guide_view_pic, null);
			photo = (ImageView) view1.findViewById(R.id.iv_photo);
			views.add(view1);
		}

		// The dots are also counted from picItem.size(), so dot index i always matches page i.
		initDot();

		// 初始化ViewPager的适配器，并设置给它
		mViewPager.setAdapter(new myPagerAdapter());
		mViewPager.setCurrentItem(currentItem);

		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
		// Opening on the last page selects no page, so its exit click is set here.
		if (currentItem == views.size() - 1) {
			// currentItem is 0, so this runs only for a one-picture list, where 0 == 1 - 1. An
			// empty list gives -1 and skips the call.
			new myOnPageChangeListener().onPageSelected(currentItem);
		}

		mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * 初始化滚动栏
	 */
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.dot);
		dotList = new ArrayList<ImageView>();
		for (int i = 0; i < picItem.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(12, 0, 12, 0);
			ImageView m = new ImageView(this);
			m.setVisibility(View.VISIBLE);
			if (i == currentItem) {
				m.setBackgroundResource(R.drawable.dot_red);
			} else {
				m.setBackgroundResource(R.drawable.dot_white);
			}

			m.setLayoutParams(params);
			dot.addView(m);
			dotList.add(m);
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
		public void onPageSelected(int arg0) {
			mViewPager.setCurrentItem(arg0, false);

			// Repaints every dot so that only the one at arg0 is red. For example, with three
			// pages and arg0 = 1, the dots become white, red, white.
			for (int i = 0; i < dotList.size(); i++) {
				if (i == arg0) {
					dotList.get(i).setBackgroundResource(R.drawable.dot_red);
				} else {
					dotList.get(i).setBackgroundResource(R.drawable.dot_white);
				}
				if (arg0 == dotList.size() - 1) {// 滑到最后一页时，点击图片进入应用
					photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stores "1" through the preference helper before leaving, passing the
							// current package version as both its second and third arguments.
							String version = ZhudiVersionUtil.getPackageVersion(context);
							ZhudiSharedPreferenceUtil.setSharedPreferences(context, version, version, "1");

							// An empty city id in the city table sends the user to
							// CitySelectFirstActivity, otherwise to MainActivity. finish() then
							// removes the guide from the back stack.
							if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, Variables.CITY_TABLE,
									Variables.CITY_CITYID)) {
								startIntentClass(CitySelectFirstActivity.class);
							} else {
								startIntentClass(MainActivity.class);
							}
							finish();
						}

					});

				}
			}

		}
	}

	/**
	 * Pages live in views for the activity's lifetime. destroyItem only detaches a view, so a
	 * later instantiateItem re-adds the same object and requests its image again.
	 */
	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		// Judge whether the page is created and retrieved from
		// PagerAdapter#instantiateItem
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			if (views.get(position) != null) {
				ImageView iv = (ImageView) views.get(position).findViewById(R.id.iv_photo);
				imageLoader.displayImage(picItem.get(position), iv, options);
				// The condition is false only when position is both the last page and the current
				// page. For example, with 3 pages, instantiating page 2 while page 1 is current
				// installs a do-nothing listener, while instantiating page 2 as the current page
				// leaves its existing listener in place.
				if (position != views.size() - 1 || position != mViewPager.getCurrentItem()) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
			return views.get(position);
		}
	}
}
