/*
 * Binds friend-request messages to rows and handles accepting them. getView looks up the name and
 * avatar by the sender's user id in ChatHistoryActivity's static maps, falling back to the raw
 * sender and a default head. It also picks the button state from the message status.
 * acceptInvitation runs the SDK call and the database status update on a worker thread, then posts
 * to the UI thread to close the dialog, disable the button and start AddFriendTask. The page's
 * httpHandler is passed to both HXSearchUser and AddFriendTask, so their replies go to the page.
 */
package com.velmefen.ypk.ui.action.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.task.AddFriendTask;
import com.velmefen.ypk.task.HXSearchUser;
import com.velmefen.ypk.ui.action.ChatHistoryActivity;

import java.util.List;

/**
 * 申请与通知列表：申请人的头像、显示名、申请理由和"同意"按钮。
 * 申请人 from 是 "q" 加用户 id；显示名和头像取页面从服务器查到后放进 ChatHistoryActivity 的表里的值。
 * 点头像查这个用户，结果以 what 1 发给页面的 handler（页面打开资料页）；同意后告诉服务器两人成为好友（emfriend/insert，
 * 结果以 what 3 发出，页面不处理）。
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	private Context context;
	private Handler httpHandler;
	/**
	 * Bound to the main looper, so the worker thread in acceptInvitation can post UI changes back
	 * to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Saves status changes to the invite database, so an accepted request keeps its state when the
	 * list is loaded again.
	 */
	private InviteMessgeDao messgeDao;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects, Handler httpHandler) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.httpHandler = httpHandler;
		messgeDao = new InviteMessgeDao(context);
		// Sets up the shared ImageLoader singleton before any avatar is displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hx_item_invite_msg, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
			holder.btnAgree = (Button) convertView.findViewById(R.id.btn_agree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InviteMessage msg = getItem(position);
		// Computed once per bind and captured by the listeners, so each click acts on this row
		// even after the view is reused.
		final String userId = userIdOf(msg);

		String name = ChatHistoryActivity.showNameMap.get(userId);
		// A sender missing from the map shows as the raw from value, "q" included.
		holder.tvName.setText(name != null ? name : msg.getFrom());
		if (msg.getReason() != null && msg.getReason().length() > 0) {
			holder.tvReason.setText(msg.getReason());
		} else {
			holder.tvReason.setText(R.string.Request_to_add_you_as_a_friend);
		}

		String avatar = ChatHistoryActivity.avatarMap.get(userId);
		if (avatar != null && avatar.length() > 0) {
			// imageDomain starts as "" and is filled once the chat page has parsed a friend list
			// that carries one.
			imageLoader.displayImage(ChatHistoryActivity.imageDomain + avatar, holder.ivAvatar);
		} else {
			holder.ivAvatar.setImageResource(R.drawable.ic_nopic_head);
		}
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HXSearchUser(httpHandler, MainApplication.getInstance().getHX_TOKEN())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
			}
		});

		// 按邀请状态显示按钮：待处理时可点"同意"，其余状态只显示结果
		final Button btnAgree = holder.btnAgree;
		InviteMesageStatus status = msg.getStatus();
		if (status == InviteMesageStatus.AGREED || status == InviteMesageStatus.BEAGREED) {
			btnAgree.setText(R.string.Has_agreed_to);
			btnAgree.setEnabled(false);
			// Clearing the listener stops a recycled view from keeping an earlier row's accept
			// action.
			btnAgree.setOnClickListener(null);
		} else if (status == InviteMesageStatus.REFUSED || status == InviteMesageStatus.BEREFUSED) {
			btnAgree.setText(R.string.Has_refused_to);
			btnAgree.setEnabled(false);
			btnAgree.setOnClickListener(null);
		} else {
			// Any other status, null included, is treated as pending and can be accepted.
			btnAgree.setText(R.string.agree);
			btnAgree.setEnabled(true);
			btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(btnAgree, msg);
				}
			});
		}
		return convertView;
	}

	/**
	 * 同意好友申请：聊天 SDK 调用放在后台线程，成功后把邀请记为已同意，并告诉服务器加为好友
	 */
	private void acceptInvitation(final Button button, final InviteMessage msg) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(context.getString(R.string.Are_agree_with));
		// Touching outside does not close the dialog, so it stays until the worker posts back.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().acceptInvitation(msg.getFrom());
					// The status is changed in memory and saved as its enum ordinal before the UI
					// is updated.
					msg.setStatus(InviteMesageStatus.AGREED);
					ContentValues values = new ContentValues();
					values.put(InviteMessgeDao.COLUMN_NAME_STATUS, msg.getStatus().ordinal());
					messgeDao.updateMessage(msg.getId(), values);
					mainHandler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							button.setText(R.string.Has_agreed_to);
							button.setEnabled(false);
							// The server call starts only after the SDK accepted, and it sends the
							// id without the "q".
							new AddFriendTask(httpHandler, MainApplication.getInstance().getHX_TOKEN())
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userIdOf(msg));
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(context, context.getString(R.string.Agree_with_failure,
									e.getMessage()), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 申请人的用户 id：from 去掉开头的 "q"
	 */
	private static String userIdOf(InviteMessage msg) {
		String from = msg.getFrom();
		// Example: from "q1024" gives "1024", and a null or empty from gives "". The first
		// character is dropped whatever it is.
		return from == null || from.length() == 0 ? "" : from.substring(1);
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvReason;
		Button btnAgree;
	}
}
