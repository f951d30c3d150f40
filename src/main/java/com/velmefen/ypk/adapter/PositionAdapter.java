/*
 * Shows a list of Position entries, each with a name, a distance, the address with its route, the
 * charge time and a phone number, and reuses rows through a ViewHolder tag. Distance appears only
 * when MainApplication holds a non-zero longitude and latitude. Each bind attaches two click
 * listeners. The phone area opens the dialer for the row's number, or shows a toast when the
 * number is empty. The address area opens PositionAddressMapActivity with the coordinates and the
 * whole Position, or shows a toast when a coordinate is missing.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Position;
import com.velmefen.ypk.ui.mine.PositionAddressMapActivity;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.Serializable;
import java.util.List;

/**
 * 本类描述：位置列表适配器
 */
public class PositionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Position> list;
    
    public PositionAdapter(Context context, List<Position> list) {
        this.context = context;
        this.list = list;
    }
    
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Position getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_position, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvWay = (TextView) convertView.findViewById(R.id.tvWay);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.rllyAddress = (RelativeLayout) convertView.findViewById(R.id.rllyAddress);
			holder.rllyPhone = (RelativeLayout) convertView.findViewById(R.id.rllyPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvName.setText(getItem(position).getName());
		
		// Without a location fix the tvDistance text is left untouched, so a recycled row keeps
		// whatever distance it showed before.
		if (MainApplication.getInstance().mLongitude != 0 &&
				MainApplication.getInstance().mLatitude != 0) {
			// The distance string is parsed as a double and divided by 1000; anything under 0.5 is
			// raised to 0.5 before roundUp, so both 120 and 480 become 0.5.
			double show = Double.parseDouble(getItem(position).getDistance()) / 1000;
			if (show < 0.5) {
				show = 0.5;
			}
			holder.tvDistance.setText("<" + ZhudiMathUtil.roundUp(show, 2) + context.getString(R.string.mi));
		}
		
		holder.tvWay.setText(context.getString(R.string.mycard_position_address) + 
				getItem(position).getAddress() + getItem(position).getRoute());
		
		holder.tvTime.setText(context.getString(R.string.mycard_position_time) + 
				getItem(position).getChargeTime());
		
		// phone is final so that the listener below uses the number from this bind.
		final String phone = getItem(position).getTelphone();
		holder.tvPhone.setText(context.getString(R.string.mycard_position_phone) + phone);
		
		holder.rllyPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number shows a toast instead of opening the dialer.
				if (phone.equals("")) {
					ZhudiToastSingle.showToast(context, R.string.mycard_position_no_phone, false);
				} else {
					// ACTION_DIAL only fills in the dialer without placing a call;
					// FLAG_ACTIVITY_NEW_TASK allows the start to work when context is not an
					// Activity.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		holder.rllyAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String x = list.get(position).getCoordX();
				String y = list.get(position).getCoordY();
				// Both coordinates must be non-null and non-empty; otherwise a toast is shown and
				// no map screen opens.
				if (x == null || y == null || ZhudiStrUtil.isEmpty(x) || ZhudiStrUtil.isEmpty(y)) {
					ZhudiToastSingle.showToast(context, R.string.mycard_position_no_adress, false);
				} else {
					Intent intent = new Intent(context, PositionAddressMapActivity.class);
					Bundle bundle = new Bundle();
					// x goes under the key log and y under lat; the Position is cast to
					// Serializable, so the cast throws unless the model class implements it.
					bundle.putString("log", x);
					bundle.putString("lat", y);
					bundle.putSerializable("result", (Serializable) list.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views; rllyAddress and rllyPhone are the click targets that get
	 * listeners in getView.
	 */
	private class ViewHolder {
		RelativeLayout rllyAddress, rllyPhone;
		TextView tvName, tvDistance, tvWay, tvTime, tvPhone;
	}
}
