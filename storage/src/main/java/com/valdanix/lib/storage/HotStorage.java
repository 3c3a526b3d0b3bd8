package com.valdanix.lib.storage;

/**
 * 热存储: the database that holds recent data, kept for the time that ttl gives.
 */
public class HotStorage {
    //热存储使用的数据库
    private DatabaseEnum database;

    //热数据保留时长
    private Ttl ttl;

    public DatabaseEnum getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseEnum database) {
        this.database = database;
    }

    public Ttl getTtl() {
        return ttl;
    }

    public void setTtl(Ttl ttl) {
        this.ttl = ttl;
    }

    /**
     * How long data stays hot: value counted in unit.
     */
    public static class Ttl {
        //时长
        private long value;

        //时长单位
        private Unit unit;

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public Unit getUnit() {
            return unit;
        }

        public void setUnit(Unit unit) {
            this.unit = unit;
        }

        /**
         * 时长单位
         */
        public enum Unit {
            DAY, HOUR
        }
    }
}
