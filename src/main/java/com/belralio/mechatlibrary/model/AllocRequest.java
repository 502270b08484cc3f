/*
 * Request to assign a customer-service agent, carrying the connection address, port and token. The
 * constructor tags it with the ALLOC_US type, which sets it apart from the other requests.
 */
package com.belralio.mechatlibrary.model;

/**
 * 分配客服请求
 */
public class AllocRequest extends ServiceRequest {

    private String ip;
    private String port;
    private String token;


    public AllocRequest() {
        super();
        setType(ALLOC_US);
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
