/*
 * Holds the cold and hot tier settings plus per-backend Database settings; IStorageChooser reads
 * each tier's database kind and the hot tier's TTL.
 */
package com.valdanix.lib.storage;

/**
 * 当前支持的数据库
 **/
public class Storage {
    //各种数据库
    private Databases databases;

    //冷存储
    private ColdStorage cold;

    //热存储
    private HotStorage hot;

    public Databases getDatabases() {
        return databases;
    }

    public void setDatabases(Databases databases) {
        this.databases = databases;
    }

    public ColdStorage getCold() {
        return cold;
    }

    public void setCold(ColdStorage cold) {
        this.cold = cold;
    }

    /**
     * Both tiers must be set before choosing storage, since getDatabase dereferences them without
     * checks.
     */
    public HotStorage getHot() {
        return hot;
    }

    public void setHot(HotStorage hot) {
        this.hot = hot;
    }
}
