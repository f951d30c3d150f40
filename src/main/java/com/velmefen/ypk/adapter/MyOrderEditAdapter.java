/*
 * Binds orders to rows of the same order layout in an edit mode, adding a selection marker for
 * orders that can be cancelled. Tapping the marker flips the order's flag in the shared list and
 * calls notifyDataSetChanged, so every row is rebuilt from the updated flags. The action button
 * follows the same pay, remove, confirm, comment priority and forwards the row position to
 * OrderActivity.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.MyOrder;
import com.velmefen.ypk.ui.mine.OrderActivity;

import java.util.List;

public class MyOrderEditAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrder> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // ImageLoader展示图片的方式
	private OrderActivity activity;

	public MyOrderEditAdapter(Context context, List<MyOrder> list,
			OrderActivity activity) { // 构造函数
		this.context = context;
		this.list = list;
		this.activity = activity;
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
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so marker visibility and background never leak
		// from one order to another.
		convertView = mInflater.inflate(R.layout.listitem_my_order, null);
		ViewHolder holder = new ViewHolder();
		holder.viewLine = convertView.findViewById(R.id.viewLine);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
		holder.ivChoice = (ImageView) convertView.findViewById(R.id.ivChoice);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvOrderState = (TextView) convertView
				.findViewById(R.id.tvOrderState);
		holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.tvCancelOrder = (TextView) convertView
				.findViewById(R.id.tvCancelOrder);
		if (position == 0) {
			holder.viewLine.setVisibility(View.GONE);
		}
		// The marker is made visible only for orders whose cancel flag is true. The selected
		// background is applied when the order's flag is set; otherwise the layout's default
		// stays.
		if (list.get(position).getCouldCancel()) {
			holder.ivChoice.setVisibility(View.VISIBLE);
			if (list.get(position).getFlag()) {
				holder.ivChoice.setBackgroundResource(R.drawable.ic_nowifi);
			}
			// The click toggles the flag on the MyOrder object in the list itself, so the
			// selection survives rebuilds. notifyDataSetChanged then re-runs getView so the marker
			// redraws.
			holder.ivChoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					list.get(position).setFlag(
							!list.get(position).getFlag()); // 将状态改变
					notifyDataSetChanged();
				}
			});
		}
		imageLoader.displayImage(list.get(position).getPreLogo(), holder.ivPic,
				options);
		holder.tvTitle.setText(list.get(position).getCompanyName());
		holder.tvMoney.setText("￥" + list.get(position).getPrice());
		holder.tvTime.setText(list.get(position).getCreateTime());
		holder.tvOrderState.setText(list.get(position).getOrderStatus());
		// The first true flag among pay, remove, confirm and comment picks the button text and the
		// OrderActivity call. For example, a confirmable order that can also be commented on shows
		// only the confirm action.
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
			// With no actionable flag, the button is hidden.
			holder.tvCancelOrder.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		View viewLine;
		ImageView ivPic;
		ImageView ivChoice;
		TextView tvTitle;
		TextView tvOrderState;
		TextView tvMoney;
		TextView tvTime;
		LinearLayout ll;
		TextView tvCancelOrder;
	}
}
