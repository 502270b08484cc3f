/*
 * Receives the visit reply requested by AppUtils.sendVisitRequest. On success it flags the stored
 * cookie as visited, saves the returned IP for the next visit and reports success to the callback.
 * Until the upload flag is set, it also sends the device info map through EventTracker. Failures
 * reach the callback as "timed out" or "unknow".
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belralio.mechatlibrary.EventTracker;
import com.belralio.mechatlibrary.c.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 访问请求签到的返回接口
 **/

class VisitResponseHandler extends AsyncHttpResponseHandler {
    private final PreferenceStore store;
    private final Context context;
    private final String unitId;
    private final String cookie;
    private final ResultCallback callback;

    VisitResponseHandler(PreferenceStore preferenceStore, String cookie, String unitId, ResultCallback callback, Context context) {
        this.store = preferenceStore;
        this.cookie = cookie;
        this.unitId = unitId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The flag key is the cookie held in the store, not the one passed to the constructor,
            // and it is set before the reply is parsed.
            store.setBoolean(store.getCookie(), true);
            String data = new String(responseBody, "UTF-8");
            JSONObject jo = new JSONObject(data);

            // optString with a null fallback stores null when the reply has no ip, so the next
            // visit sends none.
            store.setVisitIp(jo.optString("ip", null));
            Logger.debug("Utils", "init visit = " + jo.toString());
            // 不在日志中输出 cookie 的值
            Logger.debug("Utils", "cookie = " + (cookie != null ? "***" : null));
            Logger.debug("Utils", "unitid = " + unitId);
            Logger.debug("Utils", "start  visit suc");
            // 通知初始化成功
            if (callback != null) {
                callback.onSuccess("initialize SDK success");
            }
            // 初始化设备数据
            if (!store.isUploadDeviceInfo()) {
                Map<String, String> initEventMap = new HashMap<>();
                initEventMap.putAll(AppUtils.getDeviceInfo(context));
                EventTracker tracker = new EventTracker();
                tracker.track(context, initEventMap, null, null);
                // Setting the flag after tracking keeps later visits from sending device info
                // again.
                store.setUploadDeviceInfo(true);
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed and the callback hears nothing, unlike a JSON
            // failure, which reports "unknow".
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed("unknow");
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String failure = error + "";
        Logger.debug("visit failure = ", failure);
        if (callback != null) {
            // Timeouts are recognised from the text of the error's string form.
            if (failure.contains("timed out")) {// 请求超时
                callback.onFailed("timed out");
            } else {//未知错误
                callback.onFailed("unknow");
            }
        }

    }
}
