/*
 * Keeps the library's settings in the app's default SharedPreferences. Each fixed key has a getter
 * and setter pair, and generic string and boolean access works with any key. One editor is made in
 * the constructor and reused, and every setter writes one value and calls commit, which saves
 * synchronously. Getters never write and fall back to a default when a key is absent.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    /**
     * Shared by all setters, each of which commits at once, so no change is left pending on it.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    public PreferenceStore(Context cxt) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        editor = prefs.edit();
    }

    public void setAppKey(String key) {
        editor.putString("mechat_appkey", key);
        editor.commit();
    }

    public String getAppKey() {
        return prefs.getString("mechat_appkey", null);
    }

    public void setUnitId(String value) {
        editor.putString("mechat_unitid", value);
        editor.commit();
    }

    public String getUnitId() {
        return prefs.getString("mechat_unitid", null);
    }

    public void setCookie(String value) {
        editor.putString("mechat_cookie", value);
        editor.commit();
    }

    public String getCookie() {
        return prefs.getString("mechat_cookie", null);
    }

    public void setUrspMsg(String value) {
        editor.putString("mechat_urspmsg", value);
        editor.commit();
    }

    public String getUrspMsg() {
        return prefs.getString("mechat_urspmsg", null);
    }

    public void setUrspTime(String value) {
        editor.putString("mechat_ursptime", value);
        editor.commit();
    }

    public String getUrspTime() {
        return prefs.getString("mechat_ursptime", null);
    }

    public void setVisitIp(String value) {
        editor.putString("mechat_visitip", value);
        editor.commit();
    }

    public String getVisitIp() {
        return prefs.getString("mechat_visitip", null);
    }

    /**
     * Reads any boolean key and gives false when it is absent. VisitResponseHandler sets the key
     * named by the stored cookie through setBoolean.
     */
    public boolean getFlag(String value) {
        return prefs.getBoolean(value, false);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setShowEvent(boolean value) {
        editor.putBoolean("mechat_show_event", value);
        editor.commit();
    }

    public boolean isShowEvent() {
        // Defaults to true, so events show until this is set to false.
        return prefs.getBoolean("mechat_show_event", true);
    }

    /**
     * @param num
     * @description 设置消息数量
     */
    public void setPageLoadLength(int num) {
        editor.putInt("mechat_page_load_length", num);
        editor.commit();
    }

    public int getPageLoadLength() {
        // Defaults to 30 when never set.
        return prefs.getInt("mechat_page_load_length", 30);
    }

    public void setShowVoiceMessage(boolean value) {
        editor.putBoolean("mechat_show_voicemessage", value);
        editor.commit();
    }

    public boolean isShowVoiceMessage() {
        return prefs.getBoolean("mechat_show_voicemessage", true);
    }

    /**
     * @param name
     * @description 设置内部变量名
     */
    public void setInnerName(String name) {
        editor.putString("mechat_innerName", name);
        editor.commit();
    }

    public String getInnerName() {
        return prefs.getString("mechat_innerName", null);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setUploadDeviceInfo(boolean value) {
        editor.putBoolean("mechat_upload_device_info", value);
        editor.commit();
    }

    public boolean isUploadDeviceInfo() {
        // False until VisitResponseHandler has sent device info, so that info goes out on every
        // successful visit until then.
        return prefs.getBoolean("mechat_upload_device_info", false);
    }
}
