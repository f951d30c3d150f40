/*
 * Binds each product row of a takeaway menu list: name, price, packing fee and image come from the
 * product list, and a count badge comes from the separate order list. Each getView call builds a
 * fresh row and looks up the product's id in the order list to decide whether the count and its
 * background are shown. It then either attaches add and reduce click handlers or shows ivBuHuo.
 * The handlers only pass the row position to the owning activity, so the activity and this adapter
 * must index the same product list.
 */
package com.velmefen.ypk.adapter;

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
import com.velmefen.ypk.model.ShopProduct;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;

import java.util.List;

public class TakeAwayChooseListAdapter extends BaseAdapter {
	private List<ShopProduct> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TakeawayChooseListActivity activity;
	private LayoutInflater mInflater;
	
	/**
	 * Items already ordered. They are matched to rows by id, and a match's getNumber supplies that
	 * row's count badge.
	 */
	private List<ShopProduct> numOrder;

	public TakeAwayChooseListAdapter(TakeawayChooseListActivity activity,
			Context context, List<ShopProduct> list,
			List<ShopProduct> numOrder) {
		super();
		this.context = context;
		this.list = list;
		this.activity = activity;
		this.numOrder = numOrder;
		// Failed loads show ic_ad_nopic. Images are drawn with corners rounded by 10, cached in
		// memory and on disc, and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_ad_nopic)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared loader is initialized with a default configuration before any row asks it to
		// display an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated on every call, so each row starts from
		// the layout's default visibilities.
		convertView = mInflater.inflate(R.layout.listitem_takeaway_choose, null);
		ViewHolder holder = new ViewHolder();
		holder.tvAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
		holder.ivBuHuo = (TextView) convertView.findViewById(R.id.ivBuHuo);  
		holder.ivReduce = (ImageView) convertView.findViewById(R.id.ivReduce);   
		holder.ivBackNum = (ImageView) convertView.findViewById(R.id.ivBackNum);         
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);     
		holder.tvAverage = (TextView) convertView.findViewById(R.id.tvAverage);   
		holder.tvProductNum = (TextView) convertView.findViewById(R.id.tvProductNum);         
	    holder.tvTitle.setText(list.get(position).getName());
	    holder.tvMoney.setText("￥"+list.get(position).getPriceShow());
	    holder.tvAverage.setText("打包费"+list.get(position).getPackPriceShow()+"元");
	    imageLoader.displayImage(list.get(position).getShowImg(), holder.ivPic,
	    		options); 

	    
	    
	    //判断是否有重复菜品
		String num="0";
		String proId  = list.get(position).getId();
		for(int i=0;i<numOrder.size();i++){
			if(numOrder.get(i).getId().equals(proId)){
				num = String.valueOf(numOrder.get(i).getNumber());
				break;
			}
		}
		
		// The check is on the string form, so an order entry whose number is 0 is treated like no
		// entry and the badge stays hidden.
		if(!num.equals("0")){
			holder.tvProductNum.setText(num);
			holder.tvProductNum.setVisibility(View.VISIBLE);
			holder.ivBackNum.setVisibility(View.VISIBLE);
		}else{
			holder.tvProductNum.setVisibility(View.INVISIBLE);
			holder.ivBackNum.setVisibility(View.INVISIBLE);
		}
	    
	    
	    
	    // Integer.parseInt throws NumberFormatException for null or non-numeric stock or limit
	    // text. Handlers are attached only when stock is above 0 and the item is not a limited one
	    // with a limit count of 0. In every other case ivBuHuo is shown and the add and reduce
	    // views get no listener.
	    if(Integer.parseInt(list.get(position).getStockCount())>0){
	    	if(list.get(position).getLimit()&&(Integer.parseInt(list.get(position).getLimitCount())==0)){
	    		holder.ivBuHuo.setVisibility(View.VISIBLE);
	    	}else{
	    		holder.tvAdd.setOnClickListener(new View.OnClickListener() {

		    		@Override
		    		public void onClick(View v) {
		    			// The final position lets each listener report the row index it was built
		    			// for.
		    			activity.setAddNum(position);  
		    		}
		    	});
		    	
		    	holder.ivReduce.setOnClickListener(new View.OnClickListener() {

		    		@Override
		    		public void onClick(View v) {
		    			activity.setReduceNum(position);
		    		}
		    	});
	    	 
	    	}
	    }else{
	    	holder.ivBuHuo.setVisibility(View.VISIBLE);
	    }
	    
	    
	    
		return convertView;

	}

	private class ViewHolder {
		ImageView tvAdd;
		ImageView ivPic;      
		TextView ivBuHuo;
		ImageView ivReduce; 
		ImageView ivBackNum;
		TextView tvTitle;
		TextView tvMoney;
		TextView tvAverage;   
		TextView tvProductNum;
	}

}
