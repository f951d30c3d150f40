/*
 * Shows the saved addresses as list rows with receiver and phone, highlighting each row whose flag
 * is set. Edit and select taps are not handled here: each passes the row position to the owning
 * ManageAddressActivity, which changes the data.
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
import com.velmefen.ypk.model.Address;
import com.velmefen.ypk.ui.mine.ManageAddressActivity;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter {

	private Context context;
	private List<Address> listAddress;
	private LayoutInflater mInflater;
	private ManageAddressActivity activity;
	
	public AddressManageAdapter(Context context,List<Address> listAddress,ManageAddressActivity activity) {
		this.context = context;
		this.listAddress = listAddress;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return listAddress.size();
	}

	@Override
	public Object getItem(int position) {
		return listAddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new row on every call without reusing convertView, so each row's icons, colours and
	 * listeners are set afresh.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_raddress_manage, null);
		ViewHolder holder = new ViewHolder();
		holder.rlAddress = (RelativeLayout)convertView.findViewById(R.id.rlAddress);
		holder.tvAddress = (TextView)convertView.findViewById(R.id.tvAress);
		holder.tvReceive = (TextView)convertView.findViewById(R.id.tvReceive);
		holder.tvTel = (TextView)convertView.findViewById(R.id.tvTel);
		holder.ivBi = (ImageView)convertView.findViewById(R.id.ivBi);
		holder.ivChoice = (ImageView)convertView.findViewById(R.id.ivChoice);
		
		holder.tvAddress.setText(listAddress.get(position).getAddress());
		// Receiver and phone are shown after fixed Chinese labels.
		holder.tvReceive.setText("收件人："+listAddress.get(position).getContact());
		holder.tvTel.setText("联系方式："+listAddress.get(position).getPhone());
			
		// A set flag marks the chosen address with pressed icons and yellow text; otherwise the
		// row gets normal icons and black text. Both branches set every styled view, so nothing
		// depends on earlier state.
		if(listAddress.get(position).isFlag()){//选中的
			holder.ivChoice.setBackgroundResource(R.drawable.ic_nowifi);
			holder.ivBi.setBackgroundResource(R.drawable.ic_bi_press);
			holder.tvAddress.setTextColor(context.getResources().getColor(R.color.commen_yellow));
			holder.tvReceive.setTextColor(context.getResources().getColor(R.color.commen_yellow));
			holder.tvTel.setTextColor(context.getResources().getColor(R.color.commen_yellow));
		}else{
			holder.ivChoice.setBackgroundResource(R.drawable.ic_nowifi_nor);
			holder.ivBi.setBackgroundResource(R.drawable.ic_bi_nor);
			holder.tvAddress.setTextColor(context.getResources().getColor(R.color.black_my_text));
			holder.tvReceive.setTextColor(context.getResources().getColor(R.color.black_my_text));
			holder.tvTel.setTextColor(context.getResources().getColor(R.color.black_my_text));
		}
		
		// position is final, so each listener reports the index of the row it was built for.
		holder.ivBi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.modifyAddress(position);
			}
		});
		
		holder.ivChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing a default is left to the activity; this adapter only shows the flag it
				// is given.
				activity.setDefaultAddress(position);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		RelativeLayout rlAddress;
		TextView tvAddress;
		TextView tvReceive;
		TextView tvTel;
		ImageView ivBi;
		ImageView ivChoice;
	}

}
