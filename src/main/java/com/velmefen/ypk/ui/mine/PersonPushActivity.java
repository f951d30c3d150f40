/*
 * Lists the push messages kept in the local DataBase, and shows empty-state views when there are
 * none. The header's right control deletes every stored message and empties the list on screen.
 * The switches in prepareURL and parseResponseData have no cases, so the URL is always null and
 * replies are ignored.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.PushAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.PushMessage;

import java.util.List;

import org.json.JSONException;

public class PersonPushActivity extends TemplateActivity implements View.OnClickListener {//消息推送
	private Context context;
	private PushAdapter adapter;
	private ListView lvPush;
	/**
	 * Shared by initData and onClick; the adapter is built on this list, so clearing it and
	 * notifying empties the ListView.
	 */
	List<PushMessage> list;
	private MessageParameter mp;

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		switch (mp.activityType) {
		
		}
		return url;
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		switch (mp.activityType) {
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_push);
		context = this;
		initView();
		initData();
	}
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(findViewById(R.id.llDelete));
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getText(R.string.person_push_title));
		lvPush = (ListView) findViewById(R.id.lvPush);
		findViewById(R.id.llRight).setOnClickListener(this);
	}
	private void initData(){
		DataBase dao = new DataBase(context);
		list = dao.findAllPushMessage();
		// With a null or empty list no adapter is created, and the placeholders are shown instead.
		if (list != null && list.size() != 0) {
			adapter = new PushAdapter(context, list);
			lvPush.setAdapter(adapter);
			gone(R.id.ivNull);
			gone(R.id.tvNull);
		} else {
			visibility(R.id.ivNull);
			visibility(R.id.tvNull);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llRight:
			DataBase mDb = new DataBase(context);
			mDb.deleteAllPushMessage();
			// The adapter exists only when the list was non-empty, so notifying is guarded; the
			// placeholders are shown either way.
			if (list != null && list.size() != 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			visibility(R.id.ivNull);
			visibility(R.id.tvNull);
			break;
		}
	}
}
