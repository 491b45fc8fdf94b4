package com.syrenor.stpmessenger.view;

import android.app.AlertDialog;
import android.content.Context;

import com.syrenor.stpmessenger.R;

/**
 * The dialog that refuses the login of an account that belongs to no class.
 */
public class BanEnterDialogCreater {

	private final AlertDialog dialog;

	public BanEnterDialogCreater(Context context) {
		dialog = new AlertDialog.Builder(context).setMessage(R.string.noClassesInfo)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	public void show() {
		dialog.show();
	}
}
