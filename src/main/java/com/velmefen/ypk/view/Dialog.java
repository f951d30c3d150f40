package com.velmefen.ypk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 * showDialog只有确定按钮；Confirm有确定与取消；Alert只有一个按钮且不能取消。
 */
public class Dialog {

	public static void showDialog(Context context, int title, int message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void Confirm(Context context, int title, int message, int button,
			DialogInterface.OnClickListener listener) {
		Confirm(context, title, context.getString(message), button, listener);
	}

	public static void Confirm(Context context, int title, String message, int button,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public static void Alert(Context context, int title, int message, int button,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(button, listener).show();
	}

	public static void Confirm(Context c, int t, int m, int b, DialogInterface.OnClickListener l, int b2, DialogInterface.OnClickListener l2) {}
	public static void Confirm(Context c, int t, String m, int b, DialogInterface.OnClickListener l, int b2, DialogInterface.OnClickListener l2) {}
}
