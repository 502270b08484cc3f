/*
 * Click handler that closes a dialog and dials the number it was built with. It starts an
 * ACTION_CALL intent from the stored context, so the call is placed directly rather than opened in
 * the dialer.
 */
package com.pelrira.toomao.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class CallPhoneListener implements View.OnClickListener {
    final Common common;
    final Dialog dialog;
    final String curNum;
    final Context context;

    CallPhoneListener(Common common, Dialog dialog, String curNum, Context context) {
        this.common = common;
        this.dialog = dialog;
        this.curNum = curNum;
        this.context = context;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // The number is appended after the tel: scheme without encoding, so curNum must already be
        // a dialable string.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + curNum));
        context.startActivity(intent);
        dialog.dismiss();
    }
}
