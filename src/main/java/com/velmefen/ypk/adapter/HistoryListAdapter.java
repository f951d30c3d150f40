/*
 * Shows each saved search string as one text row, reusing rows through a ViewHolder.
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

import java.util.List;

/**
 * 搜索页的搜索历史列表，每行一个搜索词
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private LayoutInflater mInflater;

	public HistoryListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return list.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_history, null);
			holder = new ViewHolder();
			holder.tvHistory = (TextView) convertView.findViewById(R.id.tvHistory);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as stored, without trimming or formatting.
		holder.tvHistory.setText(getItem(position));
		return convertView;
	}

	private class ViewHolder {
		TextView tvHistory;
	}
}
