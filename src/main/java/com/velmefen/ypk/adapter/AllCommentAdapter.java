/*
 * Shows shop comments with a masked nickname, date, star rating, avatar and up to three pictures.
 * Image paths in each comment are relative and are joined to the base url given at construction or
 * through setImageUrl; while that url is empty, no avatar or pictures are loaded. Tapping a
 * picture hands its index and the comment's picture urls to AllCommentActivity.
 */
package com.velmefen.ypk.adapter;

import android.app.Activity;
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
import com.velmefen.ypk.model.ShopComment;
import com.velmefen.ypk.ui.mine.AllCommentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllCommentAdapter extends BaseAdapter {
	private List<ShopComment> list;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Activity activity;
	private String url;
	    /**
	     * View ids of the five star icons in order, read by setStar.
	     */
	    private int[] start={R.id.ivStar1,R.id.ivStar2,R.id.ivStar3,R.id.ivStar4,R.id.ivStar5};
	public AllCommentAdapter(Context context, List<ShopComment> list, String url, Activity activity) {
		this.context = context;
		this.url=url;
		this.list = list;
		this.activity = activity;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_ad_nopic)
		.showImageOnFail(R.drawable.ic_ad_nopic)
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopComment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through its ViewHolder; a reused row first hides the three picture views,
	 * since only the current comment's pictures are shown again below.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_shop_comment, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvCommentContent = (TextView) convertView.findViewById(R.id.tvCommentContent);
			holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
			holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.iv1.setVisibility(View.GONE);
			holder.iv2.setVisibility(View.GONE);
			holder.iv3.setVisibility(View.GONE);
		}
		if(!url.equals("")){
			imageLoader.displayImage(url+getItem(position).getAvatar(),holder.ivPic,options);
			if(list.get(position).getPictures()!=null&&!list.get(position).getPictures().equals("")){
				ImageView[] ivs={holder.iv1, holder.iv2, holder.iv3};
				String[] pics = list.get(position).getPictures().split(",");
				int picLength=pics.length;
				// At most three pictures are shown: with "a.jpg,b.jpg,c.jpg,d.jpg" only the first
				// three get views.
				if(pics.length>3){
					picLength=3;
				}
				final List<String> picList=new ArrayList<String>();
				for (int i = 0; i < picLength; i++) {
					ivs[i].setVisibility(View.VISIBLE);
					picList.add(url+pics[i]);
					imageLoader.displayImage(url+pics[i], ivs[i], options);
					final int j=i;
					// j and picList are captured, and picList holds every shown url by the time a
					// click happens, so the activity gets the full set and the tapped index.
					ivs[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((AllCommentActivity)activity).commentPics(j, picList);
						}
					});
				}
			}
		}
		holder.tvCommentContent.setText(list.get(position).getContent());
		// Keeps only the first and last characters: "alice" becomes "a***e", and a one-character
		// name shows that character twice.
		holder.tvCustomerName.setText(list.get(position).getNickname().substring(0,1)+"***"+list.get(position).getNickname().substring(list.get(position).getNickname().length()-1));
		//时间戳转换
		long time=Long.valueOf(list.get(position).getCreateTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(time));
		 holder.tvCommentTime.setText(date.split(" ")[0]);
		setStar(position,convertView);
		return convertView;
	}
	
	private void setStar(int position,View convertView){
		// markTotal is parsed as a number; 0 is shown as 4.2, so an unrated comment gets four
		// stars.
		double remark=Double.parseDouble(getItem(position).getMarkTotal());
		if(remark==0){
			remark=4.2;
		}
		// The cast truncates: 3.7 lights three stars and 4.2 lights four; stars from index
		// remarkInt on are cleared, which also resets reused rows.
		int remarkInt=(int)remark;
		for (int i = 0; i < start.length; i++) {
			if(i<remarkInt){
				convertView.findViewById(start[i]).setBackgroundResource(R.drawable.ic_star_press);
			}else{
				convertView.findViewById(start[i]).setBackgroundResource(R.drawable.ic_star_nor);
			}
		}
	}
	/**
	 * The new base url takes effect for rows drawn after this call.
	 */
	public void setImageUrl(String url) {
		this.url = url;
	}
	
	public class ViewHolder {
		private ImageView ivPic;
		private TextView tvCommentContent, tvCustomerName, tvCommentTime;
		private ImageView iv1,iv2,iv3;
	}
}
