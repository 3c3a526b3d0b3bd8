package com.valdanix.lib.acs;

/**
 * A JSON POST to any url, sent by Sender.http.
 */
public class HttpRequest {

    private String url;

    private Object data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
