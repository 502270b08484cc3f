/*
 * Click handler that only dismisses the info dialog passed to its constructor, touching no other
 * state.
 */
package com.pelrira.toomao.common;

import android.app.Dialog;
import android.view.View;

class DismissInfoDialogListener implements View.OnClickListener {
    final Common common;
    final Dialog infoDialog;

    DismissInfoDialogListener(Common common, Dialog infoDialog) {
        this.common = common;
        this.infoDialog = infoDialog;
    }

    public void onClick(View v) {
        infoDialog.dismiss();
    }
}
