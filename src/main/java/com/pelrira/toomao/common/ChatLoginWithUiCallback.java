/*
 * Easemob login callback tied to an activity. On success it loads groups and conversations, stores
 * UnGetMsg as "false" in common.sp, and hands a LoginChatRunnable to the activity's UI thread.
 */
package com.pelrira.toomao.common;

import android.app.Activity;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

class ChatLoginWithUiCallback implements EMCallBack {
    final Common common;
    final Activity context;

    ChatLoginWithUiCallback(Common common, Activity context) {
        this.common = common;
        this.context = context;
    }

    public void onError(int paramInt, String paramString) {
        Log.d("main", "登陆聊天服务器失败！");
    }

    public void onProgress(int paramInt, String paramString) {
    }

    public void onSuccess() {
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        // The flag is stored as the string "false", not a boolean, so readers of UnGetMsg must
        // compare strings.
        common.sp.putValue("UnGetMsg", "false");
        Log.d("main", "登录聊天服务器成功！");
        // runOnUiThread runs the task at once if already on the UI thread, and otherwise posts it
        // there.
        context.runOnUiThread(new LoginChatRunnable(this));
    }
}
