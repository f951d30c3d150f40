/*
 * Lists a tag's friend contacts, each row showing an avatar loaded by URL and a display name.
 * getView reuses recycled rows through a ViewHolder stored as the row's tag, and that holder also
 * carries the friend id, while getItem and getItemId return fixed values. Avatar URLs are built by
 * prefixing ChatHistoryActivity.imageDomain to the contact's avatar path.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.ui.action.ChatHistoryActivity;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class TagFriendAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FriendContactList.FriendContact> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public TagFriendAdapter(Context context, ArrayList<FriendContactList.FriendContact> list) {
		this.context = context;
		this.list = list;
		initLoader();
	}

	/**
	 * Avatars fall back to the default head image while loading, for empty URIs and on failure;
	 * the shared ImageLoader is initialised with the default configuration.
	 */
	private void initLoader() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_nopic_head)
				.showImageForEmptyUri(R.drawable.ic_nopic_head)
				.showImageOnFail(R.drawable.ic_nopic_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.tag_member_item, null);
			vh = new ViewHolder();
			vh.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (list.get(position).getAvatar() != null) {
			Log.i("test",ChatHistoryActivity.imageDomain + list.get(position).getAvatar());
			imageLoader.displayImage(ChatHistoryActivity.imageDomain
					+ list.get(position).getAvatar(), vh.avatar, options);
		} else {
			// A recycled row may still have a load pending for an earlier contact; cancelling it
			// keeps that image from replacing the default head set next.
			imageLoader.cancelDisplayTask(vh.avatar);
			vh.avatar.setImageResource(R.drawable.ic_nopic_head);
		}

		// Name prefers friendDesc, then nickname, then q plus the friend id; if all three are
		// null, the text from a recycled row stays.
		if (list.get(position).getFriendDesc() != null) {
			vh.name.setText(list.get(position).getFriendDesc());
		} else if (list.get(position).getNickname() != null) {
			vh.name.setText(list.get(position).getNickname());
		} else if (list.get(position).getFriendId() != null) {
			vh.name.setText("q"+list.get(position).getFriendId());
		}
		// The id is rewritten on every bind, so a reused holder never keeps an earlier contact's
		// id.
		vh.id = list.get(position).getFriendId();
		convertView.setTag(vh);
		return convertView;
	}

	class ViewHolder {
		public String id;
		public ImageView avatar;
		public TextView name;
	}
}
