/*
 * Horizontal adapter view that creates a view for every adapter item, lays them out left to right,
 * and scrolls the content with scrollTo. populate rebuilds all children only when dataChanged is
 * set by setAdapter or the data observer; onMeasure and onLayout call it first so children exist.
 * onLayout computes maxScroll, the bound that drag, fling and setSelection all respect through
 * scrollToClamped. A GestureDetector handles touches: drags past the touch slop are intercepted
 * from children, flings drive the Scroller read in computeScroll, and single taps map to the item
 * under the finger.
 */
package com.velmefen.ypk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：适配器的各项从左到右排成一行，手指左右拖动或快速滑动来滚动。
 * 每项的宽度取它自己的宽度（wrap_content 或固定值），高度为本控件的高度。
 * 适配器 notifyDataSetChanged 后整行重建。项目自己处理点击时优先；否则点到某项时
 * 调用 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Starts true so the first measure pass builds the children.
	 */
	private boolean dataChanged = true;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final int touchSlop;
	private float downX;
	private boolean dragging;
	/**
	 * Largest scroll offset, computed as content width plus padding minus the view width. It is
	 * never negative and stays 0 until the first layout.
	 */
	private int maxScroll;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			// The relayout reaches onMeasure, whose populate call rebuilds every child.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scroll, fling and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left. For example, scrollX 100 plus
				// distanceX 30 gives 130, clamped to 0..maxScroll.
				scrollToClamped(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocityX) must increase
				// scrollX; the fling is bounded to 0..maxScroll.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
				// Invalidation makes computeScroll run, which moves the view each frame while the
				// fling lasts.
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickAt(e.getX());
				return true;
			}
		});
		// 不要双击检测，否则连续点两次时第二次不算单击
		gestureDetector.setOnDoubleTapListener(null);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering stops changes in the old adapter from rebuilding this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Removing the children here leaves populate nothing to reuse from the previous adapter.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到使第 position 项靠左显示
	 */
	@Override
	public void setSelection(int position) {
		// Every item has one child in order, so a child index equals the adapter position;
		// positions out of range are ignored.
		if (position >= 0 && position < getChildCount()) {
			// Subtracting the left padding lines the item up with the padded edge.
			scrollToClamped(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	// 按适配器重建全部子项（只在数据变化后）
	private void populate() {
		if (!dataChanged) {
			return;
		}
		dataChanged = false;
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		// Old views are offered as convert views by matching index, and only when the adapter has
		// a single view type. For example, growing from 3 to 5 items reuses the first 3 views.
		boolean reuse = adapter.getViewTypeCount() == 1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View convert = reuse && i < old.size() ? old.get(i) : null;
			View child = adapter.getView(i, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Children without layout params get a wrap_content width and a match_parent
				// height.
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting another layout, since this runs
			// during measure or layout.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		populate();
		int vPad = getPaddingTop() + getPaddingBottom();
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec;
		// Children get this view's height minus vertical padding, keeping the same mode: exact
		// stays exact, at-most stays at-most, and unspecified stays unspecified.
		if (hMode == MeasureSpec.EXACTLY) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, hSize - vPad), MeasureSpec.EXACTLY);
		} else if (hMode == MeasureSpec.AT_MOST) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, hSize - vPad), MeasureSpec.AT_MOST);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int total = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthSpec;
			// A fixed width is exact, match_parent fills a known parent width, and wrap_content is
			// measured without a bound.
			if (lp.width >= 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && parentWidth > 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			int heightSpec = childHeightSpec;
			// A child's fixed height is honoured only when this view's own height is not exact.
			if (lp.height >= 0 && hMode != MeasureSpec.EXACTLY) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			}
			child.measure(childWidthSpec, heightSpec);
			total += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With an unspecified width the view wraps all items plus padding; otherwise it takes the
		// spec's size, even in AT_MOST mode.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? total + getPaddingLeft() + getPaddingRight() : parentWidth;
		int height;
		if (hMode == MeasureSpec.EXACTLY) {
			height = hSize;
		} else if (hMode == MeasureSpec.AT_MOST) {
			// For example, hSize 200, a tallest child of 150 and padding 10 give 160.
			height = Math.min(hSize, maxHeight + vPad);
		} else {
			height = maxHeight + vPad;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		populate();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child still requesting layout, or measured at zero height, is re-measured at its
			// own width and the exact inner height.
			if (child.isLayoutRequested() || child.getMeasuredHeight() == 0) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY));
			}
			int w = child.getMeasuredWidth();
			// Each child's height is clipped to the inner height.
			child.layout(x, y, x + w, y + Math.min(child.getMeasuredHeight(), Math.max(0, innerHeight)));
			x += w;
		}
		// For example, with no padding, children totalling 900 and a view 400 wide, maxScroll is
		// 500; content narrower than the view gives 0.
		maxScroll = Math.max(0, x + getPaddingRight() - (right - left));
		// Re-clamps the current offset in case the content got narrower.
		scrollToClamped(getScrollX());
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
	}

	@Override
	public void computeScroll() {
		// Applies the Scroller's position every frame, clamped, until the fling finishes.
		if (scroller.computeScrollOffset()) {
			scrollToClamped(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			// Touching down stops any running fling where it is.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
			// The down is fed to the detector here, because a child that takes the touch would
			// keep it from onTouchEvent.
			gestureDetector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			gestureDetector.onTouchEvent(ev);
			// Once horizontal travel passes the slop, the gesture becomes a drag and the parent is
			// told not to intercept it.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child and sends it to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下已在 onInterceptTouchEvent 里交给了手势识别
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			gestureDetector.onTouchEvent(event);
		}
		// Up or cancel resets dragging so the next gesture starts without intercepting.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		// Always consuming keeps the rest of the gesture coming to this view.
		return true;
	}

	// 点击位置（控件内坐标）所在的项
	private void clickAt(float x) {
		if (adapter == null) {
			return;
		}
		// Adding scrollX converts a tap from view coordinates to content coordinates. For example,
		// a tap at x 50 with scrollX 300 lands at content x 350.
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				// A tap on a disabled item produces no click and checks no other item.
				if (adapter.isEnabled(i)) {
					performItemClick(child, i, adapter.getItemId(i));
				}
				return;
			}
		}
	}
}
