/*
 * Flow layout of tags, where the tags list is the data and drawTags rebuilds one TextView child
 * per tag from it. onMeasure and onLayout walk the children with the same wrap rule, so the height
 * measured is the height the rows take when laid out.
 */
package com.velmefen.ypk.view.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流：每个标签一个圆角小块，从左到右排列，一行放不下就换行。
 * addTag、remove、removeAllTags 之后立即重画；改了某个 Tag 的颜色后调用 drawTags()。
 */
public class TagView extends ViewGroup {

	/**
	 * getTags hands out this same list, so edits made through it show only after drawTags.
	 */
	private final List<Tag> tags = new ArrayList<Tag>();
	private OnTagClickListener onTagClickListener;
	private final int spacing;
	private final int padH;
	private final int padV;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converted from dp to pixels once, using the display density at construction.
		spacing = dp(8);
		padH = dp(12);
		padV = dp(5);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void addTag(Tag tag) {
		tags.add(tag);
		drawTags();
	}

	/**
	 * 去掉第 position 个标签
	 */
	public void remove(int position) {
		if (position >= 0 && position < tags.size()) {
			tags.remove(position);
			drawTags();
		}
	}

	public void removeAllTags() {
		tags.clear();
		drawTags();
	}

	/**
	 * 按当前的标签列表重建各标签块
	 */
	public void drawTags() {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final Tag tag = tags.get(i);
			// The index is fixed when the views are built, so after edits through getTags,
			// drawTags must run for click positions to match.
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(tag.text);
			tv.setTextColor(tag.tagTextColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setPadding(padH, padV, padH, padV);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(tag.layoutColor);
			bg.setCornerRadius(dp(4));
			// 白底时用文字颜色描边，免得看不见边界
			bg.setStroke(dp(1), tag.layoutColor == Color.WHITE ? tag.tagTextColor : tag.layoutColor);
			tv.setBackground(bg);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(tag, position);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int inner = maxWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE
				: maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each tag may be at most the inner width, and AT_MOST caps a long single-line tag to
			// one row. The width is left unbounded only when the parent gives none, and the height
			// is never constrained.
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, inner == Integer.MAX_VALUE ? 0 : inner),
					inner == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// A row breaks only if it already holds a tag, so an over-wide tag still gets a row to
			// itself. With inner 300, spacing 16 and widths 120, 120, 120, x goes 136 then 272,
			// and 272 + 120 > 300 sends the third tag down.
			if (x > 0 && x + w > inner) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + spacing;
			// Subtracting spacing leaves out the gap that trails the last tag of a row.
			usedWidth = Math.max(usedWidth, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is kept; otherwise the view shrinks to its widest row plus padding,
		// capped by the width offered.
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, usedWidth + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int inner = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This is the same break rule as onMeasure, applied to the final inner width.
			if (x > 0 && x + w > inner) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
