package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.ActiveList;

import java.util.List;

/**
 * 店铺列表行里嵌套的活动列表：活动小图标和活动标题
 */
public class ShopACtivateAdapter extends BaseAdapter {
	private Context context;
	private List<ActiveList> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ShopACtivateAdapter(Context context, List<ActiveList> list) {
		this.context = context;
		this.list = list;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ActiveList getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_shop_activate, null);
			holder = new ViewHolder();
			holder.ivActive = (ImageView) convertView.findViewById(R.id.ivActive);
			holder.tvActive = (TextView) convertView.findViewById(R.id.tvActive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 没有图标时显示默认的活动标记
		String image = getItem(position).getActiveImage();
		if (image == null || image.length() == 0) {
			holder.ivActive.setImageResource(R.drawable.ic_shop_active);
		} else {
			imageLoader.displayImage(image, holder.ivActive);
		}
		holder.tvActive.setText(getItem(position).getActiveTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivActive;
		TextView tvActive;
	}
}
