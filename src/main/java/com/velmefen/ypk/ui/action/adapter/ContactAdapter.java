/*
 * Binds sorted ContactModel rows to contact items and serves as the SectionIndexer for fast
 * scrolling. The sections are the distinct sort letters in list order. getView shows a letter only
 * on the first row of each section, found by comparing the position with
 * getPositionForSection(getSectionForPosition(position)). Each avatar URL is avatarBaseURL plus
 * the contact's path, so changeAvatarBaseUrl followed by notifyDataSetChanged is needed once the
 * domain arrives. The list is held by reference, so the caller's edits appear after a refresh.
 */
package com.velmefen.ypk.ui.action.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.lib.sortlist.ContactModel;
import com.velmefen.ypk.shaun.entity.FriendContactList;
import com.velmefen.ypk.ui.action.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友列表。列表已按拼音首字母排好序，每组第一行上方显示字母（sortLetters）。
 * 头像地址是图片域名 avatarBaseURL 加好友的 avatar 路径；点头像打开好友详情（UserInfoActivity）。
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContactModel> list;
	private Context context;
	private String avatarBaseURL;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ContactAdapter(List<ContactModel> list, Context context, String avatarBaseURL) {
		this.list = list;
		this.context = context;
		this.avatarBaseURL = avatarBaseURL;
		// Loading, empty URL and failure all show the same default head; images are cached in
		// memory and on disk as RGB_565 with 10-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_nopic_head)
				.showImageForEmptyUri(R.drawable.ic_nopic_head)
				.showImageOnFail(R.drawable.ic_nopic_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Sets up the shared ImageLoader singleton with default settings before any displayImage
		// call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 图片域名随好友列表一起返回，页面拿到后调用此方法再刷新
	 */
	public void changeAvatarBaseUrl(String avatarBaseURL) {
		this.avatarBaseURL = avatarBaseURL;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.hx_item_contact, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.tv_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactModel model = getItem(position);
		final FriendContactList.FriendContact contact = model.getContact();

		// 组内第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// Example: letters A, A, B give the sections [A, B]. Position 1 maps to section 0,
			// whose first row is 0, so its letter is hidden. Position 2 maps to section 1, whose
			// first row is 2, so its letter is shown.
			holder.tvLetter.setText(model.getSortLetters());
			holder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// 显示名：备注名，其次昵称，再次 "q" 加好友 id
		if (contact.getFriendDesc() != null && contact.getFriendDesc().length() > 0) {
			holder.tvName.setText(contact.getFriendDesc());
		} else if (contact.getNickname() != null && contact.getNickname().length() > 0) {
			holder.tvName.setText(contact.getNickname());
		} else {
			holder.tvName.setText("q" + contact.getFriendId());
		}
		// The signature is set to "" when it is absent, so a recycled view does not keep another
		// friend's text.
		holder.tvSignature.setText(contact.getSignature() == null ? "" : contact.getSignature());

		if (contact.getAvatar() != null && contact.getAvatar().length() > 0) {
			// A null base becomes "", so the path is used alone rather than prefixed with "null".
			imageLoader.displayImage((avatarBaseURL == null ? "" : avatarBaseURL)
					+ contact.getAvatar(), holder.ivAvatar, options);
		} else {
			// Setting the default image explicitly also replaces an avatar left on a recycled
			// view.
			holder.ivAvatar.setImageResource(R.drawable.ic_nopic_head);
		}
		// 好友详情页取的用户名是 "q" 加好友 id
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, UserInfoActivity.class)
						.putExtra("userId", "q" + contact.getFriendId()));
			}
		});
		return convertView;
	}

	/**
	 * 分组字母，按在列表中出现的先后
	 */
	@Override
	public Object[] getSections() {
		// A List with contains() keeps the first-seen order; for example, letters B, B, A, # give
		// [B, A, #]. The sections are rebuilt on every call.
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String letter = letterAt(i);
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	/**
	 * 第 section 组第一行的位置；没有这一组时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		// Out-of-range sections, including negative ones, give -1 without scanning the list.
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (letterAt(i).equals(sections[section])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		String letter = letterAt(position);
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(letter)) {
				return i;
			}
		}
		// Reached only when no section matches the row's letter; section 0 is reported then.
		return 0;
	}

	/**
	 * Null letters map to "#" in both the sections and the lookups, so such rows still find their
	 * section.
	 */
	private String letterAt(int position) {
		String letter = list.get(position).getSortLetters();
		return letter == null ? "#" : letter;
	}

	private class ViewHolder {
		TextView tvLetter;
		ImageView ivAvatar;
		TextView tvName;
		TextView tvSignature;
	}
}
