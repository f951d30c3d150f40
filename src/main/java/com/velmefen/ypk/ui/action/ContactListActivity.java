/*
 * Shows the user's chat friends as a list sorted by pinyin initial, loaded from the server, and
 * lets the user open a chat, delete a friend or blacklist one. Rows come from the static
 * ChatHistoryActivity.mContactList: a contact-list response replaces it, then refresh rebuilds
 * modelList, which the adapter reads. Deleting or blacklisting is a chain: a background thread
 * calls the EMContactManager SDK, posts a code to handler, handler starts a server task that
 * reports back to httpHandler, and httpHandler fetches the list again. One ProgressDialog stays
 * shown across each chain and is dismissed by whichever handler ends it.
 */
package com.velmefen.ypk.ui.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.connection.NetWork;
import com.velmefen.ypk.lib.sortlist.CharacterParser;
import com.velmefen.ypk.lib.sortlist.ContactModel;
import com.velmefen.ypk.lib.sortlist.PinyinComparator;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.task.BaseHttpResponse;
import com.velmefen.ypk.task.DeleteTask;
import com.velmefen.ypk.task.GetContactList;
import com.velmefen.ypk.task.UpdateblackListTask;
import com.velmefen.ypk.ui.action.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ContactListActivity extends Activity {

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ContactListHeaderManager contactListHeaderManager;
    /**
     * The same list object is handed to ContactAdapter; refresh clears and refills it in place so
     * the adapter keeps its reference.
     */
    private ArrayList<ContactModel> modelList = new ArrayList<>();
    private ListView contacts;
    private ContactAdapter contactAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Stays empty until a contact-list response supplies imageDomain; it is passed to the adapter
     * as the prefix for avatar paths.
     */
    public String avatarBaseURL = "";

    /**
     * Set when the context menu opens and read when an item is picked, so the action targets the
     * row that was long-pressed.
     */
    private String toBeProcessUsername;
    private FriendContactList.FriendContact toBeProcessUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hx_activity_contact);
        // initView must run first, because initData uses contacts, loadingDialog and
        // contactListHeaderManager, which initView creates.
        initView();
        initData();
    }

    protected void refresh() {
        // Rebuilds rows from the static ChatHistoryActivity.mContactList, which only case 2 of
        // httpHandler replaces. Cases 4 and 5 fetch the list again, so it no longer shows the
        // deleted or blacklisted friend.
        ArrayList<ContactModel> list = prepareData();
        Collections.sort(list, pinyinComparator);
        Log.i("test","contact list size is "+list.size());
        modelList.clear();;
        modelList.addAll(list);
        contactAdapter.changeAvatarBaseUrl(avatarBaseURL);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Performs the same fetch as initData, and is called again after a delete or blacklist
     * succeeds and when a ContactChange event arrives. Without a network it only shows a toast and
     * leaves the list as it is.
     */
    public void refreshWithNet(){
        if ((NetWork.checkNetWorkStatus(ContactListActivity.this))){
            // The dialog may already be up from a delete or blacklist chain, so it is shown only
            // if hidden.
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            GetContactList task = new GetContactList(httpHandler, MainApplication.getInstance().getHX_TOKEN());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            Toast toast = Toast.makeText(ContactListActivity.this, "请先链接网络", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Wraps each friend in a ContactModel and picks its section letter from the nickname, else the
     * friend id, else an empty string, run through characterParser.getSelling.
     */
    private ArrayList<ContactModel> prepareData(){
        ArrayList<ContactModel> list = new ArrayList<>();
        for(int i = 0;i < ChatHistoryActivity.mContactList.size();i++){
            ContactModel cm = new ContactModel();
            cm.setContact(ChatHistoryActivity.mContactList.get(i));
            String pinyin = "";

            if (!TextUtils.isEmpty(cm.getContact().getNickname())) {
                pinyin = cm.getContact().getNickname();
            }else if(!TextUtils.isEmpty(cm.getContact().getFriendId())){
                pinyin = cm.getContact().getFriendId();
            }else {
                pinyin = "";
            }
            pinyin = characterParser.getSelling(pinyin);
            String sortString = "";
            // Guards the substring call when the name converts to an empty string.
            if (pinyin.length() >= 1) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }


            // Only an ASCII capital counts as a section: a converted name "zhang" gives "Z", while
            // "3abc" or an empty name falls back to "#".
            if (sortString.matches("[A-Z]")) {
                cm.setSortLetters(sortString.toUpperCase());
            } else {
                cm.setSortLetters("#");
            }
            list.add(cm);
        }
        return list;
    }

    private void initData() {
        // The header takes list position 0, so every list position is one more than its adapter
        // index.
        contacts.addHeaderView(contactListHeaderManager.makeHeaderView());
        contactAdapter = new ContactAdapter(modelList, ContactListActivity.this, avatarBaseURL);
        contacts.setAdapter(contactAdapter);
        if ((NetWork.checkNetWorkStatus(ContactListActivity.this))){
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            GetContactList task = new GetContactList(httpHandler, MainApplication.getInstance().getHX_TOKEN());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            Toast toast = Toast.makeText(ContactListActivity.this, "请先链接网络", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Lets a long press on a row open the context menu built in onCreateContextMenu.
        registerForContextMenu(contacts);
    }

    private void initView(){
        contactListHeaderManager = new ContactListHeaderManager(ContactListActivity.this);
        loadingDialog = new ProgressDialog(ContactListActivity.this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        contacts = (ListView)findViewById(R.id.lv_contactlist);
        contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which opens nothing.
                if (position > 0) {
                    // Tapping position 3 reads adapter item 2; a friend id "123" opens the chat
                    // with user "q123".
                    startActivity(new Intent(ContactListActivity.this, ChatActivity.class).putExtra("userId","q"+contactAdapter.getItem(position-1).getContact().getFriendId()));
                }
            }
        });
        findViewById(R.id.lilyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_blacklist_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactListActivity.this, BlackListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // No menu is inflated for the header, so it offers no delete or blacklist.
        if(((AdapterView.AdapterContextMenuInfo) menuInfo).position>0){
             toBeProcessUser = contactAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1).getContact();
             // The chat username is the server friend id with a "q" in front; handler strips it
             // again before calling the server.
             toBeProcessUsername = "q"+toBeProcessUser.getFriendId();
            Log.i("menu","username is "+toBeProcessUsername);
            getMenuInflater().inflate(R.menu.context_contact_list, menu);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.delete_contact) {
            try {
                // 删除此联系人
                deleteContact(toBeProcessUsername);
                // 删除相关的邀请消息
                InviteMessgeDao dao = new InviteMessgeDao(this);
                // Runs as soon as deleteContact has started its thread, without waiting for the
                // SDK call to succeed.
                dao.deleteMessage(toBeProcessUsername);
            } catch (Exception e) {
                e.printStackTrace();
            }
        
        } else if (item.getItemId() == R.id.add_to_blacklist) {
            moveToBlacklist(toBeProcessUsername);
        } else {
            // Unhandled items go to the default handling, which supplies the return value.
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    // 插入用户到黑名单，黑名单里面的联系人不可以发起会话和回话了
    private void moveToBlacklist(final String username){
        // Loads the three result strings, which are held in locals for this call.
        final String st = getResources().getString(R.string.Is_moved_into_blacklist);
        final String st4 = getResources().getString(R.string.Move_into_blacklist_success);
        final String st5 = getResources().getString(R.string.Move_into_blacklist_failure);

        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // The SDK call blocks, so it runs on a new thread; its outcome goes back to the main
        // thread through handler, success carrying the username as msg.obj.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk的将用户添加到黑名单方法
                    EMContactManager.getInstance().addUserToBlackList(username,false);
                    handler.sendMessage(handler.obtainMessage(20, username));
                } catch (EaseMobException e) {
                    handler.sendEmptyMessage(-20);
                }
            }
        }).start();
    }
    
    
    /**
     * 删除联系人
     * 
     * @param tobeDeleteUsername
     */
    public void deleteContact(final String tobeDeleteUsername) {
         // Loads the progress and failure strings, which are held in locals for this call.
         final String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 删除联系人
                    Log.i("HX","deleteContact id: "+ tobeDeleteUsername);
                    EMContactManager.getInstance().deleteContact(tobeDeleteUsername);

                    // Code 10 makes handler tell the server about the deletion; a failure sends
                    // -10, which only closes the dialog and logs.
                    handler.sendMessage(handler.obtainMessage(10, tobeDeleteUsername));

                } catch (Exception e) {
                    handler.sendEmptyMessage(-10);
                }
            }
        }).start();
    }

    /**
     * Receives the results of the server tasks on the main thread: case 2 carries a contact list,
     * cases 4 and 5 the delete and blacklist answers, and each success in cases 4 and 5 leads to a
     * new fetch.
     */
    private Handler httpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The task can finish after the activity is gone, so the dialog and toasts are skipped
            // then.
            if (isDestroyed()) {
                return;
            }
            // Each server result ends the loading phase, whether it succeeded or not.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            BaseHttpResponse baseResponse = (BaseHttpResponse) msg.obj;
            Gson gson = new Gson();
            // After this toast the switch still runs with the same response.
            if (baseResponse.getError() == -101) {
                Toast toast = Toast.makeText(ContactListActivity.this, "网络请求错误", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            switch (msg.what) {
                case 2:
                    // An errcode other than "0" gets no message beyond the dismissed dialog.
                    if(baseResponse.getErrcode().equals("0")){
                        JsonObject data = baseResponse.getValues();
                        try {
                            // Set before refresh, because refresh passes it to the adapter.
                            avatarBaseURL = data.get("imageDomain").getAsString();
                            FriendContactList friendContactList = gson.fromJson(data, FriendContactList.class);
                            // The list is shared through a static field, so other screens reading
                            // it see the new friends too.
                            ChatHistoryActivity.mContactList = friendContactList.getData();
                            refresh();
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(ContactListActivity.this, "json解析", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                case 4:
                    if(baseResponse.getErrcode().equals("0")){
                        JsonObject data= baseResponse.getValues();
                        boolean re;
                        try {
                            // The boolean is only logged; the list is fetched again whether it is
                            // true or false.
                            re =data.get("data").getAsBoolean();
                            Log.i("HX","HX delete success is  "+re);
                            refreshWithNet();
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(ContactListActivity.this, "json解析", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                case 5:
                    if(baseResponse.getErrcode().equals("0")){
                        JsonObject data= baseResponse.getValues();
                        boolean re;
                        try {
                            re =data.get("data").getAsBoolean();
                            Log.i("HX","HX move to blacklist success is  "+re);
                            refreshWithNet();
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(ContactListActivity.this, "json解析", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives the outcome of the SDK threads; success codes 10 and 20 start the matching server
     * task, and the failure codes -10 and -20 end the chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    DeleteTask deleteTask = new DeleteTask(httpHandler, MainApplication.getInstance().getHX_TOKEN());
                    // substring(1) drops the leading "q" to get the server friend id. The value is
                    // the one the thread processed, carried in the message.
                    deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,((String) msg.obj).substring(1));
                    break;
                case 20:
                    UpdateblackListTask updateblackListTask = new UpdateblackListTask(httpHandler, MainApplication.getInstance().getHX_TOKEN());
                    // Sends the friend id without its "q" and "true" as the blacklist flag.
                    updateblackListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,((String) msg.obj).substring(1),"true");
                    break;
                case -10:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.i("HX","delete contact failed");
                    break;
                case -20:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.i("HX","move to blacklist failed");
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still shown so it does not outlive the activity's window.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Handles a ContactChange event by fetching the list again from the server.
     */
    public void onEventMainThread(ChatHistoryActivity.ContactChange object){
        Log.i("BusEvent","ContactListActivity ContactChange");
        refreshWithNet();
    }
}
