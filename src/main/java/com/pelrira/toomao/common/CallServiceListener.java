/*
 * Click handler that closes its dialog, calls common.finishAll, dials a fixed service number
 * through ACTION_CALL, and then schedules CallServiceDismissRunnable against the same dialog.
 */
package com.pelrira.toomao.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

class CallServiceListener implements View.OnClickListener {
    final Common common;
    final Activity context;
    final Dialog dialog;

    CallServiceListener(Common common, Activity context, Dialog dialog) {
        this.common = common;
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * The dialog is closed before the activities finish; CallServiceDismissRunnable
     * still runs 5000 ms later.
     */
    public void onClick(View v) {
        dialog.dismiss();
        common.finishAll();
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + "400-000-0000"));
        context.startActivity(intent);
        // new Handler() binds to the calling thread's Looper, which is the main thread for click
        // callbacks, so the delayed dismissal also runs there.
        new Handler().postDelayed(new CallServiceDismissRunnable(this), 5000L);
    }
}
