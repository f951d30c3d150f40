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
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Shop;
import com.zhudi.develop.util.ZhudiMathUtil;

import java.util.List;

/**
 * 首页（RT3）推荐店铺列表：每行一张大图（arImgShow），下面是店名、分类、商圈和距离。
 * 页面切换城市时先放一个空的 Shop 占位，这时各项文字为空。
 */
public class RT3HomeAdapter extends BaseAdapter {
	private Context context;
	private List<Shop> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public RT3HomeAdapter(Context context, List<Shop> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_rt3_home, null);
			holder = new ViewHolder();
			holder.ivShow = (ImageView) convertView.findViewById(R.id.ivShow);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shop shop = getItem(position);
		imageLoader.displayImage(shop.getArImgShow(), holder.ivShow, options);
		holder.tvName.setText(shop.getName());
		holder.tvType.setText(shop.getCatName());
		holder.tvPlace.setText(shop.getAreaName());
		// 没有定位或没有店铺（占位行）时不显示距离；距离单位为米
		if (MainApplication.mLongitude == 0 || MainApplication.mLatitude == 0
				|| shop.getId() == null) {
			holder.tvDistance.setText("");
		} else {
			holder.tvDistance.setText("<" + ZhudiMathUtil.roundUp(shop.getDistance() / 1000.0, 2) + "km");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivShow;
		TextView tvName;
		TextView tvType;
		TextView tvPlace;
		TextView tvDistance;
	}
}
