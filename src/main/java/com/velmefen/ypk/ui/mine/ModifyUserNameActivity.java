/*
 * Lets the user change their display name. The current name is read from the "user" preferences
 * into the edit field. Pressing the confirm button checks the new text and sends it, signed, as
 * request type 0. prepareURL maps that type to the edit-name path. parseResponseData saves the
 * name to preferences when the result is true, and parseErrorData turns server error codes into
 * toasts.
 */
package com.velmefen.ypk.ui.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

public class ModifyUserNameActivity extends TemplateActivity implements View.OnClickListener{
	private MessageParameter mp = null;
	private Context context;
	/**
	 * Holds the name read when confirm is pressed, so parseResponseData can save that same value
	 * once the request returns.
	 */
	private String userName;
	/**
	 * Stored name as read when the screen opened; it is compared with the typed name to skip the
	 * request when nothing changed.
	 */
	private String preUserName;
	
	private ImageLoader  imageLoader = ImageLoader.getInstance();  
	private DisplayImageOptions options;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_name);
		context = this;
		initView();
	}

	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		setText(R.id.tvTitle, R.string.modify_name);
		// Read once here and not refreshed, so a name saved elsewhere while this screen is open is
		// not seen by the comparison in onClick.
		preUserName = ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "username");
		setText(R.id.tvName, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "username"));
		findViewById(R.id.btnSure).setOnClickListener(this);
		
		ZhudiEditTextDelete et = (ZhudiEditTextDelete)findViewById(R.id.tvName);
		et.setFocusable(true);  
		et.setFocusableInTouchMode(true);  
		et.requestFocus();
	}
	
	private void initLoader(){
		options = new DisplayImageOptions.Builder()  
			 .showStubImage(R.drawable.ic_nopic_head)          //设置图片下载期间显示的图片  
			 .showImageForEmptyUri(R.drawable.ic_nopic_head)  //设置图片Uri为空或是错误的时候显示的图片  
			 .showImageOnFail(R.drawable.ic_nopic_head)       //设置图片加载/解码过程中错误时候显示的图片  
			 .displayer(new RoundedBitmapDisplayer(10)) //设置图片圆角显示  
			 .cacheInMemory()                        //设置下载的图片是否缓存在内存中  
			 .cacheOnDisc()                          //设置下载的图片是否缓存在SD卡中  
			 .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型  
			 .build(); 
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));	
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			userName =((TextView)findViewById(R.id.tvName)).getText().toString();
			// An unchanged name closes the screen with no request; the break keeps the empty and
			// length checks below from running.
			if(userName.equals(preUserName)){
				finish();
				break;
			}
			if(ZhudiStrUtil.isEmpty(userName)){
				ZhudiToastSingle.showToast(context, R.string.input_new_name, false);
			}else if(userName.length() >= 4 && userName.length() <= 16){
				mp = new MessageParameter();
				mp.activityType = 0;
				mp.stringParams = new HashMap<String,String>();
				// The signature is computed over the same "name" key and value that go into the
				// params, so both must stay in step if either changes.
				String sign = ApiCore.sign("name", userName);
				mp.stringParams.put("name", userName);
				mp.stringParams.put("sign", sign);
				
				// Sends request type 0 with a BooleanParser and the stored login token; the true
				// or false result is handled in parseResponseData under the same type.
				processThread(mp, new BooleanParser(), 
						ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
			}else{
				ZhudiToastSingle.showToast(context, R.string.error_modify_name1065, false);
			}
			break;

		default:
			break;
		} 
	}

	@Override
	protected void parseErrorData(MessageParameter mp) {
		super.parseErrorData(mp);
		// messageInfo is cast to an Integer error code here; a code that is not listed below adds
		// no toast beyond what the base handling does.
		int code = (Integer)mp.messageInfo;
		if(code == 9999){
			ZhudiToastSingle.showToast(context, R.string.error_code9999, false);
		}else if(code ==1048){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1048, false);
		}else if (code ==1049){
			ZhudiToastSingle.showToast(context, R.string.error_verification1049, false);
		}else if (code ==1057){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1057, false);
		}else if (code ==1058){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1058, false);
		}else if (code ==1063){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1063, false);
		}else if (code ==1065){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1065, false);
		}else if (code == 1040){
			ZhudiToastSingle.showToast(context, R.string.error_modify_name1065, false);
		}
	}

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		switch (mp.activityType) {
		case 0:
			// True means the rename took effect: the "username" preference is updated so later
			// reads see the new name, then the screen closes. False only shows the failure toast
			// and leaves the screen open for another try.
			boolean b = (Boolean) (mp.messageInfo);
			if(b){
				ZhudiToastSingle.showToast(context, R.string.modify_name_success, false);
				ZhudiSharedPreferenceUtil.setSharedPreferences(context, "user", "username", userName);
				finish();
			}else{
				ZhudiToastSingle.showToast(context, R.string.modify_name_fail, false);
			}
			
			
		}

	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		switch (mp.activityType) {
		case 0:
			// Only type 0 maps to a path; any other type falls through to null.
			return "/user/editName";
		default:
			break;
		}
		return null;
	}
}
