package com.valdanix.lib.acs;

/**
 * A gateway token and when it expires, in epoch milliseconds.
 */
public class TokenData {

    private String token;

    private long expireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
