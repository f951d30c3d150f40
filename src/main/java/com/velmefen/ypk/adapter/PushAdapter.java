/*
 * Lists stored push messages with their title and date, and reuses rows through a ViewHolder tag.
 * Tapping a row picks a destination by message type: 1 opens ShopDetailActivity with the message
 * id, 3 and 5 open ZxingWebViewActivity with the id as its url, and 4 opens OrderDetailActivity
 * with the id and type "1". Before starting the screen, each of these cases calls
 * DataBase.updatePushMessage with the title, the type number, the id and 1. Any other type does
 * nothing when tapped.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.model.PushMessage;
import com.velmefen.ypk.ui.common.ZxingWebViewActivity;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.mine.OrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 本类描述：推送消息列表适配器
 */
@SuppressLint("InflateParams") 
public class PushAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PushMessage> list;
    
    public PushAdapter(Context context, List<PushMessage> list) {
        this.context = context;
        this.list = list;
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
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_push, null);
			holder = new ViewHolder();
			holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.rlPush = (RelativeLayout) convertView.findViewById(R.id.rlPush);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvContext.setText(list.get(position).getMessageTitle());
		// A new formatter is made on every bind; getMessageTime must be a numeric string, which
		// Long.valueOf turns into epoch milliseconds, so 86400000 formats as 1970-01-02 in UTC.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		holder.tvTime.setText(mSimpleDateFormat.format(Long.valueOf(list.get(position)
				.getMessageTime())));
		
		// The listener is attached again on every bind, so a recycled row routes to the message it
		// shows now.
		holder.rlPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// A DataBase is created on every tap, before the type is checked, even when no
				// case matches.
				DataBase dao = new DataBase(context);
				switch (list.get(position).getMessageType()) {
				case 1: // 1.店铺
					bundle.putString("id", list.get(position).getMessageId());
					intent.putExtras(bundle);
					intent.setClass(context, ShopDetailActivity.class);
					// Passes the title, the case's own type number, the id and 1.
					dao.updatePushMessage(list.get(position).getMessageTitle(), 
							1, list.get(position).getMessageId(), 1);
					context.startActivity(intent);
					break;
				case 3: // 3.网页链接
					bundle.putString("url", list.get(position).getMessageId());
					intent.putExtras(bundle);
					intent.setClass(context, ZxingWebViewActivity.class);
					dao.updatePushMessage(list.get(position).getMessageTitle(), 
							3, list.get(position).getMessageId(), 1);
					context.startActivity(intent);
					break;
				case 4: // 4.订单
					bundle.putString("id", list.get(position).getMessageId());
					// OrderDetailActivity also receives type "1" along with the order id.
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					intent.setClass(context, OrderDetailActivity.class);
					dao.updatePushMessage(list.get(position).getMessageTitle(), 
							4, list.get(position).getMessageId(), 1);
					context.startActivity(intent);
					break;
				// Type 5 follows the same path as type 3 but records 5 as its type.
				case 5:
					bundle.putString("url", list.get(position).getMessageId());
					intent.putExtras(bundle);
					intent.setClass(context, ZxingWebViewActivity.class);
					dao.updatePushMessage(list.get(position).getMessageTitle(), 
							5, list.get(position).getMessageId(), 1);
					context.startActivity(intent);
					break;
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views; rlPush is the tap target for the whole row.
	 */
	private class ViewHolder {
		TextView tvContext, tvTime;
		RelativeLayout rlPush;
	}
}
