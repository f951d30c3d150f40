/*
 * Binds a mobile number during card login: the user first requests an SMS code, then submits phone
 * and code together. Both requests go through the inherited processThread with activityType as a
 * tag. prepareURL uses the tag to pick /user/sms (0) or /user/cardLoginStep2 (1), and
 * parseResponseData and parseErrorData use it to pick the handling. A successful code request
 * starts a 60-second TimeCount that relabels the get button each second. A true bind reply leads
 * through a confirm dialog to CardLoginChoosePwdActivity; false goes to CardLoginPwdActivity. Both
 * carry cardNum and phone.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.Dialog;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 卡号登录绑定参数输入界面
 */
public class CardLoginBandingMobileActivity extends TemplateActivity implements View.OnClickListener {
    private Context context;
    private Button btnGet, btnNext;
    private ZhudiEditTextDelete etPhone, etCode;
    /**
     * Kept in fields because the response callbacks read phone after the request returns. Each
     * click overwrites it, so the value last submitted is the one forwarded.
     */
    private String phone, code;
    /**
     * Created once in onCreate and cancelled in onDestroy, so ticks never outlive the activity.
     */
    private TimeCount time;
    private MessageParameter mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_binding_phone);
        context = this;
        // 60000 ms in 1000 ms steps gives roughly sixty ticks, each showing the whole seconds
        // left.
        time = new TimeCount(60000, 1000);
        initView();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.person_information_binding);
        btnGet = (Button) findViewById(R.id.btnGet);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnGet.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        etPhone = (ZhudiEditTextDelete) findViewById(R.id.etPhone);
        etCode = (ZhudiEditTextDelete) findViewById(R.id.etCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext: {
                // A repeated tap rejected by filterClick does nothing. Each failed check below
                // breaks out of the switch, so one tap shows at most one toast.
                if (filterClick(null)) {

                    phone = getEditText(etPhone);
                    code = getEditText(etCode);
                    if (ZhudiStrUtil.isEmpty(phone)) {
                        ZhudiToastSingle.showToast(context, R.string.forget_phone, false);
                        break;
                    }
                    if (ZhudiStrUtil.isEmpty(code)) {
                        ZhudiToastSingle.showToast(context, R.string.register_input_code, false);
                        break;
                    }

                    // Blank input is caught first and gets its own message; the format check only
                    // sees non-empty text.
                    if (!ZhudiStrUtil.isMobileNo(phone)) {
                        ZhudiToastSingle.showToast(context, R.string.phone_error, false);
                        break;
                    }

                    // The code must be exactly six characters; "12345" and "1234567" both stop
                    // here.
                    if (code.length() != 6) {
                        ZhudiToastSingle.showToast(context, R.string.register_err_code, false);
                        break;
                    }

                    mp = new MessageParameter();
                    // Tag 1 makes prepareURL choose /user/cardLoginStep2 and sends the Boolean
                    // reply to the second branch of parseResponseData.
                    mp.activityType = 1;
                    mp.stringParams = new HashMap<String, String>();
                    mp.stringParams.put("mobile", phone);
                    mp.stringParams.put("code", code);
                    // The sign is computed over the same name/value pairs that are sent, in the
                    // same order. Changing a parameter without changing this call would send a
                    // mismatched sign.
                    mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "code", code));
                    processThread(mp, new BooleanParser());
                }
                break;
            }
            case R.id.btnGet: {
                if (filterClick(null)) {
                    //防重
                    phone = getEditText(etPhone);
                    if (ZhudiStrUtil.isEmpty(phone)) {
                        ZhudiToastSingle.showToast(context, R.string.forget_phone, false);
                        break;
                    }
                    if (!ZhudiStrUtil.isMobileNo(phone)) {
                        ZhudiToastSingle.showToast(context, R.string.phone_error, false);
                        break;
                    }
                    mp = new MessageParameter();
                    // Tag 0 selects /user/sms and the Code handling. type is fixed to "0" in both
                    // the parameters and the sign.
                    mp.activityType = 0;
                    mp.stringParams = new HashMap<String, String>();
                    mp.stringParams.put("mobile", phone);
                    mp.stringParams.put("type", "0");
                    mp.stringParams.put("sign", ApiCore.sign("mobile", phone, "type", "0"));
                    processThread(mp, new CodeParser());
                }
            }
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        // A reply value of 0 is the one case that starts the countdown. Values 1, 2 and 3 each
        // toast a different message, and any other value is ignored.
        if (mp.activityType == 0) {
            Code c = (Code) mp.messageInfo;
            if (c != null) {
                int codeNumber = c.getData();
                if (codeNumber == 0) {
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
        } else if (mp.activityType == 1) {
            // true opens a confirm dialog whose positive action moves on to
            // CardLoginChoosePwdActivity; null is passed for the cancel action. false skips the
            // dialog and opens CardLoginPwdActivity directly.
            Boolean b = (Boolean) mp.messageInfo;
            if (b) {
                Dialog.Confirm(context, R.string.dialog_wenxin_title, R.string.mycard_prove_btn_sure_tishi, R.string.dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        // cardNum is relayed from this activity's own intent; phone is the value
                        // stored by the last next-button submit.
                        bundle.putString("cardNum", getIntent().getStringExtra("cardNum"));
                        bundle.putString("phone", phone);
                        startIntentBundleClass(bundle, CardLoginChoosePwdActivity.class);
                        finish();
                    }
                }, R.string.dialog_cancel, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("cardNum", getIntent().getStringExtra("cardNum"));
                bundle.putString("phone", phone);
                startIntentBundleClass(bundle, CardLoginPwdActivity.class);
                finish();
            }
        }
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // The error payload is unboxed as an Integer. For tag 0 it is compared as text, so the
        // integer 1041 matches "1041".
        int errCode = (Integer) mp.messageInfo;
        if (mp.activityType == 0){
            if (mp.messageInfo.toString().equals("1041")) {
                ZhudiToastSingle.showToast(context, R.string.error_verification7, false);
            }
        } else if (mp.activityType == 1) {
            // Bind-step codes each map to one toast. Codes not listed show nothing beyond what
            // super.parseErrorData does.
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
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        // An activityType other than 0 or 1 leaves s null.
        String s = null;
        if (mp.activityType == 0) {
            s = "/user/sms";
        } else if (mp.activityType == 1) {
            s = "/user/cardLoginStep2";
        }
        return s;
    }

    /**
     * A non-static inner class, so the timer reaches btnGet of the activity that created it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is relabelled and made tappable again.
            btnGet.setText(R.string.again_sendpwd);
            btnGet.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the time: 59500 ms shows 59 plus the seconds suffix.
            // Clearing clickability on every tick keeps the button disabled while counting.
            btnGet.setText(millisUntilFinished / 1000 + getText(R.string.second).toString());
            btnGet.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to btnGet after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a child screen is passed up and this screen closes; other result codes
        // leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
