/*
 * Handles the JSON reply to checkSdkUpdate. It turns the reply's dotted version into an integer
 * the same way and, when that exceeds the running SDK's number, logs the download url at debug
 * level.
 */
package com.belralio.mechatlibrary.utils;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckHandler extends JsonHttpResponseHandler {
    private final int minVersion;

    VersionCheckHandler(int minVersion) {
        this.minVersion = minVersion;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            String version = response.getString("version");
            String versionReplace = version.replace(".", "");
            int versionInt = Integer.parseInt(versionReplace);
            String url = response.getString("url");
            // E.g. reply "2.4.0" gives 240 and is logged when the SDK is "2.3.1" (231). A missing
            // key only prints the JSONException.
            if (versionInt > minVersion) {//有新版本
                String content = "当前示例SDK有新版本，下载地址： " + url;
                Log.d("MCdebug", content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
