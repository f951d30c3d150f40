/*
 * Lists tags and opens TagFriendsActivity for a tapped tag, passing that tag's id and name.
 * onCreate only binds the views. Each onResume builds a new TagAdapter over the shared tagList and
 * requests the list with activityType 1, which prepareURL maps to the tag list path.
 * parseResponseData replaces tagList's contents with the result and notifies the current adapter,
 * so the list is refetched every time the screen comes to the front.
 */
package com.velmefen.ypk.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.TagAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.TaglistParser;
import com.velmefen.ypk.shaun.entity.TagEntity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Title:AllTagActivity.java
 *
 * Description: 所有标签的界面
 *
 */
public class AllTagActivity extends TemplateActivity {
	private TagAdapter adapter;
	private ListView tags;
	/**
	 * Shared by every adapter built in onResume and by the click handler, so a click position
	 * indexes straight into it.
	 */
	private ArrayList<TagEntity> tagList = new ArrayList<TagEntity>();
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_activity_alltag);
		initView();
	}

	private void initData() {
		adapter = new TagAdapter(this, tagList);
		mp = new MessageParameter();
		mp.activityType = 1;
		processCircleThread(mp, new TaglistParser(),MainApplication.getInstance().getHX_TOKEN());
		tags.setAdapter(adapter);
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		setText(R.id.tvTitle, R.string.HX_tag);
		tags=(ListView) findViewById(R.id.lv_taglist);
		tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent(AllTagActivity.this,TagFriendsActivity.class);
				intent.putExtra("tagId", tagList.get(position).getLabelId());
				intent.putExtra("tagName", tagList.get(position).getLabelName());
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType==1){
			// Clearing before adding keeps repeated resumes from duplicating rows.
			ArrayList<TagEntity> list=(ArrayList<TagEntity>) mp.messageInfo;
			tagList.clear();
			tagList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Any other code yields null.
		return mp.activityType==1?"/emlabel/list":null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and on each return to the screen; the token from
		// MainApplication is passed along with the request.
		adapter = new TagAdapter(this, tagList);
		mp = new MessageParameter();
		mp.activityType = 1;
		processCircleThread(mp, new TaglistParser(),MainApplication.getInstance().getHX_TOKEN());
		tags.setAdapter(adapter);
	}
}
