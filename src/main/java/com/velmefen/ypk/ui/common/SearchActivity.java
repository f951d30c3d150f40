/*
 * Runs a search screen that takes a term from the text box, the saved history list or a hot-word
 * slot, and opens SearchShopListActivity with that term as "key" and the screen's "type". Typed
 * terms must be non-empty and pass isChineseLetterNumber; valid ones are stored in DataBase first.
 * History is reloaded from DataBase in onResume. On create, one request (activityType 0) goes
 * through processThread: prepareURL builds its signed URL and parseResponseData lays the returned
 * hot words into twelve fixed slots.
 */
package com.velmefen.ypk.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.HistoryListAdapter;
import com.velmefen.ypk.db.DataBase;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.SystemModel;
import com.velmefen.ypk.model.parser.SystemParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiKeyBoardUtils;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索页
 */
public class SearchActivity extends TemplateActivity implements View.OnClickListener {

    private EditText etSearchContent;
    private Context context;
    /**
     * Read from the launching intent's "type" extra, 0 when absent, and passed unchanged to every
     * result screen.
     */
    private int type = 0;

    // 从请求获得内容
    private MessageParameter mp = null;
    private ListView lvHistory;
    /**
     * Replaced by the database result in each onResume; the item click reads positions from this
     * field, so it must stay the same list the adapter holds.
     */
    private List<String> historyList = new ArrayList<String>();
    private HistoryListAdapter adapter;
    /**
     * lily and line run in parallel, one entry per row of four hot-word slots, so three rows cover
     * the twelve entries of tv.
     */
    private int[] lily = {R.id.lilyFirst, R.id.lilySecond, R.id.lilyThird};
    private int[] line = {R.id.viewLineFirst, R.id.viewLineSecond, R.id.viewLineThird};
    /**
     * tv[0] receives the hot-search title rather than a word.
     */
    private int[] tv = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6,
            R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10, R.id.tv11, R.id.tv12};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.context = this;
        // Read before initView so the listeners created there forward the right type.
        type = this.getIntent().getIntExtra("type", 0);
        initView();
        initData();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        visibility(R.id.ivBack);
        visibility(R.id.rllySearch);
        lvHistory = (ListView) findViewById(R.id.lv);
        // The position comes straight from historyList, which the adapter set in onResume
        // displays.
        lvHistory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle bundel = new Bundle();
                bundel.putString("key", historyList.get(position));
                bundel.putInt("type", type);
                startIntentBundleClass(bundel, SearchShopListActivity.class);
                ZhudiKeyBoardUtils.closeKeybord(SearchActivity.this);
            }
        });

        etSearchContent = (EditText) findViewById(R.id.etSearchContent);
        etSearchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearchContent.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter can arrive as both down and up events; only ACTION_DOWN, or a
                // null event from the soft keyboard, runs the search, so one press searches once.
                // Returning true consumes the action either way.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                ZhudiKeyBoardUtils.closeKeybord(SearchActivity.this);
                String str = getTextView(v);
                if (ZhudiStrUtil.isEmpty(str)) {
                    ZhudiToastSingle.showToast(context, R.string.prompt_empty, false);
                } else if (!ZhudiStrUtil.isChineseLetterNumber(str)) {
                    ZhudiToastSingle.showToast(context, R.string.prompt_geshi, false);
                } else {
                    DataBase db = new DataBase(context);
                    db.addHistory(str);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", str);
                    bundle.putInt("type", type);
                    startIntentBundleClass(bundle, SearchShopListActivity.class);
                }
                return true;
            }
        });

        // --热门搜索按钮监听
        for (int i = 1; i < tv.length; i++) {
            findViewById(tv[i]).setOnClickListener(new MyTvOnClickListener());
        }
        findViewById(R.id.ivSearch).setOnClickListener(this);
        findViewById(R.id.lilyClear).setOnClickListener(this);
    }

    private void initData() {
        mp = new MessageParameter();
        mp.activityType = 0;
        processThread(mp, new SystemParser(), false);
    }

    class MyTvOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tv.length; i++) {
                // Matches the clicked view against each slot and launches only when that slot has
                // text, so empty slots do nothing.
                if (tv[i] == v.getId() && !ZhudiStrUtil.isEmpty(getTextView(tv[i]))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key", getTextView(findViewById(tv[i])));
                    bundle.putInt("type", type);
                    startIntentBundleClass(bundle, SearchShopListActivity.class);
                    ZhudiKeyBoardUtils.closeKeybord(SearchActivity.this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) // 点击的哪个按钮
        {
            case R.id.ivSearch:
                // The whole search runs only when filterClick(null) returns true.
                if (filterClick(null)) {
                    ZhudiKeyBoardUtils.closeKeybord(this);
                    String str = getTextView(etSearchContent);
                    if (ZhudiStrUtil.isEmpty(str)) {
                        ZhudiToastSingle.showToast(context, R.string.prompt_empty, false);
                    } else if (!ZhudiStrUtil.isChineseLetterNumber(str)) {
                        ZhudiToastSingle.showToast(context, R.string.prompt_geshi, false);
                    } else {
                        DataBase db = new DataBase(context);
                        db.addHistory(str);
                        Bundle bundle = new Bundle();
                        bundle.putString("key", str);
                        // Only this path adds "from" = "search"; the keyboard, history and
                        // hot-word paths do not.
                        bundle.putString("from", "search");
                        bundle.putInt("type", type);
                        startIntentBundleClass(bundle, SearchShopListActivity.class);
                    }
                }
                break;
            case R.id.lilyClear:
                // Clears the stored history, hides the list container and empties the shared list
                // in place, so the current adapter redraws as empty without being rebuilt.
                DataBase db = new DataBase(context);
                db.deleteSearchHistory();
                gone(R.id.rllyLv);
                historyList.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        String url = null;
        // Only activityType 0 gets a URL; for any other value null is returned.
        if (mp.activityType == 0) {
            // The sign is computed over the same type=5 pair that is sent in the query string.
            String sign = ApiCore.sign("type", 5);
            url = "/config/facePayMaxPrice?type=5&sign=" + sign;
        }
        return url;
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            SystemModel system = (SystemModel) mp.messageInfo;
            if (system != null) {
                // 热门搜索词，每行四个，首个为标题
                List<String> list = system.getHotWordList();
                // Inserts the title at index 0 of the model's list, so word n lands in slot n+1.
                list.add(0, getString(R.string.hot_searh));
                for (int i = 0, j = 0; i < list.size(); i++) {
                    if (i < tv.length) {
                        // Every fourth index opens a new row. For five words the list has six
                        // entries: i=0 shows row 0 and holds the title, i=1..3 fill words, i=4
                        // shows row 1, i=5 fills the last word. Entries from index 12 on are
                        // skipped.
                        if (i % 4 == 0) {
                            visibility(lily[j]);
                            visibility(line[j]);
                            j++;
                        }
                        setText(tv[i], list.get(i));
                    }
                }
                // The hot section is shown only when a model was parsed, even if it has no words,
                // in which case only the title row appears.
                visibility(findViewById(R.id.lilyHot));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataBase db = new DataBase(context);
        historyList = db.findAllSearchHistory();
        // The list container is only ever shown here, never hidden, so hiding it relies on the
        // clear button's gone call.
        if (historyList.size() > 0) {
            visibility(R.id.rllyLv);
        }
        // A new adapter is built every resume, so history saved by a search appears on return.
        adapter = new HistoryListAdapter(context, historyList);
        lvHistory.setAdapter(adapter);
    }


}
