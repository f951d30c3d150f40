/*
 * Backs a ListView of nearby shops: getView inflates a row or reuses a recycled one, keeps its
 * child views in a ViewHolder tag, and fills it from the Shop at that position. Shop logos load
 * through the shared ImageLoader singleton, which the constructor sets up with rounded corners and
 * a placeholder. The text under the name depends on the type field set through setType, and is
 * read each time a row is drawn. Distance text depends on the static location fields in
 * MainApplication. Each row can also show a nested list of the shop's activities through its own
 * ShopACtivateAdapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.Shop;
import com.zhudi.develop.util.ZhudiMathUtil;

import java.util.List;

/**
 * 本类描述：附近店铺列表适配器
 */
public class NearStoreListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Shop> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Chooses the tvDiscount text in getView: 1, the default, shows discount wording, and any
	 * other value shows the shop's reach time.
	 */
	private int type = 1;
    
    public NearStoreListAdapter(Context context, List<Shop> list) {
        this.context = context;
        this.list = list;
        
        // The stub, empty-URI and failed-load cases all show the same long placeholder; images are
        // cached in memory and on disk, and RGB_565 uses half the memory per pixel of ARGB_8888
        // but has no alpha.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placehold_long)
				.showImageForEmptyUri(R.drawable.placehold_long).showImageOnFail(R.drawable.placehold_long)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Initialises the shared ImageLoader singleton before getView calls displayImage on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    
    /**
     * @param type 1 时显示折扣信息，其他值显示到达时间
     */
    public void setType(int type){  
 	    // Only rows built by later getView calls use the new value, so rows already on screen keep
 	    // their old text until the list redraws them.
 	    this.type = type;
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
		// The id is the index itself, so ids shift whenever the backing list changes order or
		// size.
		return position;
	}
	
	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the ListView offers no recycled view; the child lookups
		// are stored in the tag so that reuse skips findViewById.
		if (convertView == null) {
			mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_store, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivStar1 = (ImageView) convertView.findViewById(R.id.ivStar1);
			holder.ivStar2 = (ImageView) convertView.findViewById(R.id.ivStar2);
			holder.ivStar3 = (ImageView) convertView.findViewById(R.id.ivStar3);
			holder.ivStar4 = (ImageView) convertView.findViewById(R.id.ivStar4);
			holder.ivStar5 = (ImageView) convertView.findViewById(R.id.ivStar5);
			holder.ivChong = (ImageView) convertView.findViewById(R.id.ivChong);
			holder.ivSend = (ImageView) convertView.findViewById(R.id.ivSend);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
			holder.tvAverage = (TextView) convertView.findViewById(R.id.tvAverage);
			holder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.lv_search_shoplist = (ListView) convertView.findViewById(R.id.lv_search_shoplist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous shop's activity list, so it is hidden
			// here; the check below shows it again only for shops that have activities.
			holder.lv_search_shoplist.setVisibility(View.GONE);
		}
		
		if(list.get(position).getActiveList()!=null && list.get(position).getActiveList().size()>0){
			holder.lv_search_shoplist.setVisibility(View.VISIBLE);
			// A new ShopACtivateAdapter is built on every bind, including for recycled rows.
			ShopACtivateAdapter adapter =new ShopACtivateAdapter(context,list.get(position).getActiveList());
			holder.lv_search_shoplist.setAdapter(adapter);
		}
		imageLoader.displayImage(getItem(position).getPreLogo(), holder.ivPic, options);
		holder.tvName.setText(list.get(position).getName());
		
		int discountType = getItem(position).getDiscountType();
		String discount = "";
		// For example, discountType 1 with memberDiscount 85 gives 全场8.5折, and type 2 with 100
		// gives 查看折扣详情; type 3 uses customDiscount only when it is non-empty, and any other type
		// leaves the text empty.
		if(type == 1){
			if (discountType == 1) { // 1.当只有会员折扣时，显示“全场xx折”，xx为会员折扣打折
				discount = "全场" + getItem(position).getMemberDiscount() / 10.0 + "折";
			} else if (discountType == 2) { // 2.当折扣为100时显示“查看折扣详情”，否则显示“全场xx折起”
				if (getItem(position).getMemberDiscount() == 100) {
					discount = "查看折扣详情";
				} else {
					discount = "全场" + getItem(position).getMemberDiscount()/10.0 + "折起";
				}
			} else if (discountType == 3) { // 3.当商家有自定义折扣时，显示商家自定义的折扣
				if (getItem(position).getCustomDiscount() != null && !getItem(position).getCustomDiscount().equals(""))
					discount = getItem(position).getCustomDiscount();
			}
		} else {
			discount = getItem(position).getReachTimeShow();
		}
		
		// A value exactly equal to 折扣详情, whether it comes from the custom discount or the reach
		// time, gets 查看 prefixed so it matches the type 2 wording.
		if (discount.equals("折扣详情")) {
			discount = "查看" + discount;
		}
		holder.tvDiscount.setText(discount);
		
		// An average price of 0 hides the label instead of showing 人均￥0.
		if (getItem(position).getAverprice() == 0) {
			holder.tvAverage.setVisibility(View.GONE);
		} else {
			holder.tvAverage.setText("人均￥" + getItem(position).getAverprice());
			holder.tvAverage.setVisibility(View.VISIBLE);
		}
		
		holder.tvAttention.setText("关注度" + getItem(position).getHot());
		holder.tvType.setText(getItem(position).getCatName());
		holder.tvPlace.setText(getItem(position).getAreaName());
		
		// Distance is blanked when either stored coordinate is exactly 0, which is treated as
		// having no location fix.
		if (MainApplication.mLongitude == 0 || MainApplication.mLatitude == 0) {
			holder.tvDistance.setText("");
		} else {
			// Dividing by 1000.0 turns the distance into kilometres; 320 becomes 0.32 and shows as
			// <0.32km, while values above 0.5 are passed through ZhudiMathUtil.roundUp with 2
			// before display.
			double tempDistance = getItem(position).getDistance() / 1000.0;
			if (tempDistance <= 0.5) {
				holder.tvDistance.setText("<" + tempDistance + "km");
			} else {
				holder.tvDistance.setText("<" + ZhudiMathUtil.roundUp(tempDistance, 2) + "km");
			}
		}
		
		// A score of 0.0 is replaced with 4.2, so shops without a score show four stars.
		double dRemark = getItem(position).getAverScore();
		if (dRemark == 0.0 || dRemark == 0.0) { // 若评分为0.0，默认显示4.2分
			dRemark = 4.2;
		}
		// The cast truncates, so a score of 4.7 fills four stars and leaves the fifth empty.
		int iRemark = (int) dRemark;
		
		// The stars are looked up by id on each bind rather than through the holder's star fields.
		int[] imags = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };
		for (int i = 0; i < imags.length; i++) {
			if (i < iRemark) {
				convertView.findViewById(imags[i]).setBackgroundResource(R.drawable.ic_star_press);
			} else {
				convertView.findViewById(imags[i]).setBackgroundResource(R.drawable.ic_star_nor);
			}
		}
		
		if (getItem(position).getTakeout() == 0) { // 是否可外卖
			holder.ivSend.setVisibility(View.GONE);
		} else {
			holder.ivSend.setVisibility(View.VISIBLE);
		}
		
		if (getItem(position).getChargeSite() == 0) { // 是否有充电桩
			holder.ivChong.setVisibility(View.GONE);
		} else {
			holder.ivChong.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that recycled rows skip repeated lookups; lv_search_shoplist
	 * holds the nested activity list.
	 */
	private class ViewHolder {
		ImageView ivPic;
		ImageView ivStar1,ivStar2,ivStar3,ivStar4,ivStar5;
		ImageView ivChong; // 充电桩标记
		ImageView ivSend; // 外卖标记
		TextView tvName, tvDiscount, tvAverage, tvAttention, tvType, tvPlace, tvDistance;
		ListView lv_search_shoplist;
	}
}
