/*
 * Single-choice list for the shop category dropdown. The chosen index is held here, and each row
 * compares its position with it when it is bound. The chosen row gets red text, a white background
 * and a check mark; the others get black text on gray.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Category;

import java.util.List;

/**
 * 店铺分类下拉列表适配器：单选，选中行红字并显示对勾
 */
public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<Category> list;
	private LayoutInflater mInflater;
	/**
	 * 默认选中第一行（"全部分类"）
	 */
	private int selectedPosition = 0;

	public CategoryAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Unlike a null-guarded count, this throws if the adapter was built with a null list, so
		// callers must pass a list.
		return list.size();
	}

	@Override
	public Category getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_category, null);
			holder = new ViewHolder();
			holder.llbg = (LinearLayout) convertView.findViewById(R.id.llbg);
			holder.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
			holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCategory.setText(getItem(position).getName());
		// 选中与未选中都要设置，复用的行不会残留上一行的状态
		if (selectedPosition == position) {
			holder.tvCategory.setTextColor(context.getResources().getColor(R.color.red_bg));
			// The white background sets the chosen row apart from the gray rows, along with the
			// red text.
			holder.llbg.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.ivChoice.setVisibility(View.VISIBLE);
		} else {
			holder.tvCategory.setTextColor(context.getResources().getColor(R.color.black));
			// Resetting to gray is needed because a recycled row may have been the selected one.
			holder.llbg.setBackgroundColor(context.getResources().getColor(R.color.gray_bg_2));
			holder.ivChoice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 只记下位置，调用方随后刷新列表
	 */
	public void setSelectedPosition(int position) {
		// Values outside 0..getCount()-1 leave every row unhighlighted.
		selectedPosition = position;
	}

	private class ViewHolder {
		/**
		 * Row container whose background carries the selected or normal colour.
		 */
		LinearLayout llbg;
		TextView tvCategory;
		ImageView ivChoice;
	}
}
