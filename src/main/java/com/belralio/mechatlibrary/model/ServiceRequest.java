/*
 * Base for service requests, holding a type string plus creation and update times. Subclass
 * constructors pick the type from the three constants.
 */
package com.belralio.mechatlibrary.model;

public class ServiceRequest {
    //分配客服请求
    public static final String ALLOC_US = "alloc_us";
    //转接客服请求
    public static final String RE_ALLOC_US = "re_alloc_us";
    //重定向请求
    public static final String REDIRECT = "redirect";

    /**
     * Both times default to the construction moment in milliseconds as a decimal string; each
     * reads the clock on its own, so they can differ by a millisecond.
     */
    private String createTime = "" + System.currentTimeMillis();
    private String updateTime = "" + System.currentTimeMillis();;
    private String type;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
