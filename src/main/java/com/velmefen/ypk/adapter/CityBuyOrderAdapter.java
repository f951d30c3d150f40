/*
 * Renders the read-only product rows of an order, each with an image, name, quantity and price.
 * The constructor builds the image display options and initialises the ImageLoader singleton,
 * which getView then uses to load each product image into its row. Every call to getView inflates
 * a new row and ignores convertView, so no state carries over between rows.
 */
package com.velmefen.ypk.adapter;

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
import com.velmefen.ypk.model.CityBuyProduct;
import com.velmefen.ypk.ui.samecitybuy.CityBuyOrderActivity;

import java.text.DecimalFormat;
import java.util.List;

public class CityBuyOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * ImageLoader.getInstance returns a process-wide singleton, so the init call in the
	 * constructor configures that shared instance.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private List<CityBuyProduct> list;
	private Context context;
	private CityBuyOrderActivity activity;

	public CityBuyOrderAdapter(CityBuyOrderActivity activity, Context context, List<CityBuyProduct> list) {
		this.context = context;
		this.list = list;
		this.activity = activity;

		// The ic_ad_nopic placeholder is shown while loading, for an empty URI and on failure.
		// Images get corners rounded by 10, are cached in memory and on disc, and are decoded as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_nopic)
				.showImageForEmptyUri(R.drawable.ic_ad_nopic)
				.showImageOnFail(R.drawable.ic_ad_nopic).displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_citybuy_order, null);
		ViewHolder holder = new ViewHolder();
		holder.ivProduct = (ImageView) convertView.findViewById(R.id.ivProduct);
		holder.tvNum = (TextView) convertView.findViewById(R.id.tvNumber);
		holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

		// The quantity is prefixed with "X", e.g. 3 shows as "X3".
		holder.tvNum.setText("X"+list.get(position).getNum());
		DecimalFormat myformat = new DecimalFormat("0.00");
		// The price goes through Double.valueOf and the "0.00" pattern, e.g. 12.5 shows as
		// "¥12.50".
		String temp = myformat.format(Double.valueOf(list.get(position).getPrice()));
		holder.tvPrice.setText("¥"+temp);
		holder.tvName.setText(list.get(position).getName());
		imageLoader.displayImage(list.get(position).getImage(),
				holder.ivProduct, options);

		return convertView;
	}

	private class ViewHolder {
		ImageView ivProduct;
		TextView tvNum;
		TextView tvPrice;
		TextView tvName;

	}

}
