/*
 * Lists the products of an order for rating: each getView call inflates a new row and ignores
 * convertView, then fills in the name, quantity, price and an optional show image from the
 * productMap at that position. The like icon reflects the item's good flag, and tapping it calls
 * setZan on the owning OrderCommentActivity with the row index. Images load through the shared
 * ImageLoader singleton, which the constructor configures with rounded corners and a no-picture
 * placeholder.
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
import com.velmefen.ypk.model.productMap;
import com.velmefen.ypk.ui.mine.OrderCommentActivity;

import java.util.List;

/**
 * 本类描述：订单评价列表适配器
 */
public class OrderCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Receives like taps by position; nothing in this adapter changes the good flag itself.
     */
    private OrderCommentActivity activity;
    private LayoutInflater mInflater;
    private List<productMap> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
    
    public OrderCommentAdapter(OrderCommentActivity activity, Context context, List<productMap> list) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_ad_nopic)
				.showImageForEmptyUri(R.drawable.ic_ad_nopic).showImageOnFail(R.drawable.ic_ad_nopic)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Initialises the shared ImageLoader singleton before getView calls displayImage on it.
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
		ViewHolder holder;
		
		// Rows are never reused, so the holder only groups this bind's lookups and is never stored
		// in a tag.
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_my_order_comment, null);
		holder = new ViewHolder();
		holder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
		holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
		holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		holder.ivGood = (ImageView) convertView.findViewById(R.id.ivGood);
		holder.ivShow = (ImageView) convertView.findViewById(R.id.ivShow);
		
		// A null or empty show image leaves ivShow blank; the row is always new, so there is no
		// earlier image to clear.
		if(list.get(position).getShowImg()!=null && !list.get(position).getShowImg().equals("")){
			imageLoader.displayImage(list.get(position).getShowImg(), holder.ivShow, options);
		}
		
		// A true good flag shows zan_red, and anything else shows zan_hui.
		if(list.get(position).getGood()==true){
			holder.ivGood.setBackgroundResource(R.drawable.zan_red);
		}else{
			holder.ivGood.setBackgroundResource(R.drawable.zan_hui);
		}
		
		holder.ivGood.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is final, so the listener reports the row it was built for.
				activity.setZan(position);
			}
		});
		holder.tvProductName.setText(list.get(position).getName());
		holder.tvNum.setText(list.get(position).getQuantity());
		// The price text is shown with a ￥ prefix.
		holder.tvPrice.setText("￥"+ list.get(position).getOrderTotalProductPriceShow());
		
		return convertView;
	}

	private class ViewHolder {
		ImageView ivGood,ivShow;
		TextView tvProductName, tvNum, tvPrice;
	}
}
