/*
 * Lists the locally stored invite messages and fills in who sent them. On creation it reads the
 * messages from InviteMessgeDao and joins their sender ids into one request (activityType 1).
 * parseResponseData then copies each returned avatar, display name and signature into
 * ChatHistoryActivity's static maps before redrawing the list. The search button sends the trimmed
 * query as activityType 0: a non-empty result opens AddUserInfoActivity for a result, and an empty
 * one shows a toast. An InviteChange event rereads the list from the database and zeroes the
 * unread count of the new-friends entry.
 */
package com.velmefen.ypk.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.FriendListParser;
import com.velmefen.ypk.model.parser.HXSearchUserParser;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.task.BaseHttpResponse;
import com.velmefen.ypk.ui.action.adapter.NewFriendsMsgAdapter;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends TemplateActivity {
	private ListView listView;
	private NewFriendsMsgAdapter adapter;
	/**
	 * The adapter holds this same list instance, so refresh changes it in place with clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<InviteMessage> msgs;
	private List<InviteEntity> inviteList;
	private EditText content;
	private Button search;
	/**
	 * Shared by every request this screen starts and rebuilt for each one; its activityType picks
	 * both the URL in prepareURL and the branch taken in parseResponseData.
	 */
	private MessageParameter mp;
	/**
	 * Comma-separated sender ids built by builtInviteEntity; it starts empty and is filled once,
	 * from onCreate.
	 */
	private String ids="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		findViewById(R.id.lilyBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		content=(EditText) findViewById(R.id.et_search_content);
		search=(Button) findViewById(R.id.iv_search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mp=new MessageParameter();
				mp.activityType=0;
				mp.stringParams = new HashMap<String, String>();
				mp.stringParams.put("q", content.getText().toString().trim());
				// The sign is computed over the same trimmed text that is sent as q, so the two
				// values must stay identical.
				mp.stringParams.put("sign", ApiCore.sign("q",content.getText().toString().trim()));
				processCircleThread(mp, new HXSearchUserParser(),MainApplication.getInstance().getHX_TOKEN());
			}
		});

		listView = (ListView) findViewById(R.id.list);
		builtInviteEntity();
		// Must come after builtInviteEntity, which assigns msgs; the adapter also receives
		// httpHandle, the only place that handler is handed out.
		adapter = new NewFriendsMsgAdapter(this, 1, msgs,httpHandle);
		listView.setAdapter(adapter);

	}
	
	private void builtInviteEntity() {
		InviteMessgeDao dao = new InviteMessgeDao(this);
		msgs = dao.getMessagesList();
		Log.i("HX", "local invite size is "+msgs.size());
		// Each sender id loses its first character and the results are joined with commas, e.g.
		// senders a12 and a34 give 12,34; getFrom must be non-null and at least one character
		// long.
		for (int i = 0; i < msgs.size(); i++) {
			if(ids.equals("")){
				ids+=msgs.get(i).getFrom().substring(1);
			}else{
				ids=ids+","+msgs.get(i).getFrom().substring(1);
			}
			
		}
		// With no stored invites no request is made and the list is shown empty.
		if(!ids.equals("")){
			mp=new MessageParameter();
			mp.stringParams=new HashMap<String,String>();
			mp.stringParams.put("idArr", ids);
			mp.stringParams.put("sign", ApiCore.sign("idArr", ids));
			mp.activityType=1;
			processCircleThread(mp, new FriendListParser(),false, MainApplication.getInstance().getHX_TOKEN());
		}
	}
	
	protected class InviteEntity {
		private InviteMessage message;
		private String avatarUrl;
		
		public InviteMessage getMessage() {
			return message;
		}
		public void setMessage(InviteMessage message) {
			this.message = message;
		}
		public String getAvatarUrl() {
			return avatarUrl;
		}
		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
	}
	public void back(View view) {
		finish();
	}

	// 刷新ui
	private void refresh() {
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> latest = dao.getMessagesList();
		msgs.clear();
		msgs.addAll(latest);
		adapter.notifyDataSetChanged();
		// 设置未读消息清空
		((User) MainApplication.getInstance().getContactList().get("item_new_friends")).setUnreadMsgCount(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	/**
	 * Runs for ChatHistoryActivity.InviteChange events, which carry nothing used here; the whole
	 * list is reread from the database.
	 */
	public void onEventMainThread(ChatHistoryActivity.InviteChange event) {
		Log.i("BusEvent", "NewFriendsMsgActivity InviteChange");
		refresh();
	}
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			mpActivity0(mp);
		} else if(mp.activityType==1){
			FriendContactList friendContactList=(FriendContactList) mp.messageInfo;
			friendContactList.getImageDomain();
			if(friendContactList.getData() !=null&&friendContactList.getData().size()!=0){
				for(int i=0;i<friendContactList.getData().size();i++){
					ChatHistoryActivity.avatarMap.put(friendContactList.getData().get(i).getUserId(),friendContactList.getData().get(i).getAvatar());
					// The display name falls back in order: friend description, then nickname,
					// then q followed by the friend id; e.g. no description and nickname Ann gives
					// Ann.
					if(friendContactList.getData().get(i).getFriendDesc()!=null){
						ChatHistoryActivity.showNameMap.put(friendContactList.getData().get(i).getUserId(),friendContactList.getData().get(i).getFriendDesc());
					}else if(friendContactList.getData().get(i).getNickname()!=null){
						ChatHistoryActivity.showNameMap.put(friendContactList.getData().get(i).getUserId(),friendContactList.getData().get(i).getNickname());
					}else{
						ChatHistoryActivity.showNameMap.put(friendContactList.getData().get(i).getUserId(),"q"+friendContactList.getData().get(i).getFriendId());
					}
					// A null signature leaves any earlier map entry for that user untouched.
					if(friendContactList.getData().get(i).getSignature() !=null){
						ChatHistoryActivity.signNameMap.put(friendContactList.getData().get(i).getUserId(),friendContactList.getData().get(i).getSignature());
					}
					
				}
			}
			// Redraws the rows once the shared maps are filled; activityType 1 never changes msgs.
			adapter.notifyDataSetChanged();
		}
	}

	private void mpActivity0(MessageParameter mp) {
		HXSearchFriendResponse list = (HXSearchFriendResponse) mp.messageInfo;
		if (list != null && list.getData() != null && list.getData().size() != 0) {
			Intent intent = new Intent(this, AddUserInfoActivity.class);
			intent.putExtra("searchResult", list);
			startActivityForResult(intent, 1);
		} else {
			ZhudiToastSingle.showToast(this, "没找到相关用户", false);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity.RESULT_OK is -1, so an OK result from AddUserInfoActivity closes this screen
		// and passes RESULT_OK on to its own caller; requestCode is not checked.
		if (resultCode < 0) {
			setResult(-1);
			finish();
		}
	}
	
	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		// Both request types use the same endpoint and differ only in their parameters: q for a
		// search and idArr for the sender lookup.
		if (mp.activityType == 0) {
			
			return "/emuser/find";
		} else if (mp.activityType == 1) {
			return "/emuser/find";
		} else {
			return null;
		}
	}
	 /**
	  * Built with the no-argument constructor during activity construction, so it is bound to the
	  * main looper and handleMessage runs on the UI thread.
	  */
	 private Handler httpHandle=new Handler(){
			BaseHttpResponse baseresponse;
			Gson gson=new Gson();
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch(msg.what){
	    		 case 1:
	    			// what 1 carries a search response as JSON text; unlike mpActivity0, it opens
	    			// AddUserInfoActivity with startActivity, so onActivityResult never sees the
	    			// outcome.
	    			baseresponse=(BaseHttpResponse)msg.obj;
					HXSearchFriendResponse hxSearchResponse=gson.fromJson(baseresponse.getValues(), HXSearchFriendResponse.class);
					if(hxSearchResponse.getData() != null && hxSearchResponse.getData().size() !=0 ){
						startActivity(new Intent(NewFriendsMsgActivity.this, AddUserInfoActivity.class).putExtra("searchResult",hxSearchResponse));
					}else{
						Toast.makeText(NewFriendsMsgActivity.this, "没找到相关用户",Toast.LENGTH_LONG).show();
					}
	    			break;
	    			
	    		 case 2:
	    			baseresponse=(BaseHttpResponse)msg.obj;
					Log.i("test",baseresponse.getValues().toString());
	    			break;
	    		}
	    	}
	 };
	 
}
