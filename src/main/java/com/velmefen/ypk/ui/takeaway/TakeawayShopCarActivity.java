/*
 * Shows a takeaway cart that arrives in the "shoplist" extra, keeps its money totals in
 * BigDecimal, and submits it as an order. initView computes the starting totals once, from the
 * list and the "sendPrice" extra, and writes them into tvTotal, tvPack and tvShopCarNumber. After
 * that, setAddNum, setDeleteNum and deleteProduct take a list position and update those texts by
 * parsing the shown values back, so the TextViews and the total field together hold the running
 * state. Requests go through processThread, and both prepareURL and parseResponseData branch on
 * activityType: 0 fetches the default address and 1 saves the order. The address id comes from the
 * default-address reply or from ManageAddressActivity's result, and flag keeps onResume from
 * replacing a picked address.
 */
package com.velmefen.ypk.ui.takeaway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.ShopProductCarAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Address;
import com.velmefen.ypk.model.Order;
import com.velmefen.ypk.model.ShopProduct;
import com.velmefen.ypk.model.UserAddress;
import com.velmefen.ypk.model.parser.AddressParser;
import com.velmefen.ypk.model.parser.OrderParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.EditAddressActivity;
import com.velmefen.ypk.ui.mine.ManageAddressActivity;
import com.velmefen.ypk.ui.mine.PositionAddressActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TakeawayShopCarActivity extends TemplateActivity implements
View.OnClickListener{

	private ListView listView;
	private Context context;
	private List<ShopProduct> list;
	private ShopProductCarAdapter adapter;
	private MessageParameter mp;
	/**
	 * Address id sent as addressId with the order; it stays null until a default address or a
	 * picked address has arrived.
	 */
	private String id;
	/**
	 * Running item count shown in tvShopCarNumber; it starts from totalNum in initView and is
	 * changed by each add, decrease and delete.
	 */
	private int total;
	/**
	 * Becomes true once an address is picked in onActivityResult, which runs before onResume, so
	 * the default-address request is skipped and does not overwrite the pick.
	 */
	private Boolean flag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeaway_shop_car);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!flag){
			getAddress();
		}
		
	}

	private void initView() {
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Hands the edited list back to the caller with result code 1, so quantities
				// changed here are kept; onBackPressed does the same.
				bundle.putSerializable("shoplist", (Serializable)list);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});

		// 获得购物车中的商品列表
		list = (List<ShopProduct>) getIntent().getSerializableExtra("shoplist");
		// For each product the total gains (price + pack price) × quantity, while packet gains
		// only pack price × quantity; price "12.5", pack "1" and number 2 add 27 to the total and
		// 2 to packet.
		BigDecimal totalprice = new BigDecimal("0");
		int totalNum = 0;
		BigDecimal packet = new BigDecimal("0");
		// The "shoplist" extra must be present, or this loop fails on a null list.
		for (ShopProduct product : list) {
			BigDecimal num0= new BigDecimal(product.getPriceShow());
			BigDecimal num1 = new BigDecimal(product.getNumber());
			BigDecimal num2 = num0.multiply(num1);
			
			BigDecimal num3 = new BigDecimal(product.getPackPriceShow());
			
			
			BigDecimal num4 = num3.multiply(num1);
			
			totalprice = totalprice.add(num2.add(num4));
			
			packet = packet.add(num4);
			
			totalNum += product.getNumber();
		}
		
		// The delivery fee goes into both packet and the total, so tvPack shows pack fees plus
		// delivery; the extra must be a numeric string for BigDecimal to parse.
		BigDecimal num5 = new BigDecimal(getIntent().getStringExtra("sendPrice"));
		packet = packet.add(num5);
		totalprice = totalprice.add(num5);
		((TextView) findViewById(R.id.tvTotal)).setText("" + totalprice);
		((TextView) findViewById(R.id.tvShopCarNumber)).setText(totalNum + "");
		((TextView) findViewById(R.id.tvPack)).setText(""+packet);
		setText(R.id.tvTitle, R.string.shopcar);
		
		setText(R.id.tvShopName, getIntent().getStringExtra("name"));
		setText(R.id.tvPeiSong, "配送费：" + num5 + "元");
		total = totalNum;
		setText(R.id.tvPay, R.string.pay);

		findViewById(R.id.tvPay).setOnClickListener(this);
		findViewById(R.id.ivModifyAddress).setOnClickListener(this);
		findViewById(R.id.rllyAdres).setOnClickListener(this);
		findViewById(R.id.rllyLocatin).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ShopProductCarAdapter(this, context, list);

		listView.setAdapter(adapter);

	}

	// 获取地址信息
	private void getAddress() {
		// Type 0 selects "/address/defaultOne" in prepareURL and the address branch in
		// parseResponseData; the token is read from the "user" preferences.
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new AddressParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context,
						"user", "token"));
	}

	@Override
	public void onBackPressed() {
		// 完成返回按钮功能
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("shoplist", (Serializable)list);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// 解析个人默认地址
			UserAddress userAddress = (UserAddress) mp.messageInfo;
			// With no default address, tvAddress keeps its empty text, so the pay check in onClick
			// asks for an address first.
			if (userAddress == null) {
				visibility(R.id.llnoAddress);
				gone(R.id.lilyEdit);
			} else {
				visibility(R.id.lilyEdit);
				gone(R.id.llnoAddress);
				this.id = userAddress.getId();
				((TextView) findViewById(R.id.tvAddress)).setText(userAddress
						.getAddress());
				((TextView) findViewById(R.id.tvUserName)).setText(userAddress
						.getContact());
				((TextView) findViewById(R.id.tvPhone)).setText(userAddress
						.getPhone());
			}

		} 
		else if(mp.activityType==1){
			//这里是点击支付后跳转到支付页面
			//把金额传给订单支付页面
			Order order=(Order)mp.messageInfo;
			Bundle bundle=new Bundle();
			// The pay page receives the shown texts, so it reflects every add, decrease and delete
			// made here.
			bundle.putString("totalPay", ((TextView) findViewById(R.id.tvTotal)).getText().toString());
			bundle.putString("packMoney", ((TextView) findViewById(R.id.tvPack)).getText().toString());
			
			bundle.putSerializable("order", order);
			bundle.putString("id", getIntent().getStringExtra("id"));
			startIntentBundleClass(bundle, TakeAwayOrderPayActivity.class);
		}

	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Error replies must carry an Integer code; a code outside the listed ones gets only
		// whatever the superclass shows.
		int errCode = (Integer) mp.messageInfo;
		if (errCode == 4001) {
			ZhudiToastSingle.showToast(context, R.string.error_verification4001,
					false);
		} else if (errCode == 3008) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3008,
					false);
		} else if (errCode == 2001) {
			ZhudiToastSingle
					.showToast(context, R.string.error_face2001, false);
		} else if (errCode == 3011) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3011,
					false);
		} else if (errCode == 3004) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3004,
					false);
		} else if (errCode == 3012) {
			ZhudiToastSingle.showToast(context, R.string.error_verification3012,
					false);

		} else if (errCode == 1040) {
			ZhudiToastSingle.showToast(context, R.string.error_verification1040,
					false);
		} else if (errCode == 9999) {
			ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {

		// Any type other than 0 or 1 yields a null path.
		return mp.activityType == 0 ? "/address/defaultOne"
				: mp.activityType==1?"/order/saveOrder":null;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivModifyAddress:
			// 代表选择地址收发货地址
			Intent intent = new Intent(this, ManageAddressActivity.class);
			// Request code 1 is the one onActivityResult matches when the chosen address comes
			// back.
			intent.addFlags(1);
			startActivityForResult(intent, 1);

			break;
		case R.id.rllyLocatin:
			// 点击了地址，进入地图定位
			startIntentClass(PositionAddressActivity.class);
			break;
		case R.id.rllyAdres:
			// 点击了地址，进入编辑地址
			startIntentClass(EditAddressActivity.class);
			break;
		case R.id.tvPay:
			// 点击支付后，需要把相关数据传入过去
			if (((TextView) findViewById(R.id.tvAddress)).getText().toString().equals("")) {
				ZhudiToastSingle.showToast(context, R.string.address_first, false);
			} else if (list == null || list.size() == 0) {
				ZhudiToastSingle
						.showToast(context, R.string.choice_product_first, false);
			} else {
				payMoney();

			}
			break;
		}

	}

	// 接收从ManageAddressActivity的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1, and data must carry an Address under "result".
		if (requestCode == 1 && resultCode == 1) {
			// 接收选中的数据,放置在地址信息存放处
			Address address = (Address) data.getExtras().getSerializable(
					"result");
			this.id = address.getId();
			((TextView) findViewById(R.id.tvAddress)).setText(address
					.getAddress());
			((TextView) findViewById(R.id.tvUserName)).setText(address
					.getContact());
			((TextView) findViewById(R.id.tvPhone)).setText(address
					.getPhone());
			// 返回数据时表示不再获取地址信息
			flag = true;
		}
	}

	// 提交订单，预订购物车中的商品
	private void payMoney() {

		mp = new MessageParameter();
		mp.activityType = 1;
		mp.stringParams = new HashMap<String, String>();

		String shopId = getIntent().getStringExtra("id");
		mp.stringParams.put("shopId", shopId);
		// Ids and quantities are joined in the same order, so ids A and B with numbers 2 and 1
		// become "A,B" and "2,1".
		String proIds = "";
		String quantitys = "";
		for (int i = 0; i < list.size(); i++) {
			proIds += list.get(i).getId() + ",";
			quantitys += list.get(i).getNumber() + ",";
		}

		// Drops the trailing comma; onClick only calls this with a non-empty list, because an
		// empty string would make substring(0, -1) throw.
		proIds = proIds.substring(0, proIds.length() - 1);
		quantitys = quantitys.substring(0, quantitys.length() - 1);

		mp.stringParams.put("proIds", proIds);
		mp.stringParams.put("quantitys", quantitys);

		// 获取地址id
		mp.stringParams.put("addressId", id);

		mp.stringParams.put("fromBy", "ANDROID");
		
		// The sign covers the same keys and values that are put into the request parameters.
		mp.stringParams.put("sign", ApiCore.sign("shopId",shopId,"proIds",proIds,"quantitys",quantitys,"addressId",id,"fromBy","ANDROID"));
		

		// Type 1 posts to "/order/saveOrder", and OrderParser's Order is handled by the type-1
		// branch of parseResponseData.
		processThread(
				mp,
				new OrderParser(),
				ZhudiSharedPreferenceUtil.getSharedPreferences(context,
						"user", "token"));

	}

	// 添加购物车数量
	public void setAddNum(int position) {
		Log.i("test", position + "");
		// For a limited product, limitCount is parsed as an int; at or above the limit only a
		// toast appears and nothing changes.
		if (list.get(position).getLimit()) {
			
				Integer a = Integer.parseInt(list.get(position)
						.getLimitCount());
				Integer b = list.get(position)
						.getNumber();
				if (b >= a) {
					ZhudiToastSingle.showToast(context, "此商品单账户只能购买"
							+ (a) + "件", false);
				}else{
					list.get(position)
					.setNumber(
							list.get(position)
									.getNumber() + 1);
					// Instead of recomputing, the shown totals are read back and one unit's price
					// plus pack price is added; tvTotal "27" with price 12.5 and pack 1 becomes
					// "40.5", and tvPack "2" becomes "3".
					BigDecimal num0 = new BigDecimal(
							((TextView) findViewById(R.id.tvPack))
									.getText().toString());

					BigDecimal num1 = new BigDecimal(
							((TextView) findViewById(R.id.tvTotal))
									.getText().toString());
					BigDecimal num2 = new BigDecimal(
							list.get(position).getPriceShow());
					BigDecimal num3 = new BigDecimal(
							list.get(position).getPackPriceShow());
					((TextView) findViewById(R.id.tvTotal))
					.setText(""
							+ (num1.add(num2.add(num3))
									.doubleValue()));
					adapter.notifyDataSetChanged();
					total++;
					((TextView) findViewById(R.id.tvShopCarNumber))
					.setText(total + "");
					((TextView) findViewById(R.id.tvPack))
					.setText(""
							+ (num0.add(num3)));
				}
		}else {
			list.get(position).setNumber(list.get(position).getNumber() + 1);
			BigDecimal num0 = new BigDecimal(
					((TextView) findViewById(R.id.tvPack))
							.getText().toString());

			BigDecimal num1 = new BigDecimal(
					((TextView) findViewById(R.id.tvTotal))
							.getText().toString());
			BigDecimal num2 = new BigDecimal(
					list.get(position).getPriceShow());
			BigDecimal num3 = new BigDecimal(
					list.get(position).getPackPriceShow());
			((TextView) findViewById(R.id.tvTotal))
					.setText(""
							+ (num1.add(num2.add(num3)).doubleValue()));
			adapter.notifyDataSetChanged();
			total++;
			((TextView) findViewById(R.id.tvShopCarNumber)).setText(total
					+ "");
			((TextView) findViewById(R.id.tvPack)).setText(""
					+ (num0.add(num3)));
		}

	}

	// 购物车减少数量

	public void setDeleteNum(int position) {
		Log.i("test", position + "");
		// Decreases only when the cart holds more than one item overall and this line holds more
		// than one, so the last unit of a product is removed through deleteProduct instead.
		if(total>1){
			if (list.get(position).getNumber() > 1) {
			total--;
			// Subtracts one unit's price plus pack price from the total and the pack price from
			// tvPack, mirroring setAddNum.
			BigDecimal num0 = new BigDecimal(
					((TextView) findViewById(R.id.tvPack))
							.getText().toString());
			BigDecimal num1 = new BigDecimal(
					((TextView) findViewById(R.id.tvTotal))
							.getText().toString());
			BigDecimal num2 = new BigDecimal(
					list.get(position).getPriceShow());
			BigDecimal num3 = new BigDecimal(
					list.get(position).getPackPriceShow());
			
			((TextView) findViewById(R.id.tvTotal))
					.setText(""
							+ (num1.subtract(num2.add(num3))
									.doubleValue()));

			((TextView) findViewById(R.id.tvPack))
					.setText(""
							+ (num0.subtract(num3)));
			((TextView) findViewById(R.id.tvShopCarNumber))
					.setText(total + "");

			list.get(position)
					.setNumber(
							list.get(position).getNumber() - 1);
			if (list.get(position).getNumber() == 0){
				list.remove(position);
			}
			adapter.notifyDataSetChanged();
		}
		}
		
	}

	// 从购物车中删除某一个商品
	public void deleteProduct(int position) {
		Log.i("test", position + "");
		// Removes the whole line at once: (price + pack) × number from the total and pack × number
		// from tvPack; number 2 at 12.5 and 1 takes 27 and 2 away.
		BigDecimal num0 = new BigDecimal(
				((TextView) findViewById(R.id.tvPack))
						.getText().toString());
		BigDecimal num1 = new BigDecimal(
				((TextView) findViewById(R.id.tvTotal))
						.getText().toString());
		BigDecimal num2 = new BigDecimal(
				list.get(position).getPriceShow());
		BigDecimal num3 = new BigDecimal(
				list.get(position).getPackPriceShow());
		BigDecimal num4 = new BigDecimal(
				list.get(position).getNumber());
		((TextView) findViewById(R.id.tvTotal))
				.setText(""
						+ (num1.subtract((num2.add(num3)).multiply(num4))
								.doubleValue()));

		((TextView) findViewById(R.id.tvPack)).setText(""
				+ (num0.subtract(num3.multiply(num4))));
		if (list != null && list.size() > 0) {
			// The count is reduced before remove, while the item's number can still be read.
			total = total - list.get(position).getNumber();
			list.remove(position);
			adapter.notifyDataSetChanged();
			((TextView) findViewById(R.id.tvShopCarNumber))
					.setText(total + "");
		}
		if (list == null || list.size() == 0) {
			ZhudiToastSingle.showToast(context, "购物车清空", false);
			// Hides the bottom bar once the cart is empty, so pay can no longer be tapped.
			gone(R.id.bottom);
		}

	}
}
