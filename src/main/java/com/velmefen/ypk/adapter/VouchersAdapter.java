/*
 * Binds voucher rows showing amount, shop restriction, description and validity range. Each call
 * inflates a fresh row. The row colour comes from the static VouchersActivity.type rather than
 * from the voucher, so all rows bound under the same type share one colour. The tvNew view is made
 * visible only for vouchers tied to a shop.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Vouchers;
import com.velmefen.ypk.ui.facepay.VouchersActivity;

import java.util.List;

public class VouchersAdapter extends BaseAdapter {
	private List<Vouchers> list;
	private Context context;
	private LayoutInflater mInflater;
	
	public VouchersAdapter(Context context,
			List<Vouchers> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// There is no recycling, so each row starts from layout defaults. The null-shop branch
		// relies on this, because it never sets tvNew's visibility itself.
		convertView = mInflater.inflate(R.layout.listitem_vouchers, null);
		ViewHolder holder = new ViewHolder();
		holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
		holder.tvShop = (TextView) convertView.findViewById(R.id.tvShop);
		holder.tvLimitMoney = (TextView) convertView.findViewById(R.id.tvLimitMoney);
		holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
		holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
		holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);   
		holder.tvNew = (TextView) convertView.findViewById(R.id.tvRight);            
		
		// A type of 2 or 3 gives gray_back and any other value gives blue. It is read at bind
		// time, so rows bound after type changes take the new colour.
		if(VouchersActivity.type==2||VouchersActivity.type==3){
			holder.rl.setBackgroundColor(context.getResources().getColor(R.color.gray_back));
		}else{
			holder.rl.setBackgroundColor(context.getResources().getColor(R.color.blue));     
		}
		
		holder.tvMoney.setText(list.get(position).getAmount());
		// A null shop name gets a fixed label. Any non-null name is shown after a prefix and also
		// reveals tvNew.
		if(list.get(position).getShopName()==null){
			holder.tvShop.setText("不限商家券");   
		}else{
			holder.tvShop.setText("限商家："+list.get(position).getShopName());    
			holder.tvNew.setVisibility(View.VISIBLE);
		}
		
		holder.tvLimitMoney.setText(list.get(position).getDescription());    
		// The start text ends with a joining word and the end date lives in a separate view, so
		// together they read as one range.
		holder.tvStartTime.setText("有效期："+list.get(position).getBeginTime()+"至");
		holder.tvEndTime.setText(list.get(position).getEndTime());
		
		
		
		return convertView;

	}

	private class ViewHolder {
		TextView tvMoney,tvShop,tvLimitMoney,tvStartTime,tvEndTime, tvNew;
		RelativeLayout rl;
	}

}
