/*
 * Lists the products of one shop in a grid: onCreate takes the shop id and title from the intent,
 * starts a request built by prepareURL, and parseResponseData binds the returned list to the
 * GridView. Tapping a cell opens CityBuyShopDetailActivity for that product.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CityBuyShopListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CityBuyShopList;
import com.velmefen.ypk.model.parser.CitybuyShopListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.List;

import org.json.JSONException;

/**
 * 同城购每个车间商品列表
 * 
 */
public class CityBuyShopListActivity extends TemplateActivity implements View.OnClickListener {
	private Context context;
	private String shopId;
	private GridView gv;
	private MessageParameter mp;
	/**
	 * Set only when the response arrives; the grid click handler indexes it, which works because
	 * the grid has no items before then.
	 */
	private List<CityBuyShopList> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy_shoplist);
		MainApplication.getInstance().addActivity(this);
		context = this;
		// Kept as a string and sent unchanged in both the signature and the query.
		shopId = getIntent().getStringExtra("id");
		initView();
		initData();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, getIntent().getStringExtra("name"));
		gv = (GridView) findViewById(R.id.gridview);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id is sent as a string because the detail page reads it with getStringExtra
				// and Long.parseLong.
				bundle.putString("productId", String.valueOf(list.get(position).getId()));
				startIntentBundleClass(bundle, CityBuyShopDetailActivity.class);
			}
		});
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		super.processCircleThread(mp, new CitybuyShopListParser());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// Error payload is unboxed as an Integer code; 501 adds a toast on top of the base
		// handling.
		if ((Integer) mp.messageInfo == 501) {
			ZhudiToastSingle.showToast(context, R.string.error_501, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			list = (List<CityBuyShopList>) mp.messageInfo;
			CityBuyShopListAdapter adapter = new CityBuyShopListAdapter(context, list);
			gv.setAdapter(adapter);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// Asks for page 1 with a page size of 1000 in a single request, and the signature
			// covers the same three values in the same order as the query string.
			String sign = ApiCore.sign("shopId", shopId, "pageNo", 1, "pageSize", 1000);
			url = "/soa/shop/product/list?shopId=" + shopId + "&pageNo=1&pageSize=1000&sign=" + sign;
		}
		return url;
	}
}
