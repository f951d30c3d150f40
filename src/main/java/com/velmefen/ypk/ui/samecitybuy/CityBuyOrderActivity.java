/*
 * Confirms a same-city purchase by listing the chosen products, a delivery address and the total,
 * then submitting the order. While no address has been picked, each onResume fetches the default
 * address (request 0). Once the user picks one in the address manager, addressPicked stops it
 * being overwritten. Pay checks the address and products, and saveOrder posts request 1. On
 * success the ordered products leave the local cart, the stored cart count drops, and the payment
 * page opens while this page finishes.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CityBuyOrderAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Address;
import com.velmefen.ypk.model.CityBuyProduct;
import com.velmefen.ypk.model.Order;
import com.velmefen.ypk.model.UserAddress;
import com.velmefen.ypk.model.parser.AddressParser;
import com.velmefen.ypk.model.parser.OrderParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.mine.ManageAddressActivity;
import com.velmefen.ypk.ui.takeaway.TakeAwayOrderPayActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 同城购确认订单：商品清单、收货地址、合计，提交后进入订单支付。
 * 调用方(购物车、立即购买)传 "list"(选中的 CityBuyProduct)、"price"(合计)、"shopName"、"shopId"。
 */
public class CityBuyOrderActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context;
	/**
	 * Comes from the "list" extra and can be null; the pay check treats null like an empty list.
	 */
	private List<CityBuyProduct> list;
	private MessageParameter mp;
	/** 收货地址id */
	private String addressId;
	/** 从地址管理选过地址后，不再用默认地址覆盖 */
	private boolean addressPicked = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy_order);
		MainApplication.getInstance().addActivity(this);
		context = this;
		list = (List<CityBuyProduct>) getIntent().getSerializableExtra("list");

		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.citybuy_order_title);
		setText(R.id.tvShopName, getIntent().getStringExtra("shopName"));
		String price = getIntent().getStringExtra("price");
		// A missing or empty price shows as 0.00; otherwise the string is formatted to two
		// decimals, so "12.5" shows as 12.50.
		setText(R.id.tvTotal, new DecimalFormat("0.00").format(new BigDecimal(
				price == null || price.length() == 0 ? "0" : price)));
		findViewById(R.id.tvPay).setOnClickListener(this);
		findViewById(R.id.llnoAddress).setOnClickListener(this);
		findViewById(R.id.lilyEdit).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.lvProduct);
		listView.setAdapter(new CityBuyOrderAdapter(this, context, list));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from the address picker; without this flag the default
		// address would replace the user's choice.
		if (!addressPicked) {
			mp = new MessageParameter();
			mp.activityType = 0;
			processThread(mp, new AddressParser(), token());
		}
	}

	private String token() {
		return ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llnoAddress:
		case R.id.lilyEdit:
			// 选择收货地址，结果码1带回 "result"(Address)
			Intent intent = new Intent(this, ManageAddressActivity.class);
			intent.addFlags(1);
			startActivityForResult(intent, 1);
			break;
		case R.id.tvPay:
			// Checks run in order: address first, then a non-empty product list.
			if (addressId == null) {
				ZhudiToastSingle.showToast(context, R.string.address_first, false);
			} else if (list == null || list.size() == 0) {
				ZhudiToastSingle.showToast(context, R.string.choice_product_first, false);
			} else {
				saveOrder();
			}
			break;
		default:
			break;
		}
	}

	/** 提交订单：商品id与数量各自逗号连接，顺序一致 */
	private void saveOrder() {
		String shopId = getIntent().getStringExtra("shopId");
		String proIds = "";
		String quantitys = "";
		// Ids and quantities are joined in the same index order. For example, product A with 2
		// units and B with 1 unit give proIds "A,B" and quantitys "2,1".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				proIds += ",";
				quantitys += ",";
			}
			proIds += list.get(i).getId();
			quantitys += list.get(i).getNum();
		}
		mp = new MessageParameter();
		mp.activityType = 1;
		mp.view = findViewById(R.id.tvPay);
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("shopId", shopId);
		mp.stringParams.put("proIds", proIds);
		mp.stringParams.put("quantitys", quantitys);
		mp.stringParams.put("addressId", addressId);
		mp.stringParams.put("fromBy", "ANDROID");
		// The signature covers the same five parameters, with the same values, as the form fields.
		mp.stringParams.put("sign", ApiCore.sign("shopId", shopId, "proIds", proIds,
				"quantitys", quantitys, "addressId", addressId, "fromBy", "ANDROID"));
		processThread(mp, new OrderParser(), token());
	}

	private void showAddress(String id, String contact, String phone, String address) {
		// Setting addressId here is what the pay check and saveOrder depend on.
		addressId = id;
		gone(R.id.llnoAddress);
		visibility(R.id.lilyEdit);
		setText(R.id.tvUserName, contact);
		setText(R.id.tvPhone, phone);
		setText(R.id.tvAddress, address);
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			UserAddress userAddress = (UserAddress) mp.messageInfo;
			// A default address that arrives after the user has picked one is ignored.
			if (userAddress != null && !addressPicked) {
				showAddress(userAddress.getId(), userAddress.getContact(),
						userAddress.getPhone(), userAddress.getAddress());
			}
		} else if (mp.activityType == 1) {
			// The cart is cleaned before leaving, so the products just ordered are gone from it.
			removeFromCar();
			Order order = (Order) mp.messageInfo;
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			// Passes on the total already formatted on this page; packMoney is fixed at "0" for
			// these orders.
			bundle.putString("totalPay", getTextView(R.id.tvTotal));
			bundle.putString("packMoney", "0");
			bundle.putString("id", getIntent().getStringExtra("shopId"));
			startIntentBundleClass(bundle, TakeAwayOrderPayActivity.class);
			finish();
		}
	}

	/** 已下单的商品移出购物车，购物车件数随之减少 */
	private void removeFromCar() {
		DataBase dao = new DataBase(context);
		String saved = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "City_Buy", "TotalNum");
		int totalNum = 0;
		// A missing or non-numeric stored count is treated as 0.
		try {
			totalNum = Integer.parseInt(saved);
		} catch (NumberFormatException e) {
			totalNum = 0;
		}
		for (CityBuyProduct product : list) {
			// Only products found in the cart are deleted, and each one's returned quantity is
			// subtracted. For example, a stored count of 5 minus 2 in the cart leaves 3.
			int inCar = dao.qurraySameCity(product.getId());
			if (inCar > 0) {
				dao.deleteCityBuy(product.getId());
				totalNum -= inCar;
			}
		}
		// Clamped so the stored cart count never goes below zero.
		ZhudiSharedPreferenceUtil.setSharedPreferences(context, "City_Buy", "TotalNum",
				Math.max(totalNum, 0));
	}

	@Override
	protected void parseNullData(MessageParameter mp) {
		super.parseNullData(mp);
		// 没有默认地址
		if (mp.activityType == 0 && !addressPicked) {
			// Clearing addressId makes the pay button ask for an address again.
			addressId = null;
			visibility(R.id.llnoAddress);
			gone(R.id.lilyEdit);
		}
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		if (mp.activityType == 1) {
			// Only the order submission gets a toast here: the server's message if there is one,
			// otherwise the generic error string.
			if (mp.errorInfo != null && mp.errorInfo.length() > 0) {
				ZhudiToastSingle.showToast(context, mp.errorInfo, false);
			} else {
				ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1 && data != null) {
			// The address manager returns result code 1 with the chosen Address under "result".
			Address address = (Address) data.getExtras().getSerializable("result");
			addressPicked = true;
			showAddress(address.getId(), address.getContact(), address.getPhone(),
					address.getAddress());
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			// The default-address request needs no query parameters; the order save sends its
			// parameters through mp.stringParams.
			return "/address/defaultOne";
		} else if (mp.activityType == 1) {
			return "/soa/order/save";
		}
		return null;
	}
}
