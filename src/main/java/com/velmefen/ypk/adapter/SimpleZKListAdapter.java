/*
 * Lists a shop's discount entries from a two-dimensional String array, one inner array per row.
 * The first row is drawn in yellow and the rest in black. Colours are set on every bind because a
 * recycled row keeps the colours it had before. The length of each inner array decides which text
 * goes into which field.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.R;

public class SimpleZKListAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView name;
		public TextView distance;
		public TextView tv_areaName;
	}

	private Context context;
	private String[][] shopDiscountArr;

	public SimpleZKListAdapter(Context context, String[][] shopDiscountArr) {
		this.context = context;
		this.shopDiscountArr = shopDiscountArr;
	}

	@Override
	public int getCount() {
		return shopDiscountArr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole inner array for the row, not a single string.
		return shopDiscountArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_zk_shopdetail,
					null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			vh.tv_areaName = (TextView) convertView.findViewById(R.id.tv_areaName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		
		// Both branches set all three colours; without the else, a recycled first row reused
		// further down would stay yellow.
		if(position == 0){
			vh.name.setTextColor(context.getResources().getColor(R.color.commen_yellow));
			vh.tv_areaName.setTextColor(context.getResources().getColor(R.color.commen_yellow));
			vh.distance.setTextColor(context.getResources().getColor(R.color.commen_yellow));
		}else{
			vh.name.setTextColor(context.getResources().getColor(R.color.black));
			vh.tv_areaName.setTextColor(context.getResources().getColor(R.color.black));
			vh.distance.setTextColor(context.getResources().getColor(R.color.black));
		}

		// Two entries mean a name and a distance with an empty area; for example {a, b} puts a in
		// tv_name and b in tv_distance. With three or more entries, the second goes to the area
		// and the third to the distance, and any further entries are ignored. Each inner array
		// needs at least two entries, or the indexing throws.
		if(shopDiscountArr[position].length <= 2){
			vh.name.setText(shopDiscountArr[position][0]);
			vh.distance.setText(shopDiscountArr[position][1]);
			vh.tv_areaName.setText("");
		}else{
			vh.name.setText(shopDiscountArr[position][0]);
			vh.tv_areaName.setText(shopDiscountArr[position][1]);
			vh.distance.setText(shopDiscountArr[position][2]);
		}

		convertView.setTag(vh);
		return convertView;
	}

}
