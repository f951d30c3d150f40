/*
 * Binds category names into a list and forwards taps to the owning activity. Each call inflates a
 * fresh row and sets the category name. When the category's getOnClick flag is set, it passes 40
 * to ZhudiScreenUtil.setHeightNumber for tvLine. It then registers a click handler on the row
 * container that calls activity.setCatId with the row index.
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
import com.velmefen.ypk.model.TakeAwayType;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.zhudi.develop.util.ZhudiScreenUtil;

import java.util.List;

public class TakeAwayTypeChoiceAdapter extends BaseAdapter {
	private List<TakeAwayType> list;
	private Context context;
	private TakeawayChooseListActivity activity;
	private LayoutInflater mInflater;
	
	public TakeAwayTypeChoiceAdapter(Context context,
			List<TakeAwayType> list,TakeawayChooseListActivity activity) {
		super();
		this.context = context;
		this.list = list;
		this.activity = activity;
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
		// No recycling: every row is new, so tvLine keeps its layout height unless the flag branch
		// below changes it.
		convertView = mInflater.inflate(R.layout.listitem_takeaway_type_choice, null);
		ViewHolder holder = new ViewHolder();
		holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
		holder.tvLine = (TextView) convertView.findViewById(R.id.tvLine);
		holder.ll = (RelativeLayout) convertView.findViewById(R.id.lltype); 
		holder.tvType.setText(list.get(position).getName());
		
		if(list.get(position).getOnClick()){
			ZhudiScreenUtil.setHeightNumber(holder.tvLine, 40);    
		}
		
			
		// The captured position is an index into this adapter's list, so setCatId receives a list
		// index, not a category id.
		holder.ll.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			activity.setCatId(position);
    		}
    	});				
	    
	    
		return convertView;

	}
	private class ViewHolder {
		TextView tvType;
		TextView tvLine;
		RelativeLayout ll;
	}

}
