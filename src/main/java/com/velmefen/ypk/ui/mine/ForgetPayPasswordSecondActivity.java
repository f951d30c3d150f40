/*
 * Second step of resetting the pay password: the user enters the new six-character password twice,
 * and it is sent with the stored mobile number and the digestCode handed over by the first step.
 * The confirm button runs its checks in order and calls initData only when all of them pass.
 * initData encrypts both entries, signs the request and sends it as activityType 0.
 * parseResponseData finishes the screen on a true result and shows a failure toast otherwise, and
 * two server error codes get their own messages.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class ForgetPayPasswordSecondActivity extends TemplateActivity implements View.OnClickListener {
    private Context context;
    private MessageParameter mp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_second);
        initView();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.forget_change_paypwd);
        // context is set before the click listener, so onClick and the response hooks that follow
        // a request find it assigned.
        context = this;
        findViewById(R.id.btnSure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                // An empty field shows the same password_error toast for both inputs. As initData
                // reads them, etUsername3 holds the new password and etPwd3 its confirmation.
                if (ZhudiStrUtil.isEmpty(((ZhudiEditTextDelete) findViewById(R.id.etUsername3)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.password_error, false);
                } else if (ZhudiStrUtil.isEmpty(((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.password_error, false);
                } else if (((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString().length() != 6
                        && ((ZhudiEditTextDelete) findViewById(R.id.etUsername3)).getText().toString().length() != 6) {
                    ZhudiToastSingle.showToast(context, "密码必须为六位", false);
                } else if (!((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString()
                        .equals(((ZhudiEditTextDelete) findViewById(R.id.etUsername3)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.different, false);
                } else {
                    initData();
                }
                break;
        }

    }

    private void initData() {
        mp = new MessageParameter();
        mp.activityType = 0;
        mp.stringParams = new HashMap<String, String>();
        String mobile = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile");
        // digestCode comes from the bundle that ForgetPayPasswordFirstActivity passes on a correct
        // code. getStringExtra returns null if the screen is started without that extra.
        String digestCode = getIntent().getStringExtra("digestCode");
        String payPwd = ((ZhudiEditTextDelete) findViewById(R.id.etUsername3)).getText().toString();
        String confirmPayPwd = ((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString();
        mp.stringParams.put("mobile", mobile);
        mp.stringParams.put("digestCode", digestCode);
        // Both values are encrypted before they are stored, so the sign below is computed over the
        // encrypted strings, not the typed ones.
        payPwd = ApiCore.encrypt(payPwd);
        confirmPayPwd = ApiCore.encrypt(confirmPayPwd);
        mp.stringParams.put("payPwd", payPwd);
        mp.stringParams.put("confirmPayPwd", confirmPayPwd);
        mp.stringParams.put("sign", ApiCore.sign("mobile", mobile, "digestCode", digestCode, "payPwd", payPwd,
                "confirmPayPwd", confirmPayPwd));
        processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context,
                "user", "token"));
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            // messageInfo is the Boolean produced by BooleanParser. A false result keeps the
            // screen open with a failure toast.
            if ((Boolean) mp.messageInfo) {
                ZhudiToastSingle.showToast(context, R.string.success_change, false);
                finish();
            } else {
                ZhudiToastSingle.showToast(context, R.string.success_fail, false);
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        String url = null;
        if (mp.activityType == 0) {
            url = "/user/newFindPayPwd";
        }
        return url;
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // The error path carries an Integer code. Only 1006 and 1019 get messages here beyond what
        // the base class does.
        int code = (Integer) mp.messageInfo;
        if (code == 1006) {
            ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1006, false);
        } else if (code == 1019) {
            ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, false);
        }
    }

}
