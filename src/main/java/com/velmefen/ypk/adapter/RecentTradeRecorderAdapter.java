/*
 * Feeds card transaction records into a sticky-header list. Each row shows the payee, the amount
 * with a yuan sign, the payment method, the order number and the creation time. Rows are grouped
 * under headers built from the year and month of each record's creation time. getHeaderId and
 * getHeaderView both parse the same createTime with the same yyyy-MM pattern, so the grouping key
 * and the header text stay in step.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.MyCardRecord;
import com.velmefen.ypk.stickyListHeaders.StickyListHeadersAdapter;

import java.util.Date;
import java.util.List;

public class RecentTradeRecorderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<MyCardRecord> list;
	
	public RecentTradeRecorderAdapter(Context context, List<MyCardRecord> list){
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
		
		// Builds a new row view on each call. The holder is filled only for this call and is not
		// stored on the view as a tag.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view  = mInflater.inflate(R.layout.listitem_recent_trade_records, null);
		ViewHolder holder = new ViewHolder();
		holder.tvPayName = (TextView) view.findViewById(R.id.tvPayName);
		holder.tvMoney = (TextView) view.findViewById(R.id.tvLi);
		holder.tvPayMethod = (TextView) view.findViewById(R.id.tvPayMethods);
		holder.tvTradeNum = (TextView) view.findViewById(R.id.tvTradeNum);
		holder.tvTime = (TextView) view.findViewById(R.id.tvTradeTime);
		holder.tvTitleTwo = (TextView) view.findViewById(R.id.tvTitleTwo);
		holder.tvPayName.setText(list.get(position).getPayName());
		// The amount is prefixed with the full-width yuan sign, so a show-money of 12.50 displays
		// as ￥12.50.
		holder.tvMoney.setText("￥"+list.get(position).getShowMoney());
		holder.tvPayMethod.setText(list.get(position).getShowPayType());
		holder.tvTradeNum.setText(list.get(position).getOrderNo());
		holder.tvTime.setText(list.get(position).getCreateTime());
		return view;
	}

	private class ViewHolder{
		TextView tvPayName;
		TextView tvMoney;
		TextView tvPayMethod;
		TextView tvTradeNum;
		TextView tvTime;
		TextView tvTitleTwo;
	}
			
	@SuppressWarnings("deprecation")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		MyCardRecord mMyCardRecord = list.get(position);
		// A header view handed back by the list is reused. Only the first inflation sets the white
		// background; the text is rewritten on every call.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
		}
		// Parses the creation time with DateUtils.StringToDate using the year-month pattern, then
		// formats that date with DateUtils.getTimeString for the header text.
		Date mDate=DateUtils.StringToDate(mMyCardRecord.getCreateTime(), "yyyy-MM");
		String result=DateUtils.getTimeString(mDate);
		((TextView)convertView).setText(result);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		
		MyCardRecord mMyCardRecord = list.get(position);
		Date mDate=DateUtils.StringToDate(mMyCardRecord.getCreateTime(), "yyyy-MM");
		// The header id is the millisecond value of the parsed year-month date. StickyListHeaders
		// puts neighbouring rows with equal ids under one header, so each month shows as one group
		// only if the list is ordered by time.
		return mDate.getTime();
	}

}
