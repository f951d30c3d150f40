/*
 * Lets the user browse a shop's takeaway products by category, build a cart with per-item counts
 * and open the cart screen to pay. On creation it fires three tagged requests: categories (type
 * 0), products (type 1) and the base delivery price (type 2). prepareURL builds each URL and
 * parseResponseData handles each reply by the same activityType tag. Products are cached in
 * ListFilter, grouped by category, so switching categories with setCatId usually reads the cache
 * instead of the network. The adapters call setAddNum and setReduceNum, which update
 * shopChoiceList and the running totals held as text in the tvTotal and tvPack labels.
 */
package com.velmefen.ypk.ui.takeaway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.TakeAwayChooseListAdapter;
import com.velmefen.ypk.adapter.TakeAwayTypeChoiceAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.ConfigPrice;
import com.velmefen.ypk.model.ShopProduct;
import com.velmefen.ypk.model.TakeAwayType;
import com.velmefen.ypk.model.parser.ConfigPriceParser;
import com.velmefen.ypk.model.parser.ShopCategoryParser;
import com.velmefen.ypk.model.parser.ShopProductParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.view.HorizontalListView;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TakeawayChooseListActivity extends TemplateActivity implements
		View.OnClickListener {

	private Context context = null;
	private ZhudiPullListView lv;
	private View nothing;
	private TakeAwayChooseListAdapter adapter;
	private TakeAwayTypeChoiceAdapter typeAdapter;

	private List<ShopProduct> shopChoiceList = new ArrayList<ShopProduct>();
	private List<ShopProduct> shopFinalList = new ArrayList<ShopProduct>();

	/**
	 * Id of the selected category; "0" is the "all" entry that parseResponseData prepends to
	 * typeList.
	 */
	private String catId = "0";
	/**
	 * Replaced in initView by the "id" intent extra before any request is built.
	 */
	private String shopId = "490";
	/**
	 * Number of items in the cart, shown in tvShopCarNumber; setReduceNum resets the price labels
	 * when it reaches 0.
	 */
	private int total = 0;
	private int pageNo = 0;
	/**
	 * Page size used only by ListFilter when it counts cached pages; requests use
	 * listFilter_pageSize.
	 */
	private int pageSize = 10;
	/**
	 * Index in typeList of the selected category, moved by one by the previous and next buttons.
	 */
	private int position = 0;
	private HorizontalListView horizontalLv;
	private List<TakeAwayType> typeList = new ArrayList<TakeAwayType>();
	private List<ShopProduct> shopList = new ArrayList<ShopProduct>();
	private ListFilter mListFilter;
	/**
	 * Page size sent with product requests; hasRequestData treats a cached list of exactly this
	 * size as a full page.
	 */
	private int listFilter_pageSize = 100;
	/**
	 * Delivery price config from the type 2 reply; stays null until it arrives, and the pay button
	 * then requests it again.
	 */
	private ConfigPrice cp;
	private BigDecimal sendMoney;
	private MessageParameter mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeaway_choose_list);

		context = this;
		initView();
		initShopCategoryData();
		initData();
		getSendMoney();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.rllyRight);
		gone(R.id.icBottom);
		setText(R.id.tvRightName, R.string.shopcar_detail);
		setText(R.id.tvTitle, getIntent().getStringExtra("name"));
		findViewById(R.id.tvRightName).setOnClickListener(this);
		findViewById(R.id.tvleft).setOnClickListener(this);
		findViewById(R.id.tvRight).setOnClickListener(this);

		shopId = getIntent().getStringExtra("id");
		// ShopCatList
		horizontalLv = (HorizontalListView) findViewById(R.id.lvType);
		// The category strip is one eighth of the screen height, for example 240 px on a 1920 px
		// screen.
		int x = ZhudiScreenUtil.getScreenHeight(context);
		ZhudiScreenUtil.setHeightNumber(horizontalLv, x / 8);
		typeAdapter = new TakeAwayTypeChoiceAdapter(context, typeList, this);
		horizontalLv.setAdapter(typeAdapter);

		lv = (ZhudiPullListView) findViewById(R.id.chooselv);
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		adapter = new TakeAwayChooseListAdapter(this, context, shopList,
				shopChoiceList);
		lv.setAdapter(adapter);
		// Pulling to refresh and loading more are both off, so the listener's callbacks stay
		// empty; all paging goes through initData.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});

		findViewById(R.id.tvPay).setOnClickListener(this);
		nothing = (View)findViewById(R.id.shop_nothing);
	}

	private void initShopCategoryData() {
		// Type 0 tags the category request.
		mp = new MessageParameter();
		mp.activityType = 0;
		processThread(mp, new ShopCategoryParser(), false);
	}

	private void initData() {
		// The cache is created lazily here, so it exists before the first product reply reaches
		// parseResponseData.
		if (mListFilter == null){
			mListFilter = new ListFilter();
		}

		nothing.setVisibility(View.GONE);
		// Uses the cache when it holds products for the chosen category. If the full list holds
		// exactly listFilter_pageSize items, it asks the server again; otherwise it shows the
		// empty view.
		if (mListFilter.isNull("0")){
			//没有数据
			mp = new MessageParameter();
			mp.activityType = 1;
			processThread(mp, new ShopProductParser(), false);
		} else {
			if (mListFilter.hasNext(catId)){
				//从缓存中拿数据
				List<ShopProduct> products = mListFilter.findByCatId(catId);
				shopList.clear();
				shopList.addAll(products);
				adapter.notifyDataSetChanged();
			} else {
				if(mListFilter.hasRequestData("0")){
					//继续请求
					mp = new MessageParameter();
					mp.activityType = 1;
					processThread(mp, new ShopProductParser(), false);

				} else {
					shopList.clear();
					adapter.notifyDataSetChanged();
					nothing.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	private void getSendMoney() {
		mp = new MessageParameter();
		mp.activityType = 2;
		processThread(mp, new ConfigPriceParser(), false);
	}

	@Override
	public void onClick(View v) {
		// A true flag sends pay to the login screen instead of checkout.
		boolean loginFlag = ZhudiSharedPreferenceUtil
				.judgeEmptySharedPreferences(context, "user", "token");
		switch (v.getId()) {
		case R.id.tvleft:// 上一个
			if (position > 0) {
				setCatId(position - 1);
			}
			break;
		case R.id.tvRight:// 下一个
			if (position < typeList.size() - 1) {
				setCatId(position + 1);
			}
			break;
		case R.id.tvPay:// 结算
			if (loginFlag) {
				startIntentClass(LoginActivity.class);
			} else {
				// 获取数据
				shopFinalList.clear();
				if (shopChoiceList.size() > 0) {
					for (int i = 0; i < shopChoiceList.size(); i++) {
						if (shopChoiceList.get(i).getNumber() > 0) {
							shopFinalList.add(shopChoiceList.get(i));
						}
					}
					if (shopFinalList == null || shopFinalList.size() == 0) {
						ZhudiToastSingle.showToast(context,
								R.string.choice_product_first, false);
					} else if (cp == null) {
						// 配送起价尚未返回, 重新获取
						getSendMoney();
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("shoplist",(Serializable) shopFinalList);
						bundle.putString("sendPrice", cp.getSendPrice());
						bundle.putString("name", getIntent()
								.getStringExtra("name"));
						bundle.putString("id", getIntent().getStringExtra("id"));
						Intent intent = new Intent(TakeawayChooseListActivity.this,
								TakeawayShopCarActivity.class);
						intent.putExtras(bundle);
						// Request code 1 matches the check in onActivityResult, which reads the
						// edited cart back.
						startActivityForResult(intent, 1);
					}
				} else {
					ZhudiToastSingle.showToast(context,R.string.choice_product_first, false);
				}

			}
			break;
		case R.id.tvRightName:// 店铺
			Bundle bundle = new Bundle();
			bundle.putString("id", getIntent().getStringExtra("id"));
			startIntentBundleClass(bundle, ShopDetailActivity.class);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only a relaunch with FLAG_ACTIVITY_CLEAR_TOP empties the cart and resets both labels to
		// the bare delivery price.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			shopChoiceList.clear();
			total = 0;
			if (cp != null) {
				setText(R.id.tvPack, cp.getSendPrice());
				setText(R.id.tvTotal, cp.getSendPrice());
			}
			((TextView) findViewById(R.id.tvShopCarNumber)).setText(total + "");
			adapter.notifyDataSetChanged();
			gone(R.id.icBottom);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cart screen answers with result code 1 and the edited list. Totals are rebuilt from
		// it instead of adjusted step by step.
		if (requestCode == 1 && resultCode == 1) {
			shopChoiceList.clear();
			shopChoiceList.addAll((List<ShopProduct>) data
					.getSerializableExtra("shoplist"));
			adapter.notifyDataSetChanged();

			if (shopChoiceList.size() == 0 || shopChoiceList == null) {
				gone(R.id.icBottom);
			} else {
				visibility(R.id.icBottom);
			}

			// Both sums start from the delivery price. For price 10, pack fee 1, count 2 and
			// delivery price 5, the total is 10*2 + 1*2 + 5 = 27 and the pack label is 5 + 2 = 7.
			BigDecimal btotal = new BigDecimal("0");
			int totalNum = 0;
			// This needs cp to be set already, since the delivery price is parsed here.
			BigDecimal packet = new BigDecimal(cp.getSendPrice());

			for (ShopProduct p:shopChoiceList) {
				BigDecimal num0 = new BigDecimal(p.getPriceShow());
				BigDecimal num1 = new BigDecimal(p.getNumber());
				BigDecimal price = num0.multiply(num1);
				BigDecimal num2 = new BigDecimal(p.getPackPriceShow());
				BigDecimal pack = num2.multiply(num1);
				BigDecimal pd = price.add(pack);

				btotal = btotal.add(pd);
				packet = packet.add(pack);
				totalNum += p.getNumber();
			}

			BigDecimal num3 = new BigDecimal(cp.getSendPrice());
			btotal = btotal.add(num3);
			((TextView) findViewById(R.id.tvTotal)).setText(""+btotal);
			((TextView) findViewById(R.id.tvShopCarNumber)).setText(totalNum+ "");
			((TextView) findViewById(R.id.tvPack)).setText(""+packet);
			total = totalNum;
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			typeList.clear();
			// The server list is wrapped with a leading "all" entry, id "0", which starts
			// selected.
			typeList.addAll((List<TakeAwayType>) mp.messageInfo);
			TakeAwayType takeAway = new TakeAwayType();
			takeAway.setId("0");
			takeAway.setName("全部");
			takeAway.setOnClick(true);

			typeList.add(0, takeAway);
			typeAdapter.notifyDataSetChanged();
			// 商品先于分类返回时, 按分类重新分组
			if (mListFilter != null && !mListFilter.isNull("0")) {
				// toChooseList only creates keys for categories in typeList, so products grouped
				// while typeList was empty are regrouped now.
				mListFilter.addAll(mListFilter.findByCatId("0"));
			}

		} else if (mp.activityType == 1) {

			shopList.clear();
			shopList.addAll((List<ShopProduct>) mp.messageInfo);
			adapter.notifyDataSetChanged();

			// Only an all-products response rebuilds the cache.
			if ("0".equals(catId)) {
				// A reply for a single category updates only the visible list and not the cache.
				mListFilter.addAll(shopList);
			}

			if (shopList == null || shopList.size() == 0) {
				nothing.setVisibility(View.VISIBLE);
			} else {
				nothing.setVisibility(View.GONE);
			}
		} else if (mp.activityType == 2) {
			// 配送起价
			cp = (ConfigPrice) mp.messageInfo;
			// Both labels start at the delivery price, which setAddNum then adds item prices onto.
			sendMoney = new BigDecimal(cp.getSendPrice());
			setText(R.id.tvPack, cp.getSendPrice());
			setText(R.id.tvTotal, cp.getSendPrice());
			
		}

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			String sign = ApiCore.sign("shopId", shopId);
			url = "/shopCategory/list?shopId=" + shopId + "&sign=" + sign;
		} else if (mp.activityType == 1) {
			// pageNo is never changed in this class, so every product request asks for page 0 with
			// a size of 100.
			String sign = ApiCore.sign("shopId", shopId, "catId", catId,
					"pageNo", pageNo, "pageSize", listFilter_pageSize);
			url = "/product/list?shopId=" + shopId + "&catId=" + catId
					+ "&pageNo=" + pageNo + "&pageSize="+listFilter_pageSize
					+ "&sign=" + sign;
		} else if (mp.activityType == 2) {
			// Type 6 selects the config value read as the delivery price.
			String sign = ApiCore.sign("type", 6);
			url = "/config/facePayMaxPrice?type=" + 6 + "&sign=" + sign;
		}
		return url;
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		// For an error reply, messageInfo is read as an Integer code; 9999 gets its own toast
		// before the base handling.
		if ((Integer) mp.messageInfo == 9999)
			ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
		super.parseErrorData(mp);
	}

	/**
	 * 添加商品数量
	 */
	public void setAddNum(int position) {
		// The row's current cart count sets the cap. A product marked as limited is capped at its
		// limit count, and any other product at its stock count.
		visibility(R.id.icBottom);
		String id = shopList.get(position).getId();
		int num = 0;
		for (ShopProduct sp:shopChoiceList) {
			if (sp.getId().equals(id)) {
				num = sp.getNumber();
				break;
			}
		}
		
		if (shopList.get(position).getLimit()) {
			// 限购
			if (num < Integer.parseInt(shopList.get(position).getLimitCount())) {
				Boolean flag = false;
				for (int i = 0; i < shopChoiceList.size(); i++) {
					if (shopList.get(position).getId()
							.equals(shopChoiceList.get(i).getId())) {
						flag = true;
						shopChoiceList.get(i).setNumber(
								shopChoiceList.get(i).getNumber() + 1);
					}
				}
				if (flag == false) {
					// The first add puts the shopList instance itself into shopChoiceList with
					// count 1, so the row and the cart share one object.
					shopList.get(position).setNumber(1);
					shopList.get(position).setChoice(true);
					shopChoiceList.add(shopList.get(position));
				}
				// Totals are read back from the label text, so the labels must hold numeric
				// strings, as parseResponseData and onActivityResult leave them.
				BigDecimal num0 = new BigDecimal(((TextView) findViewById(R.id.tvPack))
						.getText().toString());
				BigDecimal num1 = new BigDecimal(((TextView) findViewById(R.id.tvTotal))
						.getText().toString());
				BigDecimal num2 = new BigDecimal(shopList.get(position).getPriceShow());
				BigDecimal num3 = new BigDecimal(shopList.get(position).getPackPriceShow());

				// One tap adds price plus pack fee to the total. For example, "5" + 10 + 1 shows
				// "16.0", since the sum is printed through doubleValue.
				BigDecimal num4 = num2.add(num3);
				((TextView)findViewById(R.id.tvTotal))
						.setText(num1.add(num4).doubleValue()+"");
				total += 1;
				((TextView) findViewById(R.id.tvShopCarNumber)).setText(total + "");
				((TextView) findViewById(R.id.tvPack)).setText(""+num0.add(num3));
				adapter.notifyDataSetChanged();
			}
		} else {
			// Same steps as the limited branch, with the cap taken from the stock count.
			if (num < Integer.parseInt(shopList.get(position).getStockCount())) {
				Boolean flag = false;
				for (int i = 0; i < shopChoiceList.size(); i++) {
					if (shopList.get(position).getId()
							.equals(shopChoiceList.get(i).getId())) {
						flag = true;
						shopChoiceList.get(i).setNumber(
								shopChoiceList.get(i).getNumber() + 1);
					}
				}
				if (flag == false) {
					shopList.get(position).setNumber(1);
					shopList.get(position).setChoice(true);
					shopChoiceList.add(shopList.get(position));
				}
				BigDecimal num0 = new BigDecimal(((TextView) findViewById(R.id.tvPack))
						.getText().toString());
				BigDecimal num1 = new BigDecimal(((TextView) findViewById(R.id.tvTotal))
						.getText().toString());
				BigDecimal num2 = new BigDecimal(shopList.get(position).getPriceShow());
				BigDecimal num3 = new BigDecimal(shopList.get(position).getPackPriceShow());

				BigDecimal num4 = num2.add(num3);
				((TextView)findViewById(R.id.tvTotal))
						.setText(num1.add(num4).doubleValue()+"");
				total += 1;
				((TextView) findViewById(R.id.tvShopCarNumber)).setText(total + "");
				((TextView) findViewById(R.id.tvPack)).setText(""+num0.add(num3));
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 减少商品数量
	 */
	public void setReduceNum(int position) {
		// The count is read the same way as in setAddNum, and a product not in the cart (count 0)
		// changes nothing.
		String id = shopList.get(position).getId();
		int num = 0;
		for (ShopProduct sp:shopChoiceList) {
			if (sp.getId().equals(id)) {
				num = sp.getNumber();
				break;
			}
		}

		if (num > 0) {
			for (int i = 0; i < shopChoiceList.size(); i++) {
				if (shopList.get(position).getId()
						.equals(shopChoiceList.get(i).getId())) {
					shopChoiceList.get(i).setNumber(
							shopChoiceList.get(i).getNumber() - 1);
					// Only the first matching entry is decremented, and it stays in the list even
					// at count 0.
					break;
				}
			}
			BigDecimal num0 = new BigDecimal(((TextView) findViewById(R.id.tvPack))
					.getText().toString());
			BigDecimal num1 = new BigDecimal(((TextView) findViewById(R.id.tvTotal))
					.getText().toString());

			BigDecimal num2 = new BigDecimal(shopList.get(position).getPriceShow());
			BigDecimal num3 = new BigDecimal(shopList.get(position).getPackPriceShow());

			// Subtracts exactly what one setAddNum tap added: price plus pack fee from the total
			// and the pack fee from the pack label.
			BigDecimal num4 = num2.add(num3);
			((TextView)findViewById(R.id.tvTotal))
			.setText(num1.subtract(num4).doubleValue()+"");

			((TextView) findViewById(R.id.tvPack)).setText(""+num0.subtract(num3));

			total -= 1;
			((TextView) findViewById(R.id.tvShopCarNumber)).setText(total + "");
			adapter.notifyDataSetChanged();
		}
		// At zero items the labels go back to the bare delivery price, which needs cp to be
		// loaded.
		if(total==0){
			setText(R.id.tvPack,cp.getSendPrice());
			setText(R.id.tvTotal,cp.getSendPrice());
			gone(R.id.icBottom);
		}

	}

	/** 设置分类商品 */
	public void setCatId(int position) {
		
		// Marks only the chosen category as selected so the strip highlights it, then reloads
		// products through initData.
		this.position = position;
		catId = typeList.get(position).getId();
		for (int i = 0; i < typeList.size(); i++) {
			if (i == position) {
				typeList.get(i).setOnClick(true);
			} else {
				typeList.get(i).setOnClick(false);
			}
		}
		typeAdapter.notifyDataSetChanged();
		initData();
	}
	
	/**
	 * Caches the last product response grouped by category id, with key "0" holding every product.
	 * It is rebuilt by addAll on each all-products response, so only the latest such response is
	 * cached.
	 */
	private  class ListFilter {

		/**
		 * Product lists keyed by category id, plus key "0" for every product in the last
		 * all-products reply.
		 */
		private Map<String, List<ShopProduct>> mDatas;

		/**
		 * Page number per category id. initPage sets every known category to 1.
		 */
		private Map<String, Integer> page;

		private int filter_pageSize = pageSize;

		public ListFilter() {
			mDatas = new HashMap<String, List<ShopProduct>>();
			page = new HashMap<String, Integer>();
			initPage();
		}

		/**
		 * Returns the whole cached list for the category, or a new empty list when none is cached.
		 * The page map keeps the page number read, because the post-increment comes after the
		 * value is stored.
		 */
		public List<ShopProduct> findByCatId(String catId) {
			List<ShopProduct> products;
			if (isNull(catId)) {
				products = new ArrayList<ShopProduct>();
				
			} else {
				products = mDatas.get(catId);
				
				int filter_pageNow = getPageNow();
				
				int startIndex = (filter_pageNow - 1) * filter_pageSize ;

				int endIndex = (filter_pageNow ) * filter_pageSize;

				page.put(catId, filter_pageNow++);
			}
			return products;
		}

		/**
		 * Keyed by the outer activity's catId field, not by any method argument, and defaults to 1
		 * when no entry exists.
		 */
		public int getPageNow() {
			return page.get(catId) == null ? 1 : page.get(catId);
		}

		/**
		 * True when the cached list has at least as many pages as the current page number. For
		 * example, 23 products at size 10 gives 3 pages, so page 1 qualifies. An empty list gives
		 * false.
		 */
		public boolean hasNext(String catId) {
			boolean b = false;
			if (!isNull(catId)) {
				List<ShopProduct> products = mDatas.get(catId);
				int size = products.size();
				if (size  == 0){
					
				} else {
					int numberPage = (size % filter_pageSize == 0) ? (size / filter_pageSize) : (size / filter_pageSize + 1);
					int filter_pageNow = getPageNow();
					if (numberPage >= filter_pageNow) {
						b = true;
					}
				}
			}
			return b;
		}

		/**
		 * True when nothing is cached at all, or when the category has no entry or an empty one.
		 */
		public boolean isNull(String catId) {
			if (mDatas == null || mDatas.size() == 0) {
				return true;
			} else {
				List<ShopProduct> list = mDatas.get(catId);
				if (list == null || list.size() == 0) {
					return true;
				}
			}

			return false;
		}

		public void initPage() {
			// 初始化页码
			for (TakeAwayType a : typeList) {
				page.put(a.getId(), 1);
			}
		}

		public void addAll(List<ShopProduct> collection) {
			// Replaces every cached group with groups built from the new list and resets all page
			// numbers to 1.
			mDatas.clear();
			mDatas = toChooseList(collection);
			initPage();
		}

		private Map<String, List<ShopProduct>> toChooseList(List<ShopProduct> collection) {
			Map<String, List<ShopProduct>> result = new HashMap<String, List<ShopProduct>>();
			// Each category in typeList gets an entry, empty if no product matches its id, so
			// isNull reports those categories as empty.
			for(TakeAwayType takeAwayType : typeList) {
				List<ShopProduct> datas = new ArrayList<ShopProduct>();
				for(ShopProduct shopProduct : collection) {
					if (takeAwayType.getId().equals(shopProduct.getCatId()))
						datas.add(shopProduct);
				}
				result.put(takeAwayType.getId(), datas);
			}
			
			List<ShopProduct> all = new ArrayList<ShopProduct>();
			for(ShopProduct shopProduct : collection) {
				all.add(shopProduct);
			}
			// Key "0" gets a copy of the full list. This also overwrites the empty group that the
			// "all" entry got in the loop above.
			result.put("0", all);
			return result;
		}

		/**
		 * True only when the cached list has exactly listFilter_pageSize (100) items, which
		 * initData takes as a sign that more may exist on the server.
		 */
		public boolean hasRequestData(String catId) {
			if (isNull(catId)){
				return false;
			} else {
				List<ShopProduct> datas = mDatas.get(catId);
				if (datas.size() == listFilter_pageSize){
					return true;
				} else {
					return false;
				}
				
			}
		}
	}
	
	private class CustomProduct{
		public String id;
		public String price;
		public int num;
	}

}
