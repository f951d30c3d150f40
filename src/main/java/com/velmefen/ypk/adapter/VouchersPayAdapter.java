/*
 * Binds a single voucher row for a payment screen. getCount returns 1, so only the first element
 * of the list is ever shown. getView reads list.get(0) without a check, so the list must hold at
 * least one voucher. The row shows amount, shop restriction, description and validity. It then
 * picks the selection drawable from getCheak and finally lets getBackground recolour the row and
 * possibly replace that drawable.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Vouchers;

import java.util.List;

public class VouchersPayAdapter extends BaseAdapter {
	private List<Vouchers> list;
	private Context context;
	private LayoutInflater mInflater;

	public VouchersPayAdapter(Context context, List<Vouchers> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated fresh each call, so nothing from convertView carries over between
		// binds.
		convertView = mInflater.inflate(R.layout.listitem_vouchers_pay, null);
		ViewHolder holder = new ViewHolder();
		holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
		holder.tvShop = (TextView) convertView.findViewById(R.id.tvShop);
		holder.tvLimitMoney = (TextView) convertView
				.findViewById(R.id.tvLimitMoney);
		holder.tvStartTime = (TextView) convertView
				.findViewById(R.id.tvStartTime);

		holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
		holder.tvChoice = (ImageView) convertView.findViewById(R.id.tvChoice);
		holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);

		holder.tvMoney.setText(list.get(position).getAmount());
		if (list.get(position).getShopName() == null) {
			holder.tvShop.setText("不限商家卷");
		}else{
			holder.tvShop.setText("限商家："+list.get(position).getShopName());
		}  
		
		
		holder.tvLimitMoney.setText(list.get(position).getDescription());
		holder.tvStartTime
				.setText("有效期：" + list.get(position).getBeginTime()+"至");
		holder.tvEndTime.setText(list.get(position).getEndTime());

		// The drawable chosen here may be replaced by the block below, so these two blocks must
		// stay in this order.
		if(list.get(position).getCheak()){
			holder.tvChoice.setBackgroundResource(R.drawable.not_cheak);    
		}else{
			holder.tvChoice.setBackgroundResource(R.drawable.cheak);
		}
		
		
		if(list.get(position).getBackground()){
			holder.rl.setBackgroundColor(context.getResources().getColor(
					R.color.blue));     
		}else{
			// When getBackground is false, the row turns grey and not_cheak_hui replaces whichever
			// drawable getCheak selected. A voucher in this state therefore looks the same checked
			// or unchecked.
			holder.rl.setBackgroundColor(context.getResources().getColor(
					R.color.gray_back));
			holder.tvChoice.setBackgroundResource(R.drawable.not_cheak_hui);  
		}
		

		return convertView;

	}

	private class ViewHolder {
		TextView tvMoney, tvShop, tvLimitMoney, tvStartTime, tvEndTime;
		ImageView tvChoice;
		RelativeLayout rl;
	}

}
