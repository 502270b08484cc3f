/*
 * ShareSDK result listener that builds an android.os.Message for each outcome. arg1 encodes the
 * outcome (1 complete, 2 error, 3 cancel) and arg2 holds the platform action code.
 */
package com.pelrira.toomao.common;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareResultListener implements PlatformActionListener {
    final Common common;

    ShareResultListener(Common common) {
        this.common = common;
    }

    public void onCancel(Platform platform, int action) {
        // new Message() gives a fresh instance rather than one from the Message.obtain pool.
        Message localMessage = new Message();
        localMessage.arg1 = 3;
        localMessage.arg2 = action;
        localMessage.obj = platform;
    }

    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        Message localMessage = new Message();
        localMessage.arg1 = 1;
        localMessage.arg2 = action;
        // The result map res is not copied into the message; only the platform is kept in obj.
        localMessage.obj = platform;
    }

    public void onError(Platform platform, int action, Throwable t) {
        // On error the stack trace is printed and obj stays null, so only the cancel and complete
        // messages carry the platform.
        t.printStackTrace();
        Message localMessage = new Message();
        localMessage.arg1 = 2;
        localMessage.arg2 = action;
    }
}
