/*
 * Shows a list of image URLs full screen in a ViewPager, starting at a given index, with a row of
 * dots marking the current page. onCreate reads the URL list from the "message" extra and the
 * start index from the string extra "postion", and configures the image loader. initView then
 * builds one page view per URL up front. The adapter attaches and detaches these same views and
 * loads each image only when its page is instantiated, while the page listener recolours the dots.
 * Tapping a picture finishes the activity.
 */
package com.velmefen.ypk.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;

import java.util.ArrayList;
import java.util.List;

public class PicsActivity extends BaseWidgetActivity {

	private LinearLayout dot;
	private List<ImageView> dotList;

	private ViewPager mViewPager;
	private List<String> picItem = new ArrayList<String>();
	private ArrayList<View> views;
	private int currentItem = 0;

	private Context context;
	private ImageView photo;
	private View view1;
	
	 DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pics);
		// The index arrives as a string and must parse as an integer within the range of picItem.
		currentItem = Integer.parseInt(getIntent().getStringExtra("postion"));
		picItem =(List<String>)getIntent().getSerializableExtra("message");
		context = this;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long).showImageOnFail(R.drawable.placehold_long).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		initView();
	}

	@SuppressLint("NewApi") private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去除边缘阴影
		views = new ArrayList<View>();

		LayoutInflater mInflater = LayoutInflater.from(this);
		int length = picItem.size();
		// Pages are inflated eagerly, one per URL, so views and picItem share indexes; photo ends
		// up holding the ImageView of the last page built.
		for (int i = 0; i < length; i++) {
			view1 = mInflater
					.inflate(R.layout.view_pic, null);
			photo = (ImageView) view1.findViewById(R.id.iv_photo);
			views.add(view1);
		}

		// The dots are built before the adapter is set, so the start page's dot is already red.
		// The listener is attached after setCurrentItem, so it does not fire for the initial page.
		initDot();
		mViewPager.setAdapter(new myPagerAdapter());// 设置ADpter
		mViewPager.setCurrentItem(currentItem); // 当前设置的值
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener()); // 设置监听
		mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDot() {// 初始化指示点
		dot = (LinearLayout) findViewById(R.id.dot);
		dotList = new ArrayList<ImageView>();

		for (int i = 0; i < picItem.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, leaving 24 pixels between neighbouring dots.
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

	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// with its key.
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
				imageLoader.displayImage(picItem.get(position), iv,options);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}); // 点击图片退出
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
		public void onPageSelected(int arg0) {
			mViewPager.setCurrentItem(arg0, false);
			System.out.println("arg0-------->" + arg0);
			// With four pages and arg0 of 2, dot 2 turns red and dots 0, 1 and 3 turn white.
			for (int i = 0; i < dotList.size(); i++) {
				if (i == arg0) {
					dotList.get(i).setBackgroundResource(R.drawable.dot_red);
				} else {
					dotList.get(i).setBackgroundResource(R.drawable.dot_white);
				}
			}
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
