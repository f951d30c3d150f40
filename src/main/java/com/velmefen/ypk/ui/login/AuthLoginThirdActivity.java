/*
 * Collects a new password twice during third-party login and hands it to AuthLoginFourActivity
 * along with the extras this screen received. onCreate caches the id, token and type extras and
 * then builds the views. Two text watchers switch the button's background and clickability
 * depending on whether both fields hold at least six characters. onClick re-checks emptiness and
 * equality, bundles everything and finishes. The phone and digestCode extras are not cached; they
 * are read from the intent at submit time.
 */
package com.velmefen.ypk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.velmefen.ypk.BaseWidgetActivity;
import com.velmefen.ypk.R;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

/**第三方登录设置密码
 */
public class AuthLoginThirdActivity extends BaseWidgetActivity implements View.OnClickListener {

    private Context context;

    private ZhudiEditTextDelete etPwd1;
    private ZhudiEditTextDelete etPwd2;
    private Button btn;

    private String id;
    private String token;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_three);
        context = this;
        // The three extras are stored as received and re-sent unchanged; getStringExtra yields
        // null for any the caller left out.
        id = getIntent().getStringExtra("id");
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.register_title);

        btn = (Button) findViewById(R.id.btn);
        btn.setClickable(false);

        etPwd1 = (ZhudiEditTextDelete) findViewById(R.id.etPassword);
        etPwd1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the new text of this field, but the other field must be read through
                // getEditText. For example, 6 characters here and 5 in the second field gives the
                // grey, unclickable state.
                if (s.length() >= 6 && getEditText(etPwd2).length() >= 6) {
                    btn.setBackgroundResource(R.drawable.btn_selector_red);
                    btn.setClickable(true);
                } else {
                    btn.setBackgroundResource(R.drawable.ic_btn_hui);
                    btn.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPwd2 = (ZhudiEditTextDelete) findViewById(R.id.etPasswordTwo);
        etPwd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first watcher with the roles swapped. Both must apply the same
                // six-character rule, or the button state would depend on which field was edited
                // last.
                if (s.length() >= 6 && getEditText(etPwd1).length() >= 6) {
                    btn.setBackgroundResource(R.drawable.btn_selector_red);
                    btn.setClickable(true);
                } else {
                    btn.setBackgroundResource(R.drawable.ic_btn_hui);
                    btn.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                //防重
                if(!filterClick(null)){
                    return;
                }

                String Pwd1 = getEditText(etPwd1);
                String Pwd2 = getEditText(etPwd2);

                // Emptiness is tested before equality because two blank fields would otherwise
                // pass as matching.
                if(ZhudiStrUtil.isEmpty(Pwd1)){
                    ZhudiToastSingle.showToast(context, R.string.password_empty,false);
                    break;
                }
                if(ZhudiStrUtil.isEmpty(Pwd2)){
                    ZhudiToastSingle.showToast(context, R.string.password_empty,false);
                    break;
                }

                // The comparison is exact and case-sensitive. No length rule is re-checked on
                // submit, so only emptiness and equality gate the next step.
                if(!Pwd1.equals(Pwd2) ) {
                    ZhudiToastSingle.showToast(context, R.string.register_input_password_same,false);
                    break;
                }

                // phone and digestCode are relayed from this activity's intent, next to the cached
                // id/token/type and both passwords. finish() keeps this screen off the back stack.
                Bundle bundle = new Bundle();
                bundle.putString("phone", getIntent().getStringExtra("phone"));
                bundle.putString("digestCode", getIntent().getStringExtra("digestCode"));
                bundle.putString("id", id);
                bundle.putString("token", token);
                bundle.putString("type", type);

                bundle.putString("password", Pwd1);
                bundle.putString("confirmPassword", Pwd2);
                startIntentBundleClass(bundle, AuthLoginFourActivity.class);
                finish();
                break;
        }
    }

}
