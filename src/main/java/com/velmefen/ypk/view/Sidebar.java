/*
 * Draws the 27 entries of LETTERS as equal-height rows between the top and bottom padding, and
 * maps a touch's y position to one of them. onTouchEvent stores the picked row in choose, which
 * onDraw reads to color that row. It calls onLetter only when the row changes, and onLetter then
 * informs the listener, shows the text view and moves the list through getPositionForLetter.
 * Lifting or cancelling the touch resets choose to -1 and hides the text view. The listener, list
 * and text view are each optional.
 */
package com.velmefen.ypk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 右侧字母条：竖排 A–Z 与 #。手指按下或滑过时，把字母报给 OnTouchingLetterChangedListener，
 * 在 setTextView 给的 TextView 里显示该字母，并让 setListView 给的列表跳到该字母的第一行。
 *
 * 列表跳转要求列表的适配器实现 SectionIndexer：getSections() 返回各分组的字母时，按字母在其中的
 * 下标调用 getPositionForSection；getSections() 返回 null 时，直接以字母的字符码调用
 * getPositionForSection。位置小于0表示没有这个字母，不跳转。
 */
public class Sidebar extends View {

	/**
	 * The array order is both the drawing order from top to bottom and the index that a touch
	 * position maps to, so reordering it changes both.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * 触摸的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private OnTouchingLetterChangedListener listener;
	private ListView listView;
	private TextView textView;
	/**
	 * Index into LETTERS of the row under the finger, or -1 when nothing is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context) {
		super(context);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Sidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 触摸时跳转的列表
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 触摸时显示当前字母的 TextView，松手后隐藏
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		// With an inner height of 540 px, each row is 540 / 27 = 20 px, and the text size is 16 px
		// unless 0.8 of the width is smaller.
		float cell = height / (float) LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FFE8380D") : Color.parseColor("#FF666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = (width - paint.measureText(LETTERS[i])) / 2f;
			// ascent() is negative, so this baseline centers the glyph between ascent and descent
			// inside its row.
			float y = getPaddingTop() + cell * i + (cell - paint.ascent() - paint.descent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no padding and height 540, y = 105 gives 105 / 540 * 27 = 5.25, which truncates to
		// 5, the row "F".
		int index = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		// Clamping keeps a finger dragged above or below the bar on A or #, and turns the -1 of a
		// zero height into A.
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			// Sliding within one row fires nothing, so the listener and the list jump run once per
			// letter change.
			if (index != choose) {
				choose = index;
				onLetter(LETTERS[index]);
				invalidate();
			}
			// Returning true on DOWN is what makes the view keep getting the MOVE and UP events of
			// the gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void onLetter(String letter) {
		if (listener != null) {
			listener.onTouchingLetterChanged(letter);
		}
		if (textView != null) {
			textView.setText(letter);
			textView.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			int position = getPositionForLetter(letter);
			if (position >= 0) {
				// Adapter positions do not count header views, but setSelection does, so the
				// header count is added.
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
	}

	/**
	 * 字母对应的适配器位置，没有时为-1
	 */
	private int getPositionForLetter(String letter) {
		ListAdapter adapter = listView.getAdapter();
		// A ListView with headers or footers wraps its adapter, so the inner adapter is unwrapped
		// before looking for SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return -1;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			// The char widens to its int code, so for "A" the section passed is 65.
			return indexer.getPositionForSection(letter.charAt(0));
		}
		for (int i = 0; i < sections.length; i++) {
			// The match ignores case and skips null sections, and the first matching section wins.
			if (sections[i] != null && letter.equalsIgnoreCase(sections[i].toString())) {
				return indexer.getPositionForSection(i);
			}
		}
		return -1;
	}
}
