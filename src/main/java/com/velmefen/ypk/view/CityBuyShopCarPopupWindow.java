/*
 * Shows a bottom popup where the shopper picks a quantity for one same-city product, then either
 * adds it to the stored cart or goes straight to the order screen. Each of the two constructors
 * ties the popup to one host activity and fills the same layout; which host field is non-null
 * later decides, in onClick, whose product data and counters are used. The minus and plus buttons
 * change num, and the pay button reads num together with isPayNow, which the host sets beforehand
 * through setIsPayNow.
 */
package com.velmefen.ypk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.model.CityBuyProduct;
import com.velmefen.ypk.ui.samecitybuy.CityBuyOrderActivity;
import com.velmefen.ypk.ui.samecitybuy.CityBuyShopDetailActivity;
import com.velmefen.ypk.ui.samecitybuy.PicDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CityBuyShopCarPopupWindow extends PopupWindow  implements View.OnClickListener{  

	private View mMenuView;  
	private ImageLoader imageLoader = ImageLoader.getInstance();  
	/**
	 * Set only by the first constructor; while it stays null, onClick takes the mcontext branch
	 * instead.
	 */
	private CityBuyShopDetailActivity context;
	private PicDetailActivity mcontext;
	private DisplayImageOptions options;
	private TextView tvPay,tvNumber;
	/**
	 * Quantity chosen in the popup; starts at 1 and the minus button never takes it below 1.
	 */
	private int num=1;
	private List<CityBuyProduct> list;
	/**
	 * Order total filled by setBootomPrice from list and read right after that call.
	 */
	private  BigDecimal total;
	private  String pic;
	private Boolean isPayNow=false;
	private String price,stroe;
	/**
	 * The price is parsed as a double and shown with two decimals, so "12.5" appears as "¥12.50";
	 * a non-numeric price makes Double.valueOf throw before the window is set up. The stock value
	 * is wrapped in a label before display.
	 */
	public CityBuyShopCarPopupWindow(CityBuyShopDetailActivity context,String pic,String price,String stroe) { 
		super(context);  
		LayoutInflater inflater = (LayoutInflater) context  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pic=pic;
		this.price=price;
		this.stroe=stroe;
		this.context=context;
		mMenuView = inflater.inflate(R.layout.pop_citybuy_shopcar, null);  
		// Must run before displayImage below, because the shared ImageLoader instance has to be
		// initialised with a configuration first.
		initLoader();
		TextView  tvPrice = (TextView) mMenuView.findViewById(R.id.tvPrice);
		TextView  tvStroe = (TextView) mMenuView.findViewById(R.id.tvStroe);
		tvPay = (TextView) mMenuView.findViewById(R.id.tvPay);
		tvNumber = (TextView) mMenuView.findViewById(R.id.tvNumber);
		ImageView ivhead = (ImageView) mMenuView.findViewById(R.id.ivhead);
		ImageView ivDelete = (ImageView) mMenuView.findViewById(R.id.ivDelete);
		ImageView ivAd = (ImageView) mMenuView.findViewById(R.id.ivAd);
		imageLoader.displayImage(pic, ivhead);
		ivDelete.setOnClickListener(this);
		ivAd.setOnClickListener(this);
		tvPay.setOnClickListener(this);
		DecimalFormat myformat=new DecimalFormat("0.00");
		String temp = myformat.format(Double.valueOf(price));
		tvPrice.setText("¥"+temp);
		tvStroe.setText("库存"+stroe+"件");
		//设置弹出窗体的View  
		this.setContentView(mMenuView);  
		//设置弹出窗体的宽  
		this.setWidth(LayoutParams.MATCH_PARENT);  
		//设置弹出窗体的高  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		//设置弹出窗体可点击  
		this.setFocusable(true);  
		//设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.AnimBottom);  
		//实例化一个ColorDrawable颜色为透明  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
		mMenuView.setOnTouchListener(new View.OnTouchListener() {    
			// Dismisses when the finger lifts above the top edge of pop_layout, on the transparent
			// area over the panel; getTop() is taken within pop_layout's parent, while the event y
			// is relative to mMenuView. Returning true consumes every touch that reaches
			// mMenuView.
			public boolean onTouch(View v, MotionEvent event) {    

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();    
				int y=(int) event.getY();    
				if(event.getAction()==MotionEvent.ACTION_UP){    
					if(y<height){   
						dismiss();    
					}    
				}                  
				return true;   
			}    
		});   
	}
	/**
	 * Same set-up for the picture-detail host, except that the price and stock strings are shown
	 * as given, without formatting or the stock label.
	 */
	public CityBuyShopCarPopupWindow(PicDetailActivity mcontext,String pic,String price,String stroe) {  
		super(mcontext);  
		LayoutInflater inflater = (LayoutInflater) mcontext  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pic=pic;
		this.price=price;
		this.stroe=stroe;
		this.mcontext=mcontext;
		mMenuView = inflater.inflate(R.layout.pop_citybuy_shopcar, null);  
		initmLoader();
		TextView  tvPrice = (TextView) mMenuView.findViewById(R.id.tvPrice);
		TextView  tvStroe = (TextView) mMenuView.findViewById(R.id.tvStroe);
		tvPay = (TextView) mMenuView.findViewById(R.id.tvPay);
		tvNumber = (TextView) mMenuView.findViewById(R.id.tvNumber);
		ImageView ivhead = (ImageView) mMenuView.findViewById(R.id.ivhead);
		ImageView ivDelete = (ImageView) mMenuView.findViewById(R.id.ivDelete);
		ImageView ivAd = (ImageView) mMenuView.findViewById(R.id.ivAd);
		imageLoader.displayImage(pic, ivhead);
		ivDelete.setOnClickListener(this);
		ivAd.setOnClickListener(this);
		tvPay.setOnClickListener(this);
		tvPrice.setText("¥"+price);
		tvStroe.setText(stroe);
		//设置弹出窗体的View  
		this.setContentView(mMenuView);  
		//设置弹出窗体的宽  
		this.setWidth(LayoutParams.MATCH_PARENT);  
		//设置弹出窗体的高  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		//设置弹出窗体可点击  
		this.setFocusable(true);  
		//设置弹出窗体动画效果  
		this.setAnimationStyle(R.style.AnimBottom);  
		//实例化一个ColorDrawable颜色为透明  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
		mMenuView.setOnTouchListener(new View.OnTouchListener() {    
			public boolean onTouch(View v, MotionEvent event) {    

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();    
				int y=(int) event.getY();    
				if(event.getAction()==MotionEvent.ACTION_UP){    
					if(y<height){   
						dismiss();    
					}    
				}                  
				return true;   
			}    
		});   
	}  
	/**
	 * Decides what the pay tap does: false adds the quantity to the saved cart, true opens the
	 * order screen for this item alone. Must be non-null, because onClick unboxes it.
	 */
	public void setIsPayNow(Boolean isPayNow){
		this.isPayNow=isPayNow;
	}
	/**
	 * Builds round-cornered placeholder display options and initialises the shared ImageLoader
	 * with default settings from the shop-detail host.
	 */
	private void initLoader() {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_nopic_head) //预加载图片
		.showImageForEmptyUri(R.drawable.ic_nopic_head)
		.showImageOnFail(R.drawable.ic_nopic_head)
		.displayer(new RoundedBitmapDisplayer(10)) //设置成圆角图片
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
		.createDefault(context);
		imageLoader.init(configuration);
	}

	/**
	 * 初始化ImageLoader
	 * 
	 */
	private void initmLoader() {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_nopic_head) //预加载图片
		.showImageForEmptyUri(R.drawable.ic_nopic_head)
		.showImageOnFail(R.drawable.ic_nopic_head)
		.displayer(new RoundedBitmapDisplayer(10)) //设置成圆角图片
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
		.createDefault(mcontext);
		imageLoader.init(configuration);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) { 
		case R.id.tvPay:
			if(context==null){
				if(!isPayNow){

					// Cart path merges with what is already stored: the product's num becomes the
					// chosen quantity plus the amount DataBase reports for the same product id, so
					// picking 2 when 3 are stored saves 5. The host's static counter and cart
					// label grow by the chosen quantity only, and the new count is also saved in
					// shared preferences under "City_Buy"/"TotalNum".
					DataBase dao=new DataBase(mcontext);
					mcontext.shopDetail.getData().setNum(num+dao.qurraySameCity(mcontext.shopDetail.getData().getId()));
					PicDetailActivity.number+=num;
					PicDetailActivity.tvShopCarNumber.setText(PicDetailActivity.number+"件");
					dao.addProductSameBuy(mcontext.shopDetail.getData());
					ZhudiSharedPreferenceUtil.setSharedPreferences(mcontext, "City_Buy", "TotalNum", PicDetailActivity.number);
				}else{
					// Direct order path: the product goes alone with num set to the chosen
					// quantity, not merged with the cart, and the bundle carries its total, shop
					// name and shop id to CityBuyOrderActivity.
					list = new ArrayList<CityBuyProduct>();

					CityBuyProduct product=mcontext.shopDetail.getData();
					product.setNum(num);
					list.add(product);
					setBootomPrice();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) list); 
					bundle.putString("price", total+"");
					bundle.putString("shopName", mcontext.shopDetail.getShopName());
					bundle.putString("shopId", mcontext.shopDetail.getData().getShopId());
					mcontext.startIntentBundleClass(bundle, CityBuyOrderActivity.class);
				}
			}else{
				// Mirrors the branch above for the shop-detail host, using that activity's static
				// counter and cart label.
				if(!isPayNow){
					
					DataBase dao=new DataBase(context);
					context.shopDetail.getData().setNum(num+dao.qurraySameCity(context.shopDetail.getData().getId()));
					CityBuyShopDetailActivity.number+=num;
					CityBuyShopDetailActivity.tvShopCarNumber.setText(CityBuyShopDetailActivity.number+"件");
					dao.addProductSameBuy(context.shopDetail.getData());
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "City_Buy", "TotalNum", CityBuyShopDetailActivity.number);
				}else{
					list = new ArrayList<CityBuyProduct>();
					CityBuyProduct product=context.shopDetail.getData();
					
					product.setNum(num);
					list.add(product);

					setBootomPrice();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) list); 
					bundle.putString("price", total+"");
					bundle.putString("shopName", context.shopDetail.getShopName());
					bundle.putString("shopId", context.shopDetail.getData().getShopId());
					context.startIntentBundleClass(bundle, CityBuyOrderActivity.class);
				}
			}
			// The popup closes after either path, for both hosts.
			dismiss();
			break;
		case R.id.ivDelete:
			if(num>1){
				num--;
				tvNumber.setText(num+"");
			}
			break;
			
		case R.id.ivAd:
				num++;
				tvNumber.setText(num+"");
			break;
			
		default: 
			break; 
		} 
	}
	/**
	 * Recomputes total from zero as the sum of price times num over list, in BigDecimal so decimal
	 * prices add exactly; a price of 12.50 with num 3 gives 37.50. list must be filled before the
	 * call.
	 */
	public void setBootomPrice(){
		total=new BigDecimal("0");
		for(int i=0;i<list.size();i++){
			total=total.add(new BigDecimal(list.get(i).getPrice()).multiply(new BigDecimal(list.get(i).getNum())));
		}
	}
}
