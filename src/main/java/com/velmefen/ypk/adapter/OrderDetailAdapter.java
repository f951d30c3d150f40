/*
 * Lists an order's products one row each, showing the name, the quantity as "x" plus the number,
 * and the product subtotal. Rows are reused through a ViewHolder, and a null product list gives an
 * empty list.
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
import com.velmefen.ypk.model.productMap;

import java.util.List;

/**
 * 订单详情里的商品行：商品名、数量、小计
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<productMap> list;
	private LayoutInflater mInflater;

	public OrderDetailAdapter(Context context, List<productMap> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 订单没有商品列表时为 0 行
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public productMap getItem(int position) {
		// Called only for positions below getCount, so a null list is never dereferenced here.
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
			convertView = mInflater.inflate(R.layout.listitem_order_detail, null);
			holder = new ViewHolder();
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each getItem call reads the same list entry, so all three fields come from one product.
		holder.tvProductName.setText(getItem(position).getName());
		// 数量显示为 "x2"
		holder.tvNum.setText("x" + getItem(position).getQuantity());
		// The subtotal string from the model is shown as given, after a full-width yen sign, with
		// no rounding applied here.
		holder.tvPrice.setText("￥" + getItem(position).getOrderTotalProductPriceShow());
		return convertView;
	}

	private class ViewHolder {
		TextView tvProductName;
		/**
		 * Receives text such as "x2" for a quantity of 2.
		 */
		TextView tvNum;
		TextView tvPrice;
	}
}
