/*
 * Right-hand column of the area dropdown, listing the business areas of the chosen district. The
 * selected index is kept here only as a row position. After setSelectedPosition, getView compares
 * each position with it. Red text and a check mark mark the chosen row.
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

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Area;

import java.util.List;

/**
 * 商圈下拉的右栏：所选城区下的商圈列表，选中行红字并显示对勾
 */
public class BizareasAdapter extends BaseAdapter {
	private Context context;
	private List<Area> list;
	private LayoutInflater mInflater;
	/**
	 * 默认选中第一行（"全部地区"）
	 */
	private int selectedPosition = 0;

	public BizareasAdapter(Context context, List<Area> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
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
			convertView = mInflater.inflate(R.layout.listitem_bizareas, null);
			holder = new ViewHolder();
			holder.tvBizareas = (TextView) convertView.findViewById(R.id.tvBizareas);
			holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvBizareas.setText(getItem(position).getName());
		// Both branches set the colour and the check mark, so a recycled row never keeps the look
		// of a row that was selected earlier.
		if (selectedPosition == position) {
			holder.tvBizareas.setTextColor(context.getResources().getColor(R.color.red_bg));
			holder.ivChoice.setVisibility(View.VISIBLE);
		} else {
			holder.tvBizareas.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivChoice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后刷新列表
	 */
	public void setSelectedPosition(int position) {
		// No bounds check: an index outside the list highlights nothing. The index also stays the
		// same if the list contents change.
		selectedPosition = position;
	}

	private class ViewHolder {
		TextView tvBizareas;
		ImageView ivChoice;
	}
}
