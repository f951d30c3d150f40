/*
 * Lists the user's saved addresses and lets them pick a new default, delete one with a long press,
 * open one for editing, add a new one, or hand one back to the screen that started this one. Each
 * server call is a fresh MessageParameter whose activityType is 0 to load the list, 1 to set the
 * default, or 2 to delete. prepareURL picks the path and parseResponseData handles the reply, and
 * both switch on that same value. The fields mp, listAddress and position are shared across these
 * steps. The list is reloaded in onResume and again after a successful default change or deletion.
 */
package com.velmefen.ypk.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.adapter.AddressManageAdapter;
import com.velmefen.ypk.message.MessageParameter;
import com.velmefen.ypk.model.Address;
import com.velmefen.ypk.model.parser.AddressListParser;
import com.velmefen.ypk.model.parser.BooleanParser;
import com.velmefen.ypk.sign.ApiCore;
import com.zhudi.develop.util.ZhudiSharedPreferenceUtil;
import com.zhudi.develop.util.ZhudiToastSingle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ManageAddressActivity extends TemplateActivity implements View.OnClickListener {
	private AddressManageAdapter adapter;
	private Context context;
	private ListView manageAddressLv;
	private MessageParameter mp = null;
	/**
	 * Cleared and refilled in place rather than reassigned, because this same instance was handed
	 * to the adapter in initView.
	 */
	private List<Address> listAddress = new ArrayList<Address>();
	/**
	 * Neither paging value changes anywhere in this class, so the list request always asks for
	 * page 0 with 10 items.
	 */
	private int pageNo = 0;
	private int pageSize = 10;
	/**
	 * Index chosen through setDefaultAddress and waiting for confirmation by the top-right button;
	 * -1 means nothing is chosen, and every list reload sets it back to -1.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaddressfirst);
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so an address added or edited in another screen
		// shows up once that screen finishes.
		initData();
		super.onResume();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mp = new MessageParameter();
		mp.activityType = 0;
		// The token is read from the "user" preferences on each request rather than cached.
		processThread(mp, new AddressListParser(), false, ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		backActivity(findViewById(R.id.rlBack));
		visibility(R.id.ivBack);
		visibility(R.id.tvTitle);
		visibility(R.id.rllyRight);
		setText(R.id.tvRightName, R.string.change_setmyaddress);
		((TextView) findViewById(R.id.tvRightName)).setTextColor(getResources().getColor(R.color.white));
		setText(R.id.tvTitle, R.string.change_addressmanage);
		manageAddressLv = (ListView) findViewById(R.id.lvShop);
		manageAddressLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new AddressManageAdapter(context, listAddress, this);
		manageAddressLv.setAdapter(adapter);
		findViewById(R.id.rllyRight).setOnClickListener(this);
		// The row is inflated against the ListView without attaching it, so it gets list layout
		// params; addFooterView then adds it as one extra row after the addresses.
		View footView = this.getLayoutInflater().inflate(R.layout.include_add_address, manageAddressLv, false);
		footView.findViewById(R.id.ivAddAddress).setOnClickListener(this);
		footView.findViewById(R.id.ivAddPostion).setOnClickListener(this);
		manageAddressLv.addFooterView(footView);
		manageAddressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position listAddress.size(); with 3 addresses it is position
				// 3. Taps on it are ignored here and handled by its own two buttons.
				if (position >= listAddress.size()) {
					return;
				}
				takeAwayAddress(position);
			}

		});
		manageAddressLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning false for the footer leaves the long press unconsumed; for a real row,
				// returning true stops a normal item click from also firing.
				if (position >= listAddress.size()) {
					return false;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("确认删除吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除地址
						deleteAddress(position);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rllyRight:
			// 设为我的地址
			if (listAddress.size() > 0) {
				if(position > 0) {
					// 设置默认地址
					sureDefaultAddress();
				} else {
					ZhudiToastSingle.showToast(context, R.string.is_already_master_address, false);
				}
			} else {
				ZhudiToastSingle.showToast(context, R.string.choice_myaddress_first, false);
			}
			break;
		case R.id.ivAddAddress: {
			// 新地址
			startIntentClass(EditAddressActivity.class);
		}
			break;
		case R.id.ivAddPostion: {
			// 定位
			startIntentClass(PositionAddressActivity.class);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * For a list reply, only the first address whose master value is "1" gets its flag set, and
	 * the adapter is then refreshed. For set-default (1) and delete (2), messageInfo is a Boolean,
	 * and true triggers a full reload before the success toast.
	 */
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		if (mp.activityType == 0) {
			listAddress.clear();
			listAddress.addAll((List<Address>) mp.messageInfo);
			for (int i = 0; i < listAddress.size(); i++) {
				if (listAddress.get(i).getMaster().equals("1")) {
					listAddress.get(i).setFlag(true);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			position = -1;
		}else if(mp.activityType == 1){
			if((Boolean) mp.messageInfo) {
				initData();
				ZhudiToastSingle.showToast(context, R.string.change_setmyaddress_success, false);
			} else {
				ZhudiToastSingle.showToast(context, R.string.change_setmyaddress_fail, false);
			}
			
		}else if(mp.activityType ==2){
			if((Boolean) mp.messageInfo) {
				initData();
				ZhudiToastSingle.showToast(context, R.string.delete_setmyaddress_success, false);
			} else {
				ZhudiToastSingle.showToast(context, R.string.delete_setmyaddress_fail, false);
			}
		}
	}

	/**
	 * Only the list request carries its sign in the query string; set-default and delete send id
	 * and sign through stringParams instead. Any other activityType yields null.
	 */
	protected String prepareURL(MessageParameter mp) throws Exception {
		String uri = null;
		if (mp.activityType == 0) {
			// The sign is computed over the same name and value pairs that go into the query, in
			// the same order.
			String sign = ApiCore.sign("pageNo",pageNo,"pageSize",pageSize);
			uri = "/address/list?pageNo=" + pageNo + "&pageSize=" + pageSize + "&sign=" + sign;
		}else if (mp.activityType == 1) {
			uri = "/address/defaultAddress";
		}else if(mp.activityType == 2){
			uri = "/address/del";
		}
		return uri;
	}
	
	/**
	 * 删除地址
	 * @param index
	 */
	private void deleteAddress(int index) {
		mp = new MessageParameter();
		mp.activityType = 2;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("id", listAddress.get(index).getId());
		mp.stringParams.put("sign", ApiCore.sign("id",listAddress.get(index).getId()));
		processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}

	/**
	 * 编辑地址
	 * @param position
	 */
	public void modifyAddress(final int position) {
		Intent intent = new Intent();
		Bundle bundle=new Bundle();  
		bundle.putSerializable("address", listAddress.get(position));  
		intent.putExtras(bundle);  
		startIntentBundleClass(bundle, ModifyAddressActivity.class);
	}

	/**
	 * 设置默认地址
	 * @param position
	 */
	public void setDefaultAddress(int position) {
		this.position = position;
		for (int i = 0; i < listAddress.size(); i++) {
			if (i == position) {
				listAddress.get(i).setFlag(true);
			} else {
				listAddress.get(i).setFlag(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 确认默认地址
	 */
	private void sureDefaultAddress() {
		mp = new MessageParameter();
		mp.activityType = 1;
		mp.stringParams = new HashMap<String, String>();
		mp.stringParams.put("id", listAddress.get(position).getId());
		mp.stringParams.put("sign", ApiCore.sign("id",listAddress.get(position).getId()));
		processThread(mp, new BooleanParser(), ZhudiSharedPreferenceUtil.getSharedPreferences(context, "user", "token"));
	}
	
	/**
	 * 选择当前地址
	 * @param position
	 */
	public void takeAwayAddress(int position) {
		if(getIntent().getFlags() == 1) {
			Intent intent = new Intent();
			Bundle bundle=new Bundle();  
			bundle.putSerializable("result", listAddress.get(position));  
			intent.putExtras(bundle);  
			setResult(1, intent);
			finish();
		}
	}
}
