/*
 * Click handler that only dismisses the dialog passed to its constructor, touching no other state.
 */
package com.pelrira.toomao.common;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final Common common;
    final Dialog dialog;

    DismissDialogListener(Common common, Dialog dialog) {
        this.common = common;
        this.dialog = dialog;
    }

    public void onClick(View paramView) {
        dialog.dismiss();
    }
}
