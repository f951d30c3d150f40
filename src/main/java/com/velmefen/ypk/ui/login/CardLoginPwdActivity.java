/*
 * Lets a card user set a login password during card login. A click reads two entries, checks the
 * first for length and checks that the second matches it, encrypts both, and posts them to the
 * step-3 endpoint with the "cardNum" and "phone" extras, the device IP and a signature, without a
 * token. A non-null LoginToken reply opens CardLoginPayPwdActivity with the new token and card
 * number and closes this screen. Server error codes are turned into toasts.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.LoginToken;
import com.velmefen.ypk.model.parser.LoginTokenParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiSystemInfoUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/*
 * 新设密码
 */
public class CardLoginPwdActivity extends TemplateActivity implements View.OnClickListener {
    /**
     * Rebuilt on each accepted click; activityType 0 is the only type that prepareURL and
     * parseResponseData handle.
     */
    private MessageParameter mp;  //请求解析封装类

    private ZhudiEditTextDelete etPwd1, etPwd2; //新密码框，再次密码输入框

    private Button btn; //下一步按钮

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardloginpwd);
        context = this;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.person_information_binding_login);

        btn = (Button) findViewById(R.id.btn);

        etPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
        etPwd1.addTextChangedListener(new TextWatcher() {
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

        etPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
        etPwd2.addTextChangedListener(new TextWatcher() {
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

                String Pwd1 = getEditText(etPwd1);
                String Pwd2 = getEditText(etPwd2);

                // Both fields must be non-empty, and each empty field shows the same toast.
                if (ZhudiStrUtil.isEmpty(Pwd1)) {
                    ZhudiToastSingle.showToast(context, R.string.password_empty, false);
                    return;
                }

                if (ZhudiStrUtil.isEmpty(Pwd2)) {
                    ZhudiToastSingle.showToast(context, R.string.password_empty, false);
                    return;
                }

                // Pwd1 must be 6 to 16 characters, and both bounds show the same message: a 5- or
                // 17-character entry is rejected, a 10-character one passes.
                if (Pwd1.length() < 6 || Pwd1.length() < 6) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_password_6, false);
                    return;
                }

                if (Pwd1.length() > 16 || Pwd1.length() > 16) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_password_6, false);
                    return;
                }

                // Pwd2 must equal Pwd1, so after this check it also falls within the 6-to-16
                // range.
                if (!Pwd1.equals(Pwd2)) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_password_same, false);
                    return;
                }

                // The card number is read from the "cardNum" extra but sent as "cardNo". The sign
                // repeats the same six key/value pairs in the same order, calling getIpAddress
                // again, so each parameter change must also be made in the sign call.
                mp = new MessageParameter();
                mp.activityType = 0;
                mp.stringParams = new HashMap<>();
                mp.stringParams.put("cardNo", getIntent().getStringExtra("cardNum"));
                mp.stringParams.put("mobile", getIntent().getStringExtra("phone"));
                mp.stringParams.put("ip", ZhudiSystemInfoUtil.getIpAddress(context, 1));
                mp.stringParams.put("register", "android");
                String pwd1 = ApiCore.encrypt(Pwd1);
                mp.stringParams.put("password", pwd1);
                String pwd2 = ApiCore.encrypt(Pwd2);
                mp.stringParams.put("confirmPassword", pwd2);
                mp.stringParams.put("sign", ApiCore.sign("cardNo", getIntent().getStringExtra("cardNum"), "mobile", getIntent().getStringExtra("phone"), "ip", ZhudiSystemInfoUtil.getIpAddress(context, 1), "register", "android", "password", pwd1, "confirmPassword", pwd2));
                // Uses the overload without a token, since the token is only created by this step.
                processThread(mp, new LoginTokenParser());

                break;

            default:
                break;
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        // Only a non-null token moves on, and it is passed on under "token" and the card number
        // under "cardNo", the keys CardLoginPayPwdActivity reads.
        if (mp.activityType == 0) {
            LoginToken loginToken = (LoginToken) mp.messageInfo;
            if (loginToken != null) {
                Bundle bundle = new Bundle();
                bundle.putString("token", loginToken.getApiToken());
                bundle.putString("cardNo", getIntent().getStringExtra("cardNum"));
                startIntentBundleClass(bundle, CardLoginPayPwdActivity.class);
                // Removes this screen, so going back from the payment-password screen does not
                // land here.
                finish();
            }
        }
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // Error callbacks are expected to carry the server error code as an Integer in
        // messageInfo.
        int ErrCode = (Integer) mp.messageInfo;
        // Each code gets its own message, and codes not listed show nothing here beyond what
        // super.parseErrorData does.
        if (mp.activityType == 0) {
            if (ErrCode == 1003) {
                ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
            } else if (ErrCode == 1044) {
                ZhudiToastSingle.showToast(context, R.string.error_binding21, false);
            } else if (ErrCode == 1045) {
                ZhudiToastSingle.showToast(context, R.string.error_binding4, false);
            } else if (ErrCode == 1004) {
                ZhudiToastSingle.showToast(context, R.string.error_dt1004, false);
            } else if (ErrCode == 1046) {
                ZhudiToastSingle.showToast(context, R.string.mycard_binding_issuccess_failure, false);
            } else if (ErrCode == 1101) {
                ZhudiToastSingle.showToast(context, R.string.error_binding2, false);
            } else if (ErrCode == 1102) {
                ZhudiToastSingle.showToast(context, R.string.login_way_error, false);
            } else if (ErrCode == 9999) {
                ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
            } else if (ErrCode == 1118) {
                ZhudiToastSingle.showToast(context, R.string.error1118, false);
            }
        }
        // Checked whatever the activityType is, after the type-0 branch.
        if (ErrCode == 1019) {
            ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
        }

    }

    /**
     * Only type 0 has a path; any other type returns null.
     */
    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        if (mp.activityType == 0) {
            return "/user/cardLoginStep3";
        }
        return null;
    }

}
