/*
 * Holds the process-wide connection settings: server URL, app key, token, user id and chat id.
 * getInstance creates an empty instance on first use. setInstance can replace it, even with null,
 * and the next getInstance then builds a fresh empty one.
 */
package com.belralio.mechatlibrary.model;

public class ServiceConfig {
    /**
     * This is shared static state, so every caller sees the same settings until setInstance swaps
     * them.
     */
    private static ServiceConfig instance;

    private String serverUrl;
    private String appKey;
    private String token;
    private String userId;
    private String chatId;

    public static ServiceConfig getInstance() {
        if (instance == null) {
            instance = new ServiceConfig();
        }
        return instance;
    }

    public static void setInstance(ServiceConfig config) {
        instance = config;
    }


    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
