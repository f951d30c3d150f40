/*
 * Renders a category picker in which all but the last two entries are plain categories with one
 * check-marked selection, and the last two entries are separate on/off rows drawn with their own
 * layouts. setSelectedPosition updates selectedPosition for plain entries and toggles
 * zhekouPosition or zhekouPosition2 for the last two, where 0 stands for off; getView reads these
 * fields to decide which marks to show. resetPosition clears both toggles but keeps the plain
 * selection.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Category;

import java.util.List;

@SuppressLint("InflateParams")
public class TakeAwayCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;
	private LayoutInflater mInflater;
	private int selectedPosition = 0;
	public int zhekouPosition = 0;
	public int zhekouPosition2 = 0;

	public TakeAwayCategoryAdapter(Context context, List<Category> list) {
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
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The plain category row is always built first; for the last two positions it is then
		// replaced, so its text and check mark never appear there.
		View view = mInflater.inflate(R.layout.listitem_near_choice, null);
		ViewHolder holder = new ViewHolder();
		holder.tvCategory = (TextView) view.findViewById(R.id.tvCategory);
		holder.ivChoice = (ImageView) view.findViewById(R.id.ivChoice);
		holder.llbg = (RelativeLayout) view.findViewById(R.id.llbg);
		view.setTag(holder);
		holder.tvCategory.setText(list.get(position).getName());
		if (selectedPosition == position) {
			holder.ivChoice.setVisibility(View.VISIBLE);
		} else {
			holder.ivChoice.setVisibility(View.GONE);
		}
		// Second-to-last entry: the filled circle is set only while zhekouPosition holds this
		// index; otherwise the layout's own image stays.
		if (list.size() - 2 == position) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.listitem_wai, null);
			holder.ivZhekou = (ImageView) view.findViewById(R.id.ivZhekou);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			if (zhekouPosition == position) {
				holder.ivZhekou.setImageResource(R.drawable.circle_solid);
			}
		}
		if (list.size() - 1 == position) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.listitem_chong, null);
			holder.ivChongZhi = (ImageView) view.findViewById(R.id.ivChongZhi);
			// Same rule for the last entry, driven by zhekouPosition2.
			if (zhekouPosition2 == position) {
				holder.ivChongZhi.setImageResource(R.drawable.circle_solid);
			}
		}
		return view;
	}

	private class ViewHolder {
		TextView tvCategory;
		ImageView ivChoice;
		RelativeLayout llbg;
		ImageView ivZhekou;
		ImageView ivChongZhi;
		TextView tvName;
	}

	public void setSelectedPosition(int position) {
		// For a list of 10, position 8 flips zhekouPosition between 8 and 0 and position 9 flips
		// zhekouPosition2 the same way; any other position becomes the check-marked category. Rows
		// change only after getView runs again.
		if (position == list.size() - 2) {
			if (zhekouPosition == position) {
				zhekouPosition = 0;
			} else {
				zhekouPosition = position;
			}
		} else if (position == list.size() - 1) {
			if (zhekouPosition2 == position) {
				zhekouPosition2 = 0;
			} else {
				zhekouPosition2 = position;
			}
		} else {
			selectedPosition = position;
		}
	}

	public void resetPosition() {
		zhekouPosition = 0;
		zhekouPosition2 = 0;
	}
}
