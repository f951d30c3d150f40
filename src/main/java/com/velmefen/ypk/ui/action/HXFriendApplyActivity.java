/*
 * Sends a friend request, with a verification message the user types, to the first user in a
 * search result received under "searchResult". Before sending, addContact refuses the user's own
 * account and anyone already in the contact list, and points to the blacklist when that contact is
 * blacklisted; otherwise the SDK request runs on a background thread and its result comes back as
 * a toast on the UI thread.
 */
package com.velmefen.ypk.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;

public class HXFriendApplyActivity extends Activity{

    private LinearLayout back;
    private EditText sendMessage;
    private Button send;
    private HXSearchFriendResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_friend_apply);
        // initData runs first so response is set before any click can reach addContact.
        initData();
        initView();
    }

    private void initView() {
        back = (LinearLayout)findViewById(R.id.lilyBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendMessage= (EditText)findViewById(R.id.et_sent_content);
        send = (Button)findViewById(R.id.iv_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty message is refused; text made only of spaces passes.
                if(!"".equals(sendMessage.getText().toString())){
                    addContact();
                }else{
                    Toast.makeText(HXFriendApplyActivity.this, "请填写验证信息", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initData() {
        response = (HXSearchFriendResponse)getIntent().getSerializableExtra("searchResult");
    }

    /**
     * The target's chat username is "q" plus the search result's user id, the same form used for
     * the current user name and as a contact-list key.
     */
    public void addContact(){
        Log.i("HX","addContact id is ：q"+response.getData().get(0).getUserId());
        if(MainApplication.getInstance().getUserName().equals("q"+response.getData().get(0).getUserId())){
            String str = getString(R.string.not_add_myself);
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", str));
            return;
        }

        // The inner test only chooses the message: a known contact who is blacklisted is told to
        // remove them from the blacklist, any other known contact gets the standard
        // already-a-friend message.
        if(MainApplication.getInstance().getContactList().containsKey("q"+response.getData().get(0).getUserId())){
            //提示已在好友列表中(在黑名单列表里)，无需添加
            if(EMContactManager.getInstance().getBlackListUsernames().contains("q"+response.getData().get(0).getUserId())){
                startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
                return;
            }
            String strin = getString(R.string.This_user_is_already_your_friend);
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", strin));
            return;
        }

        // The SDK addContact call blocks, so it runs off the main thread, and both outcomes return
        // through runOnUiThread because toasts must be shown on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String s = sendMessage.getText().toString();
                    EMContactManager.getInstance().addContact("q"+response.getData().get(0).getUserId(), s);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String s1 = getResources().getString(R.string.send_successful);
                            Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception message to the standard
                            // failure text.
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
