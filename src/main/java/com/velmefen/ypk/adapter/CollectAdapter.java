/*
 * Read-only list of favourited shops: logo, name and address. Rows are recycled through a
 * ViewHolder. The row layout is shared with CollectDeleteAdapter, whose selection icon is hidden
 * here. Logos load through the shared ImageLoader with rounded corners and placeholder images.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Collect;

import java.util.List;

/**
 * 我的收藏列表：店铺图片、店名、地址。点击行由页面打开店铺详情
 */
public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List<Collect> list;
	private LayoutInflater mInflater;
	/**
	 * Shared singleton, the same one MainApplication.onCreate initialises.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CollectAdapter(Context context, List<Collect> list) {
		this.context = context;
		this.list = list;
		// The placeholder covers loading, an empty URL and a failed load; corners are rounded with
		// a radius of 10 px; RGB_565 uses 2 bytes per pixel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long)
				.showImageOnFail(R.drawable.placehold_long)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The singleton was already initialised in MainApplication.onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return list.size();
	}

	@Override
	public Collect getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_collect, null);
			holder = new ViewHolder();
			// Present in the shared layout but always hidden by this adapter.
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 普通模式不显示勾选框
		holder.ivSelect.setVisibility(View.GONE);
		// A null or empty logo URL shows the placeholder instead of failing.
		imageLoader.displayImage(getItem(position).getPreLogo(), holder.ivPic, options);
		holder.tvName.setText(getItem(position).getShopName());
		holder.tvAddress.setText(getItem(position).getAddress());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivSelect;
		ImageView ivPic;
		TextView tvName;
		TextView tvAddress;
	}
}
