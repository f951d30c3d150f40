/*
 * Lists shops the user can choose for face payment and opens the payment screen with the chosen
 * shop's id. On creation it reads the stored city id, then issues the default request
 * (activityType 0). The search button issues a filtered request (activityType 1). prepareURL
 * builds a signed request for each type, and parseResponseData loads the results into storeItems
 * or searchItems and swaps the adapter. The flag field records which of the two lists is on
 * screen, so an item click reads the matching list.
 */
package com.velmefen.ypk.ui.facepay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.BuyStoreListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Home;
import com.velmefen.ypk.model.Shop;
import com.velmefen.ypk.model.parser.HomeParser;
import com.velmefen.ypk.model.parser.ShopListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChooseBuyStroeActivity extends TemplateActivity implements OnClickListener {

	private BuyStoreListAdapter adapter;
	private ZhudiPullListView lvFaceChoose;
	private MessageParameter mp;
	private Context context;
	private List<Shop> storeItems = new ArrayList<Shop>();
	private List<Shop> searchItems =new ArrayList<Shop>();
	/**
	 * Stays "0" when no city is stored in the "city" preferences; both requests send it as cityId.
	 */
	private String cityId = "0";
	private String queryText = "";
	private String districtId = "0";
	private int pageNo = 0;
	private int pageSize = 100;
	/**
	 * True while the adapter shows storeItems, false after a search returned results; the click
	 * handler picks its list by this value.
	 */
	private Boolean flag=true; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_buystroe);
		MainApplication.getInstance().addActivity(this);
		context = ChooseBuyStroeActivity.this;
		initView();
		initData();
	}
	
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.rllyZxing);
		
		setText(R.id.tvTitle, R.string.choose_buy_store);
		findViewById(R.id.rllyZxing).setOnClickListener(this);
		findViewById(R.id.ivSearchBuy).setOnClickListener(this);
		lvFaceChoose = (ZhudiPullListView) findViewById(R.id.lvFaceChoose);
		lvFaceChoose.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new BuyStoreListAdapter(context, storeItems);
		lvFaceChoose.setAdapter(adapter);
		lvFaceChoose.setPullRefreshEnable(false);
		lvFaceChoose.setPullLoadEnable(false);
		lvFaceChoose.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
				gone(findViewById(R.id.tvNoStore));
				pageNo = 0;
			}

			@Override
			public void onLoadMore() {
				// Advances the page before requesting, so the first load-more asks for page 1
				// after the initial page 0.
				pageNo++;
				mp = new MessageParameter();
				mp.activityType = 0;
				processThread(mp, new ShopListParser(), false);
			}

		});
		lvFaceChoose.setOnItemClickListener(new myStoreItems());
		if(!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "city", "cityid")){
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "cityid");
			ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "city_name");
			// A stored value such as "12-34" gives cityId "12" and districtId "34"; a value
			// without a dash is used whole as cityId.
			if (idTemp.contains("-")) {
				cityId = idTemp.split("-")[0];
				districtId = idTemp.split("-")[1];
			} else {
				cityId = idTemp;
			}
		}
			// Hides the soft keyboard using the back button's window token, since any view in the
			// window supplies the token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(findViewById(R.id.rlBack).getWindowToken(), 0);
		
		

	}
	
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new HomeParser());
	}
	
	private void search() {
		mp = new MessageParameter();
		mp.activityType = 1;
		processThread(mp, new HomeParser());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rllyZxing://扫一扫
			startIntentClass(ZxingActivity.class);
			break;
		case R.id.ivSearchBuy:
			queryText = getEditText(R.id.etContent);
			// Only text accepted by isChineseLetterNumber is searched; anything else shows a
			// format prompt and sends nothing.
			if (ZhudiStrUtil.isChineseLetterNumber(queryText)) {
				search();
			}else {
				ZhudiToastSingle.showToast(context, R.string.prompt_geshi,false);
			}
			break;


		}
	}
	
	
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if(mp.activityType == 0){
			// storeItems is appended to, never cleared here, so every default response adds to the
			// earlier ones. An empty or null list leaves the current adapter and flag as they
			// were.
			searchItems.clear();
			Home home = (Home) mp.messageInfo;
			List<Shop> list = home.getHotCompanyList();
			if(list != null
					&& list.size() > 0){
				storeItems.addAll(list);
				// A fresh adapter over storeItems replaces any search adapter that may be showing,
				// and flag goes back to true.
				adapter = new BuyStoreListAdapter(context, storeItems);
				lvFaceChoose.setAdapter(adapter);
				flag=true;
			}
			
		}else if(mp.activityType == 1){
			// With results, the list is shown and the empty-state views are hidden. With none, the
			// empty-state views replace the list and flag keeps its previous value.
			searchItems.clear();
			Home home = (Home) mp.messageInfo;
			List<Shop> list = home.getHotCompanyList();
			if(list != null && list.size() > 0){
				searchItems.addAll(list);
				BuyStoreListAdapter searchadapter = new BuyStoreListAdapter(context, searchItems);
				lvFaceChoose.setAdapter(searchadapter);
				flag=false;
				gone(R.id.ivNull);
				gone(R.id.tvNull);
				visibility(R.id.lvFaceChoose);
			}else{
				visibility(R.id.ivNull);
				visibility(R.id.tvNull);
				gone(R.id.lvFaceChoose);
			}
			
		}
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// The values passed to ApiCore.sign match the URL's query parameters, so a parameter
			// added or changed in one must change in the other. The two branches differ only in
			// queryText. Any other activityType returns null.
			String sign = ApiCore.sign("lng", MainApplication.mLongitude,
					"lat", MainApplication.mLatitude, "sortType", "1", "catId",
					"0", "chargeSite", "0", "takeout", "0", "pageNo", pageNo,
					"pageSize", pageSize, "cityId", cityId, "districtId", "0",
					"areaId", "0", "queryText", "", "vipCompany", "1",
					"memberDiscount", 0, "takeoutCatId", 0);			
			url = "/companyShop/newCategory" + "?lng="
					+ MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&sortType=" + "1"
					+ "&catId=" + "0" + "&chargeSite=" + "0" + "&takeout="
					+ "0" + "&pageNo=" + pageNo + "&pageSize=" + pageSize
					+ "&cityId=" + cityId + "&districtId=" + "0" + "&areaId="
					+ "0" + "&vipCompany=" + "1" + "&memberDiscount=" + 0
					+ "&takeoutCatId=" + 0 + "&queryText=" + "" + "&sign="
					+ sign;
			
		} else if (mp.activityType == 1) {
			String sign = ApiCore.sign("lng", MainApplication.mLongitude,
					"lat", MainApplication.mLatitude, "sortType", "1", "catId",
					"0", "chargeSite", "0", "takeout", "0", "pageNo", pageNo,
					"pageSize", pageSize, "cityId", cityId, "districtId", "0",
					"areaId", "0", "queryText", queryText, "vipCompany", "1",
					"memberDiscount", 0, "takeoutCatId", 0);			
			url = "/companyShop/newCategory" + "?lng="
					+ MainApplication.mLongitude + "&lat="
					+ MainApplication.mLatitude + "&sortType=" + "1"
					+ "&catId=" + "0" + "&chargeSite=" + "0" + "&takeout="
					+ "0" + "&pageNo=" + pageNo + "&pageSize=" + pageSize
					+ "&cityId=" + cityId + "&districtId=" + "0" + "&areaId="
					+ "0" + "&vipCompany=" + "1" + "&memberDiscount=" + 0
					+ "&takeoutCatId=" + 0 + "&queryText=" + queryText + "&sign="
					+ sign;

		}
		return url;
	}
	
	/**
	 * Opens FacePayActivity for the tapped row, reading the shop from storeItems or searchItems
	 * according to flag.
	 */
	class myStoreItems implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle =new Bundle();
			String  FaceId  ="";
			if (flag) {
				// Rows are indexed from one, so position 1 reads element 0 of the list.
				FaceId = storeItems.get(position-1).getId();
			}else {
				FaceId = searchItems.get(position-1).getId();
			}
			// pad the shop id to 8 digits and prefix it with "="
			if (FaceId.length()==8) {
				FaceId = "="+FaceId;
			}else if(FaceId.length()<8){
				int length = FaceId.length();
				for (int i = 0; i < 8-length; i++) {
					FaceId="0"+FaceId;
				}
				FaceId = "="+FaceId;
			}
			// FacePayActivity receives the formatted id under the key "url".
			bundle.putString("url", FaceId);
			startIntentBundleClass(bundle, FacePayActivity.class);
		}
		
	}
}
