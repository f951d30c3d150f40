/*
 * Wraps a grouped adapter in SectionAdapter, whose rows array maps each list row to a data
 * position or a group header; the click wrapper, toDataPosition and dispatchDraw all read that
 * array. Changes in the inner adapter rebuild rows before the list is told, and dispatchDraw
 * paints the pinned header over the children after super draws them.
 */
package com.velmefen.ypk.stickyListHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：适配器是 StickyListHeadersAdapter 时，在每组（getHeaderId 变化处）的第一行前
 * 插入一行组头（getHeaderView），并把当前所在组的组头固定画在列表顶部，下一组的组头到达时把它顶上去。
 *
 * OnItemClickListener 收到的 position 是适配器里的位置（不含组头、列表头尾），
 * 点到组头或列表头尾时不回调。其他适配器照 ListView 原样工作。
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * Non-null only while the current adapter is grouped; each method checks it to choose mapped
	 * or plain behaviour.
	 */
	private SectionAdapter sectionAdapter;
	/**
	 * Reused as convertView on each draw; cleared on adapter change so an old adapter's view is
	 * not handed to the new one.
	 */
	private View pinnedHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregister first, or the old inner adapter would keep rebuilding a discarded wrapper.
		if (sectionAdapter != null) {
			sectionAdapter.detach();
			sectionAdapter = null;
		}
		pinnedHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			sectionAdapter = new SectionAdapter((StickyListHeadersAdapter) adapter);
			super.setAdapter(sectionAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		// sectionAdapter is read at click time, so this stays correct if setAdapter runs after the
		// listener is set.
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (sectionAdapter == null) {
					listener.onItemClick(parent, view, position, id);
					return;
				}
				int dataPosition = toDataPosition(position);
				if (dataPosition >= 0) {
					listener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}

	/**
	 * 列表位置对应的适配器位置；组头、列表头尾为-1
	 */
	public int toDataPosition(int listPosition) {
		if (sectionAdapter == null) {
			// Plain adapter: only list header views shift positions, e.g. position 3 with 1 header
			// gives 2.
			return listPosition - getHeaderViewsCount();
		}
		int row = listPosition - getHeaderViewsCount();
		if (row < 0 || row >= sectionAdapter.rows.length) {
			return -1;
		}
		// A header row holds ~i, always negative, which Math.max clamps to -1; e.g. rows
		// {~0,0,1,~2,2}: row 3 gives -1, row 4 gives 2.
		return Math.max(-1, sectionAdapter.rows[row]);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (sectionAdapter == null || getChildCount() == 0) {
			return;
		}
		int[] rows = sectionAdapter.rows;
		// Negative while a list header view is at the top, which skips pinning.
		int firstRow = getFirstVisiblePosition() - getHeaderViewsCount();
		if (firstRow < 0 || firstRow >= rows.length) {
			return;
		}
		// 顶部一行本身就是完整露出的组头时不用再画
		if (rows[firstRow] < 0 && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		// A partly scrolled header row resolves to its group's first data position, since
		// getHeaderView takes a data position.
		int dataPosition = rows[firstRow] >= 0 ? rows[firstRow] : ~rows[firstRow];
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedHeader = sectionAdapter.inner.getHeaderView(dataPosition, pinnedHeader, this);
		if (pinnedHeader == null || width <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
		// A fixed positive height is honoured; otherwise the header sizes itself to its content.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);
		// 下一个组头靠近时把固定组头往上推
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int row = firstRow + i;
			if (row >= rows.length) {
				break;
			}
			if (rows[row] < 0) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					// Shift up, e.g. next header 20px below the top with a 48px pinned header
					// gives -28, so the two touch.
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * 插入组头行的适配器。rows[i] >= 0 为数据行（适配器位置），rows[i] < 0 为组头行，
	 * ~rows[i] 是该组第一行的适配器位置。
	 */
	private static class SectionAdapter extends BaseAdapter {
		final StickyListHeadersAdapter inner;
		int[] rows = new int[0];

		/**
		 * Rebuild before notifying, since the list reads getCount and getView at once and would
		 * see the old mapping.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				build();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				build();
				notifyDataSetInvalidated();
			}
		};

		SectionAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(observer);
			build();
		}

		void detach() {
			inner.unregisterDataSetObserver(observer);
		}

		private void build() {
			int count = inner.getCount();
			// Each item adds at most one header and one data row, so 2*count slots suffice.
			int[] result = new int[count * 2];
			int n = 0;
			long lastId = 0;
			for (int i = 0; i < count; i++) {
				long headerId = inner.getHeaderId(i);
				if (i == 0 || headerId != lastId) {
					// ~i stores the group's first data position as a negative number; ~0 is -1, so
					// position 0 still reads as a header.
					result[n++] = ~i;
				}
				lastId = headerId;
				result[n++] = i;
			}
			int[] trimmed = new int[n];
			System.arraycopy(result, 0, trimmed, 0, n);
			rows = trimmed;
		}

		@Override
		public int getCount() {
			return rows.length;
		}

		@Override
		public Object getItem(int position) {
			return rows[position] >= 0 ? inner.getItem(rows[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return rows[position] >= 0 ? inner.getItemId(rows[position]) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// An extra view type for header rows keeps their views from being recycled into data
			// rows.
			return inner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// 组头用最后一种类型
			return rows[position] >= 0 ? inner.getItemViewType(rows[position]) : inner.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabled header rows also get no item clicks from the list.
			return rows[position] >= 0 && inner.isEnabled(rows[position]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (rows[position] >= 0) {
				return inner.getView(rows[position], convertView, parent);
			}
			return inner.getHeaderView(~rows[position], convertView, parent);
		}
	}
}
