/*
 * Renders search results in which each entry is a group of shops. The first shop fills the main
 * row with its logo, name, discount label, average price, popularity, category, area, distance,
 * stars and recharge/takeout badges. The other shops go into a nested ListView driven by
 * SimpleSearchShopListAdapter. Groups with more than three shops show either two extra shops or
 * all of them, depending on the entry's flag, and the "more" text calls
 * SearchShopListActivity.resetList to switch between the two. A tap on any shop opens
 * ShopDetailActivity through the activity, passing the shop id in a Bundle under "id".
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.SearchList;
import com.velmefen.ypk.model.SearchShop;
import com.velmefen.ypk.ui.common.SearchShopListActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiStrUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreListAdapter extends BaseAdapter {

	/**
	 * Shared image-loader singleton. The constructor initialises it with the default configuration
	 * before any row loads a logo.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private List<SearchList> list;
	private LayoutInflater mInflater;
	private Context context;
	private int type = 1;
	private SearchShopListActivity activity;

	public SearchStoreListAdapter(SearchShopListActivity activity, Context context,
			List<SearchList> list) {
		this.context = context;
		this.list = list;
		// The same placeholder shows while loading, for an empty URI and on failure. Logos get
		// rounded corners of radius 10 and are cached in memory and on disk. RGB_565 uses two
		// bytes per pixel instead of four for ARGB_8888.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long)
				.showImageOnFail(R.drawable.placehold_long)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.activity = activity;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public SearchList getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_store_search,
					null);

			holder = new ViewHolder();
			holder.rlShop = (RelativeLayout) convertView
					.findViewById(R.id.rlShop);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivStar1 = (ImageView) convertView.findViewById(R.id.ivStar1);
			holder.ivStar2 = (ImageView) convertView.findViewById(R.id.ivStar2);
			holder.ivStar3 = (ImageView) convertView.findViewById(R.id.ivStar3);
			holder.ivStar4 = (ImageView) convertView.findViewById(R.id.ivStar4);
			holder.ivStar5 = (ImageView) convertView.findViewById(R.id.ivStar5);

			holder.ivChong = (ImageView) convertView.findViewById(R.id.ivChong);// 是否可以充值
			holder.ivSend = (ImageView) convertView.findViewById(R.id.ivSend);// 是否可外送
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDiscount = (TextView) convertView
					.findViewById(R.id.tvDiscount);
			holder.tvAverage = (TextView) convertView
					.findViewById(R.id.tvAverage);
			holder.tvAttention = (TextView) convertView
					.findViewById(R.id.tvAttention);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
			holder.lv_search_shoplist = (ListView) convertView
					.findViewById(R.id.lv_search_shoplist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row may still show a previous entry's sub-list and "more" text. Both are
			// hidden here and turned back on below only when the new entry has extra shops.
			holder.lv_search_shoplist.setVisibility(View.GONE);
			holder.tvMore.setVisibility(View.GONE);
		}

		// Each entry needs at least one shop. Index 0 is read throughout as the headline shop for
		// the main row.
		imageLoader.displayImage(getItem(position).getCompanyShopDTO().get(0)
				.getPreLogo(), holder.ivPic, options);
		holder.tvName.setText(list.get(position).getCompanyShopDTO().get(0)
				.getName());	
		// 折扣
		int zktype = list.get(position).getCompanyShopDTO().get(0).getDiscountType();
			// Type 1 shows a flat discount from memberDiscount divided by 10.0. For example, "85"
			// becomes 8.5, giving "全场8.5折".
			if (zktype == 1) {
				holder.tvDiscount.setText("全场"
						+ Integer.valueOf(list.get(position)
								.getCompanyShopDTO().get(0).getMemberDiscount())
						/ 10.0 + "折");
			} else if (zktype == 3) {
				if (ZhudiStrUtil.isEmpty(list.get(position).getCompanyShopDTO().get(0)
						.getCustomDiscount())) {
					holder.tvDiscount.setText("查看折扣详情");
				} else {
					holder.tvDiscount.setText(list.get(position)
							.getCompanyShopDTO().get(0).getCustomDiscount());
				}
			} else {
				// For any other type, a member discount of "0" or "100" falls back to the details
				// text. Any other value is shown as a starting discount, e.g. "90" gives
				// "全场9.0折起".
				if(list.get(position).getCompanyShopDTO().get(0).getMemberDiscount().equals("0")||list.get(position).getCompanyShopDTO().get(0).getMemberDiscount().equals("100")){
					holder.tvDiscount.setText("查看折扣详情");
				}else{
					holder.tvDiscount.setText("全场"
							+ Integer.valueOf(list.get(position)
									.getCompanyShopDTO().get(0).getMemberDiscount())
							/ 10.0 + "折起");
				}						
			}		

		// An average price of exactly "0" hides the label. Otherwise the label reads, for example,
		// "人均￥45" and is made visible again, because a reused row may have hidden it.
		if (((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getAverprice().equals("0")) {
			holder.tvAverage.setVisibility(View.GONE);
		} else {
			holder.tvAverage.setText("人均￥"+((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getAverprice());
			holder.tvAverage.setVisibility(View.VISIBLE);
		}
		holder.tvAttention.setText("关注度"
				+ ((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getHot());

		holder.tvType.setText(((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getCatName());

		holder.tvPlace.setText(((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getAreaName());

		// The distance is shown only when both stored coordinates are non-zero. The value is
		// divided by 1000 and labelled km, so 1534 gives 1.534 before ZhudiMathUtil.roundUp rounds
		// it to two places.
		if (MainApplication.mLongitude != 0 && MainApplication.mLatitude != 0) {
			double distance = Double.parseDouble(((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getDistance());
			holder.tvDistance.setText(ZhudiMathUtil.roundUp(distance / 1000, 2) + "km");
		} else {
			holder.tvDistance.setText("");
		}

		// A score of 0.0 is shown as 4.2, which lights four stars.
		double remark = ((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getAverScore();
		if (remark == 0.0 || remark == 0.0) {
			remark = 4.2;
		}
		// The score is truncated, so 3.7 lights three stars and the other two get the unpressed
		// image.
		int remarkInt = (int) remark;

		int[] imags = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4,
				R.id.ivStar5 };

		for (int i = 0; i < imags.length; i++) {
			if (i < remarkInt) {
				convertView.findViewById(imags[i]).setBackgroundResource(
						R.drawable.ic_star_press);
			} else {
				convertView.findViewById(imags[i]).setBackgroundResource(
						R.drawable.ic_star_nor);
			}
		}

		// The takeout badge appears for any takeout value other than 0.
		if (((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getTakeout() == 0) {
			holder.ivSend.setVisibility(View.GONE);
		} else {
			holder.ivSend.setVisibility(View.VISIBLE);
		}

		// The recharge badge is hidden only when chargeSite is exactly "0".
		if (((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getChargeSite().equals("0")) {
			holder.ivChong.setVisibility(View.GONE);
		} else {
			holder.ivChong.setVisibility(View.VISIBLE);
		}

		// The click listener is set again on every bind, so a reused row opens the shop for its
		// current position.
		holder.rlShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Bundle bundle = new Bundle();
				bundle.putString("id", ((SearchShop)getItem(position).getCompanyShopDTO().get(0)).getId());
				activity.startIntentBundleClass(bundle, ShopDetailActivity.class);
			}
		});	
		

		// Groups of four or more shops can be collapsed or expanded.
		if (list.get(position).getCompanyShopDTO().size() > 3) {
			holder.lv_search_shoplist.setVisibility(View.VISIBLE);
			holder.tvMore.setVisibility(View.VISIBLE);
			final List<SearchShop> searchlist = new ArrayList<SearchShop>();
			// Copies the group and then drops index 0, because the headline shop is already shown
			// in the main row.
			searchlist.addAll(getItem(position).getCompanyShopDTO());
			searchlist.remove(0);
			// When the flag is set, every remaining shop is listed; a group of five shows four
			// sub-rows, and the text offers "隐藏更多".
			if (getItem(position).getFlag()) {
				SimpleSearchShopListAdapter simpleAdapter = new SimpleSearchShopListAdapter(context, searchlist);
				holder.lv_search_shoplist.setAdapter(simpleAdapter);
				resetListViewHeight(holder.lv_search_shoplist);
				holder.lv_search_shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						Bundle bundle = new Bundle();
						bundle.putString("id", searchlist.get(arg2).getId());
						activity.startIntentBundleClass(bundle, ShopDetailActivity.class);						
					}
				});
				holder.tvMore.setText("隐藏更多 ∧");
			} else {
				// When collapsed, only shops 1 and 2 are listed, so a group of five shows two
				// sub-rows and offers "查看全部".
				final List<SearchShop> listSimple =  new ArrayList<SearchShop>();
				listSimple.add(getItem(position).getCompanyShopDTO().get(1));
				listSimple.add(getItem(position).getCompanyShopDTO().get(2));
				SimpleSearchShopListAdapter simpleAdapter = new SimpleSearchShopListAdapter(context, listSimple);
				holder.lv_search_shoplist.setAdapter(simpleAdapter);
				resetListViewHeight(holder.lv_search_shoplist);
				holder.lv_search_shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						Bundle bundle = new Bundle();
						bundle.putString("id", listSimple.get(arg2).getId());
						activity.startIntentBundleClass(bundle, ShopDetailActivity.class);						
					}
				});
				holder.tvMore.setText("查看全部 ∨");
			}
			// The toggle only calls back to the activity with the row position. Any change to the
			// flag and any refresh of the list happen in resetList.
			holder.tvMore.setVisibility(View.VISIBLE);
			holder.tvMore.setOnClickListener(new View.OnClickListener() {					
				
				@Override
				public void onClick(View arg0) {
					
					activity.resetList(position);
				}
			});
		} else {
			// Groups of two or three shops list all their non-headline shops with no toggle. A
			// single-shop group leaves both views hidden.
			if (getItem(position).getCompanyShopDTO().size() <= 3 && getItem(position).getCompanyShopDTO().size() > 1){
				holder.lv_search_shoplist.setVisibility(View.VISIBLE);
				holder.tvMore.setVisibility(View.VISIBLE);
				final List<SearchShop> searchList = new ArrayList<SearchShop>();
				searchList.addAll(getItem(position).getCompanyShopDTO());
				searchList.remove(0);
				SimpleSearchShopListAdapter simpleAdapter = new SimpleSearchShopListAdapter(context, searchList);
				holder.lv_search_shoplist.setAdapter(simpleAdapter);
				resetListViewHeight(holder.lv_search_shoplist);
				// The "more" text is hidden again because there is nothing to expand.
				holder.tvMore.setVisibility(View.GONE);
				holder.lv_search_shoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						
						Bundle bundle = new Bundle();
						bundle.putString("id", searchList.get(arg2).getId());
						activity.startIntentBundleClass(bundle, ShopDetailActivity.class);						
					}
				});
			}

		}		
		return convertView;
	}

	/**
	 * Sets a ListView's height to fit all of its rows, so a nested list shows every row inside the
	 * outer row. Each child view is built through the adapter and measured, and the heights are
	 * added up.
	 */
	public static void resetListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
				// 计算子项View 的宽高
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means UNSPECIFIED with size 0, so each child reports
				// its natural height.
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows. For example, two rows of 60px with a 1px
			// divider give 121px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	private class ViewHolder {

		RelativeLayout rlShop;
		ImageView ivPic;
		TextView tvName;
		TextView tvDiscount;
		TextView tvAverage;
		TextView tvAttention;
		TextView tvType;
		TextView tvPlace;
		TextView tvDistance;
		TextView tvMore;
		ListView lv_search_shoplist;

		ImageView ivStar1;
		ImageView ivStar2;
		ImageView ivStar3;
		ImageView ivStar4;
		ImageView ivStar5;

		ImageView ivChong;
		ImageView ivSend;
	}
}
