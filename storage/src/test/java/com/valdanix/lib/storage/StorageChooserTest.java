/*
 * Checks how IStorageChooser.choose picks the hot or cold database of a Storage for a time range.
 * The chooser maps the chosen DatabaseEnum to its name, so every assertion compares names. In
 * these cases a range that starts at or after the ttl cut goes hot, one that starts even 1 ms
 * earlier goes cold, and a reversed range throws.
 */
package com.valdanix.lib.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StorageChooserTest {

    /** A chooser as a service writes one: it answers with the database's name. */
    private final IStorageChooser<String> chooser = DatabaseEnum::name;

    /**
     * Builds a Storage whose hot side has a ttl of ttlValue in the given unit.
     */
    private static Storage storage(DatabaseEnum hotDb, DatabaseEnum coldDb, long ttlValue, HotStorage.Ttl.Unit unit) {
        HotStorage.Ttl ttl = new HotStorage.Ttl();
        ttl.setValue(ttlValue);
        ttl.setUnit(unit);
        HotStorage hot = new HotStorage();
        hot.setDatabase(hotDb);
        hot.setTtl(ttl);
        ColdStorage cold = new ColdStorage();
        cold.setDatabase(coldDb);
        Storage storage = new Storage();
        storage.setHot(hot);
        storage.setCold(cold);
        return storage;
    }

    @Test
    void sameDatabaseForHotAndColdIsChosenForAnyRange() {
        Storage storage = storage(DatabaseEnum.tsdb, DatabaseEnum.tsdb, 1, HotStorage.Ttl.Unit.HOUR);
        // With hot and cold alike, even a range from epoch zero gives tsdb.
        assertEquals("tsdb", chooser.choose(storage, 0L, System.currentTimeMillis()));
    }

    @Test
    void dayTtlCountsFromMidnight() {
        Storage storage = storage(DatabaseEnum.tdengine, DatabaseEnum.mongodb, 2, HotStorage.Ttl.Unit.DAY);
        long now = System.currentTimeMillis();
        // A day ttl counts back whole days from the start of today, not from now.
        long cut = DateUtils.getDayStart(now) - 2 * IStorageChooser.ONE_DAY_MS;
        assertEquals("mongodb", chooser.choose(storage, cut - 1000L, cut - 1L));
        assertEquals("tdengine", chooser.choose(storage, cut, now));
        // Beginning one millisecond before the cut sends the whole range to cold.
        assertEquals("mongodb", chooser.choose(storage, cut - 1L, now));
    }

    @Test
    void hourTtlCountsFromNow() {
        Storage storage = storage(DatabaseEnum.tdengine, DatabaseEnum.mongodb, 3, HotStorage.Ttl.Unit.HOUR);
        long now = System.currentTimeMillis();
        // An hour ttl counts back from now, so with 3 hours the cut is now minus 3 hours, and a
        // range from now minus 4 hours reaches past it.
        long hour = IStorageChooser.ONE_HOUR_MS;
        assertEquals("mongodb", chooser.choose(storage, now - 5 * hour, now - 4 * hour));
        assertEquals("tdengine", chooser.choose(storage, now - 2 * hour, now));
        assertEquals("mongodb", chooser.choose(storage, now - 4 * hour, now));
    }

    @Test
    void beginAfterEndIsRefused() {
        Storage storage = storage(DatabaseEnum.tdengine, DatabaseEnum.mongodb, 1, HotStorage.Ttl.Unit.DAY);
        // begin 2 after end 1 is refused rather than resolved.
        assertThrows(IllegalArgumentException.class, () -> chooser.choose(storage, 2L, 1L));
    }
}
