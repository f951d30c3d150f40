/*
 * Shows each shopping-cart product as a list row and passes row buttons on to the owning
 * TakeawayShopCarActivity. The adapter and the activity share one List of ShopProduct. The check
 * toggle writes into that list directly, while delete, plus and minus only hand the row position
 * to the activity. Product pictures load through the ImageLoader singleton, which the constructor
 * initializes and gives a set of display options that every row uses.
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
import com.velmefen.ypk.ui.takeaway.TakeawayShopCarActivity;

import java.util.List;

public class ShopProductCarAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * Process-wide singleton; it is initialized in the constructor before any row asks it for a
	 * picture.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	private List<ShopProduct> list;
	private DisplayImageOptions options;
	private TakeawayShopCarActivity activity;
	
	public ShopProductCarAdapter(TakeawayShopCarActivity activity, Context context, List<ShopProduct> list) {
		this.context = context;
		this.list=list;
		this.activity=activity;
		// The placeholder appears while loading, for an empty URI and on failure. Corners are
		// rounded by 10 pixels, and RGB_565 uses two bytes per pixel instead of four to lower
		// memory use.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_ad_nopic)          
        .showImageForEmptyUri(R.drawable.ic_ad_nopic)
        .showImageOnFail(R.drawable.ic_ad_nopic)        
        .displayer(new RoundedBitmapDisplayer(10))
        .cacheInMemory()               
        .cacheOnDisc()                 
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		// Reads the shared list on every call, so a product the activity removes disappears once
		// the list is redrawn.
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//动态加载ListView每项布局
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//得到一个LayoutInflate对象用来导入布局
		// A new row is inflated on every call and convertView is not reused, so no view state
		// carries over from another product.
		convertView = mInflater.inflate(R.layout.listitem_shoppingcar, null);//导入布局
		ViewHolder vh = new ViewHolder();
		
		vh.ivChoice=(ImageView)convertView.findViewById(R.id.ivChoice);
		vh.ivAdd=(ImageView)convertView.findViewById(R.id.ivAd);
		vh.ivDelete=(ImageView)convertView.findViewById(R.id.ivDelete);
		vh.ivProduct=(ImageView)convertView.findViewById(R.id.ivProduct);
		vh.ivShanChu=(ImageView)convertView.findViewById(R.id.ivShanChu);
		
		vh.tvNum=(TextView)convertView.findViewById(R.id.tvNumber);
		vh.tvPrice=(TextView)convertView.findViewById(R.id.tvPrice);
		vh.tvName=(TextView)convertView.findViewById(R.id.tvName);
		// Concatenating with "" turns the count into a String, so setText shows it as text rather
		// than treating a number as a resource id.
		vh.tvNum.setText((list.get(position).getNumber())+"");
		vh.tvPrice.setText(list.get(position).getPriceShow());
		vh.tvName.setText(list.get(position).getName());

		imageLoader.displayImage(list.get(position).getShowImg(), vh.ivProduct, options);
		// Only the checked state is painted here; an unchecked row keeps the layout's default icon
		// because each row is freshly inflated.
		if(list.get(position).getCheck()){
			vh.ivChoice.setBackgroundResource(R.drawable.ic_nowifi_press);
		}
		
		// position is final, so each listener keeps the index of its own row, and the activity
		// receives that index rather than the product.
		vh.ivShanChu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.deleteProduct(position);
			}
		});
		
		vh.ivChoice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the product's check flag in the shared list and repaints the tapped icon
				// at once. For example, an unchecked item becomes checked with the pressed icon,
				// and a second tap clears it again.
				if(!list.get(position).getCheck()){
					v.setBackgroundResource(R.drawable.ic_nowifi_press);
					list.get(position).setCheck(true);
				}else{
					v.setBackgroundResource(R.drawable.ic_nowifi_nor);
					list.get(position).setCheck(false);
				}
			}
		});
		
		// Plus and minus leave the count change to the activity; tvNum is written only in getView,
		// so the new number shows once the list is redrawn.
		vh.ivAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.setAddNum(position);
			}
		});
		
		vh.ivDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.setDeleteNum(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 自定义一个类来声明所有对象
	 */
	private class ViewHolder{
		ImageView ivChoice;//是否选择
		ImageView ivProduct;//产品图片
		ImageView ivAdd;//数量加号
		ImageView ivDelete;//数量减号
		ImageView ivShanChu;//删除
		
		TextView tvNum;//产品数量
		TextView tvPrice;//价格
		TextView tvName;//商品名称
	}

}
