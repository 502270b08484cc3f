/*
 * ShareSDK result listener that ignores completion and cancellation. On any error it shows a short
 * toast saying sharing failed and asking the user to check that the related app is installed.
 */
package com.pelrira.toomao.common;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareErrorToastListener2 implements PlatformActionListener {
    final Common common;
    final Context context;

    ShareErrorToastListener2(Common common, Context context) {
        this.common = common;
        this.context = context;
    }

    public void onCancel(Platform plat, int arg1) {
    }

    public void onComplete(Platform plat, int arg1,
                           HashMap<String, Object> arg2) {
    }

    public void onError(Platform plat, int arg1, Throwable arg2) {
        // The platform, error code and throwable are not used, so every failure shows the same
        // text.
        Toast.makeText(context, "分享失败,请检查手机是否已安装相关应用",
                Toast.LENGTH_SHORT).show();
    }
}
