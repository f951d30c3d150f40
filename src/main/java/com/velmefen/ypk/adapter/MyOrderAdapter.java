/*
 * Binds orders to list rows with a logo, company name, price, time, status and one action button.
 * The order's send type picks the layout branch: type 3 shows the order-number area and puts the
 * action on tvSure, and every other type uses tvCancelOrder. The first true flag among pay,
 * remove, confirm and comment picks the button text and which OrderActivity method receives the
 * row position on click. A fresh row is inflated on every call, so each row starts from the
 * layout's default visibility.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.MyOrder;
import com.velmefen.ypk.ui.mine.OrderActivity;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrder> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // ImageLoader展示图片的方式
	private OrderActivity activity;

	public MyOrderAdapter(Context context, List<MyOrder> list,
			OrderActivity activity) { // 构造函数
		this.context = context;
		this.list = list;
		this.activity = activity;
		// Logos use the same placeholder drawable while loading, for an empty URI and on failure.
		// They are drawn with rounded corners of radius 10, cached in memory and on disc, and
		// decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_ad_nopic)
				// 加载期间显示此图像
				.showImageForEmptyUri(R.drawable.ic_ad_nopic)
				// 如果此图像URI是空
				.showImageOnFail(R.drawable.ic_ad_nopic)
				// 失败时显示此图片
				.displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// convertView is ignored and a new row inflated each time. Because of this, views hidden
		// by an earlier row are not carried over, and none of them need resetting to visible.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = mInflater.inflate(R.layout.listitem_my_order, null);
		ViewHolder holder = new ViewHolder();
		holder.viewLine = convertView.findViewById(R.id.viewLine);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvOrderState = (TextView) convertView
				.findViewById(R.id.tvOrderState);
		holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.tvAverage = (TextView) convertView.findViewById(R.id.tvAverage);
		holder.tvCancelOrder = (TextView) convertView
				.findViewById(R.id.tvCancelOrder);
		holder.tvSure = (TextView) convertView.findViewById(R.id.tvSure);
		holder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
		holder.rlFacePay = (RelativeLayout) convertView.findViewById(R.id.rlFacePay);
		// The divider line is hidden only above the first row.
		if (position == 0) {
			holder.viewLine.setVisibility(View.GONE);
		}
		// Send type 3 is labelled "到店消费" (in-store consumption). It shows the order number, hides
		// tvCancelOrder and uses tvSure for the action.
		if(list.get(position).getOrderSendType() == 3){
			holder.tvAverage.setText("到店消费");
			holder.tvNo.setText(list.get(position).getOrderNo());
			holder.rlFacePay.setVisibility(View.VISIBLE);
			holder.tvCancelOrder.setVisibility(View.GONE);
			// Checked in order pay, remove, confirm, comment; only the first true flag sets text
			// and a click handler. For example, an order that can be both paid and removed shows
			// only the pay action. The listener captures the final position passed to the
			// activity.
			if (list.get(position).getCouldPay()) {
				holder.tvSure.setText(context.getResources().getString(R.string.my_order_wait_pay));
				holder.tvSure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.payMoney(position);
					}
				});
			} else if (list.get(position).getCouldRemove()) {
				holder.tvSure.setText(context.getResources().getString(R.string.cancel_order));
				holder.tvSure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.cancelOrder(position);
					}
				});
			} else if (list.get(position).getCouldConfirm()) {
				holder.tvSure.setText(context.getResources().getString(R.string.confirm_order));			
				holder.tvSure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.confirm(position);
					}
				});
			} else if (list.get(position).getCouldComment()) {
				holder.tvSure.setText(context.getResources().getString(R.string.my_order_wait_comment));			
				holder.tvSure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.comment(position);
					}
				});
			}else{
				holder.tvSure.setVisibility(View.GONE);
			}
		}else{
			// Send type 2 is labelled "购物订单" (shopping order); any other type besides 3 is
			// labelled "外卖订单" (takeaway order).
			if(list.get(position).getOrderSendType() == 2){
				holder.tvAverage.setText("购物订单");
			}else{
				holder.tvAverage.setText("外卖订单");
			}
			
			holder.rlFacePay.setVisibility(View.GONE);
			holder.tvCancelOrder.setVisibility(View.VISIBLE);
			// Same order of checks as above, applied to tvCancelOrder; when no flag is true, the
			// button is hidden.
			if (list.get(position).getCouldPay()) {
				holder.tvCancelOrder.setText(context.getResources().getString(R.string.my_order_wait_pay));
				holder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.payMoney(position);
					}
				});
			} else if (list.get(position).getCouldRemove()) {
				holder.tvCancelOrder.setText(context.getResources().getString(R.string.cancel_order));
				holder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.cancelOrder(position);
					}
				});
			} else if (list.get(position).getCouldConfirm()) {
				holder.tvCancelOrder.setText(context.getResources().getString(R.string.confirm_order));			
				holder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.confirm(position);
					}
				});
			} else if (list.get(position).getCouldComment()) {
				holder.tvCancelOrder.setText(context.getResources().getString(R.string.my_order_wait_comment));			
				holder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.comment(position);
					}
				});
			}else{
				holder.tvCancelOrder.setVisibility(View.GONE);
			}

		}
		// The logo is loaded into the row's image asynchronously through the shared ImageLoader
		// with the options built in the constructor.
		imageLoader.displayImage(list.get(position).getPreLogo(), holder.ivPic, options);
		holder.tvTitle.setText(list.get(position).getCompanyName());
		// The price is prefixed with the full-width yen sign.
		holder.tvMoney.setText("￥" + list.get(position).getPrice());
		holder.tvTime.setText(list.get(position).getCreateTime());
		holder.tvOrderState.setText(list.get(position).getOrderStatus());
		return convertView;
	}

	private class ViewHolder {
		View viewLine;
		ImageView ivPic;
		TextView tvTitle;
		TextView tvOrderState;
		TextView tvMoney;
		TextView tvTime;
		LinearLayout ll;
		TextView tvAverage;
		TextView tvCancelOrder;
		TextView tvSure;
		TextView tvNo;
		RelativeLayout rlFacePay;
	}
}
