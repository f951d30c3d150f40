/*
 * Shows the detail page for one shop, whose id arrives in the launching intent under "id". The
 * activity sends tagged requests and handles each result by its activityType code: 0 loads the
 * shop detail, 1 adds a favorite, 2 removes it, and 3 loads the first page of comments. The same
 * code picks the URL in prepareURL and the handler in parseResponseData. The comments request and
 * all of the page filling start only after the type-0 detail has arrived and been stored in
 * shopDetail, which click handling, sharing and favorites read afterwards. The page also has an
 * image pager with dot indicators, a sticky copy of the action buttons shown while scrolling, and
 * a share menu fed with text stripped from the shop's HTML.
 */
package com.velmefen.ypk.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.ShopCommentAdapter;
import com.velmefen.ypk.adapter.SimpleDishListAdapter;
import com.velmefen.ypk.adapter.SimpleShopList;
import com.velmefen.ypk.adapter.SimpleZKListAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.RecommendDish;
import com.velmefen.ypk.model.ShopComment;
import com.velmefen.ypk.model.ShopCommentValues;
import com.velmefen.ypk.model.ShopDetail;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.IntParser;
import com.velmefen.ypk.model.parser.ShopCommentParser;
import com.velmefen.ypk.model.parser.ShopDetailParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.facepay.FacePayActivity;
import com.velmefen.ypk.ui.login.LoginActivity;
import com.velmefen.ypk.ui.mine.AllCommentActivity;
import com.velmefen.ypk.ui.takeaway.TakeawayChooseListActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zhudi.develop.util.ZhudiScreenUtil;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiPullListView;
import com.zhudi.develop.view.ZhudiScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ShopDetailActivity extends TemplateActivity implements View.OnClickListener{

	/**
	 * Holds the page view most recently inflated in initPics; the views list keeps all of them.
	 */
	private View view1;
	private ViewPager mViewPager;
	/**
	 * Holds one inflated page per picture URL in listPics, in the same order, so a pager position
	 * indexes both lists.
	 */
	private ArrayList<View> views;
	// 装点点的ImageView数组
	private List<ImageView> dotList;
	/**
	 * Comments from the latest type-3 response; it is replaced on every such response.
	 */
	private List<ShopComment> commentList;
	private LinearLayout dot;
	private Context context;
	private ListView lvDish,lvShop;
	private SimpleShopList adapter;
	/**
	 * Picture URLs from shopDetail.getPreImgs(); the pager adapter and the full-screen viewer read
	 * it by position.
	 */
	private List<String> listPics;
	private ShopDetail shopDetail;
	/**
	 * Shop id taken from the intent in onCreate; it is used for the detail, comments and favorite
	 * requests and for the face-pay id.
	 */
	private String id;
	/**
	 * Holds the five star views, filled left to right by mpActivity0 from the truncated average
	 * score.
	 */
	private int[] imags = new int[] { R.id.ivStar1, R.id.ivStar2,
			R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };
	
	private ZhudiScrollView sv ;
    /**
     * Top of fl_container within the scroll content, in pixels; it stays 0 until the window first
     * gains focus, so any scroll position shows the sticky bar before then.
     */
    private int topLayoutTop;
	//分享
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private String picUrl = "";
	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		// Dispatches on the request tag set when the request was made, so each branch casts
		// messageInfo to the type its parser produces.
		if (mp.activityType == 0) {
			mpActivity0(mp);
		} else if (mp.activityType == 1) {
			// The favorite request returns the new favorite id; a positive value means success,
			// and it is stored so a later cancel can send it as "ids".
			if ((int) mp.messageInfo > 0) {
				shopDetail.setFavId((int) mp.messageInfo);
				collect = true;
				((ImageView)findViewById(R.id.iv_Collectd)).setImageResource(R.drawable.collect_red);
				ZhudiToastSingle.showToast(context,R.string.collect_success,false);
			}else{
				ZhudiToastSingle.showToast(context,R.string.collect_fail,false);
			}
		} else if(mp.activityType == 2){
			// The cancel request returns a Boolean; only true clears the collected state and
			// resets the icon.
			if((boolean)mp.messageInfo){
				collect = false;
				((ImageView)findViewById(R.id.iv_Collectd)).setImageResource(R.drawable.ic_collect);
				ZhudiToastSingle.showToast(context,R.string.cancel_collect_success,false);
			}else{
				ZhudiToastSingle.showToast(context,R.string.cancel_collect_fail,false);

			}
		}else if(mp.activityType==3){
			ShopCommentValues values = (ShopCommentValues) mp.messageInfo;
			commentList = values.getData();
			// With no comments the llComment section stays in whatever state it had, and no footer
			// or adapter is attached.
			if (commentList == null || commentList.size() == 0) {
				return;
			}
			visibility(R.id.llComment);
				ShopCommentAdapter commentAdapter = new ShopCommentAdapter(context,commentList,values.getImageDomain(),this);
				ZhudiPullListView lv = (ZhudiPullListView) findViewById(R.id.lv);
				View footer = View.inflate(this, R.layout.item_see_all_comment,null);
				footer.findViewById(R.id.tvMoreComment).setOnClickListener(this);
				// Adds the "see all comments" footer, whose click is routed to onClick through
				// tvMoreComment. It is added before setAdapter, and a later response adds one more
				// footer.
				lv.addFooterView(footer);
				lv.setAdapter(commentAdapter);
				lv.setPullRefreshEnable(false);// 下拉刷新
				lv.setPullLoadEnable(false);// 上拉加载
				if (commentList.size() > 0) {
					// Sizes the non-scrolling comment list by its tallest row. For example, 5
					// comments whose tallest row measures 120 px give a height of (5 + 3) × 120 =
					// 960 px.
					int maxheight = 0;
					for(int i=0 ; i< commentList.size(); i++){
						View listItem = commentAdapter.getView(i, null, lv);
			            listItem.measure(0, 0);
			            int height =listItem.getMeasuredHeight();
			            if(maxheight<height){
			            	maxheight = height;
			            }
			        }
					 ZhudiScreenUtil.setHeightNumber(lv, (commentList.size() + 3)* maxheight);
				}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: context must be set before initImageLoader uses it, and the views
		// must be wired before initData starts the request whose result fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		MainApplication.getInstance().addActivity(this);
		context = this;
		id = getIntent().getStringExtra("id");
		initImageLoader();
		initView();
		initData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Layout positions are only known once the window is shown, so the threshold for the
			// sticky bar is read here rather than in onCreate.
			topLayoutTop = findViewById(R.id.fl_container).getTop();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.store_title);
		//右边按钮
		visibility(R.id.rllyshare);
		visibility(R.id.rllycollect);
		sv = (ZhudiScrollView) findViewById(R.id.sv);
		// 滚动到边缘时不显示边缘阴影
		sv.setOverScrollMode(ZhudiScrollView.OVER_SCROLL_NEVER);
		// Shows the fl_top_container copy of the action buttons once the scroll reaches
		// fl_container and hides it above that point. For example, with topLayoutTop 600, scrollY
		// 650 shows it and scrollY 599 hides it.
		sv.setOnScrollListener(new ZhudiScrollView.OnScrollListener() {

		    @Override
		    public void onScroll(int scrollY) {
				if (scrollY >= topLayoutTop) {
					findViewById(R.id.fl_top_container).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.fl_top_container).setVisibility(View.GONE);
				}
		    }
		});
		// Each button and its rl_top_* twin in the sticky bar both route to onClick, where they
		// share the same cases.
		findViewById(R.id.rlPhone).setOnClickListener(this);
		findViewById(R.id.rlMap).setOnClickListener(this);
		findViewById(R.id.rl_pay_container).setOnClickListener(this);
		findViewById(R.id.rllyshare).setOnClickListener(this);
		findViewById(R.id.rllycollect).setOnClickListener(this);
		findViewById(R.id.rl_order_container).setOnClickListener(this);
		findViewById(R.id.rl_container_pay2).setOnClickListener(this);
		findViewById(R.id.rl_top__container_pay3).setOnClickListener(this);
		findViewById(R.id.rl_takeout).setOnClickListener(this);
		findViewById(R.id.rl_top_order_container).setOnClickListener(this);
		findViewById(R.id.rl_top_pay_container).setOnClickListener(this);
		findViewById(R.id.rl_top__container_pay2).setOnClickListener(this);
	}
	
	private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Uses the same placeholder while loading, for an empty URI and on failure. It caches in
	 * memory and on disk and decodes to RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888.
	 */
	private void initImageLoader(){
		//配置图片缓冲
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.placehold_long)//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.placehold_long) //设置图片Uri为空的时候显示的图片
		.showImageOnFail(R.drawable.placehold_long) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory() //设置下载的图片是否缓存在内存中
		.cacheOnDisc() //设置下载的图片是否缓存在SD卡中
	    .bitmapConfig(Bitmap.Config.RGB_565)  //降低内存占用
		.build();
		// Initializes the shared ImageLoader singleton with default settings before initPics
		// displays anything through it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}		
	
	/**
	 * Starts the type-0 detail request with the stored user token; its result arrives in
	 * parseResponseData, which passes it to mpActivity0.
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		processCircleThread(mp, new ShopDetailParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	/**
	 * Holds only the most recent request's parameters; each request method replaces it before
	 * sending.
	 */
	private MessageParameter mp;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMore:
			// Switches between a collapsed list of 2 company shops and the full list, swapping the
			// adapter, re-measuring the list height and flipping the label. isMore true means the
			// list is currently expanded.
			if (isMore) {
				adapter = new SimpleShopList(this, shopDetail.getCompanyShops(), 2);
				lvShop.setAdapter(adapter);
				resetListViewHeight(lvShop);
				isMore = false;
				setText(R.id.tvMore, "∨更多门店");
			} else {
				adapter = new SimpleShopList(this, shopDetail.getCompanyShops(), shopDetail.getCompanyShops().size());
				lvShop.setAdapter(adapter);
				resetListViewHeight(lvShop);
				isMore = true;
				setText(R.id.tvMore, "∧隐藏门店");
			}
			break;
		case R.id.rllyshare:
			// Every action goes through filterClick("2000") first, and runs only when that returns
			// true.
			if(filterClick("2000")){
				shareContent();
			}
			break;
		case R.id.rllycollect:
			if(filterClick("2000")){
				// When the stored token is judged empty, the login screen opens instead. Otherwise
				// the collect flag decides between removing and adding the favorite.
				boolean loginFlag = ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "user", "token");
				if (loginFlag) {
					startIntentClass(LoginActivity.class);
				} else {
					if(collect){
						cancelCollect();
					}else{
						goCollect();
					}
				}
			}
			break;
		// The takeaway entry points all open the takeaway list with the shop id and name. They
		// read shopDetail, so they need the detail response to have arrived.
		case R.id.rl_order_container:
		case R.id.rl_top_order_container:
		case R.id.rl_takeout:
		case R.id.rl_top__container_pay3:
			if(filterClick("2000")){
				Bundle bundle2 = new Bundle();
				bundle2.putString("id", getIntent().getStringExtra("id"));
				bundle2.putString("name", shopDetail.getName());
				startIntentBundleClass(bundle2,TakeawayChooseListActivity.class);
			}
			break;
		case R.id.rl_pay_container:
		case R.id.rl_container_pay2:
		case R.id.rl_top_pay_container:
		case R.id.rl_top__container_pay2:
			if(filterClick("2000")){
				Bundle bundle = new Bundle();
				// Builds the face-pay id: a shorter id is left-padded with zeros to 8 characters,
				// and an 8-character result gets an "=" prefix. For example, "123" becomes
				// "=00000123" and "12345678" becomes "=12345678". An id longer than 8 characters
				// is passed on unchanged.
				String faceId = id;
				if(faceId.length() == 8){
					faceId = "=" + faceId; 
				}else if(faceId.length() < 8){
					int j = faceId.length();
					for(int i = 0; i < 8-j; i++){
						faceId = "0"+faceId;
					}
					faceId = "=" + faceId;
				}
				bundle.putString("url",faceId);
				startIntentBundleClass(bundle,FacePayActivity.class);
			}
			break;
		case R.id.rlMap:
			if(filterClick("2000")){
				// coordY is sent as latitude and coordX as longitude, both as strings. If either
				// one is 0, a no-address toast is shown instead of the map.
				Double lat = shopDetail.getCoordY();
				Double log = shopDetail.getCoordX();
				if(lat!=0&&log!=0){
					Bundle bundle = new Bundle();
					bundle.putSerializable("lat", String.valueOf(lat));
					bundle.putSerializable("log", String.valueOf(log));
					bundle.putSerializable("result", shopDetail);
					startIntentBundleClass(bundle,MapActivity.class);
				}else{
					ZhudiToastSingle.showToast(context,R.string.mycard_position_no_adress,false);
				}
			}
			break;
		case R.id.rlPhone:
			if(filterClick("2000")){
				// An empty phone number shows a toast; otherwise goCallPhone receives the number
				// as given.
				String phone = shopDetail.getTelphone();
				if(ZhudiStrUtil.isEmpty(phone)){
					ZhudiToastSingle.showToast(context,R.string.mycard_position_no_phone,false);
				}else{
						goCallPhone(phone);
				}
			}
			break;
		// Opened from the comment list footer; it passes the intent's shop id to the full comment
		// list.
		case R.id.tvMoreComment:
			if(filterClick("2000")){
				Bundle bundle = new Bundle();
				bundle.putString("id",getIntent().getStringExtra("id"));
				startIntentBundleClass(bundle,AllCommentActivity.class);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sets the list height to the sum of every row's measured height, plus one divider between
	 * each pair of rows, plus the measured height of the extra view. For example, 3 rows of 100
	 * px, a 2 px divider and a 50 px view give 300 + 4 + 50 = 354. A list with no adapter is left
	 * untouched.
	 */
	public static void resetListViewHeight(ListView listView,View view) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
					+ view.getMeasuredHeight(); 
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * collect mirrors whether the shop is currently a favorite; isMore is true while the company
	 * shop list is expanded.
	 */
	private Boolean collect = false,isMore = false;
	private void mpActivity0(MessageParameter mp) {
		// A null detail leaves the page untouched; otherwise the comments request is sent first
		// and then every section is filled from the same object.
		shopDetail = (ShopDetail) mp.messageInfo;
		if ( shopDetail != null) {
			
			visibility(R.id.sv);
			getShcommentorder();
			
			// takeout and facePay both at 1 show the order buttons and their sticky copies.
			// Takeout alone shows rl_takeout, and face pay alone shows the pay buttons. With
			// neither, no action row is made visible.
			if(shopDetail.getTakeout() == 1){
				if(shopDetail.getFacePay() == 1){
					visibility(R.id.rl_order);
					visibility(R.id.rl_top_order);
				}else{
					visibility(R.id.rl_takeout);
				}
				setText(R.id.tvtakeoutknown, "外送须知");
			}else{
				if(shopDetail.getFacePay() == 1){
					visibility(R.id.rl_pay);
					visibility(R.id.rl_top_pay);
				}
			}
			// A positive favId from the server means the shop is already a favorite, so the red
			// icon is set and a tap will cancel it.
			if(shopDetail.getFavId()>0){
				collect = true;
				((ImageView) findViewById(R.id.iv_Collectd)).setImageResource(R.drawable.collect_red);
			}
			setText((TextView) findViewById(R.id.tvName), shopDetail.getName().trim());
			// The average price is shown only when it is present and not "0"; for example, "35"
			// becomes "人均¥35".
			if(!ZhudiStrUtil.isEmpty(shopDetail.getAverprice()) && !shopDetail.getAverprice().equals("0")){
				setText((TextView) findViewById(R.id.tvAverage), "人均\u00a5" + shopDetail.getAverprice());
			}
			int remarkInt = 0;
			double remark = shopDetail.getAverScore();
			// A score of 0 is replaced by 4.2 before display.
			if(remark == 0 || remark==0){
				remark = 4.2;
			}
			// The score is truncated, not rounded, to a count of filled stars; for example, 3.7
			// fills the first 3 of the 5 stars.
			remarkInt = (int) remark;
			for(int i =0;i<imags.length;i++){
				if(i<remarkInt){
					findViewById(imags[i]).setBackgroundResource(R.drawable.ic_star_press);
				}else{
					findViewById(imags[i]).setBackgroundResource(R.drawable.ic_star_nor);
				}
			}
			setText(R.id.tvAddress, shopDetail.getAddressStr());
			setText(R.id.tvTime, shopDetail.getOpenTime());
			setText(R.id.tvGuanzhuDu, getString(R.string.store_guanzhu) + shopDetail.getHot());
			// Discount type 1 shows a flat member discount, type 3 shows custom text, and any
			// other value shows a table from getShopDiscountArr, or HTML text when there is no
			// table.
			int zktype = shopDetail.getDiscountType();
			SimpleZKListAdapter zkAdapter = null;
			if (zktype == 1) {
				setText(R.id.tvZkname, "优品折扣");
				// getMemberDiscount must parse as a number, or Double.parseDouble throws
				// NumberFormatException. A value of "85" is shown as "全场8.5折".
				setText(R.id.tvZkright, "全场" + (Double.parseDouble(shopDetail.getMemberDiscount())/10) + "折");
				if(!ZhudiStrUtil.isEmpty(shopDetail.getDiscountRemark())){
					setText(R.id.tvSecond, shopDetail.getDiscountRemark());
					visibility(R.id.linesecond);
					visibility(R.id.tvSecond);
				}
			} else if (zktype == 3) {
				setText(R.id.tvZkname, "优品折扣");
				setText(R.id.tvDiy, shopDetail.getCustomDiscount());
				visibility(R.id.lineZk);
				visibility(R.id.tvDiy);
				if(!ZhudiStrUtil.isEmpty(shopDetail.getDiscountRemark())){
					setText(R.id.tvSecond, shopDetail.getDiscountRemark());
					visibility(R.id.linesecond);
					visibility(R.id.tvSecond);
				}
			}else {
				gone(R.id.tvZkname);
				gone(R.id.tvZkright);
				// A table is used only when it has more than one row, so a lone header row falls
				// through to the HTML discount text.
				String[][] shopDiscountArr = shopDetail.getShopDiscountArr();
				if(shopDiscountArr != null && shopDiscountArr.length>1){
					String[][] newShopDiscountArr = new String[shopDiscountArr.length][];
					// When the second header cell is "名称", each row is rebuilt one cell shorter by
					// merging its first two cells, and the later cells shift left by one.
					if(shopDiscountArr[0][1].equals("名称")){
						for(int i = 0; i < shopDiscountArr.length; i++){
							// Within a row, a first cell of "名称" keeps only the second cell as the
							// merged value. Otherwise both cells are joined with "\n\r": the row
							// ["A","B","9折"] becomes ["A\n\rB","9折"].
							String[] temp = new String[shopDiscountArr[i].length - 1];
							for(int j = 0; j < shopDiscountArr[i].length; j++){
								if(shopDiscountArr[i][0].equals("名称")){
									if(j<2){
										temp[0] = shopDiscountArr[i][j];
									}else{
										temp[j-1] = shopDiscountArr[i][j];
									}
								}else{
									if(j<2){
										if(temp[0] != null){
											temp[0] = temp[0]+"\n\r" +shopDiscountArr[i][j];
										}else{
											temp[0] = shopDiscountArr[i][j];
										}
									}else{
										temp[j-1] = shopDiscountArr[i][j];
									}
								}
							}
							newShopDiscountArr[i] = temp;
						}
						zkAdapter = new SimpleZKListAdapter(context, newShopDiscountArr);
					}else{
						zkAdapter = new SimpleZKListAdapter(context, shopDiscountArr);
					}
					ListView zklistView = (ListView) findViewById(R.id.lv_ZKlist);
					zklistView.setAdapter(zkAdapter);
					// The list sits inside the scroll view, so its height is set to fit all rows.
					resetListViewHeight(zklistView);
					if(!ZhudiStrUtil.isEmpty(shopDetail.getDiscountRemark())){
						setText(R.id.tvSecond, shopDetail.getDiscountRemark());
						visibility(R.id.linesecond);
						visibility(R.id.tvSecond);
					}
				}else{
					// Without a usable table the whole discount block is hidden, and the HTML
					// discount text, if present, is shown in its own WebView with inline styles
					// prepended.
					gone(R.id.lilyDiscount);
					if(shopDetail.getDiscountText()!=null&&!shopDetail.getDiscountText().equals("")){
						visibility(R.id.ll_container_old);
						((WebView) findViewById(R.id.wb_discount_old)).loadDataWithBaseURL(null, "<meta content=\u2018width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\u2019 name=\u2018viewport\u2019 />" +
		    					"<style>td{font-size:0.9em}ul{padding:0;margin: 0;}" +
		    					".cont-table {width:100%%;border:1px solid #666;border-collapse:collapse;cellpadding:1;\tbackground:#f7f4ee;}" +
		    					".cont-table tr td {border:1px solid #666;border-collapse:collapse;padding:4px 2px;}" +
		    					"li{border:none ;\tlist-style:none;padding-top:3px;}" +
		    					"p{ margin:0px;padding:0px;line-height:150%%;font-size:1em;" +
		    					"</style>"+shopDetail.getDiscountText(), "text/html", "utf-8", null);
					}
				}
			}
			// If all four structured notice fields are empty, the HTML notice and limit texts are
			// used instead. Otherwise each non-empty field shows its own row, and all of them
			// share the lilyNeed container and divider.
			if (ZhudiStrUtil.isEmpty(shopDetail.getExpireTime())
					&& ZhudiStrUtil.isEmpty(shopDetail.getUnUseTime())
					&& ZhudiStrUtil.isEmpty(shopDetail.getUnDiscount())
					&& ZhudiStrUtil.isEmpty(shopDetail.getOther())) {
				if(!ZhudiStrUtil.isEmpty(shopDetail.getNoticeText())){
					findViewById(R.id.ll_container_noticetext_old).setVisibility(View.VISIBLE);
					((WebView) findViewById(R.id.wb_noticetext_old)).loadDataWithBaseURL(null, "<meta content=\u2018width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\u2019 name=\u2018viewport\u2019 />" +
	    					"<style>td{font-size:0.9em}ul{padding:0;margin: 0;}" +
	    					".cont-table {width:100%%;border:1px solid #666;border-collapse:collapse;cellpadding:1;\tbackground:#f7f4ee;}" +
	    					".cont-table tr td {border:1px solid #666;border-collapse:collapse;padding:4px 2px;}" +
	    					"li{border:none ;\tlist-style:none;padding-top:3px;}" +
	    					"p{ margin:0px;padding:0px;line-height:150%%;font-size:1em;" +
	    					"</style>"+shopDetail.getNoticeText(), "text/html", "utf-8", null);
				}
				if(!ZhudiStrUtil.isEmpty(shopDetail.getLimitText())){
					findViewById(R.id.ll_container_limit_old).setVisibility(View.VISIBLE);
					((WebView) findViewById(R.id.wb_limit_old)).loadDataWithBaseURL(null, "<meta content=\u2018width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\u2019 name=\u2018viewport\u2019 />" +
	    					"<style>td{font-size:0.9em}ul{padding:0;margin: 0;}" +
	    					".cont-table {width:100%%;border:1px solid #666;border-collapse:collapse;cellpadding:1;\tbackground:#f7f4ee;}" +
	    					".cont-table tr td {border:1px solid #666;border-collapse:collapse;padding:4px 2px;}" +
	    					"li{border:none ;\tlist-style:none;padding-top:3px;}" +
	    					"p{ margin:0px;padding:0px;line-height:150%%;font-size:1em;" +
	    					"</style>"+shopDetail.getLimitText(), "text/html", "utf-8", null);
				}
			} else {
				String timeTakeout = shopDetail.getExpireTime();
				if (!ZhudiStrUtil.isEmpty(timeTakeout)) {
					setText(R.id.useTime, "即日起至" + shopDetail.getExpireTime() + "止");
					visibility(R.id.lilyNeed);
					visibility(R.id.tvuseTime);
					visibility(R.id.useTime);
					visibility(R.id.viewLineknown);
				}
				if (!ZhudiStrUtil.isEmpty(shopDetail.getUnUseTime())) {
					setText(R.id.nouseTime, shopDetail.getUnUseTime());
					visibility(R.id.lilyNeed);
					visibility(R.id.tvnouseTime);
					visibility(R.id.nouseTime);
					visibility(R.id.viewLineknown);
				}
				if (!ZhudiStrUtil.isEmpty(shopDetail.getUnDiscount())) {
					setText(R.id.nozhekou, shopDetail.getUnDiscount());
					visibility(R.id.lilyNeed);
					visibility(R.id.tvnozhekou);
					visibility(R.id.nozhekou);
					visibility(R.id.viewLineknown);
				}
				if (!ZhudiStrUtil.isEmpty(shopDetail.getOther())) {
					// Commas in the "other" notes become line breaks, so "a,b" is shown on two
					// lines.
					setText(R.id.other, shopDetail.getOther().replaceAll(",", "\n"));
					visibility(R.id.lilyNeed);
					visibility(R.id.tvother);
					visibility(R.id.other);
					visibility(R.id.viewLineknown);
				}
			}
			// Hides the recommended-dish section when the list is null or empty; otherwise the
			// list is sized to show every dish.
			ArrayList<RecommendDish> limit = shopDetail
					.getRecommendProductList();
			if (limit != null && limit.size() > 0) {
				lvDish = (ListView) findViewById(R.id.lv_cailist);
				SimpleDishListAdapter dishAdapter = new SimpleDishListAdapter(
						context, limit, limit.size());
				lvDish.setAdapter(dishAdapter);
				visibility(R.id.lilyLimit);
				resetListViewHeight(lvDish);
			} else {
				gone(R.id.lilyLimit);
			}
			// The image pager is built only when the picture list is non-null. An empty list still
			// runs initPics and shows an empty header.
			listPics = shopDetail.getPreImgs();
			if (listPics != null) {
				initPics();
			}
			visibility(findViewById(R.id.sv));
			// Without company shops this returns early, so ll_container_list is not made visible
			// here and lvShop stays unassigned.
			if(shopDetail.getCompanyShops()==null||shopDetail.getCompanyShops().size()==0){
				return;
			}
			findViewById(R.id.ll_container_list).setVisibility(View.VISIBLE);
			lvShop = (ListView) findViewById(R.id.lv_shoplist);
			lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
					Bundle bundle = new Bundle();
					// The clicked position indexes getCompanyShops() directly, and another
					// instance of this activity opens for that shop's id.
					String id = String.valueOf(shopDetail.getCompanyShops().get(arg2).getId());
					bundle.putString("id", id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// With more than 2 shops the list starts collapsed to 2, and the toggle is shown and
			// wired to onClick. Otherwise every shop is listed and the toggle is hidden.
			if(shopDetail.getCompanyShops().size()>2){
				visibility(R.id.tvMore);
				visibility(R.id.tvMoreLine);
				findViewById(R.id.tvMore).setOnClickListener(this);
				adapter = new SimpleShopList(this, shopDetail.getCompanyShops(), 2);
			}else{
				gone(R.id.tvMore);
				gone(R.id.tvMoreLine);
				adapter = new SimpleShopList(this, shopDetail.getCompanyShops(), shopDetail.getCompanyShops().size());
			}
			lvShop.setAdapter(adapter);
			resetListViewHeight(lvShop);
		} 
	}
	
	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo holds an int error code here. Every code reaches super.parseErrorData first.
		int code = (int) mp.messageInfo;
		switch (code) {
		// Code 1012 shows the empty state, hides the detail, and removes the share and collect
		// buttons. Codes 9999 and 1005 show a toast and close the page. Any other code gets no
		// extra handling.
		case 1012:
			visibility(R.id.ivNull);
			visibility(R.id.tvNull);
			gone(R.id.sv);
			gone(R.id.rllycollect);
			gone(R.id.rllyshare);
			break;
		case 9999:
			ZhudiToastSingle.showToast(context,R.string.error_code9999,false);
			finish();
			break;
		case 1005:
			ZhudiToastSingle.showToast(context,R.string.error_card1005,false);
			finish();
			break; 
		default:
			break;
		}
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if (mp.activityType == 0) {
			// The signature covers the shop id and the application's current longitude and
			// latitude, and the query string carries the same three values.
			String sign = ApiCore.sign("shopId", id,"lng",MainApplication.getInstance().mLongitude, "lat",MainApplication.getInstance().mLatitude);
			url = "/v2/company_shop/detail?" + "shopId=" + id
					+"&lng="+MainApplication.getInstance().mLongitude + "&lat="+MainApplication.getInstance().mLatitude+ "&sign=" + sign;
		}else if(mp.activityType == 1){
		    url = "/favorite/favShop";
		}else if(mp.activityType == 2){
			url = "/favorite/unFavShop";	
		}else if(mp.activityType==3){
			// Only the first page of comments is ever requested, with pageNo 0 and pageSize 5; the
			// full list is left to AllCommentActivity.
			String sign = ApiCore.sign("shopId", id,"pageNo", 0, "pageSize", 5);
			url = "/shcommentorder/list?" + "shopId=" + id + "&pageNo=" + 0 + "&pageSize=" + 5 + "&sign=" + sign;
		}
		// An activityType other than 0 to 3 yields null.
		return url;
	}
	
	/**
	 * Called from mpActivity0, so comments load only after the detail has arrived.
	 */
	private void getShcommentorder() {
		mp = new MessageParameter();
		mp.activityType = 3;
		processCircleThread(mp, new ShopCommentParser(),ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	
	/**
	 * Signs the shop id and sends it with IntParser, whose result is the new favorite id handled
	 * in the activityType 1 branch.
	 */
	private void goCollect() {
		mp = new MessageParameter();
		mp.activityType = 1;
		mp.stringParams = new HashMap<>();
		mp.stringParams.put("shopId", id);
		mp.stringParams.put("sign", ApiCore.sign("shopId",id));
		processThread(mp, new IntParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	
	private void cancelCollect() {
		mp = new MessageParameter();
		mp.activityType = 2;
		mp.stringParams = new HashMap<>();
		// Sends the stored favorite id as "ids", so it needs a favId set by the detail response or
		// by a successful add.
		mp.stringParams.put("ids", shopDetail.getFavId() + "");
		mp.stringParams.put("sign", ApiCore.sign("ids",shopDetail.getFavId()));
		processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}


	private void initPics() {
		int width = ZhudiScreenUtil.getScreenWidth(context);
		// Sizes the header to the full screen width at a 104:63 aspect ratio; for example, a width
		// of 1080 px gives 1080 × 63 / 104 = 654 px after integer division.
		ZhudiScreenUtil.setWidthHeightNumber(findViewById(R.id.rllyHeadPic), width, width*63/104);
		visibility(R.id.rllyHeadPic);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// 滚动到边缘时不显示边缘阴影
		mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		// Creates one page view and one dot per picture URL, so positions in views, dotList and
		// listPics match.
		views = new ArrayList<View>();
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < listPics.size(); i++) {
			view1 = mInflater.inflate(R.layout.view_detail, null);
			views.add(view1);
		}
		dot = (LinearLayout) findViewById(R.id.viewGroup);
		dotList = new ArrayList<ImageView>();
		for (int i = 0; i < listPics.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);

			ImageView m = new ImageView(context);
			// The first dot starts red to match page 0, which setCurrentItem selects below; the
			// other dots start white.
			if (i == 0) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.dot_red);
			} else if (i > 0 && i <= views.size()) {
				m.setVisibility(View.VISIBLE);
				m.setBackgroundResource(R.drawable.dot_white);
			} else {
				m.setVisibility(View.GONE);
			}
			m.setLayoutParams(params);
			dot.addView(m);
			dotList.add(m);
		}
		// The page-change listener keeps the red dot in step with the visible page.
		mViewPager.setAdapter(new myPagerAdapter());
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
	}
	
	/**
	 * Opens the full-screen picture viewer at the given index, passing the index as a string under
	 * the key "postion" and the list as a Serializable under "message".
	 */
	public void commentPics(int position,List<String> piclist){
		Bundle bundle = new Bundle();
		bundle.putString("postion", String.valueOf(position));
		bundle.putSerializable("message", (Serializable)piclist);
		startIntentBundleClass(bundle,PicsActivity.class);
	}
	
	/**
	 * Builds the share menu from the shop detail, so it needs the type-0 response to have arrived.
	 */
	private void shareContent() {

		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 配置需要分享的相关平台信息
		String title = "";
		String content = "";
		// The share URL is appended to the generic text and set as the target link for each
		// platform's content.
		String shareUrl = shopDetail.getShareUrl();
		try {
			 content= trimHtml2Txt(shopDetail.getShopText(), null);
			// Text longer than 140 characters is cut to its first 134 characters plus "...", 137
			// in all. Any exception here, such as null shop text in trimHtml2Txt, is logged and
			// leaves the content empty.
			if(content.length()>140){
				content = content.substring(0, 134)+"...";
			}
		} catch (Exception e) {
			Log.i("test", "share failed");
		}
		// Empty text, whether from a failure or from HTML with no text, is replaced by a fixed
		// default.
		if(content.equals(""))
			content = "优品生活分享";
		Log.i("test",content);
		// The title is used only by the per-platform content objects; the generic content is the
		// text followed by the URL.
		title ="【优品生活】 " + shopDetail.getName();
		picUrl = shopDetail.getPreLogo();
		mController.setShareContent(content +shareUrl);

		// 带图文分享内容
		mController.setShareMedia(new UMImage(this, picUrl));

		// 添加微信分享平台
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN, shareUrl);
		// 添加微信朋友圈分享平台
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl);

		// 添加QQ分享平台
		mController.setAppWebSite(SHARE_MEDIA.QQ, shareUrl);
		// 添加新浪分享平台
		mController.setAppWebSite(SHARE_MEDIA.SINA, shareUrl);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// Registers two handlers, one for chats and one with setToCircle(true) for the moments
		// feed, so both show as separate targets.
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈平台
		UMWXHandler wxHandler2 = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		wxHandler2.setToCircle(true);
		wxHandler2.addToSocialSDK();

		// 添加微信分享资源
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareUrl);

		UMImage localImage = new UMImage(this, picUrl);
		weixinContent.setShareMedia(localImage);
		// Each platform's content object is set through setShareMedia with its own title, text,
		// link and image.
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(title);
		circleMedia.setTargetUrl(shareUrl);
		// 设置图片资源
		UMImage circleImage = new UMImage(this, picUrl);

		circleMedia.setShareMedia(circleImage);
		mController.setShareMedia(circleMedia);

		// 添加QQ平台到SDK中
		// 参数1为当前Activity,参数2为应用申请的Appid,参数3为应用申请的Appkey
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content );
		qqShareContent.setTitle(title);
		qqShareContent.setTargetUrl(shareUrl);
		UMImage qqImage = new UMImage(this, picUrl);
		qqShareContent.setShareMedia(qqImage);
		mController.setShareMedia(qqShareContent);

		mController.getConfig().removePlatform( SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS, SHARE_MEDIA.RENREN ,SHARE_MEDIA.TENCENT);
		// Removes the unwanted platforms and limits the menu to the four set here before the share
		// panel opens.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.SINA);
		// 弹出分享菜单
		mController.openShare(this, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a returning sign-in result to the handler registered for that request code, so a
		// share that needed authorization can finish. Unrelated request codes find no handler.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Turns HTML into plain text in a fixed order: it drops head, comment, doctype, style, script,
	 * w: and xml blocks and the html and body tags, then turns raw line breaks into spaces. Then
	 * br and closing p tags become newlines, the remaining tags are removed, and the result is
	 * trimmed. A null htmlStr throws a NullPointerException.
	 */
	public static String trimHtml2Txt(String htmlStr, String[] filterTags)  
    {  
        String regEx_script = "\\<head>[\\s\\S]*?</head>(?i)"; // 定义head的正则表达式  
        String regEx_note = "\\<!--[\\s\\S]*?-->"; // 定义HTML注释的正则表达式  
        String regEx_htmlDoctype = "\\<![\\s\\S]*?>";  
        String regEx_htmlStyle = "\\<style[^>]*>[\\s\\S]*?</style>(?i)"; // 定义style的正则表达式  
        String regEx_script2 = "\\<script[^>]*>[\\s\\S]*?</script>(?i)"; // 定义script的正则表达式  
        String regEx_word = "\\<w:[^>]+>[\\s\\S]*?</w:[^>]+>(?i)";// 定义word开头的正则表达式  
        String regEx_xml = "\\<xml>[\\s\\S]*?</xml>(?i)";  
        String regEx_htmlHead = "\\<html[^>]*>|<body[^>]*>|</html>|</body>(?i)";  
  
        // Whole blocks are removed before the generic tag strip at the end, so that their inner
        // text, such as CSS or script code, does not survive into the output.
        String htmlStr_bak = htmlStr.replaceAll(regEx_script, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_note, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_htmlDoctype, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_htmlStyle, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_script2, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_word, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_xml, "");  
        htmlStr_bak = htmlStr_bak.replaceAll(regEx_htmlHead, "");  
        // Source line breaks become spaces first, so that only the br and p conversions below
        // decide where the output lines break.
        htmlStr_bak = htmlStr_bak.replaceAll("\\\r\n|\n|\r", " ");  
        htmlStr_bak = htmlStr_bak.replaceAll("\\<br[^>]*>(?i)", "\n");  
  
        List<String> tags = new ArrayList<String>();  
        List<String> s_tags = new ArrayList<String>();  
        List<String> halfTag = new ArrayList<String>();  
        halfTag.add("img");  
        halfTag.add("table");  
        halfTag.add("thead");  
        halfTag.add("th");  
        halfTag.add("tr");  
        halfTag.add("td");  
  
        if (filterTags != null && filterTags.length > 0) {  
            for (String tag : filterTags) {  
                tags.add("<" + tag + (halfTag.contains(tag) ? "" : ">"));  
                if (!"img".equals(tag)) {  
                    tags.add("</" + tag + ">");  
                }  
                s_tags.add("#REPLACETAG" + tag + (halfTag.contains(tag) ? "" : "REPLACETAG#"));  
                if (!"img".equals(tag)) {  
                    s_tags.add("#REPLACETAG/" + tag + "REPLACETAG#");  
                }  
            }  
        }  
        // For example, "<p>Hi<br>there</p>" becomes "<p>Hi\nthere\n" here, then "Hi\nthere\n"
        // after the tag strip, and "Hi\nthere" after trimming.
        htmlStr_bak = htmlStr_bak.replaceAll("\\</p>(?i)", "\n");  
        htmlStr_bak = htmlStr_bak.replaceAll("\\<[^>]+>", "");  
        htmlStr_bak = htmlStr_bak.replaceAll("\\ ", " ");  
        htmlStr_bak = htmlStr_bak.trim();  
        return htmlStr_bak;  
    }

	/**
	 * 将HTML文本转为纯文本后按格式填入
	 * @param message
	 * @return
	 */
	private String takeWebText(String message, String type){
		// Html.fromHtml strips the markup, and the plain text fills the single %s in the format
		// string type; for example, "店铺:%s" with "<b>A</b>" gives "店铺:A".
		String textString = String.format(type, Html.fromHtml(message).toString());
			Log.i("test", "textString");
		return textString;
		
	}
	
	/**
	 * Updates the dot indicators when the pager settles on a new page.
	 */
	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			mViewPager.setCurrentItem(arg0, false);
			// Colours only the selected page's dot red and every other dot white, so the dot
			// indices must match the page positions built in initPics.
			for (int i = 0; i < dotList.size(); i++) {
				if (i == arg0) {
					dotList.get(i).setBackgroundResource(R.drawable.dot_red);
				} else {
					dotList.get(i).setBackgroundResource(R.drawable.dot_white);
				}

			}
		}

	}

	/**
	 * Serves the picture pages from views, and creates no new pages as the user swipes.
	 */
	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page key is the page view itself, because instantiateItem returns
			// views.get(position).
			return arg0 == arg1;
		}

		/**
		 * Attaches the prepared page, loads its URL through the shared loader and makes a tap open
		 * the full-screen viewer at this position. The page view is cast to ImageView, so the root
		 * of view_detail must be an ImageView.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			//此处放一些被展示出来的逻辑
			if(views.get(position)!=null){
				// Uses the options from initImageLoader, so the placeholder shows while an image
				// loads and stays if the load fails.
				imageLoader.displayImage(listPics.get(position), (ImageView) views.get(position), options);
				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("postion", String.valueOf(position));
						bundle.putSerializable("message", (Serializable)listPics);
						startIntentBundleClass(bundle,PicsActivity.class);
                    }
                });
			}
			
			// Returns the same view that isViewFromObject compares against.
			return views.get(position);
		}

		/**
		 * Detaches the page view but keeps it in views, so the same instance is reused if the page
		 * comes back into range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}


}
