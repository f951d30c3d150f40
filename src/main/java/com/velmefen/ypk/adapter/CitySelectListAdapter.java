/*
 * City picker list, grouped by first letter. initSections scans the list once and records where
 * each run of equal letters starts; those arrays back both the letter headers and the
 * SectionIndexer methods used for jumping to a letter. A row shows its header only when its
 * section starts at that row, and never in search mode. notifyDataSetChanged rebuilds the arrays
 * before the base class redraws, so headers and jumps follow the current list contents.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择列表。列表按首字母排好序，每组第一行上方显示字母标题；搜索结果（isSearch）不显示标题。
 * 实现 SectionIndexer，供右侧字母栏 Sidebar 跳到某个字母的第一行。
 */
public class CitySelectListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Area> list;
	private boolean isSearch;
	private LayoutInflater mInflater;
	/**
	 * 分组字母（大写），按在列表中出现的先后
	 */
	private String[] sections;
	/**
	 * 每个分组第一行的位置，与 sections 一一对应
	 */
	private int[] sectionPositions;

	public CitySelectListAdapter(Context context, List<Area> list, boolean isSearch) {
		this.context = context;
		this.list = list;
		this.isSearch = isSearch;
		initSections();
	}

	/**
	 * Example: letters A, A, B, C, C give sections [A, B, C] and start positions [0, 2, 3].
	 */
	private void initSections() {
		List<String> letters = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			String letter = getLetter(i);
			// Only the previous letter is compared, so a letter that comes back after another one
			// (A, B, A) opens a second section with the same name.
			if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
				letters.add(letter);
				positions.add(i);
			}
		}
		sections = letters.toArray(new String[letters.size()]);
		sectionPositions = new int[positions.size()];
		for (int i = 0; i < sectionPositions.length; i++) {
			sectionPositions[i] = positions.get(i);
		}
	}

	/**
	 * 某行的首字母（大写），没有时为 "#"
	 */
	private String getLetter(int position) {
		// The list must be non-null, and this runs during construction.
		String letter = list.get(position).getLetter();
		if (letter == null || letter.length() == 0) {
			return "#";
		}
		// Only the first character counts, upper-cased, so "beijing" becomes "B"; a null or empty
		// letter falls into the "#" group.
		return letter.substring(0, 1).toUpperCase();
	}

	@Override
	public void notifyDataSetChanged() {
		// The arrays are rebuilt before super, because super triggers redraws whose getView calls
		// read sectionPositions.
		initSections();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Area getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.listitem_city_select, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCityName.setText(getItem(position).getName());
		// 组内第一行才显示字母标题
		if (!isSearch && getPositionForSection(getSectionForPosition(position)) == position) {
			// The header text comes from this row, which is the row that starts its section.
			holder.tvLetter.setText(getLetter(position));
			holder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Returns the internal array, in order of first appearance.
		return sections;
	}

	/**
	 * 分组下标超出范围时取最近的一端，没有分组时为 0
	 */
	@Override
	public int getPositionForSection(int section) {
		// An empty list has no sections, so any request maps to row 0.
		if (sectionPositions.length == 0) {
			return 0;
		}
		// Out-of-range indexes are clamped: with 3 sections, section 5 gives section 2's start and
		// section -1 gives row 0.
		if (section < 0) {
			section = 0;
		} else if (section >= sectionPositions.length) {
			section = sectionPositions.length - 1;
		}
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the last section starting at or before the row. With starts [0, 2, 3], row 1 is in
		// section 0 and row 4 in section 2.
		for (int i = sectionPositions.length - 1; i >= 0; i--) {
			if (sectionPositions[i] <= position) {
				return i;
			}
		}
		// For a non-empty list the first start is 0, so this fallback is reached only when the
		// list is empty.
		return 0;
	}

	private class ViewHolder {
		TextView tvLetter;
		TextView tvCityName;
	}
}
