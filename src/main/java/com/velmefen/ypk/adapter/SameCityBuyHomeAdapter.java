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
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.SameCityBuyHome;

import java.util.List;

/**
 * 同城购首页的店铺（车间）列表：店铺图片和店名。点击行由页面打开该店的商品列表
 */
public class SameCityBuyHomeAdapter extends BaseAdapter {
	private Context context;
	private List<SameCityBuyHome> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SameCityBuyHomeAdapter(Context context, List<SameCityBuyHome> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long)
				.showImageOnFail(R.drawable.placehold_long).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SameCityBuyHome getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_samecity_home, null);
			holder = new ViewHolder();
			holder.ivShop = (ImageView) convertView.findViewById(R.id.ivShop);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(getItem(position).getImage(), holder.ivShop, options);
		holder.tvName.setText(getItem(position).getName());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivShop;
		TextView tvName;
	}
}
