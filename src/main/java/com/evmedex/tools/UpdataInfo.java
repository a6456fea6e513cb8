/*
 * Plain holder of a version number, an apk download URL and a description text, filled through
 * setters and read back through getters with no checks; unset fields stay 0 or null.
 */
package com.evmedex.tools;

/**
 * 服务器上的新版本信息（版本号、apk 地址、说明）。
 */
public class UpdataInfo {
    private int version;
    private String url;
    private String description;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
