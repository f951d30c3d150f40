package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.shaun.entity.TagEntity;

import java.util.List;

/**
 * 全部标签列表，每行一个标签名
 */
public class TagAdapter extends BaseAdapter {
	private Context context;
	private List<TagEntity> list;
	private LayoutInflater mInflater;

	public TagAdapter(Context context, List<TagEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TagEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getLabelId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_tag, null);
			holder = new ViewHolder();
			holder.tvTagName = (TextView) convertView.findViewById(R.id.tvTagName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTagName.setText(getItem(position).getLabelName());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTagName;
	}
}
