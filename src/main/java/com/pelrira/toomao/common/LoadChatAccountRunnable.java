/*
 * Fetches chat account credentials from a REST endpoint and logs into the chat server with them.
 * On HTTP 200 it parses the body as JSON, reads hxid and hxpwd, and passes them with the activity
 * to common.loginChat.
 */
package com.pelrira.toomao.common;

import android.app.Activity;

import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;

import org.json.JSONObject;

class LoadChatAccountRunnable implements Runnable {
    final Common common;
    final Activity context;

    LoadChatAccountRunnable(Common common, Activity context) {
        this.common = common;
        this.context = context;
    }

    public void run() {
        // httpGet returns its result directly, so the request finishes inside run and this task
        // belongs on a worker thread.
        RestResult restResult = HttpDownloader.Instance().httpGet("https://api.shop.example/1.1/info");
        if (restResult.getCode() == 200) {
            // A non-200 code skips the login, and so does a body that is not JSON or lacks either
            // key (getString throws), with nothing reported.
            try {
                String body = restResult.getBody();
                JSONObject jsonObject = new JSONObject(body);
                String chatName = jsonObject.getString("hxid");
                String chatPw = jsonObject.getString("hxpwd");
                common.loginChat(context, chatName, chatPw);
            } catch (Exception e) {
            }
        }
    }
}
