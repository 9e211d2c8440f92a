/*
 * A Cache in which each value counts 1, so the bound is a number of entries; long keys are boxed
 * to Long, so they match keys put through either overload.
 */
package de.peldatec.common.util;

/**
 * A cache holding at most a given number of entries, evicting the least recently used one
 */
public class BoundedCache extends Cache implements LongKeyCache {

    public BoundedCache(final int maxEntries) {
        super(maxEntries);
    }

    @Override
    public Object get(final long key) {
        return get(Long.valueOf(key));
    }

    @Override
    public void put(final long key, final Object value) {
        put(Long.valueOf(key), value);
    }
}
