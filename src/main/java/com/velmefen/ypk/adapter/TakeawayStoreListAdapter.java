/*
 * Binds shop rows for a takeaway store list: logo, name, reach-time text, average price, hot
 * count, category, area, distance and two flag icons. Row views are recycled through a ViewHolder
 * kept in the view's tag. Because of that, each bind sets every conditional view in both branches,
 * so a recycled row cannot keep a previous shop's text or visibility. The logo loads only when a
 * shared-preference check passes, and distance appears only once the application holds non-zero
 * coordinates.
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
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Shop;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.util.List;

public class TakeawayStoreListAdapter extends BaseAdapter {

	private List<Shop> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LayoutInflater mInflater;

	public TakeawayStoreListAdapter(Context context, List<Shop> list) {
		super();
		this.context = context;
		this.list = list;
		// The ic_ad_nopic drawable stands in while loading, for an empty URI and on failure.
		// Loaded images get corners rounded by 10 and are cached in memory and on disc as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_nopic)
				.showImageForEmptyUri(R.drawable.ic_ad_nopic)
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
	public Shop getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row. Recycled rows take the holder back from the
		// tag.
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_store_takeaway,
					null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivWai = (ImageView) convertView.findViewById(R.id.ivWai);
			holder.ivYou = (ImageView) convertView.findViewById(R.id.ivZhe);    
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);  
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);      
			holder.tvAverage = (TextView) convertView.findViewById(R.id.tvAverage);    
			holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);            
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);      
			holder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);    
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}    
		
		
		// When the show_pic check fails, an empty URI is passed. Universal Image Loader shows the
		// empty-URI image from options for it, which also replaces any logo left on a recycled
		// row.
		if(ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "show_pic", "show_pic")){
			imageLoader.displayImage(getItem(position).getPreLogo(), holder.ivPic,
					options);
		}else{
			imageLoader
			.displayImage(
					"", holder.ivPic,
					options);
		}
		
		
		holder.tvName.setText(list.get(position).getName());
		holder.tvDiscount.setText(getItem(position).getReachTimeShow());   
		// An average price of 0 hides the field. The else branch must show it again, because a
		// recycled row may arrive hidden.
		if(getItem(position).getAverprice()==0){
			holder.tvAverage.setVisibility(View.GONE);
		}else{
			holder.tvAverage.setText("人均￥"+getItem(position).getAverprice());        
			holder.tvAverage.setVisibility(View.VISIBLE);
		}

		

	    holder.tvAttention.setText("关注度"+getItem(position).getHot());  
	    holder.tvType.setText(getItem(position).getCatName());
	    holder.tvPlace.setText(getItem(position).getAreaName());     
	    // Distance is shown only when both coordinates in MainApplication are non-zero. Otherwise
	    // the text is cleared, so a recycled row shows no stale distance.
	    if(MainApplication.mLongitude!=0&&MainApplication.mLatitude!=0){
	    	// The value is divided by 1000.0 to get km. Example: 400 gives 0.4 and 500 gives 0.5,
	    	// and both show "<0.5km". 1234 gives 1.234, which ZhudiMathUtil.roundUp rounds to 2
	    	// places.
	    	double distance = getItem(position).getDistance()/1000.0;
	    	if(distance<=0.5){
	    		holder.tvDistance.setText("<0.5km");
	    	}else{
	    		holder.tvDistance.setText(ZhudiMathUtil.roundUp(distance, 2)+"km");   
	    	}
	    }else{
	    	holder.tvDistance.setText("");
	    }   
	    
	    
	    holder.ivWai.setVisibility(View.VISIBLE);
	    
	    // Only a charge-site value of 1 shows ivYou, the view looked up by the ivZhe id. Any other
	    // value hides it.
	    if(getItem(position).getChargeSite()==1){
			holder.ivYou.setVisibility(View.VISIBLE); 
		}else{
			holder.ivYou.setVisibility(View.GONE);
		}
	    
		return convertView;

	}

	private class ViewHolder {
		ImageView ivPic;  
		ImageView ivWai;    
		ImageView ivYou;    
		TextView tvName;
		TextView tvDiscount;
		TextView tvAverage;      
		TextView tvAttention;  
		TextView tvType;
		TextView tvPlace;
		TextView tvDistance;
	}
	
}
