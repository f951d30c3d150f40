/*
 * First step of resetting the pay password: it requests an SMS code for the stored mobile number
 * and checks the typed code before moving on. Tapping the code link sends an activityType 0
 * request. On a success result, parseResponseData keeps the returned code and digestCode and
 * starts a 60-second countdown that disables the link. The confirm button compares the typed text
 * with the stored code on the device and, on a match, passes digestCode to
 * ForgetPayPasswordSecondActivity and finishes. Known error and status codes are mapped to toasts.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class ForgetPayPasswordFirstActivity extends TemplateActivity implements View.OnClickListener {
    private Context context;
    private TimeCount time;
    private TextView tvGetcode;
    private MessageParameter mp = null;
    /**
     * Both stay empty until a successful code response fills them.
     */
    private String codeNum = "";
    private String digestCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_first);
        context = this;
        // A total of 60000 ms with 1000 ms ticks gives one label update per second for a minute.
        time = new TimeCount(60000, 1000);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer callbacks, which would otherwise keep updating the label
        // after the screen is gone.
        time.cancel();
        super.onDestroy();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        tvGetcode = (TextView) findViewById(R.id.tvGetcode);
        setText(R.id.tvTitle, R.string.forget_change_paypwd);
        // The field shows the masked number stored under hideMobile, while getCode sends the
        // number stored under mobile.
        setText(R.id.etUsername3,
                ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "hideMobile"));
        findViewById(R.id.tvGetcode).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        int code = (Integer) mp.messageInfo;
        if (code == 1041) {
            ZhudiToastSingle.showToast(this, R.string.error_verification7, false);
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            Code code = (Code) mp.messageInfo;
            if (code != null) {
                int codeNumber = code.getData();
                // data 0 means the code was sent. The values 1, 2 and 3 each get their own toast,
                // and any other value shows nothing.
                if (codeNumber == 0) {
                    codeNum = code.getCode();
                    digestCode = code.getDigestCode();
                    // The countdown starts only on success, so a failed send leaves the link as it
                    // was.
                    time.start();
                    ZhudiToastSingle.showToast(context, R.string.code_success, false);
                } else if (codeNumber == 1) {
                    ZhudiToastSingle.showToast(context, R.string.error_verification5, false);
                } else if (codeNumber == 2) {
                    ZhudiToastSingle.showToast(context, R.string.error_verification3, false);
                } else if (codeNumber == 3) {
                    ZhudiToastSingle.showToast(context, R.string.error_verification6, false);
                }
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        String url = null;
        if (mp.activityType == 0) {
            url = "/user/sms";
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetcode:
                getCode();
                break;
            case R.id.btnSure:
                if (ZhudiStrUtil.isEmpty(((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.no_verification, false);
                } else if (((ZhudiEditTextDelete) findViewById(R.id.etPwd3)).getText().toString().equals(codeNum)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("digestCode", digestCode);
                    startIntentBundleClass(bundle, ForgetPayPasswordSecondActivity.class);
                    // Finishing here means going back from the second step does not return to this
                    // screen.
                    finish();
                } else {
                    ZhudiToastSingle.showToast(context, "验证码错误", false);
                }
                break;
        }
    }

    private void getCode() {
        String mobile =
                ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "mobile");
        mp = new MessageParameter();
        mp.activityType = 0;
        mp.stringParams = new HashMap<String, String>();
        mp.stringParams.put("mobile", mobile);
        // type "0" is sent and signed along with the mobile number, and the sign pairs match the
        // parameters put into stringParams.
        mp.stringParams.put("type", "0");
        mp.stringParams.put("sign", ApiCore.sign("mobile", mobile, "type", "0"));
        processThread(mp, new CodeParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user",
                "token"));
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setText(R.id.tvGetcode, R.string.login_dongtai_getcode);
            // Restores the original text and lets the user request a new code.
            tvGetcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 42500 ms left, integer division gives 42500 / 1000 = 42, so the label shows 42
            // followed by the seconds suffix. Clicks are blocked again on every tick.
            setText(R.id.tvGetcode, (millisUntilFinished / 1000) + getText(R.string.login_dongtai_second).toString());
            tvGetcode.setClickable(false);
        }
    }
}
