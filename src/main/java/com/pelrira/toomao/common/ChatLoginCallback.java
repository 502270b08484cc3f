/*
 * Easemob login callback. On success it loads all groups and then all conversations into the chat
 * managers and logs that login succeeded. On failure it only logs, and progress reports are
 * ignored.
 */
package com.pelrira.toomao.common;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

class ChatLoginCallback implements EMCallBack {
    final Common common;

    ChatLoginCallback(Common common) {
        this.common = common;
    }

    /**
     * The error code and message are dropped; only a fixed log line is written.
     */
    public void onError(int paramInt, String paramString) {
        Log.d("main", "登陆聊天服务器失败！");
    }

    public void onProgress(int paramInt, String paramString) {
    }

    public void onSuccess() {
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        Log.d("main", "登陆聊天服务器成功！");
    }
}
