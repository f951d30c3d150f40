/*
 * Final card-login screen after binding. It reports the card and phone, lets the user pick which
 * password the account will use, then logs in and stores the session. onCreate registers the
 * activity with MainApplication and sends a tag-2 request to /user/mobile; the Boolean reply
 * decides how the two option rows are set up. Confirming posts /user/cardLoginStep5 with the
 * current type, and the returned LoginToken drives a tag-1 request to /user/person. If the
 * resulting User has pay code state, the session is saved, the device is tagged through JPush and
 * MainApplication.exit() runs; otherwise InputPayPwdActivity opens with the new token.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * 新卡号登录自动登录账户界面
 */
public class CardLoginChoosePwdActivity extends TemplateActivity implements View.OnClickListener {
    private Context context;
    /**
     * "1" selects the pay-password row and "0" the card-password row. It is changed by row taps
     * and by the tag-2 reply, and read when confirming.
     */
    private String type = "1";
    private String cardNumber, phone;
    private MessageParameter mp;

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The what value that mHandler turns into a JPush tag call.
     */
    private static final int MSG_SET_TAGS = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingding_three);
        // Registering lets MainApplication.exit() on success close this screen along with the
        // others it holds.
        MainApplication.getInstance().addActivity(this);
        context = this;
        cardNumber = getIntent().getStringExtra("cardNum");
        phone = getIntent().getStringExtra("phone");
        initView();
        initData();
    }

    private void initData() {
        mp = new MessageParameter();
        mp.activityType = 2;
        processThread(mp, new BooleanParser());
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.mycard_bingding_choice_pwd);
        // Built by plain concatenation, so a missing extra appears as the text "null" in the
        // message.
        String message = ">新卡(" + cardNumber + ")绑定账户("+phone+")成功!\n";
        message = message + ">新绑定卡的金额已成功充值到账户(" + phone + ")"+"余额中.";

        setText(R.id.tvCardNum,message);
        setText(R.id.tvCardPwd, "新绑定卡支付密码" + "(" + cardNumber + ")");

        findViewById(R.id.llPayId).setOnClickListener(this);
        findViewById(R.id.llCardId).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure: {
				//防重
                if(!filterClick(null)){
                    break;
                }
                // The previously stored token is passed to processThread with the step-5 request.
                String token = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token");
                mp = new MessageParameter();
                mp.activityType = 0;
                mp.stringParams = new HashMap<String, String>();
                mp.stringParams.put("mobile", phone);
                mp.stringParams.put("type", type);
                mp.stringParams.put("cardNo", cardNumber);
                mp.stringParams.put("fromBy", "ANDROID");
                // The sign covers all four parameters in the order sent; fromBy is a fixed value.
                mp.stringParams.put("sign",ApiCore.sign("mobile", phone,"type",type,"cardNo",cardNumber, "fromBy", "ANDROID"));
                processThread(mp, new LoginTokenParser(), token);
                break;
            }
            case R.id.llPayId: {
                // The two rows each set type and swap the check icons, so the highlighted row
                // matches the value sent on confirm.
                type = "1";
                findViewById(R.id.tvPayPassword).setBackgroundResource(R.drawable.ic_pay_success);
                findViewById(R.id.tvCardPassword).setBackgroundResource(R.drawable.ic_pay_select_nor);
                break;
            }
            case R.id.llCardId: {
                type = "0";
                findViewById(R.id.tvCardPassword).setBackgroundResource(R.drawable.ic_pay_success);
                findViewById(R.id.tvPayPassword).setBackgroundResource(R.drawable.ic_pay_select_nor);
                break;
            }
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            LoginToken loginToken = (LoginToken) mp.messageInfo;
            if (loginToken != null) {
                // A new parameter object with tag 1 routes the reply to the User branch. The
                // request uses the freshly issued API token rather than the stored one.
                MessageParameter mp1 = new MessageParameter();
                mp1.activityType = 1;
                processThread(mp1, new UserParser(), loginToken.getApiToken());
            }
        } else if (mp.activityType == 1) {
            User user = (User) mp.messageInfo;
            if (user != null) {
                if (user.isPayCodeState()) {
                    //注册JPUSH
                    Set<String> tagSet = new LinkedHashSet<String>();
                    // The tag is "loginuser" plus the token text before its first hyphen; a token
                    // "abc-def" gives "loginuser" + "abc". A token with no hyphen is used whole.
                    tagSet.add("loginuser"+ user.getApiToken().split("-")[0]);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
                    //登陆成功保存用户信息
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", user.getCardCount());
                    ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", user.getPreLogo());

                    //关闭所有activity
                    MainApplication.getInstance().exit();
                } else {
                    // Users without pay code state are sent to set a pay password, carrying the
                    // new token. Nothing is saved to preferences on this path.
                    ZhudiToastSingle.showToast(context, R.string.mycard_binding_issuccess_success, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", user.getApiToken());
                    startIntentBundleClass(bundle, InputPayPwdActivity.class);
                    finish();
                }

            }
        } else if (mp.activityType == 2) {
            // true passes both option rows to visibility. false forces type "0", marks the
            // card-password row as selected and passes only that row.
            boolean flag = (Boolean) mp.messageInfo;
            if (flag) {
                visibility(R.id.llPayId);
                visibility(R.id.llCardId);
            } else {
                type = "0";
                findViewById(R.id.tvCardPassword).setBackgroundResource(R.drawable.ic_pay_select_press);
                findViewById(R.id.tvPayPassword).setBackgroundResource(R.drawable.ic_pay_select_nor);
                visibility(R.id.llCardId);
            }
        }
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // For the step-5 request each listed code shows one toast. For the profile request only
        // 1005 and 1007 are handled.
        int errCode = (Integer) mp.messageInfo;
        if (mp.activityType == 0) {
            if (errCode == 1003) {
                ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
            } else if (errCode == 1044) {
                ZhudiToastSingle.showToast(context, R.string.error_binding21, false);
            } else if (errCode == 1045) {
                ZhudiToastSingle.showToast(context, R.string.error_binding4, false);
            } else if (errCode == 1004) {
                ZhudiToastSingle.showToast(context, R.string.error_dt1004, false);
            } else if (errCode == 1046) {
                ZhudiToastSingle.showToast(context, R.string.mycard_binding_issuccess_failure, false);
            } else if (errCode == 1101) {
                ZhudiToastSingle.showToast(context, R.string.error_binding2, false);
            } else if (errCode == 1102) {
                ZhudiToastSingle.showToast(context, R.string.login_way_error, false);
            } else if (errCode == 9999) {
                ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
            } else if (errCode == 1118) {
                ZhudiToastSingle.showToast(context, R.string.error1118, false);
            } else if (errCode == 1019) {
                ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
            }
        } else if (mp.activityType == 1) {
            if (errCode == 1005) {
                ZhudiToastSingle.showToast(context, R.string.over_time, false);
            } else if (errCode == 1007) {
                ZhudiToastSingle.showToast(context, R.string.error_binding1, false);
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        String s = null;
        if (mp.activityType == 0) {
            s = "/user/cardLoginStep5";
        } else if (mp.activityType == 1) {
            s = "/user/person";
        } else if (mp.activityType == 2) {
            // Tag 2 builds the query string itself, appending the mobile and a sign computed over
            // that one pair.
            String sign = ApiCore.sign("mobile", phone);
            s = "/user/mobile?mobile=" + phone + "&sign="+sign;
        }
        return s;
    }


    /**
     * Logs when the result code is 0; every other code is ignored.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    ZhudiDebugLog.d(logs);
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Created as a field while the activity is constructed, so handleMessage runs on that thread's
     * looper. The tag call passes a null alias, so only tags are sent to JPush.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
}
