/*
 * Shows an activity's details: the Activate in extra 'result' supplies the title and an HTML body,
 * which is rendered in a WebView. The static initWebView is also used by AdWebViewActivity and
 * ZxingWebViewActivity, so a change there affects all three pages. A missing Activate or an empty
 * detail shows the empty-page text, and an empty title falls back to the default. Back first goes
 * back in the page history.
 */
package com.velmefen.ypk.ui.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Activate;
import com.zhudi.develop.util.ZhudiStrUtil;

/**
 * 活动详情：extra "result" 是一个 Activate，标题取活动标题，正文(HTML)显示在WebView中。
 */
public class WebViewActivity extends BaseWidgetActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		backActivity(findViewById(R.id.rlBack));
		webView = initWebView((WebView) findViewById(R.id.webView), findViewById(R.id.progressBar));

		Activate activate = (Activate) getIntent().getSerializableExtra("result");
		if (activate != null && !ZhudiStrUtil.isEmpty(activate.getTitle())) {
			setText(R.id.tvTitle, activate.getTitle());
		} else {
			setText(R.id.tvTitle, R.string.web_action_title);
		}
		if (activate != null && !ZhudiStrUtil.isEmpty(activate.getDetail())) {
			// Rendered from a string with no base URL, so relative links in the detail have no
			// page origin.
			webView.loadDataWithBaseURL(null, activate.getDetail(), "text/html", "utf-8", null);
		} else {
			gone(R.id.progressBar);
			visibility(R.id.tvNull);
		}
	}

	/**
	 * 三个网页页共用的WebView设置：支持JS，链接在本页打开，加载完隐藏进度条
	 */
	@SuppressLint("SetJavaScriptEnabled")
	static WebView initWebView(WebView webView, final View progress) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide viewport combined with overview mode lays pages out at their declared width and
		// zooms out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same view and returning true keeps every followed link inside
				// this WebView instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress view is captured by the client; it is hidden after each page
				// finishes, and nothing here shows it again.
				progress.setVisibility(View.GONE);
			}
		});
		return webView;
	}

	/** 返回键先在网页内后退 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
