/*
 * Shows a user's bank cards as reusable rows whose views are cached in a ViewHolder stored on the
 * row's tag. Each row shows the bank, card type, a card number (the hidden form, or the last
 * digits as a fallback) and a quick-pay badge. The unbind button hands the card's id and hidden
 * number back to BankCarBagActivity.jiebang, which does the actual unbinding.
 */
package com.velmefen.ypk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.model.BankCard;
import com.velmefen.ypk.ui.bank.BankCarBagActivity;

import java.util.List;

/**
 * 银行卡卡包列表：银行名、卡类型、隐藏的卡号、快捷支付标记，每张卡带一个解绑按钮
 */
public class BanCarAdapter extends BaseAdapter {
	private BankCarBagActivity activity;
	private Context context;
	private List<BankCard> list;
	private LayoutInflater mInflater;

	public BanCarAdapter(BankCarBagActivity activity, Context context, List<BankCard> list) {
		this.activity = activity;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public BankCard getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when there is no recycled row; a recycled row keeps its holder on its
			// tag.
			convertView = mInflater.inflate(R.layout.listitem_bank_card, null);
			holder = new ViewHolder();
			holder.tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
			holder.tvCardType = (TextView) convertView.findViewById(R.id.tvCardType);
			holder.tvCardNo = (TextView) convertView.findViewById(R.id.tvCardNo);
			holder.tvQuickPay = (TextView) convertView.findViewById(R.id.tvQuickPay);
			holder.tvUnbind = (TextView) convertView.findViewById(R.id.tvUnbind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final so the click listener below captures this card, not whichever card the row shows
		// later.
		final BankCard card = getItem(position);
		holder.tvBankName.setText(card.getBankName());
		holder.tvCardType.setText(card.getCardType());
		// 有隐藏卡号时显示它，否则只显示尾号
		if (card.getCardNoHidden() != null && card.getCardNoHidden().length() > 0) {
			holder.tvCardNo.setText(card.getCardNoHidden());
		} else {
			// The fallback formats the bank_card_end string resource with the last digits, or with
			// "" when those are null.
			holder.tvCardNo.setText(context.getString(R.string.bank_card_end,
					card.getCardNoEnd() == null ? "" : card.getCardNoEnd()));
		}
		// isQuickPay 为 null 时按否处理
		if (Boolean.TRUE.equals(card.getIsQuickPay())) {
			holder.tvQuickPay.setVisibility(View.VISIBLE);
		} else {
			// Hiding in the else branch matters for recycled rows that showed the badge for an
			// earlier card.
			holder.tvQuickPay.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row's button always targets the card
		// it currently shows.
		holder.tvUnbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the hidden number even when it is empty and the row showed only the last
				// digits.
				activity.jiebang(card.getId(), card.getCardNoHidden());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvBankName;
		TextView tvCardType;
		TextView tvCardNo;
		TextView tvQuickPay;
		TextView tvUnbind;
	}
}
