/*
 * Grid of districts for the home-page district switch. The selected index starts at -1, so no cell
 * is highlighted until the page calls setSelectedPosition. The chosen cell gets the selected
 * background drawable and red text; the others get the normal drawable and black text.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Area;

import java.util.List;

/**
 * 首页城区切换的网格：第一格是"全城"，选中的格子红框红字
 */
public class CityGridAdapter extends BaseAdapter {
	private Context context;
	private List<Area> list;
	private LayoutInflater mInflater;
	/**
	 * -1 表示没有选中项，页面按已保存的城区调用 setSelectedPosition
	 */
	private int selectedPosition = -1;

	public CityGridAdapter(Context context, List<Area> list) {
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
			convertView = mInflater.inflate(R.layout.griditem_city, null);
			holder = new ViewHolder();
			holder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCityName.setText(getItem(position).getName());
		// With the initial -1 no position matches, so every cell is drawn as normal.
		if (selectedPosition == position) {
			holder.tvCityName.setBackgroundResource(R.drawable.bg_city_grid_selected);
			holder.tvCityName.setTextColor(context.getResources().getColor(R.color.red_bg));
		} else {
			// Resetting the background matters for recycled cells that were selected before.
			holder.tvCityName.setBackgroundResource(R.drawable.bg_city_grid_normal);
			holder.tvCityName.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后刷新网格
	 */
	public void setSelectedPosition(int position) {
		// -1, or any other index outside the grid, clears the highlight once the grid is redrawn.
		selectedPosition = position;
	}

	private class ViewHolder {
		TextView tvCityName;
	}
}
