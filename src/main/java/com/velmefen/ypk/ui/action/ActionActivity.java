/*
 * Shows a city-filtered list of activities under an ad banner, with three tabs (tvIng, tvWill,
 * tvEd) that set the type sent to the server. Each request is tagged with an activityType code:
 * prepareURL turns the code into a signed URL from the shared cityId, districtId, pageNo, pageSize
 * and type fields, and parseResponseData handles the response by the same code. Codes 0 and 3
 * fetch ads, code 1 appends activities and code 2 replaces them. A code-3 response always starts a
 * code-2 request, so a refresh or a tab switch loads ads first and then the list. onResume reloads
 * when the stored city changes, and an empty tvIng result hides that tab.
 */
package com.velmefen.ypk.ui.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.ActivateAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Activate;
import com.velmefen.ypk.model.Advertisement;
import com.velmefen.ypk.model.parser.ActivateListParser;
import com.velmefen.ypk.model.parser.AdvertisementListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.common.WebViewActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 活动类
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActionActivity extends TemplateActivity implements View.OnClickListener{
    private Context context;
    private MessageParameter mp = null;
    /**
     * City and district ids sent with every request; they stay "0" until the stored city
     * preference gives a value, e.g. "12-34" gives city 12 and district 34.
     */
    private String cityId="0";
    private String districtId="0";
    /**
     * City part last loaded in onResume; it starts empty, so the first onResume with a stored city
     * always differs and loads the list.
     */
    private String oldCityId="";
    /**
     * Page index sent with activity list requests; it is reset to 0 on refresh, tab switch and
     * city change, and raised by onLoadMore.
     */
    private int pageNo = 0;
    private int pageSize = 20;
    /**
     * Rows for the adapter; index 0 always holds an empty Activate placeholder, and fetched items
     * follow it.
     */
    private List<Activate> activateItems = new ArrayList<Activate>();
    private ActivateAdapter adapter;
    private ZhudiPullListView lvAction;
    /**
     * Tab code sent as the type parameter: 1 for tvIng (selected at start), 2 for tvWill, 0 for
     * tvEd.
     */
    private int type = 1;
    /**
     * Set to 1 by hideIngTab, after which tab switches use gone on viewIng so it stays collapsed;
     * any other value, such as the starting 3, uses invisible.
     */
    private int goneType=3;  
    /**
     * Static ad list from the latest code-0 or code-3 response; the adapter is notified after it
     * changes, and being static it outlives this screen.
     */
    public static List<Advertisement> actionAdItems= new ArrayList<Advertisement>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        context=this;
        // The stored city id may be "city-district"; without a dash the district stays "0".
        if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "city" , "cityid")) {
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "cityid");
			ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "city_name");
			if (idTemp.contains("-")) {
				cityId=idTemp.split("-")[0];
				districtId=idTemp.split("-")[1];
			}else{
				cityId=idTemp;
			}
		}
        // The placeholder row goes in before the adapter is created.
        activateItems.clear();
        activateItems.add(new Activate());
        initView();
        // Only ads are fetched here; the activity list is loaded by onResume, which follows
        // onCreate.
        initDataAd();
    }
	@SuppressLint("NewApi")
    protected void initView() {
        setText(R.id.tvTitle, R.string.action);
        visibility(R.id.rlBack);
        backActivity(findViewById(R.id.rlBack));
        findViewById(R.id.tvIng).setSelected(true);
        lvAction=(ZhudiPullListView) findViewById(R.id.lvAction);
        lvAction.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new ActivateAdapter(context, activateItems);
		lvAction.setAdapter(adapter);
		// Pull-to-refresh is on and load-more is off; the list responses keep load-more off.
		lvAction.setPullRefreshEnable(true);
		lvAction.setPullLoadEnable(false);
		lvAction.setZhudiOnListViewListener(new ZhudiOnListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 0 and fetches ads as code 3; that response then
				// requests the list as code 2, which replaces the rows.
				pageNo = 0;
				// 活动广告
				mp = new MessageParameter();
				mp.activityType = 3;
				processCircleThread(mp, new AdvertisementListParser(),false);
			}
			@Override
			public void onLoadMore() {
				// Load-more requests the next page as code 1, whose response appends to the rows.
				pageNo++;
				mp = new MessageParameter();
				mp.activityType = 1;
				processThread(mp, new ActivateListParser(), true);
			}
		});
		lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle=new Bundle();
				// The position is shifted down by one, so position 1 maps to the placeholder at
				// index 0 and later positions to fetched items.
				bundle.putSerializable("result", (Serializable) activateItems.get(position-1));
				startIntentBundleClass(bundle, WebViewActivity.class);	
			}
		});
        findViewById(R.id.tvEd).setOnClickListener(this);
        findViewById(R.id.tvIng).setOnClickListener(this);
        findViewById(R.id.tvWill).setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// A tab reacts only if filterClick accepts the click and the tab's indicator view is not
		// already visible, so tapping the current tab does not reload.
		switch (v.getId()) {
		case R.id.tvIng:
			if (!filterClick(null)) return;
			if(findViewById(R.id.viewIng).getVisibility()!=View.VISIBLE){
				type = 1;
				findViewById(R.id.tvEd).setSelected(false);
				findViewById(R.id.tvIng).setSelected(true);
				findViewById(R.id.tvWill).setSelected(false);
				invisible(R.id.viewEd);
				visibility(R.id.viewIng);
				invisible(R.id.viewWill);
				tabSelectData();
			}
			break;
		case R.id.tvWill:
			if (!filterClick(null)) return;
			if(findViewById(R.id.viewWill).getVisibility()!=View.VISIBLE){
				type = 2;
				findViewById(R.id.tvEd).setSelected(false);
				findViewById(R.id.tvIng).setSelected(false);
				findViewById(R.id.tvWill).setSelected(true);
				invisible(R.id.viewEd);
				// After hideIngTab, viewIng is kept gone instead of invisible.
				if(goneType==1){
					gone(R.id.viewIng);
				}else{
					invisible(R.id.viewIng);
				}
				visibility(R.id.viewWill);
				tabSelectData();
			}
			break;
		case R.id.tvEd:
			if (!filterClick(null)) return;
			if(findViewById(R.id.viewEd).getVisibility()!=View.VISIBLE){
				type = 0;
				findViewById(R.id.tvEd).setSelected(true);
				findViewById(R.id.tvIng).setSelected(false);
				findViewById(R.id.tvWill).setSelected(false);
				visibility(R.id.viewEd);
				if(goneType==1){
					gone(R.id.viewIng);
				}else{
					invisible(R.id.viewIng);
				}
				invisible(R.id.viewWill);
				tabSelectData();
			}
			break;
		default:
			break;
		}
	}
	/**
     * 数据初始化
     */
    private void tabSelectData() {
        // Restarts at page 0 and fetches ads as code 3; the code-3 response then fetches the list
        // for the current type as code 2.
        pageNo =0;
        // 活动广告
		mp = new MessageParameter();
		mp.activityType = 3;
		processCircleThread(mp, new AdvertisementListParser(),false);
    }
    /**
     * 数据初始化
     */
    private void initDataAd() {
        // 活动广告
		mp = new MessageParameter();
		// Code 0 fetches ads only; unlike code 3, its response starts no list request.
		mp.activityType = 0;
		processCircleThread(mp, new AdvertisementListParser(),false);
    }
	/**
	 * 数据初始化
	 */
	private void initData() {
		// 活动
		mp = new MessageParameter();
		// Code 1 appends to activateItems, so the caller first clears it back to the placeholder,
		// as onResume does.
		mp.activityType = 1;
		processCircleThread(mp, new ActivateListParser(), true);
	}
	/**
	 * Hides the tvIng tab and its list, remembers this in goneType, and selects the tvWill tab.
	 */
	private void hideIngTab() {
		gone(R.id.tvIng);
		gone(R.id.viewIng);
		gone(R.id.lvAction);
		goneType = 1;
		type = 2;
		findViewById(R.id.tvEd).setSelected(false);
		findViewById(R.id.tvIng).setSelected(false);
		findViewById(R.id.tvWill).setSelected(true);
		invisible(R.id.viewEd);
		visibility(R.id.viewWill);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void parseResponseData(MessageParameter mp)throws JSONException {
		// Code 0 and code 3 store ads, code 1 appends a page, code 2 replaces the rows after the
		// placeholder, and code 3 then starts the code-2 list request.
		if (mp.activityType==0) {
			actionAdItems=(List<Advertisement>) mp.messageInfo;
			if (actionAdItems!=null && actionAdItems.size()>0 && adapter!=null) {
	            adapter.notifyDataSetChanged();
			}
		}else if (mp.activityType==1) {// 活动
			List<Activate> items = (List<Activate>) mp.messageInfo;
			if (items != null && items.size() > 0) {
				activateItems.addAll(items);
				adapter.notifyDataSetChanged();
				if(pageNo !=0 && items.size()==0) {
					ZhudiToastSingle.showToast(context, R.string.nomore_new,false);
	                lvAction.setPullLoadEnable(false);
				}else{
					lvAction.setPullLoadEnable(false);
	            }
				lvAction.stopLoadMore();
				visibility(lvAction);
			}else{
				// An empty result on the tvIng tab hides that tab and switches type to 2; in every
				// empty case tabSelectData then reloads ads and the list for the current type.
				if(type==1){
					lvAction.stopLoadMore();
					hideIngTab();
				}
				tabSelectData();
			}
		}else if (mp.activityType==2) {
			// Code 2 resets the rows to just the placeholder before adding, so each refresh or tab
			// switch replaces the list.
			activateItems.clear();
			activateItems.add(new Activate());
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			List<Activate> items = (List<Activate>) mp.messageInfo;
			if (items != null && items.size() > 0) {
				activateItems.addAll(items);
				if(pageNo !=0 && items.size()==0) {
					ZhudiToastSingle.showToast(context, R.string.nomore_new,false);
	                lvAction.setPullLoadEnable(false);
				}else{
					lvAction.setPullLoadEnable(false);
	            }
				adapter.notifyDataSetChanged();
				// Both stop calls are made because the same code-2 response ends both a
				// pull-refresh and a load.
				lvAction.stopRefresh();
				lvAction.stopLoadMore();
				visibility(lvAction);
			}else{
				lvAction.stopRefresh();
				// Only the tvIng tab is hidden when empty; hideIngTab sets type to 2, so
				// tabSelectData then loads tvWill.
				if(type==1){
					hideIngTab();
					tabSelectData();
				}
				lvAction.setPullLoadEnable(false);
			}
		}else if (mp.activityType==3){
			// Unlike code 0, an empty ad list still notifies the adapter, and the list request
			// below is started either way.
			actionAdItems=(List<Advertisement>) mp.messageInfo;
			if (actionAdItems!=null && adapter!=null) {
	            adapter.notifyDataSetChanged();
			}
			MessageParameter mp1
			= new MessageParameter();
			mp1.activityType = 2;
			processCircleThread(mp1, new ActivateListParser(),false);
		}
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		String url = null;
		if(mp.activityType ==0 || mp.activityType ==3){
			// The ad request's sign is computed from the same name/value pairs that appear in its
			// query string.
			String sign = ApiCore.sign("postion","app_activate","cityId",cityId,"districtId",districtId);
			url = "/v2/ad/list?postion=app_activate&cityId="
					+ cityId + "&districtId="+districtId+"&sign=" + sign;
		}else if (mp.activityType ==1 || mp.activityType ==2) {
			// The list request's sign covers fromBy, city, district, page, page size and type,
			// matching the query string.
			String sign = ApiCore.sign("fromBy",1,"cityId",cityId,"districtId",districtId,"pageNo",pageNo,"pageSize",pageSize,"type",type);
			url = "/v2/activate/list?fromBy=1&cityId="
					+ cityId + "&pageNo=" + pageNo + "&pageSize="
					+ pageSize + "&type=" + type+"&districtId="+districtId+"&sign=" + sign;
		}
		// Any other code yields null.
		return url;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.activityFlag = 3;
		if (!ZhudiSharedPreferenceUtil.judgeEmptySharedPreferences(context, "city" , "cityid")) {
			String idTemp = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "city", "cityid");
			// Only the city part is compared, and districtId is updated when the city changes.
			String districtTemp="0";
			if (idTemp.contains("-")) {
				districtTemp=idTemp.split("-")[1];
				idTemp=idTemp.split("-")[0];
			}
			// Only a changed city reloads: the rows reset to the placeholder at page 0, and
			// initData appends the first page as code 1.
			if(!oldCityId.equals(idTemp)){
				cityId=idTemp;
				districtId=districtTemp;
				oldCityId=cityId;
				pageNo = 0;
                activateItems.clear();
                activateItems.add(new Activate());
                if (adapter!=null) {
        			adapter.notifyDataSetChanged();
        		}
                initData();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner's auto-scroll thread would otherwise run on after the screen is gone.
		adapter.stopTask();
	}
}
