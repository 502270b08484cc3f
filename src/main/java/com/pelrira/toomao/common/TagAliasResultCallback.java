/*
 * JPush tag and alias result handler that picks a status text from the result code and always
 * shows it as a toast. Code 0 means success. Code 6002 is a timeout: if the device is connected,
 * it retries at once and also posts a delayed handler message. Any other code is reported with its
 * value.
 */
package com.pelrira.toomao.common;

import android.app.Activity;
import android.os.Handler;

import cn.jpush.android.api.TagAliasCallback;

import com.pelrira.toomao.tools.ExampleUtil;

import java.util.Set;

class TagAliasResultCallback implements TagAliasCallback {
    final Common common;
    final Activity context;
    final Set tagSet;
    final Handler handler;

    TagAliasResultCallback(Common common, Activity context, Set tagSet, Handler handler) {
        this.common = common;
        this.context = context;
        this.tagSet = tagSet;
        this.handler = handler;
    }

    public void gotResult(int code, String alias, Set<String> tags) {
        String logs;
        switch (code) {
            case 0:
                logs = "Set tag and alias success";
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                // When the device is not connected, no retry is scheduled and only the timeout
                // text is shown.
                if (ExampleUtil.isConnected(context)) {
                    // The immediate retry runs on the UI thread and reuses this callback's context
                    // and tagSet.
                    context.runOnUiThread(new RetrySetAliasAndTagsRunnable(this));
                    // The delayed message carries the tags JPush returned, not this.tagSet, and
                    // arrives after 60,000 ms; what it does depends on the handler's code.
                    handler.sendMessageDelayed(handler.obtainMessage(1002,
                            tags), 60000L);
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
        }
        // The toast is shown for every code, including success.
        ExampleUtil.showToast(logs, context);
    }
}
