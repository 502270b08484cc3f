/*
 * Easemob logout callback that writes a log line on success and ignores errors and progress, so a
 * failed logout produces no output.
 */
package com.pelrira.toomao.common;

import com.easemob.EMCallBack;
import com.pelrira.toomao.tools.LogUtils;

class LogoutCallback implements EMCallBack {
    final Common common;

    LogoutCallback(Common common) {
        this.common = common;
    }

    public void onSuccess() {
        LogUtils.showLog("--------------------退出登录");
    }

    public void onError(int code, String message) {

    }

    public void onProgress(int progress, String status) {

    }
}
