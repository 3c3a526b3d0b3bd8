package com.valdanix.lib.storage;

/**
 * 冷存储: the database that holds data older than the hot TTL.
 */
public class ColdStorage {
    //冷存储使用的数据库
    private DatabaseEnum database;

    public DatabaseEnum getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseEnum database) {
        this.database = database;
    }
}
