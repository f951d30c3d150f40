/*
 * Shows a bottom popup listing a shop number and a user number and opens the dialer with whichever
 * row is tapped. Tapping the cancel row or above the panel closes it, while choosing a number
 * leaves it open.
 */
package com.velmefen.ypk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;

public class SelectPhonePopupWindow  extends PopupWindow implements View.OnClickListener{  

	private View mMenuView; 
	private RelativeLayout rlYouPhone,rlShopPhone,rlCancel;
	private String youPhone, shopPhone;

	private Activity context;
	/**
	 * The shop number comes before the user's number in the arguments.
	 */
	public SelectPhonePopupWindow(Activity context, String shopPhone, String youPhone) {  
		super(context);  
		LayoutInflater inflater = (LayoutInflater) context  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.youPhone = youPhone;
		this. shopPhone = shopPhone;
		this. context=context;;
		mMenuView = inflater.inflate(R.layout.popup_window_call, null);  
		rlYouPhone = (RelativeLayout) mMenuView.findViewById(R.id.rlYouPhone);
		rlShopPhone = (RelativeLayout) mMenuView.findViewById(R.id.rlShopPhone);
		rlCancel = (RelativeLayout) mMenuView.findViewById(R.id.rlCancel);
		rlCancel = (RelativeLayout) mMenuView.findViewById(R.id.rlCancel);
		TextView tvYou = (TextView) mMenuView.findViewById(R.id.tvYou);
		TextView tvShop = (TextView) mMenuView.findViewById(R.id.tvShop);
		tvYou.setText(youPhone);
		tvShop.setText(shopPhone);
		rlCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		rlYouPhone.setOnClickListener(this);
		rlShopPhone.setOnClickListener(this);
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
			// Closes the popup when the finger lifts above the top of pop_layout, and consumes
			// every touch on the content view.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlYouPhone:
			goCallPhone(youPhone);
			break;
		case R.id.rlShopPhone:
			goCallPhone(shopPhone);
			break;
		default:
			break;
		}
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; a null
	 * number becomes "tel:null" through string concatenation. The activity passed to the
	 * constructor starts it.
	 */
	public void goCallPhone(String phoneNumber) {
		Uri telUri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		context.startActivity(intent);
	}
	
}
