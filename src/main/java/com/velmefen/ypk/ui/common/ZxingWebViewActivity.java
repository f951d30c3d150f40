/*
 * Opens the 'url' extra in a WebView prepared by WebViewActivity.initWebView, titled with the
 * 'title' extra or with the default title when that is empty. With no URL the progress bar is
 * hidden and the empty-page text is shown. Back walks the page history before leaving.
 */
package com.velmefen.ypk.ui.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.zhudi.develop.util.ZhudiStrUtil;

/**
 * 网页：在WebView中打开extra "url"（扫码结果、推送链接、发现页等），标题取extra "title"，没有时用默认标题。
 */
public class ZxingWebViewActivity extends BaseWidgetActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		backActivity(findViewById(R.id.rlBack));
		String title = getIntent().getStringExtra("title");
		if (ZhudiStrUtil.isEmpty(title)) {
			setText(R.id.tvTitle, R.string.web_default_title);
		} else {
			setText(R.id.tvTitle, title);
		}
		webView = WebViewActivity.initWebView((WebView) findViewById(R.id.webView),
				findViewById(R.id.progressBar));

		String url = getIntent().getStringExtra("url");
		if (!ZhudiStrUtil.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			gone(R.id.progressBar);
			visibility(R.id.tvNull);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
