package com.velmefen.ypk.ui.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.zhudi.develop.util.ZhudiStrUtil;

/**
 * 用户协议: extra "url"是/keyWords/agreement的内容, 为网址时在WebView中打开, 否则作为HTML显示。
 */
public class ProtocolActivity extends BaseWidgetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		setText(R.id.tvTitle, R.string.register_protocol_title);

		WebView webView = (WebView) findViewById(R.id.webView);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (ZhudiStrUtil.isEmpty(url)) {
			return;
		}
		// The prefix check is case-sensitive, so a scheme written in upper case is treated as HTML
		// text.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			webView.loadUrl(url);
		} else {
			// With a null base URL the content loads as about:blank, so relative links inside it
			// have nothing to resolve against.
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}
}
