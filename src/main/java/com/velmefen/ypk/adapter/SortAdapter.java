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

import java.util.List;
import java.util.Map;

/**
 * 排序下拉列表适配器。每项是一个 Map，显示键 "itemText" 的值（键 "orderby" 由页面自己读）
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	/**
	 * 默认选中第一行（"默认排序"）
	 */
	private int selectedPosition = 0;

	public SortAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_sort, null);
			holder = new ViewHolder();
			holder.tvSortName = (TextView) convertView.findViewById(R.id.tvSortName);
			holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSortName.setText(String.valueOf(getItem(position).get("itemText")));
		if (selectedPosition == position) {
			holder.tvSortName.setTextColor(context.getResources().getColor(R.color.red_bg));
			holder.ivChoice.setVisibility(View.VISIBLE);
		} else {
			holder.tvSortName.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivChoice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后刷新列表
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private class ViewHolder {
		TextView tvSortName;
		ImageView ivChoice;
	}
}
