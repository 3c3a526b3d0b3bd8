/*
 * Mutable bean grouping the Database settings of three backends; each field stays null until its
 * setter is called, and no field exists for the dm kind.
 */
package com.valdanix.lib.storage;

public class Databases {

    private Database mongodb;
    private Database tsdb;
    private Database tdengine;

    public Database getMongodb() {
        return mongodb;
    }

    public void setMongodb(Database mongodb) {
        this.mongodb = mongodb;
    }

    public Database getTsdb() {
        return tsdb;
    }

    public void setTsdb(Database tsdb) {
        this.tsdb = tsdb;
    }

    public Database getTdengine() {
        return tdengine;
    }

    public void setTdengine(Database tdengine) {
        this.tdengine = tdengine;
    }
}
