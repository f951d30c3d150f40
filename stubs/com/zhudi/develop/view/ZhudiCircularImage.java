// Stand-in for the com.zhudi.develop developer library: an ImageView drawn inside a circle.
package com.zhudi.develop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片裁剪成控件内切圆显示
 */
public class ZhudiCircularImage extends ImageView {

	private final Path clipPath = new Path();

	public ZhudiCircularImage(Context context) {
		super(context);
	}

	public ZhudiCircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhudiCircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
