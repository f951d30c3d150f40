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
import com.velmefen.ypk.model.CityBuyShopList;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 同城购某店的商品网格：商品图片、名称、价格
 */
public class CityBuyShopListAdapter extends BaseAdapter {
	private Context context;
	private List<CityBuyShopList> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CityBuyShopListAdapter(Context context, List<CityBuyShopList> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_ad_nopic)
				.showImageForEmptyUri(R.drawable.ic_ad_nopic)
				.showImageOnFail(R.drawable.ic_ad_nopic).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CityBuyShopList getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.griditem_citybuy_product, null);
			holder = new ViewHolder();
			holder.ivProduct = (ImageView) convertView.findViewById(R.id.ivProduct);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityBuyShopList product = getItem(position);
		imageLoader.displayImage(product.getImage(), holder.ivProduct, options);
		holder.tvName.setText(product.getName());
		// 价格保留两位小数，如 12.5 显示为 ¥12.50；不是数字时原样显示
		String price = product.getPrice();
		try {
			price = new DecimalFormat("0.00").format(Double.valueOf(price));
		} catch (Exception e) {
			// 保持原文
		}
		holder.tvPrice.setText("¥" + (price == null ? "" : price));
		return convertView;
	}

	private class ViewHolder {
		ImageView ivProduct;
		TextView tvName;
		TextView tvPrice;
	}
}
