/*
 * Shows the user's cards as one list split into three consecutive ranges, whose sizes come from
 * the constructor: activated cards, cards not yet activated, and card applications. getView picks
 * each row's look and click action from the range its position falls in, and passes actions to the
 * owning MyCardNewActivity. The row's original card background and number text size are captured
 * on first inflation, so rows reused across ranges can restore them.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.MyCard;
import com.velmefen.ypk.ui.card.MyCardNewActivity;

import java.util.List;

public class MyCardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MyCard> list;
	private Context context;
	/**
	 * These are range lengths, e.g. with 2 and 1, positions 0–1 are activated cards and position 2
	 * is unactivated. The application range is every position from activatList + unActivatList
	 * onward.
	 */
	private int activatList,unActivatList,cardAppList;
	private MyCardNewActivity activity;

	public MyCardAdapter(MyCardNewActivity activity, Context context, List<MyCard> list, 
			int activatList, int unActivatList, int cardAppList) {
		this.context = context;
		this.activatList = activatList;
		this.unActivatList = unActivatList;
		this.cardAppList = cardAppList;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCard getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_mycard, null);
			holder = new ViewHolder();
			holder.rllyUnbund = (RelativeLayout) convertView
					.findViewById(R.id.rllyUnbund);
			holder.llCard = (LinearLayout) convertView
					.findViewById(R.id.llCard);
			holder.tvCardNumber = (TextView) convertView
					.findViewById(R.id.tvCardNumber);
			holder.tvFrozen = (TextView) convertView
					.findViewById(R.id.tvFrozen);
			holder.tvCardUnbund = (TextView) convertView
					.findViewById(R.id.tvCardUnbund);
			// These are read from the freshly inflated layout before any per-item change, so they
			// hold the layout defaults.
			holder.cardBackground = holder.llCard.getBackground();
			// getTextSize returns pixels, which is why the restore below uses COMPLEX_UNIT_PX
			// rather than the default sp unit used by setTextSize(17) and setTextSize(14).
			holder.cardNumberSize = holder.tvCardNumber.getTextSize();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The frozen state is applied first; the range branches below can overwrite its background
		// and tvFrozen.
		if (list.get(position).isFrozen()) {
			holder.tvFrozen.setVisibility(View.VISIBLE);
			holder.tvCardUnbund.setText("解除绑定");
			holder.llCard.setBackgroundResource(R.drawable.rectangle_gray_card_dong);
		} else {
			holder.tvFrozen.setVisibility(View.GONE);
		}
		if (position >= activatList && position < activatList + unActivatList) {
			holder.llCard.setBackgroundResource(R.drawable.rectangle_gray_card_nor);
			holder.tvCardNumber.setText(getItem(position).getHideCardNo());
			holder.tvCardNumber.setTextSize(17);
			holder.tvCardUnbund.setVisibility(View.VISIBLE);
			holder.tvCardUnbund.setText("激活");
			holder.tvFrozen.setVisibility(View.VISIBLE);
			holder.tvFrozen.setText("未收到优品卡");
			holder.rllyUnbund.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					activity.jihuo();
				}
			});
		}else if (position >= activatList + unActivatList) {
			holder.llCard.setBackgroundResource(R.drawable.rectangle_gray_card_nor);
			holder.tvCardNumber.setText("申领优品卡成功，请耐心等待，注意查收！");
			holder.tvCardNumber.setTextSize(14);
			holder.tvCardUnbund.setVisibility(View.GONE);
			// Clearing the listener stops a reused row from keeping an action from a card it
			// showed before.
			holder.rllyUnbund.setOnClickListener(null);
		} else {
			// Frozen cards keep the gray background set above; other cards get back the cached
			// original.
			if (!list.get(position).isFrozen()) {
				holder.llCard.setBackgroundDrawable(holder.cardBackground);
			}
			holder.tvCardNumber.setText(getItem(position).getHideCardNo());
			holder.tvCardNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.cardNumberSize);
			holder.tvCardUnbund.setVisibility(View.VISIBLE);
			holder.tvCardUnbund.setText("解除绑定");
			holder.rllyUnbund.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// position is final, so when tapped the listener looks up the card at this row
					// and passes its id.
					activity.jiebang(getItem(position).getId());
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rllyUnbund;
		LinearLayout llCard;
		TextView tvCardNumber;
		TextView tvFrozen;
		TextView tvCardUnbund;
		Drawable cardBackground;
		float cardNumberSize;
	}

}
