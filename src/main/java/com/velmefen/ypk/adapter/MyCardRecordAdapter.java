/*
 * Binds a list of card records to list rows, showing each record's payee, signed amount and time,
 * with a month header that appears only on the first row of each month. getView reads the year and
 * month from the record's creation time and compares them with the previous record, so same-month
 * records must sit next to each other in the list. setTimeView labels the header relative to the
 * year and month taken from the calendar when the adapter was built.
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
import com.velmefen.ypk.model.MyCardRecord;

import java.util.Calendar;
import java.util.List;

public class MyCardRecordAdapter extends BaseAdapter {
	private Context context;
	private List<MyCardRecord> list;
	private LayoutInflater mInflater;

	/**
	 * Current year and month, read once in the constructor, so an adapter kept alive across a
	 * month change keeps labelling from the old month.
	 */
	private int year;
	private int month;

	public MyCardRecordAdapter(Context context, List<MyCardRecord> list) {
		this.context = context;
		this.list = list;

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the 1-based month parsed from each
		// record's creation time.
		month = calendar.get(Calendar.MONTH) + 1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCardRecord getItem(int position) {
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
		// Rows are recycled: a new row is inflated and its views cached in the tag only when no
		// old row is passed in.
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取LayoutInflater实例
			convertView = mInflater.inflate(R.layout.listitem_mycardrecord,
					null); // 将XML布局转换为View对象
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvStore = (TextView) convertView.findViewById(R.id.tvStore);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvStore.setText(getItem(position).getPayName());
		// An amount already containing a minus sign is shown black as is; any other amount is
		// shown red with a plus prefix, so "25" becomes "+25".
		if (getItem(position).getMoney().contains("-")) {
			holder.tvMoney.setTextColor(context.getResources().getColor(
					R.color.black)); // 字体黑色
			holder.tvMoney.setText(getItem(position).getMoney());
		} else {
			holder.tvMoney.setTextColor(context.getResources().getColor(
					R.color.red_home)); // 字体红色
			holder.tvMoney.setText("+" + getItem(position).getMoney());
		}
		holder.tvDetail.setText(getItem(position).getCreateTime());
		// The creation time is split on dashes, with year in part 0 and month in part 1. A header
		// is shown for the first row, or when this row's year or month differs from the row before
		// it.
		String times[] = getItem(position).getCreateTime().split("-");
		if (position == 0) {
			int dataYear = Integer.parseInt(times[0]);
			int dataMonth = Integer.parseInt(times[1]);
			setTimeView(holder, dataYear, dataMonth);
		} else {
			String[] oldTimes = getItem(position - 1).getCreateTime()
					.split("-");
			int dataOldYear = Integer.parseInt(oldTimes[0]);
			int dataOldMonth = Integer.parseInt(oldTimes[1]);
			int dataYear = Integer.parseInt(times[0]);
			int dataMonth = Integer.parseInt(times[1]);
			if (dataOldYear == dataYear && dataOldMonth == dataMonth) {
				holder.tvTime.setVisibility(View.GONE);
			} else {
				setTimeView(holder, dataYear, dataMonth);
			}
		}
		return convertView;
	}

	/**
	 * Same year and month as now gives "本月" (this month); same year but month 3 gives "3月"; any
	 * other year gives year, "年", month and "月".
	 */
	private void setTimeView(ViewHolder holder, int dataYear, int dataMonth) {
		if (dataYear == year) {
			if (dataMonth == month) {
				holder.tvTime.setText("本月");
			} else {
				holder.tvTime.setText(dataMonth + "月");
			}
		} else {
			holder.tvTime.setText(dataYear + "年" + dataMonth + "月");
		}
		// Set explicitly because a recycled row may carry a header hidden by an earlier bind.
		holder.tvTime.setVisibility(View.VISIBLE);
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvType;
		TextView tvStore;
		TextView tvMoney;
		TextView tvDetail;
	}
}
