/*
 * Opens an advertisement's link in a WebView set up by WebViewActivity.initWebView; the ad arrives
 * as the Serializable extra 'result'. A missing ad or an empty link hides the progress bar and
 * shows the empty-page text instead of loading anything. The back key steps back through the page
 * history before leaving.
 */
package com.velmefen.ypk.ui.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Advertisement;
import com.zhudi.develop.util.ZhudiStrUtil;

/**
 * 广告页：extra "result" 是一个 Advertisement（openType 0 或 1），在WebView中打开广告的链接。
 */
public class AdWebViewActivity extends BaseWidgetActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.web_ad_title);
		webView = WebViewActivity.initWebView((WebView) findViewById(R.id.webView),
				findViewById(R.id.progressBar));

		Advertisement ad = (Advertisement) getIntent().getSerializableExtra("result");
		String url = ad == null ? null : ad.getUrl();
		if (!ZhudiStrUtil.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			gone(R.id.progressBar);
			visibility(R.id.tvNull);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
