/*
 * Lets callers use primitive long keys without boxing them.
 */
package de.peldatec.common.util;

/**
 * A cache with keys of type long
 */
public interface LongKeyCache {

    Object get(long key);

    void put(long key, Object value);
}
