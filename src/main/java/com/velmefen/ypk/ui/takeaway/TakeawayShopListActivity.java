package com.velmefen.ypk.ui.takeaway;

import android.annotation.SuppressLint;

import com.velmefen.ypk.TemplateActivity;
import com.velmefen.ypk.message.MessageParameter;

import org.json.JSONException;

/**
 * Makes no requests: prepareURL returns null and responses are ignored.
 */
@SuppressLint("ResourceAsColor")
public class TakeawayShopListActivity extends TemplateActivity{

	@Override
	protected void parseResponseData(MessageParameter mp) throws JSONException {
		
		
	}

	@Override
	protected String prepareURL(MessageParameter mp) throws Exception {
		return null;
	}
	
	
	
	
}
