/*
 * Takes an address, an addressee and a contact number and saves them through the server with id 0.
 * The confirm button checks that the three fields are filled, in that order, and stops at the
 * first empty one with its own toast. Otherwise it sends an activityType 0 request. prepareURL
 * maps that type to the save endpoint, parseResponseData closes the screen on success, and
 * parseErrorData shows toasts for two known error codes.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.AddAddress;
import com.velmefen.ypk.model.parser.AddAddressParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiStrUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.HashMap;

import org.json.JSONException;

public class EditAddressActivity extends TemplateActivity implements View.OnClickListener {
    private Context context;
    private MessageParameter mp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        context = this;
        initView();
    }

    private void initView() {
        backActivity(findViewById(R.id.rlBack));
        visibility(R.id.ivBack);
        setText(R.id.tvTitle, R.string.edit_address);
        findViewById(R.id.btnSure).setOnClickListener(this);
    }

    @Override
    protected void parseErrorData(MessageParameter mp) {
        super.parseErrorData(mp);
        // On this path messageInfo holds an Integer error code. Codes other than 1003 and 9999 get
        // only the base class handling.
        int code = (Integer) mp.messageInfo;
        if (code == 1003) {
            ZhudiToastSingle.showToast(context, R.string.phone_error, false);
        } else if (code == 9999) {
            ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
        }
    }

    @Override
    protected void parseResponseData(MessageParameter mp) throws JSONException {
        if (mp.activityType == 0) {
            AddAddress addAddress = (AddAddress) mp.messageInfo;
            // When getData is false, no toast is shown and the screen stays open for another
            // attempt.
            if (addAddress.getData()) {
                ZhudiToastSingle.showToast(context, R.string.add_address_success, false);
                finish();
            }
        }
    }

    @Override
    protected String prepareURL(MessageParameter mp) throws Exception {
        // Any activityType other than 0 yields a null URL.
        String url = null;
        if (mp.activityType == 0) {
            url = "/address/save";
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                if (ZhudiStrUtil.isEmpty(((EditText) findViewById(R.id.etAddress)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.address_null, false);
                } else if (ZhudiStrUtil.isEmpty(((EditText) findViewById(R.id.etAddressee)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.people_null, false);
                } else if (ZhudiStrUtil
                        .isEmpty(((EditText) findViewById(R.id.etContactInformation)).getText().toString())) {
                    ZhudiToastSingle.showToast(context, R.string.contact_null, false);
                } else {
                    mp = new MessageParameter();
                    mp.activityType = 0;
                    mp.stringParams = new HashMap<String, String>();
                    // id is sent as the fixed value "0" and is signed along with the other fields.
                    mp.stringParams.put("id", "0");
                    String contact = ((EditText) findViewById(R.id.etAddressee)).getText().toString();
                    String phone = ((EditText) findViewById(R.id.etContactInformation)).getText().toString();
                    String address = ((EditText) findViewById(R.id.etAddress)).getText().toString();
                    mp.stringParams.put("contact", contact);
                    mp.stringParams.put("phone", phone);
                    mp.stringParams.put("address", address);
                    // The sign covers the same four key-value pairs put into stringParams, in the
                    // order listed, using the values just read from the fields.
                    mp.stringParams.put("sign", ApiCore.sign("id", "0", "contact", contact, "phone", phone, "address",
                            address));
                    processThread(mp, new AddAddressParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context,
                            "user", "token"));
                }
                break;
        }
    }
}
