/*
 * Shows the user's favourited shops in a list and lets several be removed at once. Each onResume
 * sends a list request with activityType 0, and the inherited processThread, prepareURL and
 * parseResponseData hooks carry it, with activityType choosing both the endpoint and how the
 * parsed result is handled. The right title button switches the list between a normal adapter and
 * a delete adapter that share listCollect. In delete mode the button gathers the ticked items' ids
 * and, after a confirm dialog, sends an unfavourite request with activityType 1; a true result
 * triggers a fresh list load, and any error drops back to normal mode.
 */
package com.velmefen.ypk.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.CollectAdapter;
import com.velmefen.ypk.adapter.CollectDeleteAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Collect;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CollectParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.home.ShopDetailActivity;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.view.ZhudiOnListViewListener;
import com.zhudi.develop.view.ZhudiPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CollectActivity extends TemplateActivity implements View.OnClickListener {
    private ZhudiPullListView lv;
    private CollectAdapter adapter;
    private CollectDeleteAdapter deleteAdapter;
    private Context context;
    private List<Collect> listCollect = new ArrayList<Collect>();
    /**
     * flag is true while the delete adapter is shown; onClick, parseResponseData and
     * parseErrorData each set it together with the right button's text.
     */
    private Boolean flag = false;
    private MessageParameter mp = null;
    /**
     * pageNo and pageSize go into the list URL and its sign, so with the defaults the first
     * request asks for pageNo=0&pageSize=20.
     */
    private int pageNo = 0;
    private int pageSize = 20;
    /**
     * Comma-separated ids of the ticked items, built in onClick and read later by the dialog's
     * confirm handler.
     */
    private String ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        context = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate fetches the list again each time the screen
        // comes back to the front, for example after returning from a shop detail page.
        initData();
    }

    private void initData() {
        mp = new MessageParameter();
        mp.activityType = 0;
        processThread(mp, new CollectParser(), false,
                ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        visibility(R.id.ivBack);
        setText(R.id.tvTitle, R.string.my_receive);

        visibility(R.id.rllyRight);
        setText(R.id.tvRightName, R.string.setup_edit);
        findViewById(R.id.rllyRight).setOnClickListener(this);

        lv = (ZhudiPullListView) findViewById(R.id.lv);
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter wraps listCollect itself, so refilling that list in parseResponseData feeds
        // this adapter and the delete adapter built from the same list.
        adapter = new CollectAdapter(context, listCollect);
        lv.setAdapter(adapter);
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(false);

        lv.setZhudiOnListViewListener(new ZhudiOnListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts from the first page and load more asks for the next one; either
                // way prepareURL reads the updated pageNo.
                pageNo = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                initData();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle bundle = new Bundle();
                // position counts the list header
                bundle.putString("id", adapter.getItem(position - 1).getShopId());
                startIntentBundleClass(bundle, ShopDetailActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyRight:
                if (flag) {
                    // j holds the index of the last ticked item, or -1 when none is ticked, and
                    // only its sign matters below. With items whose ids are 5 and 9 ticked, ids
                    // becomes "5,9," including the trailing comma.
                    int j = -1;
                    ids = "";
                    for (int i = 0; i < listCollect.size(); i++) {
                        if (listCollect.get(i).isFlag()) {
                            ids += listCollect.get(i).getId() + ",";
                            j = i;
                        }
                    }

                    // With nothing ticked, the screen leaves delete mode without sending any
                    // request.
                    if (j < 0) {
                        lv.setAdapter(adapter);
                        flag = false;
                        setText(R.id.tvRightName, R.string.setup_edit);
                    } else {
                        // Otherwise the user is asked to confirm, and the request is sent only
                        // from the dialog's positive button.
                        cancelCollect();
                    }
                } else {
                    // Entering delete mode swaps in deleteAdapter, which parseResponseData creates
                    // after a non-empty load.
                    lv.setAdapter(deleteAdapter);
                    flag = true;
                    setText(R.id.tvRightName, R.string.setup_delete);
                }
                break;
        }
    }

    private void cancelCollect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new MessageParameter with activityType 1 routes prepareURL to the unfavourite
                // endpoint and parseResponseData to its Boolean branch. The sign is computed over
                // the same ids value that is sent.
                mp = new MessageParameter();
                mp.activityType = 1;
                mp.stringParams = new HashMap<String, String>();
                mp.stringParams.put("ids", ids);
                mp.stringParams.put("sign", ApiCore.sign("ids", ids));
                processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context,
                        "user", "token"));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // A failed request restores the normal adapter and the edit label, so an error takes the
        // screen out of delete mode.
        lv.setAdapter(adapter);
        flag = false;
        setText(R.id.tvRightName, R.string.setup_edit);
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            // The list is cleared and refilled in place rather than replaced, so listCollect stays
            // the same object that setSelect and the adapters use.
            listCollect.clear();
            listCollect.addAll((List<Collect>) mp.messageInfo);
            if (listCollect != null && listCollect.size() != 0) {
                gone(R.id.ivNull);
                gone(R.id.tvNull);
                visibility(R.id.lv);
                // Both adapters are rebuilt on every non-empty load, and the screen returns to
                // normal mode.
                adapter = new CollectAdapter(context, listCollect);
                lv.setAdapter(adapter);
                setText(R.id.tvRightName, R.string.setup_edit);
                flag = false;
                deleteAdapter = new CollectDeleteAdapter(context, listCollect);
            } else {
                // An empty result shows the empty-state image and text and hides the list.
                visibility(R.id.ivNull);
                visibility(R.id.tvNull);
                gone(R.id.lv);
            }
        } else if (mp.activityType == 1) {
            // A true result reloads the list, which also rebuilds both adapters and leaves delete
            // mode. A false result changes nothing here.
            if ((Boolean) mp.messageInfo) {
                initData();
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        // Only the list request carries its parameters and sign in the query string; the
        // unfavourite request sends ids and sign through stringParams.
        String url = null, sign;
        if (mp.activityType == 0) {
            sign = ApiCore.sign("pageNo", pageNo, "pageSize", pageSize);
            url = "/favorite/list?pageNo=" + pageNo + "&pageSize=" + pageSize + "&sign=" + sign;
        } else if (mp.activityType == 1) {
            url = "/favorite/unFavShop";
        }
        return url;
    }

    /**
     * Toggles the tick on the item at position and redraws the delete adapter. position indexes
     * listCollect directly, with no header offset.
     */
    public void setSelect(int position) {
        boolean f = listCollect.get(position).isFlag();
        listCollect.get(position).setFlag(!f);
        if (deleteAdapter != null)
            deleteAdapter.notifyDataSetChanged();
    }
}
