/*
 * Runs the claim of a coupon whose link arrives in the "coupon" intent extra, walking the user
 * from the link to a claimed coupon and optional account switch. The same activityType number on a
 * MessageParameter picks the server path in prepareURL and the handling branch in
 * parseResponseData: 0 claims the coupon, 1 requests an SMS code, 2 checks the phone number with
 * that code, 3 moves the coupon to an existing account, and 4 reloads the user profile. Requests 1
 * to 4 depend on state that earlier replies leave in fields: digestCode from request 1 is sent
 * with request 3, and token and isSetPayPassword from request 2 decide whether request 4 runs. On
 * leaving, the "user" preferences are cleared and the app logged out when isSetPayPassword is
 * false.
 */
package com.velmefen.ypk.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Code;
import com.velmefen.ypk.model.User;
import com.velmefen.ypk.model.UserCoupon;
import com.velmefen.ypk.model.parser.CodeParser;
import com.velmefen.ypk.model.parser.NewBooleanParser;
import com.velmefen.ypk.model.parser.UserCouponParser;
import com.velmefen.ypk.model.parser.UserParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.ui.login.SetPayPwdActivity;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class UserCouponActivity extends TemplateActivity implements
        View.OnClickListener {
    /**
     * tvGetcode is kept as a field because TimeCount switches its clickability on every tick and
     * at the end.
     */
    private TextView tvGetcode, tvTip;
    private ImageView ivTip;
    private int type = 0;
    /**
     * Countdown that locks the get-code button after a code was sent successfully.
     */
    private TimeCount time;

    /**
     * Filled by parseUrl from the coupon link; couponId is sent with claim, check and switch
     * requests.
     */
    private String couponId, storeId, userId, couponUrl;
    private MessageParameter messageParameter;
    /**
     * Both stay empty until a type 1 reply with data 0 arrives; digestCode is then sent with the
     * type 3 request.
     */
    private String codeNum = "";
    private String digestCode = "";
    /**
     * Starts from the intent, defaulting to true; the type 2 reply overwrites it, and it decides
     * whether the set-pay-password link shows and whether leaving logs the user out.
     */
    private Boolean isSetPayPassword = true;

    /**
     * Starts as the stored token, is replaced by the type 2 and type 4 replies, and is what
     * request 4 and SetPayPwdActivity receive.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coupon_layout);
        // 60000 ms total in 1000 ms steps, so the label counts down whole seconds for one minute.
        time = new TimeCount(60000, 1000);
        // Views must be found before initData, since its request's reply writes to ivTip and
        // tvTip.
        initView();
        initData();
    }

    private void initData() {
        // Must be non-null; parseUrl calls indexOf on it directly.
        couponUrl = getIntent().getStringExtra("coupon");
        isSetPayPassword = getIntent().getBooleanExtra("paystatecode", true);
        // Loaded now so a later tap on tv_setpaypassword has a token even when no type 2 reply
        // came.
        token = ZhudiSharedPreferenceUtil.getSharedPreferences(this, "user",
                "token");
        // Must run before the parameters are built, because it sets couponId.
        parseUrl();
        messageParameter = new MessageParameter();
        messageParameter.activityType = 0;
        messageParameter.stringParams = new HashMap<String, String>();
        messageParameter.stringParams.put("couponId", couponId);
        // The signature covers the same key and value that are sent.
        messageParameter.stringParams.put("sign",
                ApiCore.sign("couponId", couponId));

        // Type 0 claim; its reply is read as a UserCoupon in the first branch of
        // parseResponseData.
        processCircleThread(
                messageParameter,
                new UserCouponParser(),
                ZhudiSharedPreferenceUtil.getSharedPreferences(this, "user",
                        "token"));

    }

    /**
     * For each of "c=", "u=" and "i=" it takes the text after the first match up to the next "&",
     * e.g. "x?c=12&u=34&i=56" gives couponId "12", userId "34", storeId "56". A key that is absent
     * yields position -1, so parsing starts at index 1 and the value becomes the link from its
     * second character up to the first "&". A match inside a longer key such as "sc=" counts too.
     */
    private void parseUrl() {
        int position;
        String parse;
        String[] array;
        position = couponUrl.indexOf("c=");
        parse = couponUrl.substring(position + 2);
        array = parse.split("&");
        couponId = array[0];
        Log.i("ZXING", array[0]);
        position = couponUrl.indexOf("u=");
        parse = couponUrl.substring(position + 2);
        array = parse.split("&");
        userId = array[0];
        Log.i("ZXING", array[0]);
        position = couponUrl.indexOf("i=");
        parse = couponUrl.substring(position + 2);
        array = parse.split("&");
        storeId = array[0];
        Log.i("ZXING", array[0]);
    }

    /**
     * ivBack is hidden, so the way out is tv_back_to_home or the system back key.
     */
    private void initView() {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setVisibility(View.VISIBLE);
        tv.setText("代金券领取");
        findViewById(R.id.tv_back_to_home).setOnClickListener(this);
        findViewById(R.id.tv_relogin).setOnClickListener(this);
        findViewById(R.id.ivBack).setVisibility(View.GONE);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivTip = (ImageView) findViewById(R.id.iv_tip);
        tvGetcode = (TextView) findViewById(R.id.tvGetcode);
        findViewById(R.id.tvGetcode).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
        findViewById(R.id.tv_setpaypassword).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void parseResponseData(MessageParameter message)
            throws JSONException {
        // The claim reply must be a non-null UserCoupon, as getMobileExist is unboxed straight
        // away.
        if (message.activityType == 0) {
            UserCoupon result = (UserCoupon) message.messageInfo;
            Boolean isMobileExist = result.getMobileExist();
            // A known mobile means the claim is done; otherwise the phone and code form in
            // ll_layout2 is shown.
            if (isMobileExist) {
                ivTip.setImageResource(R.drawable.coupon_success);
                tvTip.setText("领取代金券成功");
                findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
                // The set-pay-password link appears only when the intent said no pay password
                // exists.
                if (!isSetPayPassword)
                    findViewById(R.id.tv_setpaypassword).setVisibility(
                            View.VISIBLE);
            } else {
                findViewById(R.id.ll_layout2).setVisibility(View.VISIBLE);
            }
        } else if (message.activityType == 1) {
            // data 0 means the code was sent; 1 to 3 pick an error toast, and any other value
            // shows nothing.
            Code result = (Code) message.messageInfo;
            if (result != null) {
                int code = result.getData();
                if (code == 0) {
                    codeNum = result.getCode();
                    digestCode = result.getDigestCode();
                    // Starting the timer disables tvGetcode until onFinish, blocking repeat
                    // requests for 60 seconds.
                    time.start();
                    ZhudiToastSingle.showToast(this, R.string.code_success,
                            false);
                } else if (code == 1) {
                    ZhudiToastSingle.showToast(this, R.string.error_verification5,
                            false);
                } else if (code == 2) {
                    ZhudiToastSingle.showToast(this, R.string.error_verification3,
                            false);
                } else if (code == 3) {
                    ZhudiToastSingle.showToast(this, R.string.error_verification6,
                            false);
                }
            }
        } else if (message.activityType == 2) {
            // A non-null reply means the phone number already has an account; a null reply means
            // the coupon went to a newly created account.
            UserCoupon result = (UserCoupon) message.messageInfo;

            if (result != null) {
                // Saved before the dialog opens, because both buttons and the later type 4 request
                // read them.
                isSetPayPassword = result.getPayCodeState();
                token = result.getApiToken();
                AlertDialog.Builder builder = new AlertDialog.Builder(UserCouponActivity.this);
                builder.setMessage("该手机号码已注册优品会员，是否使用已注册账号登陆领取代金券");
                builder.setTitle("提示");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The mobile is read from the input again at tap time, so edits
                                // made after pressing btnSure are what get sent.
                                messageParameter = new MessageParameter();
                                messageParameter.activityType = 3;
                                messageParameter.stringParams = new HashMap<String, String>();
                                messageParameter.stringParams.put("couponId",
                                        couponId);
                                messageParameter.stringParams
                                        .put("mobile",
                                                ((ZhudiEditTextDelete) findViewById(R.id.etUsername3))
                                                        .getText().toString());
                                // Empty if no code request succeeded, since digestCode is only set
                                // on data 0.
                                messageParameter.stringParams.put("digestCode",
                                        digestCode);
                                messageParameter.stringParams
                                        .put("sign",
                                                ApiCore.sign(
                                                        "couponId",
                                                        couponId,
                                                        "mobile",
                                                        ((ZhudiEditTextDelete) findViewById(R.id.etUsername3))
                                                                .getText()
                                                                .toString(),
                                                        "digestCode",
                                                        digestCode));

                                processCircleThread(
                                        messageParameter,
                                        new NewBooleanParser(),
                                        ZhudiSharedPreferenceUtil
                                                .getSharedPreferences(
                                                        UserCouponActivity.this,
                                                        "user", "token"));
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Cancelling leaves the coupon where it is, and logs out only when
                                // the account has no pay password.
                                if (!isSetPayPassword) {
                                    ZhudiSharedPreferenceUtil
                                            .clearSharedPreferences(
                                                    UserCouponActivity.this,
                                                    "user");
                                    MainApplication.getInstance().logout(null);
                                }
                                finish();
                            }
                        });
                builder.create().show();
            } else {
                // The new account has no pay password yet, hence the link is shown and the flag
                // set false so leaving logs out.
                findViewById(R.id.ll_layout2).setVisibility(View.GONE);
                ivTip.setImageResource(R.drawable.coupon_success);
                tvTip.setText("领取代金券成功");
                findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_setpaypassword).setVisibility(View.VISIBLE);
                isSetPayPassword = false;
            }
        } else if (message.activityType == 3) {
            // Unboxed without a null check, so the Boolean parser must always yield a value here.
            Boolean result = (Boolean) message.messageInfo;
            if (result) {
                findViewById(R.id.ll_layout2).setVisibility(View.GONE);
                ivTip.setImageResource(R.drawable.coupon_success);
                tvTip.setText("领取代金券成功");
                findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_layout2).setVisibility(View.GONE);
                ivTip.setImageResource(R.drawable.coupon_fail);
                tvTip.setText("领取代金券失败");
                findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
            }
            // The session is cleared after every switch attempt, success or not.
            ZhudiSharedPreferenceUtil
                    .clearSharedPreferences((UserCouponActivity.this), "user");
            MainApplication.getInstance().logout(null);
            // With a pay password set, the profile is fetched using the token from the type 2
            // reply, refilling the preferences cleared just above.
            if (isSetPayPassword) {
                MessageParameter messageParameterPerson = new MessageParameter();
                messageParameterPerson.activityType = 4;
                processThread(messageParameterPerson, new UserParser(), token);
            }
        } else if (message.activityType == 4) {
            // Rewrites the "user" preferences after the clear in the type 3 branch, so the order
            // of these branches matters.
            User result = (User) message.messageInfo;
            if (result != null) {
                token = result.getApiToken();
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "loginState", result.isLoginState());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "token", result.getApiToken());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "username", result.getUsername());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "money", result.getBalance());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "mobile", result.getMobile());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "hideMobile", result.getHideMobile());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "cardCount", result.getCardCount());
                ZhudiSharedPreferenceUtil.setSharedPreferences(this, "user",
                        "preLogo", result.getPreLogo());
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter message) throws Exception {
        // An activityType outside 0 to 4 yields a null path.
        String url = null;
        if (message.activityType == 0) {
            url = "/v2/posCoupon/couponUser";
        } else if (message.activityType == 1) {
            url = "/user/sms";
        } else if (message.activityType == 2) {
            url = "/v2/posCoupon/checkoutMobile";
        } else if (message.activityType == 3) {
            url = "/v2/posCoupon/changeUser";
        } else if (message.activityType == 4) {
            url = "/user/person";
        }
        return url;
    }

    @Override
    protected void parseErrorData(MessageParameter message) {
        super.parseErrorData(message);
        // messageInfo must hold an Integer here; another type fails the cast.
        int errorCode = (Integer) message.messageInfo;
        if (errorCode == 8001) {
            ivTip.setImageResource(R.drawable.coupon_fail);
            tvTip.setText("该代金券已被领取");
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
        } else if (errorCode == 8002) {
            ivTip.setImageResource(R.drawable.coupon_fail);
            tvTip.setText("该券不属于当前用户");
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
            // The coupon belongs to someone else, so the re-login link is offered.
            findViewById(R.id.tv_relogin).setVisibility(View.VISIBLE);
        } else if (errorCode == 8003) {
            ZhudiToastSingle.showToast(this, R.string.error_binding23, false);
        } else if (errorCode == 1041) {
            ZhudiToastSingle.showToast(this, R.string.error_verification7,
                    false);
        } else if (errorCode == 1003) {
            ZhudiToastSingle.showToast(this,
                    R.string.error_bindging_code_1003, false);
        }
        // Runs after any error code, so the pay-password link can appear even on unrelated
        // failures.
        if (!isSetPayPassword)
            findViewById(R.id.tv_setpaypassword).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetcode:
                getCode();
                break;
            case R.id.btnSure:
                // Only the code field is checked for emptiness; an empty mobile is sent as is.
                if (ZhudiStrUtil.isEmpty(((ZhudiEditTextDelete) findViewById(R.id.etPwd3))
                        .getText().toString())) {
                    ZhudiToastSingle.showToast(this,
                            R.string.no_verification, false);
                } else {
                    messageParameter = new MessageParameter();
                    messageParameter.activityType = 2;
                    messageParameter.stringParams = new HashMap<String, String>();
                    messageParameter.stringParams.put("couponId", couponId);
                    messageParameter.stringParams.put("mobile",
                            ((ZhudiEditTextDelete) findViewById(R.id.etUsername3))
                                    .getText().toString());
                    messageParameter.stringParams.put("code",
                            ((ZhudiEditTextDelete) findViewById(R.id.etPwd3))
                                    .getText().toString());
                    // Signed over the three pairs sent: couponId, mobile and code.
                    messageParameter.stringParams.put(
                            "sign",
                            ApiCore.sign(
                                    "couponId",
                                    couponId,
                                    "mobile",
                                    ((ZhudiEditTextDelete) findViewById(R.id.etUsername3))
                                            .getText().toString(), "code",
                                    ((ZhudiEditTextDelete) findViewById(R.id.etPwd3))
                                            .getText().toString()));
                    // Type 2 check; its reply goes to the branch that opens the account dialog or
                    // shows success.
                    processCircleThread(
                            messageParameter,
                            new UserCouponParser(),
                            ZhudiSharedPreferenceUtil
                                    .getSharedPreferences(this, "user", "token"));
                }
                break;
            // Drops the session and hands the same coupon link to CouponLoginActivity so the claim
            // can be retried under another login.
            case R.id.tv_relogin:
                ZhudiSharedPreferenceUtil.clearSharedPreferences(this, "user");
                MainApplication.getInstance().logout(null);

                Intent intent = new Intent(this, CouponLoginActivity.class);
                intent.putExtra("coupon", couponUrl);
                startActivity(intent);
                finish();
                break;
            case R.id.ivBack:
                finish();
                break;

            case R.id.tv_setpaypassword:
                Intent inetent = new Intent(this,
                        SetPayPwdActivity.class);
                Bundle bundle = new Bundle();
                // The token may come from preferences or from a type 2 or type 4 reply, whichever
                // was stored last.
                inetent.putExtra("token", token);
                startActivity(inetent);
                // The session is cleared after starting SetPayPwdActivity, which gets its token
                // from the extra.
                ZhudiSharedPreferenceUtil.clearSharedPreferences(this,
                        "user");
                MainApplication.getInstance().logout(null);
                finish();
                break;
            case R.id.tv_back_to_home:
                // Same exit rule as onBackPressed and the dialog's cancel button.
                if (!isSetPayPassword) {
                    ZhudiSharedPreferenceUtil.clearSharedPreferences(this,
                            "user");
                    MainApplication.getInstance().logout(null);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for an SMS code for the typed mobile with type "0"; the reply goes to the type 1
     * branch.
     */
    private void getCode() {
        String msg = ((ZhudiEditTextDelete) findViewById(R.id.etUsername3)).getText()
                .toString();
        messageParameter = new MessageParameter();
        messageParameter.activityType = 1;
        messageParameter.stringParams = new HashMap<String, String>();
        messageParameter.stringParams.put("mobile", msg);
        messageParameter.stringParams.put("type", "0");
        messageParameter.stringParams.put("sign",
                ApiCore.sign("mobile", msg, "type", "0"));

        // Unlike the claim and check calls, this goes through processThread.
        processThread(messageParameter, new CodeParser(),
                ZhudiSharedPreferenceUtil.getSharedPreferences(this, "user",
                        "token"));
    }

    /**
     * Inner class so it can use the activity's setText and tvGetcode.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Restores the original label and lets the user request a new code.
            setText(R.id.tvGetcode, R.string.login_dongtai_getcode);
            tvGetcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Remaining time is whole seconds by integer division, e.g. 42500 ms shows 42.
            setText(R.id.tvGetcode,
                    String.valueOf((millisUntilFinished / 1000))
                            + (getText(R.string.login_dongtai_second)
                            .toString()));
            tvGetcode.setClickable(false);

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick writes to views of a destroyed activity.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The logout check runs after the default back handling, following the same rule as
        // tv_back_to_home.
        super.onBackPressed();
        if (!isSetPayPassword) {
            ZhudiSharedPreferenceUtil.clearSharedPreferences(this,
                    "user");
            MainApplication.getInstance().logout(null);
        }
        finish();
    }
}
