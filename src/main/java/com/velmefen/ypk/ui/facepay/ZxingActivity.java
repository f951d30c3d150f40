/*
 * Scans QR codes from the rear camera preview and sends the decoded text to the matching page. The
 * camera is opened in onResume and released in onPause and onDestroy. The preview display is
 * attached once both the camera and the surface exist, whichever comes first. Frames are requested
 * one at a time: onPreviewFrame decodes each frame with decode and either asks for the next one
 * or, on success, sets handled and calls onDecoded, which starts the next activity and finishes
 * this one.
 */
package com.velmefen.ypk.ui.facepay;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.coupon.CouponLoginActivity;
import com.velmefen.ypk.coupon.UserCouponActivity;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览帧里找二维码。
 * 代金券码(含c=、u=、i=) -> 已登录打开UserCouponActivity，未登录打开CouponLoginActivity，都带"coupon"；
 * 不是门店码("="后为数字)的网址 -> ZxingWebViewActivity带"url"；
 * 其他 -> FacePayActivity带"url"（当面付门店码，"="后为门店码，由FacePayActivity校验）。
 */
public class ZxingActivity extends BaseWidgetActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "ZxingActivity";

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks. openCamera attaches the display only when the surface already
	 * exists; otherwise surfaceCreated attaches it.
	 */
	private boolean hasSurface = false;
	/** 已识别出结果，不再处理后续帧 */
	private boolean handled = false;
	/**
	 * Preview frame size, read in openCamera; decode needs it because frames arrive as raw bytes.
	 */
	private int previewWidth, previewHeight;
	/**
	 * One reader is reused for every frame. It is configured in onCreate, and decode resets it
	 * after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.zxing_title);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR codes narrows each per-frame attempt, while TRY_HARDER gives
		// up speed for more thorough detection.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.svPreview);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that scanning starts afresh whenever the page resumes.
		handled = false;
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/** 打开后置相机并开始预览，失败时提示并关闭本页 */
	private void openCamera() {
		// Prevents a second open while the camera is already held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera", e);
			camera = null;
		}
		if (camera == null) {
			ZhudiToastSingle.showToast(this, R.string.zxing_no_camera, false);
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only where the device reports support for it; otherwise the
		// default focus mode stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Read after setParameters, so the size matches the settings actually in force.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Rotates only the on-screen preview. Frame bytes keep the sensor's orientation, which is
		// why decode uses the unrotated preview size.
		camera.setDisplayOrientation(90);
		if (hasSurface) {
			setDisplay();
		}
		// Each arming delivers one frame only, and onPreviewFrame arms the next.
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	private void setDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "preview display", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The frame callback is removed before release so no frame reaches this activity after
			// the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets openCamera open the camera again on the next resume.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			// The preview is restarted with the display attached and a frame requested, because
			// openCamera may have started it before the surface existed.
			camera.stopPreview();
			setDisplay();
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/** 每次取一帧解码，没找到码就再要下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled) {
			return;
		}
		String text = decode(reader, data, previewWidth, previewHeight);
		if (text != null) {
			handled = true;
			onDecoded(text);
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 从YUV(NV21等，前width*height字节为亮度)帧中解出二维码文字，没有时返回null
	 */
	public static String decode(MultiFormatReader reader, byte[] data, int width, int height) {
		// Only the first width*height bytes are read as luminance. A 640x480 frame needs at least
		// 307200 bytes, and shorter data returns null.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs on both success and failure, so state left by decodeWithState does not
			// carry into the next frame.
			reader.reset();
		}
	}

	/** 按扫到的文字跳转 */
	private void onDecoded(String text) {
		Log.i("ZXING", text);
		Intent intent = new Intent();
		// Coupon codes are recognised by containing all of 'c=', 'u=' and 'i=' anywhere in the
		// text, and this check comes before the link rules.
		if (text.contains("c=") && text.contains("u=") && text.contains("i=")) {
			// 代金券
			if (ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(this, "user", "token")) {
				intent.setClass(this, CouponLoginActivity.class);
			} else {
				intent.setClass(this, UserCouponActivity.class);
			}
			intent.putExtra("coupon", text);
		} else if (!text.matches("[^=]*=\\d+") && text.matches("(?i)https?://.*")) {
			// 其他网址
			intent.setClass(this, ZxingWebViewActivity.class);
			intent.putExtra("url", text);
		} else {
			// 当面付门店码
			intent.setClass(this, FacePayActivity.class);
			// Everything else, including text that is not a link, goes to FacePayActivity.
			intent.putExtra("url", text);
		}
		startActivity(intent);
		// Finishing keeps the scanner off the back stack, and onDestroy releases the camera if
		// onPause has not already done so.
		finish();
	}

	@Override
	protected void onDestroy() {
		closeCamera();
		super.onDestroy();
	}
}
