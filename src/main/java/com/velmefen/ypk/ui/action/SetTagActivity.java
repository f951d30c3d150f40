/*
 * Edits which labels are attached to one friend, identified by the userId extra. Loading is
 * chained: activityType 1 fetches the friend's labels, and only after those are stored does
 * parseResponseData start activityType 2 for the full label list, which it marks against them by
 * labelId. Tapping a tag in the full view moves it in or out of the selected view. Typing a name
 * and pressing Done creates a label (type 3) that is added as selected. Save (type 4) sends the
 * selected ids and closes the screen on success.
 */
package com.velmefen.ypk.ui.action;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.NewBooleanParser;
import com.velmefen.ypk.model.parser.TagEntityParser;
import com.velmefen.ypk.model.parser.TaglistParser;
import com.velmefen.ypk.shaun.entity.TagEntity;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.tagview.OnTagClickListener;
import com.velmefen.ypk.view.tagview.Tag;
import com.velmefen.ypk.view.tagview.TagView;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SetTagActivity extends TemplateActivity implements View.OnClickListener {

	private MessageParameter mp;
	private String userId;// 朋友的userid
	private TagView tagAllView;// 所有标签view
	private TagView tagSelectView;// 已选择标签view
	private ArrayList<Tag> tagAllList = new ArrayList<Tag>();// 所有标签list
	/**
	 * Kept in step with tagSelectView: each add and remove touches both at the same index, which
	 * the removal loop in onTagClick relies on.
	 */
	private ArrayList<Tag> tagSelectList = new ArrayList<Tag>();// 已选择的标签list
	/**
	 * Set by the activityType 1 response and read by the activityType 2 branch, so type 2 must not
	 * be handled before type 1.
	 */
	private ArrayList<TagEntity> tagEntitySelectList;
	private ArrayList<TagEntity> tagEntityAllList;
	private EditText newTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settag);
		initView();
		initData();
	}

	private void initData() {
		userId = getIntent().getStringExtra("userId");
		mp = new MessageParameter();
		mp.activityType = 1;
		processCircleThread(mp, new TaglistParser(), MainApplication.getInstance().getHX_TOKEN());
	}

	private void initView() {
		findViewById(R.id.lilyBack).setOnClickListener(this);
		findViewById(R.id.rl_save_container).setOnClickListener(this);
		tagAllView = (TagView) findViewById(R.id.tagviewall);
		tagAllView.setOnTagClickListener(new OnTagClickListener() {

			@Override
			public void onTagClick(Tag tag, int position) {
				if (tag.isSelect) {// 已选
					tag.isSelect = false;
					// Unselected and selected tags swap the two colours #ffffff and #1faa14
					// between background and text.
					tag.layoutColor = Color.parseColor("#ffffff");
					tag.tagTextColor = Color.parseColor("#1faa14");
					// 要把已选择的移出去，tagSelectList，tagSelectView
					for (int i = 0; i < tagSelectList.size(); i++) {
						// Matches by id rather than by object, because tags loaded from the server
						// appear as separate Tag instances in the two views.
						if (tag.id == tagSelectList.get(i).id) {
							tagSelectList.remove(i);
							tagSelectView.remove(i);
						}
					}
				} else {
					tag.isSelect = true;
					tag.layoutColor = Color.parseColor("#1faa14");
					tag.tagTextColor = Color.parseColor("#ffffff");
					TagEntity temp = new TagEntity();
					temp.setLabelId(tag.id);
					temp.setLabelName(tag.text);
					// 要把选择的加进去，tagSelectList，tagSelectView
					tagSelectList.add(tag);
					tagSelectView.addTag(tag);
				}
				// Both views are redrawn because the clicked Tag's colours changed and the
				// selected view gained or lost a tag.
				tagAllView.drawTags();
				tagSelectView.drawTags();
			}
		});
		tagSelectView = (TagView) findViewById(R.id.tagviewselect);
		newTag = (EditText) findViewById(R.id.et_new_tag);
		newTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard's Done action or on an Enter key event.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A hardware Enter sends a down and an up event; only the down event creates
					// the label, and returning true consumes the up event so the label is not sent
					// twice.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					mp = new MessageParameter();
					mp.activityType = 3;
					mp.stringParams = new HashMap<String, String>();
					mp.stringParams.put("labelName", newTag.getText().toString());
					mp.stringParams.put("sign", ApiCore.sign("labelName", newTag.getText().toString()));
					processCircleThread(mp, new TagEntityParser(), MainApplication.getInstance().getHX_TOKEN());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_save_container:
			mp = new MessageParameter();
			mp.activityType = 4;
			mp.stringParams = new HashMap<String, String>();
			mp.stringParams.put("friendId", userId);
			// Joins the selected ids with commas, e.g. ids 3 and 7 give 3,7.
			String id = "";
			for (int i = 0; i < tagSelectList.size(); i++) {
				if (i == 0) {
					id = id + String.valueOf(tagSelectList.get(i).id);
				} else {
					id = id + "," + String.valueOf(tagSelectList.get(i).id);
				}
			}
			mp.stringParams.put("labelIdArr", id);
			// With nothing selected, labelIdArr is sent empty (the friend keeps no label).
			mp.stringParams.put("sign", ApiCore.sign("friendId", userId, "labelIdArr", id));
			processCircleThread(mp, new NewBooleanParser(), MainApplication.getInstance().getHX_TOKEN());
			break;
		case R.id.lilyBack:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 1) {
			tagEntitySelectList = (ArrayList<TagEntity>) mp.messageInfo;
			tagSelectView.removeAllTags();

			// 接着再去请求所有的标签
			MessageParameter mp1 = new MessageParameter();
			mp1.activityType = 2;
			processCircleThread(mp1, new TaglistParser(), MainApplication.getInstance().getHX_TOKEN());

			// 展示已选择
			for (int i = 0; i < tagEntitySelectList.size(); i++) {
				Tag temp = new Tag(tagEntitySelectList.get(i).getLabelId(), tagEntitySelectList.get(i).getLabelName(), "#ffffff", "#1faa14");
				temp.isSelect = true;
				tagSelectList.add(temp);
				tagSelectView.addTag(temp);
			}
		} else if (mp.activityType == 2) {
			tagEntityAllList = (ArrayList<TagEntity>) mp.messageInfo;
			tagAllView.removeAllTags();
			for (int i = 0; i < tagEntityAllList.size(); i++) {
				Tag temp = new Tag(tagEntityAllList.get(i).getLabelId(), tagEntityAllList.get(i).getLabelName(), "#1faa14", "#ffffff");
				for (int j = 0; j < tagEntitySelectList.size(); j++) {
					// A label present in both lists is replaced by a selected-styled Tag; e.g. all
					// labels 1,2,3 with label 2 selected shows label 2 with swapped colours and
					// isSelect true.
					if (tagEntityAllList.get(i).getLabelId() == tagEntitySelectList.get(j).getLabelId()) {
						temp = new Tag(tagEntitySelectList.get(j).getLabelId(), tagEntitySelectList.get(j).getLabelName(), "#ffffff", "#1faa14");
						temp.isSelect = true;
					}
				}
				tagAllList.add(temp);
				tagAllView.addTag(temp);
			}
		} else if (mp.activityType == 3) {
			TagEntity temp = (TagEntity) mp.messageInfo;
			newTag.setText("");
			// The new label is one Tag instance shared by both views, so a later tap on it in the
			// full view also removes it from the selected view.
			Tag temptwo = new Tag(temp.getLabelId(), temp.getLabelName(), "#ffffff", "#1faa14");
			temptwo.isSelect = true;
			tagSelectList.add(temptwo);
			tagSelectView.addTag(temptwo);
			tagAllList.add(temptwo);
			tagAllView.addTag(temptwo);
		} else if (mp.activityType == 4) {
			// The screen closes only when the server reports true; otherwise a toast shows and the
			// selection stays for another try.
			Boolean isSave = (Boolean) mp.messageInfo;
			if (isSave) {
				finish();
			} else {
				ZhudiToastSingle.showToast(SetTagActivity.this, "保存失败", false);
			}
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if(mp.activityType==1){
			// Type 1 carries friendId and its sign in the query string, while types 3 and 4 send
			// their parameters through stringParams.
			String sign = ApiCore.sign("friendId", userId);
			return "/emlabel/listByFriendId?friendId=" + userId + "&sign=" + sign;
		}else if(mp.activityType==2){
			return "/emlabel/list";
		}else if(mp.activityType==3){
			return "/emlabel/insert";
		}else if(mp.activityType==4){
			return "/emfriend/updateLabel2";
		}else{
		return null;
	}
	}
}
