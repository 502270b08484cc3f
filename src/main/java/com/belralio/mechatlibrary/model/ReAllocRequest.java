/*
 * Request to transfer the user to another agent, carrying address, port and token. The constructor
 * sets its type to RE_ALLOC_US, the only thing that sets it apart from the allocation request.
 */
package com.belralio.mechatlibrary.model;

/**
 *
 * 转接客服请求
 *
 */
public class ReAllocRequest extends ServiceRequest {

    private String ip;
    private String port;
    private String token;


    public ReAllocRequest() {
        super();
        setType(RE_ALLOC_US);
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
