/*
 * Renders shopping cart rows with an image, name, quantity, price, a selection dot and buttons to
 * raise or lower the quantity. The selected flag lives on each CityBuyProduct. Tapping the dot
 * flips that flag and asks the owning CityBuyShopCarACtivity to recompute the bottom price. The
 * quantity buttons pass the row position to the activity. A new row is inflated on every getView
 * call, so each bind starts from the layout's defaults.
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
import com.velmefen.ypk.ui.samecitybuy.CityBuyShopCarACtivity;

import java.text.DecimalFormat;
import java.util.List;

public class CityBuyShopCarAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private List<CityBuyProduct> list;
	private Context context;
	private CityBuyShopCarACtivity activity;

	public CityBuyShopCarAdapter(CityBuyShopCarACtivity activity, Context context, List<CityBuyProduct> list) {
		this.context = context;
		this.list = list;
		this.activity = activity;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_nopic)
				.showImageForEmptyUri(R.drawable.ic_ad_nopic)
				.showImageOnFail(R.drawable.ic_ad_nopic).displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Initialises the ImageLoader singleton with a default configuration before any getView
		// call uses it.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_citybuy_shopcar, null);
		ViewHolder holder = new ViewHolder();
		holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
		holder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAd);
		holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
		holder.ivProduct = (ImageView) convertView.findViewById(R.id.ivProduct);
		holder.ivShanChu = (ImageView) convertView.findViewById(R.id.ivShanChu);
		holder.tvNum = (TextView) convertView.findViewById(R.id.tvNumber);
		holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

		holder.tvNum.setText(list.get(position).getNum()+"");
		DecimalFormat myformat = new DecimalFormat("0.00");
		// The price is formatted with the "0.00" pattern, e.g. 12.5 becomes "12.50", and shown
		// without a currency sign.
		String temp = myformat.format(Double.valueOf(list.get(position).getPrice()));
		holder.tvPrice.setText(temp);
		holder.tvName.setText(list.get(position).getName());
		imageLoader.displayImage(list.get(position).getImage(),
				holder.ivProduct, options);
		// Only unchecked items set dot_white here; checked items keep whatever background the
		// freshly inflated layout gives ivChoice.
		if (!list.get(position).getCheak()) {
			holder.ivChoice.setBackgroundResource(R.drawable.dot_white);
		}
		holder.ivShanChu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		holder.ivChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag on the model is flipped together with the dot drawable, so later binds
				// and the activity's total both read the same state.
				if (!list.get(position).getCheak()) {
					v.setBackgroundResource(R.drawable.dot_red);
					list.get(position).setCheak(true);
				}else{
					v.setBackgroundResource(R.drawable.dot_white);
					list.get(position).setCheak(false);
				}
				// This is called after every toggle so the bottom total reflects the new
				// selection.
				activity.setBootomPrice();
			}
		});
		
		holder.ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The activity receives the row position and handles the quantity change; this
				// adapter does not update tvNum itself.
				activity.setAddNum(position);
			}
		});
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				activity.setDeleteNum(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView ivChoice;
		ImageView ivProduct;
		ImageView ivAdd;
		ImageView ivDelete;
		ImageView ivShanChu;
		TextView tvNum;
		TextView tvPrice;
		TextView tvName;

	}

}
