/*
 * Plays another GIF resource as a movie scaled by screen width and then stops on a frame near its
 * end. The constructor decodes the resource and reads the display size; each onDraw picks the
 * frame from elapsed time since the first draw and requests another draw until the duration runs
 * out.
 */
package com.velmefen.ypk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import com.velmefen.ypk.R;

/**
 * 第二个移动GIF
 */
public class MyGifViewTwo extends View {  
	private Movie movie;  
	private long movieStart;  
	private int mViewWidht;  
	private int mViewHeight;  
	private int mWidth;  
	private int mHeight;  
	/**
	 * The stream is closed in finally whether decoding succeeds or not, and close errors are
	 * swallowed; reading the movie's width and height right after requires a successful decode.
	 */
	public MyGifViewTwo(Context context, AttributeSet attributeSet) {  
		super(context, attributeSet);  
		//最好是在raw目录下，这样直接通过R就可以获得资源了  
		InputStream is = getResources().openRawResource(
				R.drawable.ic_guide_2);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		WindowManager wm = (WindowManager) getContext()  
				.getSystemService(Context.WINDOW_SERVICE);;  
		mWidth = wm.getDefaultDisplay().getWidth();  
		mHeight=wm.getDefaultDisplay().getHeight();  
		mViewHeight = movie.height();  
		mViewWidht = movie.width();  
	}  
	protected void onDraw(Canvas canvas) {  
		long curTime = android.os.SystemClock.uptimeMillis();  
		//movieStart是定义的long型变量，第一次进入为0  
		if (movieStart == 0) {  
			movieStart = curTime;  
		}  
		if (movie != null) {  
			//gif文件的时长  
			int duraction=movie.duration();
			
			// Inside the duration the frame equals elapsed time modulo duration, for example frame
			// 1200 at 1200 ms of a 2500 ms movie; invalidate keeps the animation running.
			if((curTime - movieStart)<=duraction){
				System.out.println("------>"+duraction+"------->"+(curTime - movieStart));
			int relTime = (int) ((curTime - movieStart) % duraction);
			if(relTime==duraction)
				movie=null;
			movie.setTime(relTime);  
			// Both axes use screen width divided by 640, giving 2.25 on a 1440-pixel-wide screen.
			float saclex = mWidth / (640.0f);  
			float sacley = mHeight / (float) mViewHeight;  
			canvas.scale(saclex, saclex);  
			movie.draw(canvas, 0, 0);  
			movie.draw(canvas, 0, 0);
			invalidate();  
			}else{
				// After the duration the view no longer invalidates itself and shows the frame 10
				// ms before the end, scaled by width over 960, which is 1.5 on a 1440-pixel
				// screen.
				movie.setTime(duraction-10);
				float saclex = mWidth / (960.0f);  
				float sacley = mHeight / (float) mViewHeight;  
				canvas.scale(saclex, saclex);  
				movie.draw(canvas, 0, 0); 
			}
		}  
		super.onDraw(canvas);  

	}  
}
