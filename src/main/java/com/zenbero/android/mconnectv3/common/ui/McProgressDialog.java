/*
 * A ProgressDialog in the NewDialog style with no title bar. The feature is requested in the
 * constructor because it must come before the content is set.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import com.zenbero.android.mconnectv3.R;

public class McProgressDialog extends ProgressDialog {

    public McProgressDialog(Context context) {
        super(context,R.style.NewDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
