/*
 * Edit mode of the favourites list, using the same row layout as CollectAdapter with the selection
 * icon shown. Each row's icon reflects the item's delete flag. The row itself takes clicks, so
 * tapping toggles the flag instead of opening the shop. When the context is CollectActivity the
 * toggle goes to its setSelect, which handles the flag and the refresh. Otherwise the adapter
 * flips the flag itself and redraws.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import com.velmefen.ypk.model.Collect;
import com.velmefen.ypk.ui.mine.CollectActivity;

import java.util.List;

/**
 * 我的收藏的编辑模式：每行前面一个勾选框，点行切换该收藏的删除标记（Collect.flag）。
 * 行自己接收点击，所以编辑模式下不会打开店铺详情。
 */
public class CollectDeleteAdapter extends BaseAdapter {
	private Context context;
	private List<Collect> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CollectDeleteAdapter(Context context, List<Collect> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long)
				.showImageOnFail(R.drawable.placehold_long)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The singleton was already initialised in MainApplication.onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list throws here.
		return list.size();
	}

	@Override
	public Collect getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_collect, null);
			holder = new ViewHolder();
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set visible on every bind, because the layout is shared with the read-only list, which
		// hides it.
		holder.ivSelect.setVisibility(View.VISIBLE);
		// Both branches set the icon, so a recycled row never shows the previous item's checked
		// state.
		if (getItem(position).isFlag()) {
			holder.ivSelect.setImageResource(R.drawable.ic_collect_selected);
		} else {
			holder.ivSelect.setImageResource(R.drawable.ic_collect_unselected);
		}
		imageLoader.displayImage(getItem(position).getPreLogo(), holder.ivPic, options);
		holder.tvName.setText(getItem(position).getShopName());
		holder.tvAddress.setText(getItem(position).getAddress());
		// 切换标记由页面完成，页面随后刷新本适配器
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is passed as captured; setSelect works with the page's own copy of
				// the data.
				if (context instanceof CollectActivity) {
					((CollectActivity) context).setSelect(position);
				} else {
					// Example: flag false becomes true, then the redraw switches the icon to the
					// selected one.
					getItem(position).setFlag(!getItem(position).isFlag());
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivSelect;
		ImageView ivPic;
		TextView tvName;
		TextView tvAddress;
	}
}
