/*
 * Drives a short choice list. Positions 0 and 1 are option rows built from the Map entries
 * "itemText2" and "itemImage2", and every later position is a confirm row inflated from a second
 * layout. getCount adds one to the list size to make room for that trailing row. The selected
 * option row toggles between a highlighted look and a plain look each time it is bound, using its
 * current text color as the state.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.Map;

public class ChoiceAdapter extends BaseAdapter {

	private int selectedPosition = 0;
	private LayoutInflater mInflater;
	private LayoutInflater mInflater2;
	private ArrayList<Map<String, Object>> list;
	private Context context;

	public ChoiceAdapter(Context context,
			ArrayList<Map<String, Object>> arrayList) {
		this.context = context;
		this.list = arrayList;
	}

	@Override
	public int getCount() {
		// The count is one row beyond the data, e.g. a list of 2 maps gives 3 rows: two options
		// and the confirm row.
		return list.size() + 1;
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
		System.out.println("position="+position);
		ViewHolder holder;
		if (position < 2) {
			
			// A recycled view is reused only if it came from the same layout. A holder without
			// tvChoice came from the confirm layout, so a fresh option row is inflated instead.
			if (convertView == null || ((ViewHolder) convertView.getTag()).tvChoice == null) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.listitem_choice, null);
				holder = new ViewHolder();
				holder.tvChoice = (TextView) convertView
						.findViewById(R.id.tvChoice);
				holder.llbg = (RelativeLayout) convertView.findViewById(R.id.llbg);
				holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvChoice.setText(list.get(position).get("itemText2")
					.toString());
			// The "itemImage2" value must be an Integer drawable resource id, or the cast fails.
			holder.ivChoice.setBackgroundResource((Integer) list.get(position).get("itemImage2"));
			if (position < 2) {
			
				System.out.println("color="+holder.tvChoice.getTextColors());
				System.out.println("is="+holder.tvChoice.getTextColors().equals(R.color.black));
				// Only the selected row changes. Black text switches it to the gray background
				// with red text, and red text switches it back to white with black text, so
				// binding the same row twice flips it. A row whose color matches neither keeps its
				// look.
				if (selectedPosition == position && holder.tvChoice.getCurrentTextColor() == context.getResources().getColor(R.color.black)) {
					holder.llbg
					.setBackgroundColor(context.getResources().getColor(
							R.color.gray_bg_2));
					holder.tvChoice.setTextColor(context.getResources().getColor(
							R.color.red_bg));
				}else if (selectedPosition == position && holder.tvChoice.getCurrentTextColor() == context.getResources().getColor(R.color.red_bg)) {
				holder.llbg
				.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				holder.tvChoice.setTextColor(context.getResources().getColor(
						R.color.black));
			}
		
			}
			
			
			
		} else {
			// This mirrors the check above: a holder without tvSure came from an option row, so
			// the confirm layout is inflated.
			if (convertView == null || ((ViewHolder) convertView.getTag()).tvSure == null) {
				mInflater2 = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater2.inflate(R.layout.listitem_choice2, null);
				holder = new ViewHolder();
				holder.tvSure = (TextView) convertView
						.findViewById(R.id.tvSure);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is set on each bind, replacing the one left from the view's previous
			// use.
			holder.tvSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					ZhudiToastSingle.showToast(context, "点到了", false);
				}
			});
		
		}
		

		return convertView;
	}

	private class ViewHolder {
		public TextView tvChoice;
		public ImageView ivChoice;
		public RelativeLayout llbg;
		public TextView tvSure;
	}

	/**
	 * The position is only stored; it takes effect the next time the row at that position is bound
	 * through getView.
	 */
	public void setSelectedPosition(int position) {
		
		selectedPosition = position;
	}

}
