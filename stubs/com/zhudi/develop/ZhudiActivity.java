// Stand-in for the com.zhudi.develop developer library: base activity with the view and navigation
// helpers that the app's screens call on themselves.
package com.zhudi.develop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Activity基类：控件显示隐藏、文字图片设置、页面跳转、防重复点击等常用操作
 */
public abstract class ZhudiActivity extends FragmentActivity {

	/** 默认点击时间间隔(毫秒) */
	private static final long INTERVAL = 500;
	/** 上次有效点击时间 */
	private long lastClickTime = 0;

	/**
	 * 按id找控件。返回类型是View(不是泛型T)：老代码把结果直接传给有重载的方法
	 * (如PopupWindow.showAtLocation(View/IBinder, ...))时才不会有歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	// ---------- 返回与防重复点击 ----------

	/**
	 * 显示返回控件，点击时关闭当前页面
	 */
	public void backActivity(View backView) {
		if (backView == null) {
			return;
		}
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 指定时间间隔内只接受一次点击
	 * @param longTime 间隔(毫秒)，为null时用默认500毫秒
	 * @return 本次点击有效时返回true
	 */
	public boolean filterClick(String longTime) {
		long interval = INTERVAL;
		if (longTime != null) {
			interval = Long.parseLong(longTime);
		}
		long time = System.currentTimeMillis();
		if (time - lastClickTime < interval) {
			return false;
		}
		lastClickTime = time;
		return true;
	}

	// ---------- 取文字 ----------

	/** 输入框文字（去掉首尾空白） */
	public String getEditText(int id) {
		return getEditText(findViewById(id));
	}

	/** 输入框文字（去掉首尾空白） */
	public String getEditText(View view) {
		return textOf(view);
	}

	/** 文本控件文字（去掉首尾空白） */
	public String getTextView(int id) {
		return getTextView(findViewById(id));
	}

	/** 文本控件文字（去掉首尾空白） */
	public String getTextView(View view) {
		return textOf(view);
	}

	private static String textOf(View view) {
		CharSequence text = ((TextView) view).getText();
		return text == null ? "" : text.toString().trim();
	}

	// ---------- 设置文字、颜色、图片 ----------

	public void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** @param resId 字符串资源id */
	public void setText(int id, int resId) {
		((TextView) findViewById(id)).setText(resId);
	}

	public void setText(TextView textView, String text) {
		textView.setText(text);
	}

	/** 设置输入框文字，光标移到末尾 */
	public void setEditText(int id, String text) {
		EditText editText = (EditText) findViewById(id);
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}

	/** @param colorResId 颜色资源id */
	public void setTextColor(int id, int colorResId) {
		((TextView) findViewById(id)).setTextColor(getResources().getColor(colorResId));
	}

	/** @param resId 背景资源id */
	public void setBackground(int id, int resId) {
		findViewById(id).setBackgroundResource(resId);
	}

	/** @param resId 背景资源id */
	public void setBackground(View view, int resId) {
		view.setBackgroundResource(resId);
	}

	/** @param resId 图片资源id */
	public void setImageResource(int id, int resId) {
		setImageResource(findViewById(id), resId);
	}

	/** @param resId 图片资源id */
	public void setImageResource(View view, int resId) {
		((ImageView) view).setImageResource(resId);
	}

	// ---------- 显示与隐藏 ----------

	public void visibility(int id) {
		visibility(findViewById(id));
	}

	public void visibility(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void gone(int id) {
		gone(findViewById(id));
	}

	public void gone(View view) {
		view.setVisibility(View.GONE);
	}

	public void invisible(int id) {
		findViewById(id).setVisibility(View.INVISIBLE);
	}

	// ---------- 列表 ----------

	/**
	 * 把ListView高度设为全部子项高度之和加分隔线（用于嵌在ScrollView中的列表）
	 */
	public void resetListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	// ---------- 页面跳转 ----------

	public void startIntentClass(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startIntentBundleClass(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 带action跳转，目标页用getIntent().getAction()读取 */
	public void startIntentActionClass(String action, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.setAction(action);
		startActivity(intent);
	}

	public void startIntentForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	public void startIntentBundleForResult(Bundle bundle, Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/** 打开拨号界面并填入号码 */
	public void goCallPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
