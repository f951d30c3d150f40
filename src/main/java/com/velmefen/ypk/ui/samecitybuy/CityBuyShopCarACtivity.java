/*
 * Shopping cart for a same-city shop: loads the stored cart items from the local database and lets
 * the user tick items, change quantities or delete items, with the ticked total shown at the
 * bottom. Every item starts ticked, and the select-all button flips all of them at once;
 * setBootomPrice recomputes total after each change. setAddNum and setDeleteNum index list
 * directly, while the long-press delete handler subtracts one from its position. Each change also
 * updates totalNum and stores it in shared preferences under City_Buy/TotalNum. Pay passes the
 * ticked items and the total to CityBuyOrderActivity.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CityBuyShopCarAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CityBuyProduct;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiPullListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 同城购购物车Activity
 */
public class CityBuyShopCarACtivity extends TemplateActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private ZhudiPullListView listView;
	private Context context;
	/**
	 * Cart rows read from DataBase; quantity changes and deletions modify this list in place.
	 */
	private List<CityBuyProduct> list;
	/**
	 * Rebuilt on each Pay tap and holds only the ticked items.
	 */
	private List<CityBuyProduct> cheakList;
	private CityBuyShopCarAdapter adapter;
	/**
	 * Select-all state; true at start, matching the initial ticking in initData.
	 */
	private Boolean flag = true;
	/**
	 * Sum of price times quantity over the ticked items, as last computed by setBootomPrice.
	 */
	private BigDecimal total;
	/**
	 * Unit count across the cart, loaded from shared preferences and written back after every
	 * change; adding one unit moves it by 1, deleting an item of quantity 3 by long press moves it
	 * by 3.
	 */
	private int totalNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy_shopcar);
		MainApplication.getInstance().addActivity(this);
		context = this;
		initView();
		initData();
		// Parsed from the stored string, so the count continues from whatever earlier screens
		// saved.
		totalNum = Integer.parseInt(ZhudiSharedPreferenceUtil
				.getSharedPreferences(context, "City_Buy", "TotalNum"));
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.same_city_car);
		listView = (ZhudiPullListView) findViewById(R.id.lvSameCityBuy);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		findViewById(R.id.rlShop).setOnClickListener(this);
		findViewById(R.id.ivShopCar).setOnClickListener(this);
		findViewById(R.id.tvPay).setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		setText(R.id.tvShopName, getIntent().getStringExtra("shopName"));
	}

	private void initData() {
		DataBase dao = new DataBase(context);
		list = dao.findAllSameCity();
		// 全选标志开始为true，商品也都选中
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setCheak(flag);
		}
		setBootomPrice();
		// With no items no adapter is set, and the total still shows 0.00 from the call above.
		if (list != null && list.size() > 0) {
			adapter = new CityBuyShopCarAdapter(this, context, list);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlShop://商家
			finish();
			break;
		case R.id.ivShopCar://全选

			// Toggles flag and the icon, then forces every item to the new state, overwriting any
			// items ticked or unticked one by one.
			if (flag) {
				setImageResource(R.id.ivShopCar, R.drawable.dot_white);
				flag = false;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getCheak()) {
						list.get(i).setCheak(false);
					}
				}
			} else {
				setImageResource(R.id.ivShopCar, R.drawable.dot_red);
				flag = true;
				for (int i = 0; i < list.size(); i++) {
					if (!list.get(i).getCheak()) {
						list.get(i).setCheak(true);
					}
				}
			}
			// the adapter only exists when the cart is not empty
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			setBootomPrice();
			break;

		case R.id.tvPay:
			// start records whether at least one item is ticked.
			Boolean start = false;
			cheakList = new ArrayList<CityBuyProduct>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getCheak()) {
					cheakList.add(list.get(i));
					start = true;
				}
			}

			if (start) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) cheakList);
				// price is the total from the latest setBootomPrice call, passed in its BigDecimal
				// string form.
				bundle.putString("price", total + "");
				bundle.putString("shopName", getIntent().getStringExtra(
						"shopName"));
				// The shop id is taken from the first ticked item.
				bundle.putString("shopId", cheakList.get(0).getShopId());
				startIntentBundleClass(bundle, CityBuyOrderActivity.class);

			} else {
				ZhudiToastSingle.showToast(context, "请至少选择一种商品", false);
				return;
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {

		return null;
	}

	/**
	 * 设置底部价格
	 */
	public void setBootomPrice() {
		// Recomputed from zero each time; e.g. ticked items 2.50 × 3 and 1.20 × 1 give 8.70, shown
		// as "8.70", and with nothing ticked the pattern 0.00 shows "0.00".
		total = new BigDecimal("0");
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCheak()) {
				total = total.add(new BigDecimal(list.get(i).getPrice())
						.multiply(new BigDecimal(list.get(i).getNum())));
			}
		}

		DecimalFormat myformat = new DecimalFormat("0.00");

		String temp = myformat.format(total);
		setText(R.id.tvTotal, temp);
	}

	/**
	 * position is a direct index into list; the updated item is written back through
	 * addProductSameBuy before the view and total refresh.
	 */
	public void setAddNum(int position) {
		list.get(position).setNum(list.get(position).getNum() + 1);
		totalNum++;
		ZhudiSharedPreferenceUtil.setSharedPreferences(context, "City_Buy",
				"TotalNum", totalNum);
		DataBase dao = new DataBase(context);
		dao.addProductSameBuy(list.get(position));
		adapter.notifyDataSetChanged();
		setBootomPrice();
	}

	public void setDeleteNum(final int position) {
		// Above one unit the quantity just drops by one; at one unit the user must instead confirm
		// removing the whole item.
		if (list.get(position).getNum() > 1) {
			list.get(position).setNum(list.get(position).getNum() - 1);
			totalNum--;
			ZhudiSharedPreferenceUtil.setSharedPreferences(context,
					"City_Buy", "TotalNum", totalNum);
			DataBase dao = new DataBase(context);
			dao.addProductSameBuy(list.get(position));
			adapter.notifyDataSetChanged();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确认删除该商品吗？");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database row is deleted by id before the item leaves list, and
							// totalNum drops by one, the item's last unit.
							DataBase dao = new DataBase(context);
							dao.deleteCityBuy(list.get(position).getId());
							list.remove(position);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
							totalNum--;
							ZhudiSharedPreferenceUtil.setSharedPreferences(
									context, "City_Buy", "TotalNum", totalNum);
							setBootomPrice();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Runs as soon as the dialog is shown, before any answer; the confirm handler recalculates
		// again after the removal.
		setBootomPrice();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认删除该商品吗？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataBase dao = new DataBase(context);
						// The long-press position is one higher than the list index; the item's
						// whole quantity comes off totalNum before the row is deleted.
						totalNum-=list.get(position-1).getNum();
						ZhudiSharedPreferenceUtil.setSharedPreferences(
								context, "City_Buy", "TotalNum", totalNum);
						dao.deleteCityBuy(list.get(position - 1).getId());
						list.remove(position-1);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
						setBootomPrice();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		// Returns false, so the long press is reported as not consumed.
		return false;
	}
}
