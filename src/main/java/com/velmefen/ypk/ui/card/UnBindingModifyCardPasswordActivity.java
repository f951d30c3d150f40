/*
 * Lets the user change a card's password. A card number is typed into a text field. Once it
 * reaches 16 characters, the system keyboard closes and a custom digit keypad appears for entering
 * 18 digits into one shared password string. The first six digits are the old password, the next
 * six the new one and the last six its confirmation; each digit lights one of 18 indicator dots.
 * On confirm, the string is checked, split, encrypted and signed, then sent with the stored token
 * through processThread. The response and error hooks turn the result into toasts or close the
 * screen, and any edit to the card number wipes the entered digits.
 */
package com.velmefen.ypk.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.MyCard;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.model.parser.MyCardListParser;
import com.velmefen.ypk.sign.ApiCore;
import com.velmefen.ypk.view.ZhudiEditTextDelete;
import com.zhudi.develop.util.ZhudiKeyBoardUtils;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UnBindingModifyCardPasswordActivity extends TemplateActivity implements View.OnClickListener {

    private Context context;
    /**
     * Parameters of the last request sent; its activityType selects the URL in prepareURL and the
     * branch taken in both parse hooks.
     */
    private MessageParameter mp;
    // 18 digits: old password, new password and confirmation, 6 digits each
    private String password = "";
    /**
     * Read once in initView from the "user" shared preferences and passed with every request.
     */
    private String token;
    /**
     * Indicator dots in entry order: dot n is red exactly when the password holds more than n
     * digits.
     */
    private int[] input = new int[] { R.id.ivXin1, R.id.ivXin2, R.id.ivXin3, R.id.ivXin4, R.id.ivXin5, R.id.ivXin6,
            R.id.ivXin7, R.id.ivXin8, R.id.ivXin9, R.id.ivXin10, R.id.ivXin11, R.id.ivXin12, R.id.ivXin13,
            R.id.ivXin14, R.id.ivXin15, R.id.ivXin16, R.id.ivXin17, R.id.ivXin18 };
    /**
     * Digit keys ordered so that a key's index equals the digit it types, which the keypad
     * listener appends as text.
     */
    private int[] keyboard = new int[] { R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive,
            R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_password_new);
        context = this;
        initView();
        // The custom keypad stays hidden until a full 16-character card number is present.
        gone(R.id.lilyKeyboard);
        initKeyboard();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        setText(R.id.tvTitle, R.string.mycard_change_pwd_title);
        findViewById(R.id.btnSure).setOnClickListener(this);
        token = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token");
        findViewById(R.id.iv_key_board_Delete).setOnClickListener(this);
        findViewById(R.id.tvNull).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivdelete1).setOnClickListener(this);
        findViewById(R.id.ivdelete2).setOnClickListener(this);
        findViewById(R.id.ivdelete3).setOnClickListener(this);

        ((EditText) findViewById(R.id.etCardNumber)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At exactly 16 characters the system keyboard closes and the custom keypad shows.
                // Focus moves to ivBack, which takes focus from the card field.
                if (s.length() == 16) {
                    ZhudiKeyBoardUtils.closeKeybord(UnBindingModifyCardPasswordActivity.this);
                    visibility(R.id.lilyKeyboard);
                    findViewById(R.id.ivBack).setFocusable(true);
                    findViewById(R.id.ivBack).setFocusableInTouchMode(true);
                    findViewById(R.id.ivBack).requestFocusFromTouch();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shortening the number hides the keypad again. clearPassword then runs on every
                // change, including the one that reaches 16 because onTextChanged runs first, so
                // the keypad always opens with no digits.
                if (s.length() < 16 && findViewById(R.id.lilyKeyboard).isShown()) {
                    findViewById(R.id.lilyKeyboard).setVisibility(View.GONE);
                }
                clearPassword();
            }
        });

        ((EditText) findViewById(R.id.etCardNumber)).setSelection(((EditText) findViewById(R.id.etCardNumber)).getText()
                .toString().length());

        // Forces the soft keyboard up so the card number can be typed at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(findViewById(R.id.etCardNumber), InputMethodManager.SHOW_FORCED);
    }

    private void initKeyboard() {
        for (int keyboardId : keyboard) {
            findViewById(keyboardId).setOnClickListener(new keyBoardOnClickListener());
        }
    }

    private void initData() {
        mp = new MessageParameter();
        mp.activityType = 0;
        processThread(mp, new MyCardListParser(), token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSure:
            if (!filterClick(null)) {
                return;
            }
            String cardNumber = getEditText(R.id.etCardNumber);
            if (ZhudiStrUtil.isEmpty(cardNumber)) {
                ZhudiToastSingle.showToast(context, R.string.cardId_empty, Boolean.FALSE);
                return;
            }

            if (password.equals("")) {
                ZhudiToastSingle.showToast(context, R.string.password_empty, Boolean.FALSE);
                return;
            }
            // The keypad caps the string at 18 digits, so only exactly 18 get past these ranges.
            // With 0 to 5 digits the old password is incomplete; with 6 to 17, the new password or
            // its confirmation is.
            if (password.length() < 6) {
                ZhudiToastSingle.showToast(context, R.string.password_empty, Boolean.FALSE);
                return;

            } else if (password.length() >= 6 && password.length() < 12) {
                ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.FALSE);
                return;

            } else if (password.length() >= 12 && password.length() < 18) {
                ZhudiToastSingle.showToast(context, R.string.person_change_pwd_new_hint, Boolean.FALSE);
                return;

            }

            // For example, "123456654321654321" splits into old "123456", new "654321" and
            // confirmation "654321", which passes the next check.
            String oldPwd = password.substring(0, 6);
            String newPwd = password.substring(6, 12);
            String surePwd = password.substring(12, 18);

            if (!newPwd.equals(surePwd)) {
                ZhudiToastSingle.showToast(context, R.string.different, Boolean.FALSE);
                return;
            }

            if (oldPwd.length() < 6 || newPwd.length() < 6 || surePwd.length() < 6) {
                ZhudiToastSingle.showToast(context, R.string.error_binding11, Boolean.FALSE);
                return;
            }

            // Rejects a new password identical to the old one.
            if (oldPwd.equals(newPwd)) {
                ZhudiToastSingle.showToast(context, R.string.same_pwd, Boolean.FALSE);
                return;
            }
            mp = new MessageParameter();
            mp.activityType = 1;
            mp.stringParams = new HashMap<String, String>();
            mp.stringParams.put("cardNo", cardNumber);

            // All comparisons above run on the plain digits, before encryption. The signature is
            // then computed over the encrypted values, with keys in the same order as the request
            // parameters.
            oldPwd = ApiCore.encrypt(oldPwd);
            newPwd = ApiCore.encrypt(newPwd);
            surePwd = ApiCore.encrypt(surePwd);

            mp.stringParams.put("oldPwd", oldPwd);
            mp.stringParams.put("password", newPwd);
            mp.stringParams.put("confirmPassword", surePwd);
            mp.stringParams.put(
                    "sign",
                    ApiCore.sign("cardNo", cardNumber, "oldPwd", oldPwd, "password", newPwd, "confirmPassword", surePwd));
            // The Boolean result comes back to parseResponseData with activityType 1, or to
            // parseErrorData on failure.
            processThread(mp, new BooleanParser(), token);
            break;
        case R.id.iv_key_board_Delete:
            // Drops the last digit and resets the dot at the new length, which is the slot just
            // freed: going from 7 digits to 6 resets input[6].
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
                setImageResource(findViewById(input[password.length()]), R.drawable.ic_login_pwdpoint_white);
            }
            break;
        case R.id.ivClose:
            this.finish();
            break;
        // There is one clear button per six-digit group. ivdelete1 empties everything, ivdelete2
        // keeps only the old password and ivdelete3 keeps the old and new ones. Each resets the
        // dropped dots using the length before truncating.
        case R.id.ivdelete1:
            if (password.length() > 0) {
                for (int i = 0; i < password.length(); i++) {
                    ((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
                }
                password = "";
            }

            break;
        case R.id.ivdelete2:
            if (password.length() > 6) {
                for (int i = 6; i < password.length(); i++) {
                    ((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
                }
                password = password.substring(0, 6);
            }
            break;
        case R.id.ivdelete3:
            if (password.length() > 12) {

                for (int i = 12; i < password.length(); i++) {

                    ((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
                }
                password = password.substring(0, 12);
            }
            break;
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        // With activityType 0, the first card in the returned list fills the card field and the
        // caret moves to its end; an empty or null list changes nothing.
        if (mp.activityType == 0) {
            @SuppressWarnings("unchecked")
            List<MyCard> myCardItems = (List<MyCard>) mp.messageInfo;
            if (myCardItems != null && myCardItems.size() > 0) {
                setEditText(R.id.etCardNumber, myCardItems.get(0).getMcard_no());
                ((ZhudiEditTextDelete) findViewById(R.id.etCardNumber)).setSelection(getEditText(R.id.etCardNumber)
                        .length());
            }
        } else if (mp.activityType == 1) {
            // A false result shows nothing and leaves the screen open with the entered digits.
            if ((Boolean) mp.messageInfo) {
                ZhudiToastSingle.showToast(context, R.string.success_change, Boolean.FALSE);
                this.finish();
            }
        }
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        // The base handling runs first. messageInfo must hold an Integer code here, and codes not
        // listed below show no toast from this method.
        super.parseErrorData(mp);
        int errCode = (Integer) mp.messageInfo;
        if (mp.activityType == 0) {
            if (errCode == 99) {
                ZhudiToastSingle.showToast(context, R.string.err_code99, Boolean.FALSE);
            } else if (errCode == 1) {
                ZhudiToastSingle.showToast(context, R.string.card_empty, Boolean.FALSE);
            }
        } else if (mp.activityType == 1) {
            if (errCode == 1044) {
                ZhudiToastSingle.showToast(context, R.string.error_pay1044, Boolean.FALSE);
            } else if (errCode == 1054) {
                ZhudiToastSingle.showToast(context, R.string.error_binding1054, Boolean.FALSE);
            } else if (errCode == 1006) {
                ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1006, Boolean.FALSE);
            } else if (errCode == 1114) {
                ZhudiToastSingle.showToast(context, R.string.error_balance1114, Boolean.FALSE);
            } else if (errCode == 1115) {
                ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1115, Boolean.FALSE);
            } else if (errCode == 1118) {
                ZhudiToastSingle.showToast(context, R.string.error_binding1118, Boolean.FALSE);
            } else if (errCode == 1019) {
                ZhudiToastSingle.showToast(context, R.string.error_modify_cardpassword1019, Boolean.FALSE);
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        // Any other activityType yields null.
        if (mp.activityType == 0) {
            return "/card/list";
        } else if (mp.activityType == 1) {
            return "/card/editPwd";
        }
        return null;
    }

    class keyBoardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the pressed key; its index i is the digit appended. Presses are ignored once
            // 18 digits are held. The dot at the new last index turns red, so the seventh digit
            // lights input[6], the first dot of the new password.
            for (int i = 0; i < keyboard.length; i++) {
                if (password.length() < 18) {
                    if (keyboard[i] == v.getId()) {
                        password += i;
                        ((ImageView) findViewById(input[password.length() - 1]))
                                .setImageResource(R.drawable.ic_login_pwdpoint_red);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Resets all 18 dots regardless of how many were lit, so it is safe at any length.
     */
    private void clearPassword() {
        password = "";
        for (int i = 0; i < input.length; i++) {
            ((ImageView) findViewById(input[i])).setImageResource(R.drawable.ic_login_pwdpoint_white);
        }
    }

}
