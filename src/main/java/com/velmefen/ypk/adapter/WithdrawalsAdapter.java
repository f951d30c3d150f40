/*
 * Binds bank-card rows for choosing a withdrawal card, showing bank name, masked card number and a
 * selection icon. Row views are recycled. The holder is created and tagged on first inflation and
 * taken from the tag afterwards. The holder also keeps the BankCardList currently bound to its
 * row.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.BankCardList;

import java.util.List;

public class WithdrawalsAdapter extends BaseAdapter {
	private List<BankCardList> list;
	private Context context;

	public WithdrawalsAdapter(Context context, List<BankCardList> list) {
		super();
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
		// A new holder is built on each call, but it is replaced by the tagged holder when a view
		// is reused.
		ViewHolder vh = new ViewHolder();

		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.simple_withdrawals_list, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.catName = (TextView) convertView.findViewById(R.id.tv_catName);
			vh.ivDistance = (ImageView) convertView
					.findViewById(R.id.ivDistance);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();

		}


		vh.bankCardList = list.get(position);
		// Spaces are stripped from both strings, e.g. "AB CD" shows as "ABCD". A null bank name or
		// card number throws NullPointerException here.
		vh.name.setText(vh.bankCardList.getBankName().replace(" ", ""));
		vh.catName.setText(vh.bankCardList.getCardNoHidden().replace(" ", ""));

		// The icon is set in both branches, so a recycled row never keeps another card's selection
		// state.
		if (vh.bankCardList.getChioce()) {
			vh.ivDistance.setImageResource(R.drawable.ic_nowifi);
		} else {
			vh.ivDistance.setImageResource(R.drawable.ic_nowifi_nor);
		}

		convertView.setTag(vh);
		return convertView;
	}

	class ViewHolder {
		public BankCardList bankCardList;
		public TextView name;
		public TextView catName;
		public ImageView ivDistance;

	}
}
