/*
 * Lists the database kinds that hot and cold storage settings can name.
 */
package com.valdanix.lib.storage;

public enum DatabaseEnum {
    /**
     * 数据库
     */
    mongodb, tsdb, tdengine, dm;
}
