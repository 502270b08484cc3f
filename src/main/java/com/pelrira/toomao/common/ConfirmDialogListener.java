/*
 * Confirm-button handler that closes its dialog and tells a Handler which confirmation was
 * accepted, based on the dialog title.
 */
package com.pelrira.toomao.common;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

class ConfirmDialogListener implements View.OnClickListener {
    final Common common;
    final Dialog dialog;
    final String title;
    final Handler handler;

    ConfirmDialogListener(Common common, Dialog dialog, String title, Handler handler) {
        this.common = common;
        this.dialog = dialog;
        this.title = title;
        this.handler = handler;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // Only an exact match with the cancel-order title sends 100. Any other title, even one
        // that differs only in punctuation, sends 101.
        if (title.equals("确认取消订单么?"))
            handler.sendEmptyMessage(100);
        else
            handler.sendEmptyMessage(101);
    }
}
