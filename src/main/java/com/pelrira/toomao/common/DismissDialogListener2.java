/*
 * Click handler that only dismisses the dialog passed to its constructor, touching no other state.
 */
package com.pelrira.toomao.common;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener2 implements View.OnClickListener {
    final Common common;
    final Dialog dialog;

    DismissDialogListener2(Common common, Dialog dialog) {
        this.common = common;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
