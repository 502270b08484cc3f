/*
 * Request to redirect the user, tagged with the REDIRECT type by its constructor. Besides the ip,
 * port and token that the other service requests carry, it adds host, nick and an extra string.
 * All are plain strings, set and read through accessors without checks.
 */
package com.belralio.mechatlibrary.model;

/**
 * 重定向用户
 */
public class RedirectRequest extends ServiceRequest {

    private String ip;
    private String port;
    private String host;
    private String token;
    private String nick;
    private String extra;


    public RedirectRequest() {
        super();
        setType(REDIRECT);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
