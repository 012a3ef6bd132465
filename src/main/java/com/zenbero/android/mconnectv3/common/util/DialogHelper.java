package com.zenbero.android.mconnectv3.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenbero.android.mconnectv3.R;

/** Small dialogs the screens share. */
public class DialogHelper {

	/** Asks msgRes; Yes runs onYes, No just closes the dialog. */
	public static void showYesNoDialog(Context context, int msgRes, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(context).setMessage(msgRes)
				.setPositiveButton(R.string.yes, onYes)
				.setNegativeButton(R.string.no, null)
				.show();
	}
}
