/*
 * Binds a category list where ordinary rows form a single choice and the last two rows are
 * independent on/off toggles. The second-to-last row ("支持外送", supports delivery) and the last row
 * ("充值站点", recharge site) use their own layouts. setSelectedPosition routes a tapped position to
 * the single choice or to one of the toggles, and getView reads those positions to draw the marks.
 * Neither method refreshes the list itself.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Category;

import java.util.List;

@SuppressLint("InflateParams")
public class NearChoiceAdapter extends BaseAdapter {
	private Context context;
	private List<Category> list;
	/**
	 * Position of the chosen ordinary category; starts at the first row.
	 */
	private int selectedPosition = 0;
	private LayoutInflater mInflater;
	/**
	 * Each toggle holds its row's position when on and 0 when off; they are public, so callers can
	 * read them directly.
	 */
	public int zhekouPosition = 0;
	public int zhekouPosition2 = 0;

	public NearChoiceAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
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
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取LayoutInflater实例
		convertView = mInflater.inflate(R.layout.listitem_near_choice, null); // 将XML布局转换为View对象
		ViewHolder holder = new ViewHolder();
		holder.tvCategory = (TextView) convertView
				.findViewById(R.id.tvCategory);
		holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
		holder.llbg = (RelativeLayout) convertView.findViewById(R.id.llbg);
		convertView.setTag(holder);
		holder.tvCategory.setText(list.get(position).getName());
		// The choice tick appears only on the row matching the selected position.
		if (selectedPosition == position) {
			holder.ivChoice.setVisibility(View.VISIBLE);
		} else {
			holder.ivChoice.setVisibility(View.GONE);
		}


		// For the last two positions, the category row built above is replaced by a toggle layout.
		// Its circle is filled when the matching toggle holds this position.
		if (list.size() - 2 == position) { // 外送
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取LayoutInflater实例
			convertView = mInflater.inflate(R.layout.listitem_wai, null);
			holder.ivZhekou = (ImageView) convertView
					.findViewById(R.id.ivZhekou);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.tvName.setText("支持外送");
			if (zhekouPosition == position) {
				holder.ivZhekou.setImageResource(R.drawable.circle_solid);
			}
		}

		if (list.size() - 1 == position) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取LayoutInflater实例
			convertView = mInflater.inflate(R.layout.listitem_chong, null);
			holder.ivChongZhi = (ImageView) convertView
					.findViewById(R.id.ivChongZhi);
			holder.tvName2 = (TextView) convertView
					.findViewById(R.id.tvName2);
			holder.tvName2.setText("充值站点");
			if (zhekouPosition2 == position) {
				holder.ivChongZhi.setImageResource(R.drawable.circle_solid);
			}
		}
		return convertView;
	}

	/**
	 * With 6 items, tapping 4 flips zhekouPosition between 4 and 0, and tapping 5 flips
	 * zhekouPosition2 between 5 and 0. Tapping 2 sets the single choice to 2, leaving both toggles
	 * as they were.
	 */
	public void setSelectedPosition(int position) {
		if (position == list.size() - 2) {
			if (zhekouPosition == position) {
				zhekouPosition = 0;
			} else {
				zhekouPosition = position;
			}
		}else if(position == list.size() - 1){
			if (zhekouPosition2 == position) {
				zhekouPosition2 = 0;
			} else {
				zhekouPosition2 = position;
			}
		} else {
			selectedPosition = position;
		}
	}

	/**
	 * Clears both toggles but keeps the chosen category.
	 */
	public void resetPosition() {
		zhekouPosition = 0;
		zhekouPosition2 = 0;
	}

	private class ViewHolder {
		TextView tvCategory;
		ImageView ivChoice;
		ImageView ivZhekou;
		ImageView ivChongZhi;
		RelativeLayout llbg;
		TextView tvName;
		TextView tvName2;
	}
}
