package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.RecommendDish;

import java.util.ArrayList;

/**
 * 店铺详情的推荐菜列表：菜名和价格。行数是传入的 count，不超过列表长度
 */
public class SimpleDishListAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView name;
		public TextView price;
	}

	private Context context;
	private ArrayList<RecommendDish> list;
	private int count;

	public SimpleDishListAdapter(Context context, ArrayList<RecommendDish> list, int count) {
		this.context = context;
		this.list = list;
		this.count = Math.min(count, list.size());
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public RecommendDish getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.simple_dish_list, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.tv_dish_name);
			vh.price = (TextView) convertView.findViewById(R.id.tv_dish_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecommendDish dish = getItem(position);
		vh.name.setText(dish.getName());
		// 没有价格时不显示
		if (dish.getPrice() == null || dish.getPrice().length() == 0) {
			vh.price.setText("");
		} else {
			vh.price.setText("￥" + dish.getPrice());
		}
		return convertView;
	}
}
