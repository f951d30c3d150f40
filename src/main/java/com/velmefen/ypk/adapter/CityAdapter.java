/*
 * Left-hand column of the area dropdown, listing districts. The selected index is stored here and
 * compared with each row's position when it is bound. The chosen row gets red text on a white
 * background, with no check mark; the others get black on gray.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Area;

import java.util.List;

/**
 * 商圈下拉的左栏：城区列表。选中的城区白底红字，与右栏的商圈列表相连
 */
public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<Area> list;
	private LayoutInflater mInflater;
	/**
	 * 默认选中第一行（"全部商圈"）
	 */
	private int selectedPosition = 0;

	public CityAdapter(Context context, List<Area> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return list.size();
	}

	@Override
	public Area getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_city, null);
			holder = new ViewHolder();
			holder.llbg = (LinearLayout) convertView.findViewById(R.id.llbg);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCity.setText(getItem(position).getName());
		// Both branches set the text colour and the background, so recycled rows lose a highlight
		// they had before.
		if (selectedPosition == position) {
			holder.tvCity.setTextColor(context.getResources().getColor(R.color.red_bg));
			holder.llbg.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			holder.tvCity.setTextColor(context.getResources().getColor(R.color.black));
			holder.llbg.setBackgroundColor(context.getResources().getColor(R.color.gray_bg_2));
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后刷新列表
	 */
	public void setSelectedPosition(int position) {
		// Any index that matches no row leaves every district shown in the normal colours.
		selectedPosition = position;
	}

	private class ViewHolder {
		/**
		 * Row container whose background marks the selection.
		 */
		LinearLayout llbg;
		TextView tvCity;
	}
}
