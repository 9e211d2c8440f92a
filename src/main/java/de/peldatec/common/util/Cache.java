/*
 * Uses an access-ordered LinkedHashMap with a running total of sizes. get makes an entry the most
 * recently used, and put evicts from the oldest end until the total fits.
 */
package de.peldatec.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by the summed size of its values. When a new value exceeds the bound, the least recently used
 * values are evicted.
 */
public class Cache {

    /**
     * entries in access order, the least recently used first
     */
    private final LinkedHashMap map = new LinkedHashMap(16, 0.75f, true);
    /**
     * the bound for the summed sizes
     */
    private final int maxSize;
    /**
     * the summed size of all values
     */
    private int size = 0;

    /**
     * @param maxSize bound for the summed sizes of the values
     */
    public Cache(final int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Size of a value; each value counts 1 unless a subclass knows better
     *
     * @param value the value
     * @return its size
     */
    protected int sizeOf(final Object value) {
        return 1;
    }

    public synchronized Object get(final Object key) {
        return this.map.get(key);
    }

    public synchronized void put(final Object key, final Object value) {
        // Replacing a key subtracts the old value's size first; when the old value is null,
        // nothing is subtracted.
        final Object old = this.map.put(key, value);

        if (old != null) {
            this.size -= sizeOf(old);
        }
        this.size += sizeOf(value);

        // evict the least recently used values, but never the one just added
        for (final Iterator i = this.map.entrySet().iterator(); this.size > this.maxSize && this.map.size() > 1; ) {
            final Map.Entry eldest = (Map.Entry) i.next();

            this.size -= sizeOf(eldest.getValue());
            i.remove();
        }
    }

    public synchronized void clear() {
        this.map.clear();
        this.size = 0;
    }
}
