/*
 * Click handler that closes its dialog, calls common.finishAll, and opens LoginActivity in a new
 * task with the conflict extra set.
 */
package com.pelrira.toomao.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelrira.toomao.LoginActivity;

class LogoutOnClickListener implements View.OnClickListener {
    final Common common;
    final Dialog dialog;
    final Activity context;

    LogoutOnClickListener(Common common, Dialog dialog, Activity context) {
        this.common = common;
        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(View v) {
        dialog.dismiss();
        common.finishAll();
        Intent intent = new Intent(context,
                LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the login screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is a boolean true, so LoginActivity must read it with getBooleanExtra.
        intent.putExtra("conflict", true);
        context.startActivity(intent);
    }
}
