/*
 * Routes a time-range query to hot or cold storage: getDatabase compares the range with a TTL
 * cutoff taken from the hot tier, and the abstract choose(DatabaseEnum) turns the chosen kind into
 * the implementation's result type.
 */
package com.valdanix.lib.storage;

import com.google.common.base.Preconditions;

public interface IStorageChooser<T> {

    long ONE_HOUR_MS = 1000 * 60 * 60;
    long ONE_DAY_MS = 1000 * 60 * 60 * 24;


    /**
     * 封装并选择存储(选择合适的存储)
     */
    default T choose(Storage storage, Long beginTime, Long endTime) {
        DatabaseEnum database = getDatabase(storage, beginTime, endTime);
        return choose(database);
    }

    /**
     * @param storage   存储结构
     * @param beginTime 开始
     * @param endTime   结束
     * @return 返回选择的结果
     */
    default DatabaseEnum getDatabase(Storage storage, long beginTime, long endTime) {

        // Reversed ranges throw IllegalArgumentException; a zero-length range is allowed.
        Preconditions.checkArgument(beginTime <= endTime, "beginTime must lte endTime");

        DatabaseEnum coldDatabase = storage.getCold().getDatabase();
        DatabaseEnum hotDatabase = storage.getHot().getDatabase();

        // With one backend for both tiers the TTL is never read.
        if (coldDatabase.equals(hotDatabase)) {
            return hotDatabase;
        }

        HotStorage.Ttl ttl = storage.getHot().getTtl();
        HotStorage.Ttl.Unit unit = ttl.getUnit();
        long minHotTime = 0;
        // For DAY the cutoff is local midnight minus value whole days, so value 7 keeps everything
        // since midnight seven days ago hot; any other unit leaves the cutoff at 0, sending every
        // non-negative range to hot.
        switch (unit) {
            case DAY:
                minHotTime = DateUtils.getDayStart(System.currentTimeMillis()) - (ttl.getValue() * ONE_DAY_MS);
                break;
            case HOUR:
                minHotTime = System.currentTimeMillis() - ttl.getValue() * ONE_HOUR_MS;
                break;
            default:
                break;
        }

        DatabaseEnum database = null;
        // A range that starts before the cutoff and ends at or after it is sent to cold, like a
        // fully old range.
        if (endTime < minHotTime) {
            database = coldDatabase;
        } else if (beginTime >= minHotTime) {
            database = hotDatabase;
        } else {
            // 认为beginTime < minHotTime && endTime >= minHotTime，时间跨度查过TTL范围，是否需要skip?
            database = coldDatabase;
        }
        return database;
    }


    /**
     * 选择合适的存储
     */
    T choose(DatabaseEnum databaseEnum);
}
