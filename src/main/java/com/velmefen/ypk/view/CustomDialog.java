/*
 * Two-button prompt dialog whose title, message and button captions come from string resources and
 * whose buttons run caller-supplied click listeners. The texts are resolved at construction and
 * applied to the layout in onCreate.
 */
package com.velmefen.ypk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmefen.ypk.R;

public class CustomDialog extends Dialog {
	private Context context;
	private String title, message, okBtn, cancelBtn;
	private View.OnClickListener oklistener, cancellistener;

	/**
	 * Leaves every text and listener null, so the shown dialog has no captions and its buttons
	 * have no click handlers.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int title, int msg, int cancel, View.OnClickListener cancel_lis,
			int ok, View.OnClickListener ok_lis) {
		super(context);
		this.context = context;
		this.title = context.getString(title);
		this.message = context.getString(msg);
		this.cancelBtn = context.getString(cancel);
		this.okBtn = context.getString(ok);
		this.cancellistener = cancel_lis;
		this.oklistener = ok_lis;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_weixin_prompt);
		((TextView)findViewById(R.id.tvTitle)).setText(title);
		((TextView)findViewById(R.id.tvMessage)).setText(message);
		((TextView)findViewById(R.id.tvCancel)).setText(cancelBtn);
		((TextView)findViewById(R.id.tvSure)).setText(okBtn);
		// Nothing here dismisses the dialog; closing it is left to the supplied listeners.
		findViewById(R.id.tvCancel).setOnClickListener(cancellistener);
		findViewById(R.id.tvSure).setOnClickListener(oklistener);
	}

}
