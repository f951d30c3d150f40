/*
 * Shows the same-city shops in a pull-to-refresh list and opens a shop's product list when one is
 * tapped. initData sends the shop-list request (activityType 0), both on create and on each
 * pull-down refresh. parseResponseData replaces the list contents and ends the refresh animation.
 * Tapping a shop also saves its id in shared preferences and clears the locally stored cart when
 * that cart holds another shop's items.
 */
package com.velmefen.ypk.ui.samecitybuy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.SameCityBuyHomeAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.CityBuyProduct;
import com.velmefen.ypk.model.SameCityBuyHome;
import com.velmefen.ypk.model.parser.SameCityBuyHomeParser;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CityBuyHomeActivity extends TemplateActivity {

	/**
	 * The same list object is handed to the adapter; it is refilled in place rather than
	 * reassigned.
	 */
	private List<SameCityBuyHome> buyHomeList = new ArrayList<SameCityBuyHome>();
	private SameCityBuyHomeAdapter buyAdapter;
	private ZhudiPullListView listView;
	private Context context;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citybuy_home);
		context = this;
		initView();
		initData();
	}

	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(mp, new SameCityBuyHomeParser());
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.same_city_buy);
		listView = (ZhudiPullListView) findViewById(R.id.lvSameCityBuy);
		buyAdapter = new SameCityBuyHomeAdapter(context, buyHomeList);
		listView.setAdapter(buyAdapter);
		listView.setPullRefreshEnable(true);
		// Only refresh is enabled and onLoadMore is empty, so the whole list comes from a single
		// request.
		listView.setPullLoadEnable(false);
		listView.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The click position is one higher than the index into buyHomeList, so position 1
				// maps to element 0.
				bundle.putString("id", buyHomeList.get(position-1).getId()+"");
				bundle.putString("name", buyHomeList.get(position-1).getName());
				startIntentBundleClass(bundle, CityBuyShopListActivity.class);
				
				// Written before the cart check below, so the comparison reads back the id of the
				// shop just chosen.
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "0", buyHomeList.get(position-1).getId());
				
				// switching shops clears the cart of the previous shop
				DataBase dao = new DataBase(context);
				List<CityBuyProduct>  list = dao.findAllSameCity();
				if(list!=null&&list.size()>0){
					// Only the first stored item's shopId is compared with that saved id; a
					// mismatch deletes every cart row and resets the stored item count to zero.
					if(!ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "0").equals(list.get(0).getShopId())){
						dao.deleteAllCityBuy();
						ZhudiSharedPreferenceUtil.setSharedPreferences(context, "City_Buy", "TotalNum", "0");
					}
				}else{
					// With an empty cart the count is simply reset to zero.
					ZhudiSharedPreferenceUtil.setSharedPreferences(context, "City_Buy", "TotalNum", 0);
				}
			}

		});
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			// Clearing before adding makes a refresh replace the rows instead of appending
			// duplicates.
			buyHomeList.clear();
			buyHomeList.addAll((List<SameCityBuyHome>) mp.messageInfo);
			buyAdapter.notifyDataSetChanged();
			listView.stopRefresh();
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		if (mp.activityType == 0) {
			return "/soa/shop/list?sign=";
		}
		return null;
	}

}
