/*
 * Shows a notice page. On creation it issues request type 0 with a CardContentParser, and
 * prepareURL maps that type to the notice path. parseResponseData then reveals the prompt and
 * renders the returned HTML in a WebView.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CardContent;
import com.velmefen.ypk.model.parser.CardContentParser;

import org.json.JSONException;

public class NeedActivity extends TemplateActivity {
	private Context context;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_need);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.mycard_need_title);
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;

		// Uses the processThread overload without a login token.
		processThread(mp, new CardContentParser());
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		switch (mp.activityType) {
		case 0:
			CardContent cardContext = (CardContent) mp.messageInfo;
			// A null result leaves the prompt and the web view untouched.
			if (cardContext != null) {
				visibility(R.id.tvPrompt);
				WebView webView = (WebView) findViewById(R.id.tvContent);
				// With a null base URL, relative links in the HTML are not resolved against any
				// site; the content is loaded as UTF-8 HTML.
				webView.loadDataWithBaseURL(null, cardContext.getContent(), "text/html", "utf-8", null);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		switch (mp.activityType) {
		case 0:
			return "/keyWords/notice";
		default:
			break;
		}
		// Any type other than 0 yields null.
		return null;
	}

}
