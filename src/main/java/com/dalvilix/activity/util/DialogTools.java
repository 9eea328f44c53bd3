/*
 * Shows and hides a wait dialog that touching outside cannot close, keeping at most one per
 * instance.
 */
package com.dalvilix.activity.util;

import android.app.Dialog;
import android.content.Context;

import com.dalvilix.activity.R;

/**
 * 等待对话框，每个实例只有一个
 */
public class DialogTools {
	private Dialog dialog;

	public void showDialog(Context context) {
		// 已在显示时不再新建，一次dismissDialog即可关闭
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.view_wait_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void dismissDialog() {
		// 没有显示时什么也不做
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field lets the next showDialog build a fresh dialog, possibly for
			// another Context.
			dialog = null;
		}
	}
}
