/*
 * Extends EditText with a gray circle in the right compound drawable slot that clears the text
 * when tapped. updateDeleteIcon decides whether to show it from deleteAllowed, focus and text
 * length, and runs on every text change, every focus change and from showDelete and hideDelete.
 */
package com.velmefen.ypk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除按钮，点击清空内容
 */
public class ZhudiEditTextDelete extends EditText {

	private Drawable deleteDrawable;
	/** hideDelete 之后不再显示清除按钮，直到 showDelete */
	private boolean deleteAllowed = true;

	public ZhudiEditTextDelete(Context context) {
		super(context);
		init();
	}

	public ZhudiEditTextDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZhudiEditTextDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.GRAY);
		// The circle's side is the text size in pixels, or 32 px if that size is zero.
		int size = (int) (getTextSize() > 0 ? getTextSize() : 32);
		circle.setBounds(0, 0, size, size);
		deleteDrawable = circle;
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				updateDeleteIcon();
			}
		});
	}

	private void updateDeleteIcon() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = deleteAllowed && hasFocus() && length() > 0;
		// Only the right slot changes; the left, top and bottom drawables already set are passed
		// back unchanged.
		setCompoundDrawables(drawables[0], drawables[1], show ? deleteDrawable : null, drawables[3]);
	}

	/** 允许显示清除按钮（有内容且有焦点时显示） */
	public void showDelete() {
		deleteAllowed = true;
		updateDeleteIcon();
	}

	/** 隐藏清除按钮，直到再次 showDelete */
	public void hideDelete() {
		deleteAllowed = false;
		updateDeleteIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts only on release, only while the icon is showing, and only to the right of
		// the icon's left edge. With width 600, right padding 20 and a 42 px icon, that means x >
		// 538.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - deleteDrawable.getBounds().width()) {
			// Clearing the text fires afterTextChanged, which removes the icon because the length
			// is now 0.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

}
