package com.vellenia.imcvt.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.vellenia.imcvt.R;

/**
 * Spinning progress dialog shown while a connection is being made; the back key closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(new ProgressBar(context));
        // Back closes only the dialog; nothing here stops the connection.
        setCancelable(true);
    }
}
