/*
 * Lets a card user set a six-digit payment password and then completes the login. A click
 * validates both entries, encrypts them, signs the request and posts it with activityType 0 using
 * the "token" extra; prepareURL picks the path from activityType. When that reply is true, a
 * second request (activityType 1) fetches the user profile with the same token. A non-null User
 * leads to a push tag being registered through mHandler, the profile being saved to the "user"
 * preferences and MainApplication.exit() being called. Server error codes from either request are
 * turned into toasts in parseErrorData.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiDebugLog;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * 会员卡登陆——新设支付密码
 */
public class CardLoginPayPwdActivity extends TemplateActivity implements View.OnClickListener {
    /**
     * Rebuilt on each accepted click; activityType 0 here makes prepareURL return the step-4 path
     * and parseResponseData read a Boolean.
     */
    private MessageParameter mp;  //请求解析封装类

    private ZhudiEditTextDelete etZPwd1, etZPwd2; //新密码框，再次密码输入框

    private Button btn; //下一步按钮

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputpaypwd);
        // Adds this screen to the application-wide instance on which exit() is later called after
        // a successful profile fetch.
        MainApplication.getInstance().addActivity(this);

        context = this;

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.login_paypwd);

        btn = (Button) findViewById(R.id.btn);

        etZPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
        etZPwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etZPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
        etZPwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // A click that filterClick rejects ends here, before any validation or request.
                if (!filterClick(null)) {
                    return;
                }

                String Pwd1 = getEditText(etZPwd1);
                String Pwd2 = getEditText(etZPwd2);

                // Both fields must be non-empty, and each empty field shows the same toast.
                if (ZhudiStrUtil.isEmpty(Pwd1)) {
                    ZhudiToastSingle.showToast(context, R.string.password_empty, false);
                    return;
                }

                if (ZhudiStrUtil.isEmpty(Pwd2)) {
                    ZhudiToastSingle.showToast(context, R.string.password_empty, false);
                    return;
                }

                // Both entries must be exactly 6 characters: "12345" stops here, while "123456"
                // and "123457" pass and are stopped by the equality check below.
                if (Pwd1.length() != 6 || Pwd2.length() != 6) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_pay_password_status, false);
                    return;
                }

                if (!Pwd1.equals(Pwd2)) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_password_same, false);
                    return;
                }

                // Both the encrypted password and its encrypted confirmation are sent, and the
                // sign is built from the same four key/value pairs in the same order; any change
                // to the parameters has to be made in the sign call as well.
                mp = new MessageParameter();
                mp.activityType = 0;
                mp.stringParams = new HashMap<>();
                mp.stringParams.put("cardNo", getIntent().getStringExtra("cardNo"));
                String pwd1 = ApiCore.encrypt(Pwd1);
                mp.stringParams.put("payPwd", pwd1);
                String pwd2 = ApiCore.encrypt(Pwd2);
                mp.stringParams.put("confirmPayPwd", pwd2);
                mp.stringParams.put("fromBy", "ANDROID");
                mp.stringParams.put("sign", ApiCore.sign("cardNo", getIntent().getStringExtra("cardNo"), "payPwd", pwd1, "confirmPayPwd", pwd2, "fromBy", "ANDROID"));
                // The token comes from the extras that CardLoginPwdActivity puts in its bundle,
                // together with cardNo.
                processThread(mp, new BooleanParser(), getIntent().getStringExtra("token"));
                break;

            default:
                break;
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        // A type-0 reply carries a Boolean, and only TRUE moves on; false or null leaves the
        // screen as it is.
        if (mp.activityType == 0) {
            Boolean b = (Boolean) mp.messageInfo;
            if (Boolean.TRUE.equals(b)) {
                MessageParameter mp1 = new MessageParameter();
                mp1.activityType = 1;
                // Chains the profile request with the same token; its result comes back through
                // the activityType 1 branch below.
                processThread(mp1, new UserParser(), getIntent().getStringExtra("token"));
            }
        } else if (mp.activityType == 1) {
            User user = (User) mp.messageInfo;
            //登录成功
            if (user != null) {
                //极光推送设置设备标识
                Set<String> tagSet = new LinkedHashSet<String>();
                // The tag is "loginuser" followed by the token text before the first "-":
                // "ab12-xy" gives "loginuserab12", and a token with no "-" is used whole.
                tagSet.add("loginuser" + user.getApiToken().split("-")[0]);
                // Hands the tag set to mHandler, which makes the JPush call on the looper it was
                // created on rather than inside this callback.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

                //存储用户信息
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "token", user.getApiToken());
                // All fields go into the shared-preferences file "user" before exit() is called.
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", user.getUsername());
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "money", user.getBalance());
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "mobile", user.getMobile());
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "hideMobile", user.getHideMobile());
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "cardCount", user.getCardCount());
                ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "preLogo", user.getPreLogo());

                // Runs only after the tag message is queued and the profile is stored.
                MainApplication.getInstance().exit();
            }
        }
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // Error callbacks are expected to carry the server error code as an Integer in
        // messageInfo.
        int error = (Integer) mp.messageInfo;
        // These codes are only checked for the step-4 request; 1044, 1007, 1103 and 1114 all show
        // the same message, while 1118 has its own.
        if (mp.activityType == 0) {
            if (error == 1044) {
                ZhudiToastSingle.showToast(context, R.string.error_paypassword1044, false);
            } else if (error == 1007) {
                ZhudiToastSingle.showToast(context, R.string.error_paypassword1044, false);
            } else if (error == 1103) {
                ZhudiToastSingle.showToast(context, R.string.error_paypassword1044, false);
            } else if (error == 1114) {
                ZhudiToastSingle.showToast(context, R.string.error_paypassword1044, false);
            } else if (error == 1118) {
                ZhudiToastSingle.showToast(context, R.string.error1118, false);
            }

        }
        // Checked for both request types, after the type-0 branch.
        if (error == 1019) {
            ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
        }
    }

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Handles only MSG_SET_TAGS and passes a null alias together with the tag set from msg.obj.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SET_TAGS) {
                JPushInterface.setAliasAndTags(getApplicationContext(),
                        null,
                        (Set<String>) msg.obj,
                        mTagsCallback);
            }
        }
    };

    /**
     * Logs a result only when the code is 0; any other code is dropped without a message.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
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
     * Type 0 goes to the step-4 endpoint and type 1 to the profile endpoint; any other type
     * returns null.
     */
    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        if (mp.activityType == 0) {
            return "/user/cardLoginStep4";
        } else if (mp.activityType == 1) {
            return "/user/person";
        }
        return null;
    }

}
