// Stand-in for the chat UI kit's conversation screen: no chat server, it only shows the peer id
// (extra "userId") in a TextView built in code.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(userId == null ? "" : userId);
		setContentView(text);
	}
}
