/*
 * Binds shop reviews to rows. The avatar and up to three review pictures are loaded from the
 * constructor's base url joined with each relative path. The nickname is masked, the creation time
 * in milliseconds is reduced to a date, and setStar lights stars from the total mark. Tapping a
 * picture passes its index and the list of shown picture URLs to the hosting activity, which must
 * be a ShopDetailActivity for the cast to succeed.
 */
package com.velmefen.ypk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.velmefen.ypk.model.ShopComment;
import com.velmefen.ypk.ui.home.ShopDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private List<ShopComment> list;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private String url;
	/**
	 * View ids of the five star images, in the order they are lit.
	 */
	private int[] start = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3,
			R.id.ivStar4, R.id.ivStar5 };

	public ShopCommentAdapter(Context context, List<ShopComment> list,
			String url, Activity activity) {
		this.context = context;
		this.url = url;
		this.list = list;
		this.activity = activity;
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_nopic)
				.showImageOnFail(R.drawable.ic_ad_nopic)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public ShopComment getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_shop_comment,
					null);

			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.tvCommentContent);
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerName);
			holder.tvCommentTime = (TextView) convertView
					.findViewById(R.id.tvCommentTime);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			convertView.setTag(holder);
		} else {
			// Hides all three picture slots on a reused row, so a review with fewer pictures does
			// not show the previous review's images. Slots are turned back on below as pictures
			// are assigned.
			holder = (ViewHolder) convertView.getTag();
			holder.iv1.setVisibility(View.GONE);
			holder.iv2.setVisibility(View.GONE);
			holder.iv3.setVisibility(View.GONE);
		}
		// Avatar and picture paths are relative and get the base url given to the constructor
		// prepended.
		imageLoader.displayImage(url + getItem(position).getAvatar(),
				holder.ivPic, options);
		// Pictures arrive as one comma-separated string. An empty string means no pictures, and
		// the slots keep their current visibility.
		if (!list.get(position).getPictures().equals("")) {
			ImageView[] ivs = { holder.iv1, holder.iv2, holder.iv3 };
			final String[] pics = list.get(position).getPictures().split(",");
			int picLength = pics.length;
			// Only three slots exist, so "a,b,c,d" shows a, b and c.
			if (pics.length > 3) {
				picLength = 3;
			}
			final List<String> picList = new ArrayList<String>();
			for (int i = 0; i < picLength; i++) {
				// Copies the loop index into a final local so each click listener keeps its own
				// slot number.
				final int j = i;
				ivs[i].setVisibility(View.VISIBLE);
				picList.add(url + pics[i]);
				Log.i("test", url + pics[i]);
				imageLoader.displayImage(url + pics[i], ivs[i], options);
				// The click passes the slot index together with the full list of URLs shown in
				// this row, so the activity can start from the tapped picture.
				ivs[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						((ShopDetailActivity) activity).commentPics(j, picList);
					}
				});
			}
		}
		holder.tvCommentContent.setText(list.get(position).getContent());
		// Keeps only the first and last characters of the nickname, so "alice" shows as "a***e"
		// and "x" as "x***x".
		holder.tvCustomerName.setText(list.get(position).getNickname()
				.substring(0, 1)
				+ "***"
				+ list.get(position).getNickname()
						.substring(list.get(position).getNickname().length() - 1));
		// createTime is a millisecond timestamp stored as a string. Only the yyyy-MM-dd part
		// before the space is displayed.
		long time = Long.valueOf(list.get(position).getCreateTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(time));
		holder.tvCommentTime.setText(date.split(" ")[0]);
		setStar(position, convertView);
		return convertView;
	}

	private void setStar(int position, View convertView) {

		// markTotal is parsed as a double. A value of 0.0 is shown as 4.2, and the score is
		// truncated, so 4.9 lights four of the five stars.
		double remark = Double.parseDouble(getItem(position).getMarkTotal());
		if (remark == 0.0) {
			remark = 4.2;
		}
		int remarkInt = (int) remark;

		for (int i = 0; i < start.length; i++) {
			if (i < remarkInt) {
				convertView.findViewById(start[i]).setBackgroundResource(
						R.drawable.ic_star_press);
			} else {
				convertView.findViewById(start[i]).setBackgroundResource(
						R.drawable.ic_star_nor);
			}
		}
	}

	public class ViewHolder {

		private ImageView ivPic;
		private TextView tvCommentContent;
		private TextView tvCustomerName;
		private TextView tvCommentTime;
		private ImageView iv1;
		private ImageView iv2;
		private ImageView iv3;
	}
}
