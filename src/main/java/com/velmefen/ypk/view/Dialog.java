/*
 * Static helpers that build and show AlertDialogs from resource ids. They cover an OK-only
 * message, a two-button confirm whose labels and listeners come from the caller, and a
 * non-cancelable one-button alert.
 */
package com.velmefen.ypk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 * showDialog只有确定按钮；Confirm有确定与第二个按钮(文字与监听由调用者给出)；Alert只有一个按钮且不能取消。
 */
public class Dialog {

	public static void showDialog(Context context, int title, int message) {
		// A null listener means OK simply dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void Confirm(Context context, int title, int message, int okButton,
			DialogInterface.OnClickListener okListener, int otherButton,
			DialogInterface.OnClickListener otherListener) {
		// Resolves the message resource and delegates to the String overload, so both overloads
		// build the same dialog.
		Confirm(context, title, context.getString(message), okButton, okListener, otherButton, otherListener);
	}

	public static void Confirm(Context context, int title, String message, int okButton,
			DialogInterface.OnClickListener okListener, int otherButton,
			DialogInterface.OnClickListener otherListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okButton, okListener)
				.setNegativeButton(otherButton, otherListener).show();
	}

	public static void Alert(Context context, int title, int message, int button,
			DialogInterface.OnClickListener listener) {
		// setCancelable(false) stops the back key and outside taps from dismissing it, leaving the
		// button as the only way out.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(button, listener).show();
	}

}
