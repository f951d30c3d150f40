/*
 * Shows a fixed three-page introduction from bundled drawables, with a start button that leads to
 * the city picker or the main screen. initView wires the button, inflates one page per drawable
 * and attaches the adapter and page listener. onPageSelected then switches the dot row, the first
 * two dots and the button depending on the page. Pages stay in views and are only attached and
 * detached by the adapter.
 */
package com.velmefen.ypk.ui.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.MainActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.ui.home.CitySelectFirstActivity;
import com.velmefen.ypk.util.Variables;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiVersionUtil;

import java.util.ArrayList;

public class GuideActivityForMeiZu extends BaseWidgetActivity {
	private ViewPager mViewPager;
	private ArrayList<View> views;
	private View view1;
	private LayoutInflater mInflater;
	private ImageView iv, ivPonitOne, ivPonitTwo, ivPonitThree;
	/**
	 * Only pic.length is read. The switch in initView picks the same three drawables by index, so
	 * adding an entry here also needs a new case, or that page gets no background.
	 */
	private int[] pic = { R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3 };
	private LinearLayout dot;
	private Button btnStart;
	private RelativeLayout rlly;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_first);

		context = this;
		initView();

	}

	private void initView() {
		ivPonitOne = (ImageView) findViewById(R.id.ivPonitOne);
		ivPonitTwo = (ImageView) findViewById(R.id.ivPonitTwo);
		ivPonitThree = (ImageView) findViewById(R.id.ivPonitThree);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These are the same exit steps as GuideActivity's last-page tap: store "1"
				// through the preference helper with the package version, then open
				// CitySelectFirstActivity when the saved city id is empty, otherwise MainActivity,
				// and finish.
				String version = ZhudiVersionUtil.getPackageVersion(context);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, version, version, "1");

				if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, Variables.CITY_TABLE,
						Variables.CITY_CITYID)) {
					startIntentClass(CitySelectFirstActivity.class);
				} else {
					startIntentClass(MainActivity.class);
				}
				finish();
			}

		});
		rlly = (RelativeLayout) findViewById(R.id.rlly);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < pic.length; i++) {
			view1 = mInflater.inflate(R.layout.guide2, null);
			iv = (ImageView) view1.findViewById(R.id.iv);
			switch (i) {
			case 0:
				iv.setBackgroundResource(R.drawable.ic_guide_1);
				break;
			case 1:
				iv.setBackgroundResource(R.drawable.ic_guide_2);
				break;
			case 2:
				iv.setBackgroundResource(R.drawable.ic_guide_3);
				break;
			}
			views.add(view1);
		}
		dot = (LinearLayout) findViewById(R.id.viewGroup);
		mViewPager.setAdapter(new myPagerAdapter());

		mViewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), and no call to onPageSelected follows.
		// Until the first page change, the dots and button therefore keep the state defined in the
		// layout.
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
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
			// Pages 0 and 1 differ only in which of the first two dots gets dot_red. Page 2 swaps
			// the helpers applied to the dot row and btnStart, and any other index changes
			// nothing.
			if (arg0 == 0) {
				visibility(dot);
				gone(btnStart);
				setBackground(ivPonitOne, R.drawable.dot_red);
				setBackground(ivPonitTwo, R.drawable.dot_white);
			} else if (arg0 == 1) {
				visibility(dot);
				gone(btnStart);
				setBackground(ivPonitOne, R.drawable.dot_white);
				setBackground(ivPonitTwo, R.drawable.dot_red);
			} else if (arg0 == 2) {
				gone(dot);
				visibility(btnStart);

			}
		}

	}

	/**
	 * Works like GuideActivity's adapter but loads no images. Pages are built up front, so
	 * instantiateItem only attaches and returns the stored view.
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
			View view = views.get(position);
			return views.get(position);
		}

	}
}
