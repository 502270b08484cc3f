/*
 * Fixed sharing settings: an app key, a friend-channel app id, and two on/off flags kept as
 * strings.
 */
package com.pelrira.toomao.common;

/**
 * 分享需要的appid 等
 */
public class ShareConfig {
    public final static String APPKEY = "YOUR_SHARE_APP_KEY";
    // 微信
    public static final String APPID_WXFRIEND = "YOUR_WECHAT_APP_ID";
    public final static String ENABLE_WXFRIEND = "true";
    public final static String BYPASSAPPROVAL_WXFRIEND = "false";
}
