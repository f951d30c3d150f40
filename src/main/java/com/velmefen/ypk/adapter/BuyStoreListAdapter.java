/*
 * Binds a list of Shop objects to recycled store rows in an Android list. Each row shows the name,
 * a discount label chosen from the discount fields, the average price, category, area, a distance
 * and a five-star rating. Rows are inflated once, and their child views are cached in a ViewHolder
 * stored as the view tag. Every field is rewritten on each bind so that no value is left over from
 * the previous shop. Whether a distance is shown depends on the shared static coordinates in
 * MainApplication.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Shop;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiStrUtil;

import java.util.List;

public class BuyStoreListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Shop> list;
	private Context context;

	private int type = 1;

	public BuyStoreListAdapter(Context context, List<Shop> list) {
		this.context = context;
		this.list = list;
	}
	

	public void setType(int type) {
		this.type = type;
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse; otherwise the holder saved by setTag
		// is read back, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_store_buy, null);
			holder = new ViewHolder();
			holder.ivStar1 = (ImageView) convertView.findViewById(R.id.ivStar1);
			holder.ivStar2 = (ImageView) convertView.findViewById(R.id.ivStar2);
			holder.ivStar3 = (ImageView) convertView.findViewById(R.id.ivStar3);
			holder.ivStar4 = (ImageView) convertView.findViewById(R.id.ivStar4);
			holder.ivStar5 = (ImageView) convertView.findViewById(R.id.ivStar5);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
			holder.tvAverage = (TextView) convertView
					.findViewById(R.id.tvAverage);
			holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		int zktype = list.get(position).getDiscountType();
		// The branches are checked in order. Discount type 1 with a member discount other than 100
		// shows the whole-store rate, e.g. 85 / 10.0 gives 8.5 in the label. Type 3 shows the
		// custom text, or the details prompt when that text is empty. Any other case with 0 or
		// 100, including type 1 at 100, shows the details prompt. Anything else shows the rate
		// with the "起" suffix.
		if (zktype == 1 && list.get(position).getMemberDiscount() != 100) {
			holder.tvDiscount.setText("全场"+list.get(position).getMemberDiscount()/10.0+"折");
		}else if (zktype == 3) {
			if (ZhudiStrUtil.isEmpty(list.get(position).getCustomDiscount())) 
				holder.tvDiscount.setText("查看折扣详情");
			else
				holder.tvDiscount.setText(list.get(position).getCustomDiscount());
		}else if (list.get(position).getMemberDiscount() == 0
				|| list.get(position).getMemberDiscount() == 100) {
			holder.tvDiscount.setText("查看折扣详情");
		}else{
			holder.tvDiscount.setText("全场"+list.get(position).getMemberDiscount()/10.0+"折起");
		}
		// An average price of 0 hides the label; the else branch sets VISIBLE again because a
		// recycled row may have been hidden for an earlier shop.
		if (getItem(position).getAverprice()==0) {
			holder.tvAverage.setVisibility(View.GONE);
		}else{ 
			holder.tvAverage.setText("人均￥"+getItem(position).getAverprice());
			holder.tvAverage.setVisibility(View.VISIBLE);
		}
		holder.tvType.setText(getItem(position).getCatName());
		holder.tvPlace.setText(getItem(position).getAreaName());
		// If either shared coordinate is exactly 0, the distance text is blanked, which also
		// clears any text left on a recycled row.
		if (MainApplication.mLongitude == 0 || MainApplication.mLatitude == 0) {
			holder.tvDistance.setText("");
		} else {
			// getDistance is divided by 1000 before formatting, e.g. 1234 becomes 1.234. That
			// value is passed to ZhudiMathUtil.roundUp with 2 decimal places and shown with a "<"
			// prefix and "km" suffix.
			double distance = (double) getItem(position).getDistance() / 1000;
			if (distance <= 0.5) {
				holder.tvDistance.setText("<"
						+ ZhudiMathUtil.roundUp(distance,2) + "km");
			} else
				holder.tvDistance.setText("<"
						+ ZhudiMathUtil.roundUp(distance,2) + "km");
		}
		// A score of 0 is replaced by 4.2, so shops without a score show four lit stars after
		// truncation.
		double remark = getItem(position).getAverScore();
		if (remark == 0 || remark == 0.0) {
			remark = 4.2;
		}
		// The cast truncates, e.g. 3.7 gives 3: ivStar1 to ivStar3 are lit and ivStar4 and ivStar5
		// are reset to the normal drawable. Scores of 5 or more light all five.
		int remarkInt = (int) remark;
		
		int[] imags = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4,
				R.id.ivStar5 };
		// Every star gets a background on every bind, so none keeps the state it had for a
		// previously shown shop.
		for (int i = 0; i < imags.length; i++) {
			if (i < remarkInt)
				convertView.findViewById(imags[i]).setBackgroundResource(
						R.drawable.ic_star_press);
			else
				convertView.findViewById(imags[i]).setBackgroundResource(
						R.drawable.ic_star_nor);
		}
		

		return convertView;
	}

	/**
	 * Caches the row's child views; the star fields are filled, but the loop above looks the stars
	 * up again from convertView by id.
	 */
	private class ViewHolder {
		public TextView tvName;
		public TextView tvDiscount;
		public TextView tvAverage;
		public TextView tvAttention;
		public TextView tvType;
		public TextView tvPlace;
		public TextView tvDistance;
		public ImageView ivStar1;
		public ImageView ivStar2;
		public ImageView ivStar3;
		public ImageView ivStar4;
		public ImageView ivStar5;
	}

}
