/*
 * Holds at most one loading dialog in a static field. show always closes the current dialog first,
 * then builds and shows a new one; dismiss closes it and clears the field.
 */
package com.selverel.app.aeon.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selverel.app.aeon.R;

/**
 * 通用的加载提示框：show 显示带文字的转圈提示，dismiss 关闭。同一时间只有一个。
 */
public class DialogCommon {

	private static Dialog mDialog;

	private DialogCommon() {
	}

	/**
	 * 显示加载提示框，已有提示框时先关闭旧的
	 * 
	 * @param context
	 *            所在界面
	 * @param msg
	 *            提示文字
	 */
	public static void show(Context context, String msg) {
		// Closed before the checks below, so even a call that shows nothing still removes the old
		// dialog.
		dismiss();
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.progress_dialog_buy_loading);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		if (tv_message != null) {
			tv_message.setText(msg);
		}
		// The back key can cancel it, but touching outside cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		mDialog = dialog;
		dialog.show();
	}

	/**
	 * 关闭加载提示框，没有时不做任何事
	 */
	public static void dismiss() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				// 所在界面已销毁
				e.printStackTrace();
			}
			// Cleared even if closing threw, so the dialog of a destroyed screen is not kept.
			mDialog = null;
		}
	}
}
