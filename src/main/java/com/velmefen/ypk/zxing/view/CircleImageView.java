/*
 * Makes an ImageView show its picture inside a circle. Each frame, the normal ImageView drawing
 * goes into an offscreen bitmap, and that bitmap is used through a BitmapShader to fill a circle
 * of the padded area on the real canvas.
 */
package com.velmefen.ypk.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按 ImageView 平常的方式画出图片，只保留中间的内切圆。
 * 没有指定 scaleType 时用 CENTER_CROP，让图片铺满圆。
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap buffer;
	private Canvas bufferCanvas;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// FIT_CENTER is the ImageView default, so this applies when no scale type was given and
		// also when FIT_CENTER was set explicitly.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The shader reads the buffer bitmap itself, so it only has to be rebuilt when the view
		// size changes.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Erasing first keeps the last frame from showing through transparent parts of the new
		// image.
		buffer.eraseColor(0);
		super.onDraw(bufferCanvas);
		float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
		// A 200 x 120 view with no padding gets a circle of radius 60 centered at (100, 60).
		float radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
