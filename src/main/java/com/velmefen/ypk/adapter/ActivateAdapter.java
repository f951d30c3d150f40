/*
 * Fills a list whose first row is an ad carousel and whose other rows show an Activate item's
 * title, detail and image. The carousel reads the static ad list ActionActivity.actionAdItems, and
 * initPics builds n+2 pager pages so that page 0 repeats the last ad and page n+1 repeats the
 * first, letting swipes wrap around. currentItem is the shared page index: ScrollTask advances it
 * on a scheduler thread, mHandler applies it through setCurrentItem, and the page listener resets
 * it through setCurrentDot. The same listener stops the scheduler during a manual drag and
 * restarts it afterwards.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Activate;
import com.velmefen.ypk.ui.action.ActionActivity;
import com.velmefen.ypk.ui.common.AdWebViewActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivateAdapter  extends BaseAdapter {

	private List<Activate> list;
	private LayoutInflater mInflater;
	/**
	 * Shared library singleton; init is called in the constructor, before any displayImage call
	 * made by this adapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions optionAd;
	private Context context;
	private RelativeLayout rllyAd;
	private View view1;
	private ViewPager viewPager; // 广告图片
	private List<ImageView> dotList;
	private LinearLayout dot; // 小圆点容器
	private ArrayList<View> views;
	/**
	 * Set in the constructor and cleared once initPics starts scrolling, so repeated getView calls
	 * for row 0 do not start a second scheduler.
	 */
	private boolean first = false;
	private ScheduledExecutorService scheduledExecutorService; // 线程缓冲池，自动轮播广告
	/**
	 * Records whether this adapter's scroll executor is currently stepping pages.
	 */
	public boolean isTaskRun = false;
	/**
	 * Page index in the n+2 page pager; it starts at 1, the page of the first real ad.
	 */
	private int currentItem = 1;
	
	public ActivateAdapter(Context context,List<Activate> list) {
		this.context = context;
		this.list = list;
		// Rounded, cached options for list row images; a stub, empty or failed image all show the
		// same placeholder.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ypk_img_bg)
		.showImageForEmptyUri(R.drawable.ypk_img_bg)
		.showImageOnFail(R.drawable.ypk_img_bg)
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// Carousel pages use their own placeholder and no rounding.
		optionAd = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_ad_empty)
		.showImageForEmptyUri(R.drawable.ic_ad_empty)
		.showImageOnFail(R.drawable.ic_ad_empty)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		first = true;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView. Row 0 swaps in the activate_top
	 * layout, so the holder built from listitem_activate is only used above position 0, and
	 * list.get(0) is never shown.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_activate, null);
		ViewHolder holder = new ViewHolder();
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
		convertView.setTag(holder);
		// Row 0 is the carousel; it is hidden, and initPics is skipped, when the static ad list is
		// null or empty.
		if (position == 0) {
			convertView = mInflater.inflate(R.layout.activate_top, null);
			rllyAd = (RelativeLayout) convertView.findViewById(R.id.rllyAd);
			viewPager = (ViewPager) convertView.findViewById(R.id.pager);
			dot = (LinearLayout) convertView.findViewById(R.id.viewGroup);
			if(ActionActivity.actionAdItems!=null&&ActionActivity.actionAdItems.size()>0){
				rllyAd.setVisibility(View.VISIBLE);
				initPics();
			}else{
				rllyAd.setVisibility(View.GONE);
			}
		} else {
			holder.tvTitle.setText(list.get(position).getTitle());
			holder.tvMore.setText(list.get(position).getDetail());
			imageLoader.displayImage(list.get(position).getShowImg(),
					holder.ivPic, options);
		}
		return convertView;
	}
	
	/**
	 * 初始化广告图片
	 */
	private void initPics(){
		views = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(context);
		// One extra page at each end: with 3 ads, pages 0 to 4 show ads 3, 1, 2, 3, 1.
		int itemCount = ActionActivity.actionAdItems.size()+1+1;
		for(int i=0;i<itemCount;i++){
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}
		dotList = new ArrayList<ImageView>();
		for (int i = 0; i < itemCount; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			ImageView view = new ImageView(context);
			// Dots follow page indices, so the two copy pages get hidden dots and the dot for page
			// 1 starts highlighted.
			if (i == 0) {
				view.setVisibility(View.GONE);
			} else if (i == 1) {
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.dot_yellow);
			} else if (i > 1 && i < views.size() - 1) {
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.dot_yellow_blank);
			} else {
				view.setVisibility(View.GONE);
			}
			view.setLayoutParams(params);
			dot.addView(view);
			dotList.add(view);
		}
		// Starting on page 1 shows the first real ad, with the page-0 copy to its left.
		viewPager.setAdapter(new myPagerAdapter());
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());
		// A single ad gets no auto-scroll; onPageScrollStateChanged makes the same check before
		// restarting.
		if(ActionActivity.actionAdItems.size()!=1){
			if(first){
				startTask();
				first = false;
			}
		}
	}
	
	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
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
			// Page 0 maps to the last ad, the last page to the first ad, and page p to ad p-1,
			// matching the order set up in initPics.
			if (views.get(position) != null) {
				int i=0;
				if (position == 0) {
					i=ActionActivity.actionAdItems.size()-1;
					imageLoader.displayImage(ActionActivity.actionAdItems.get(i).getPreImg(), (ImageView) views.get(position), optionAd);
				}else if (position == views.size()-1) {
					i=0;
					imageLoader.displayImage(ActionActivity.actionAdItems.get(i).getPreImg(), (ImageView) views.get(position), optionAd);
				}else {
					i=position-1;
					imageLoader.displayImage(ActionActivity.actionAdItems.get(i).getPreImg(), (ImageView) views.get(position), optionAd);
				}
				// index is fixed when the page is instantiated, so a click uses the ad shown on
				// this page.
				final int index=i;
				views.get(position).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Open type 3 opens the shop page by shop id; types 0 and 1 pass the whole
						// ad item to the web view screen; any other type does nothing.
						if(ActionActivity.actionAdItems.get(index).getOpenType()==3){//打开商户首页
							Bundle bundle = new Bundle();
							bundle.putString("id", ActionActivity.actionAdItems.get(index).getShopId());
							startIntentBundleClass(bundle, ShopDetailActivity.class);
						}else if(ActionActivity.actionAdItems.get(index).getOpenType()==0||ActionActivity.actionAdItems.get(index).getOpenType()==1){
							//打开链接地址
							Bundle bundle = new Bundle();
							bundle.putSerializable("result", ActionActivity.actionAdItems.get(index));
							startIntentBundleClass(bundle, AdWebViewActivity.class);
						}
					}
				});
			}
			return views.get(position);
		}
	}
	
	/**
	 * Copies the bundle into an intent for cls and starts it from the adapter's context.
	 */
	protected void startIntentBundleClass(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// When a drag ends and no task runs, the pager settles through setCurrentItem so that
			// a copy page is replaced by its real page, and then auto-scroll restarts.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE && !isTaskRun && ActionActivity.actionAdItems.size()!=1) {// 手动拖拽后自动播放
				setCurrentItem(currentItem);
				startTask();
			} else if (arg0 == ViewPager.SCROLL_STATE_DRAGGING && isTaskRun) {// 手动拖拽时停止自动轮播
				stopTask();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setCurrentDot(arg0);
		}
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread; it only bumps the index and posts an empty message,
			// leaving the pager change to mHandler.
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				mHandler.obtainMessage().sendToTarget();
			}
		}
	}
	
	/**
	 * 停止自动轮播广告
	 */
	public void stopTask() {
		// shutdownNow ends the executor for good, so startTask builds a new one each time.
		isTaskRun = false;
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}
	
	/**
	 * 开始自动轮播广告
	 */
	private void startTask() {
		// First step after 2 seconds, then one every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
		isTaskRun = true;
	}
	
	/**
	 * 设置当前小圆点状态
	 */
	private void setCurrentDot(int position) {
		
		int newPosition = position;
		
		// Wraps copy pages to their real page: with 3 ads, selecting page 0 moves to page 3, and
		// page 4 moves to page 1. Both branches below leave currentItem equal to newPosition.
		if (position == 0) {
			newPosition = ActionActivity.actionAdItems.size();
		} else if (position == ActionActivity.actionAdItems.size()+1) {
			newPosition = 1;
		}
		
		if (position != newPosition) {
			currentItem = newPosition;
		} else {
			currentItem = position;
		}
		// The jump has no animation, so moving from a copy page to the real page with the same
		// image is not seen as a scroll.
		viewPager.setCurrentItem(currentItem, false); // 切换图片
		
		// Only the dot at index currentItem is highlighted; dots 0 and n+1 stay hidden.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem) {
				dotList.get(i).setBackgroundResource(R.drawable.dot_yellow);
			} else {
				dotList.get(i).setBackgroundResource(R.drawable.dot_yellow_blank);
			}
		}
	}
	
	/**
	 * A no-argument Handler uses the looper of the thread that builds the adapter, so
	 * setCurrentItem runs there and not on the executor thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setCurrentItem(currentItem);
		}
	};
	
	/**
	 * Same wrap as setCurrentDot, but with a smooth scroll; with 3 ads, a ScrollTask step from 3
	 * to 4 sets currentItem to 1 and scrolls to page 1.
	 */
	private void setCurrentItem(int position) {
		int newPosition = position;
		if (position == 0) {
			newPosition = ActionActivity.actionAdItems.size();
		} else if (position == ActionActivity.actionAdItems.size()+1) {
			newPosition = 1;
		}
		if (position != newPosition) {
			currentItem = newPosition;
		} else {
			currentItem = position;
		}
		viewPager.setCurrentItem(currentItem, true);
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvMore;
		ImageView ivPic;
	}

}
