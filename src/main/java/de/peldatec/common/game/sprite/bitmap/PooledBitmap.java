package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.SparseArray;

/**
 * Helper class for use with objects that implement a pool of allocated objects.
 *
 */
class PooledBitmap {

    /**
     * pool to use for all PooledBitmaps - note that this MUST be a static member!
     */
    private static final SparseArray pool = new SparseArray();
    /**
     * our keys
     */
    private int key;
    /**
     * reference count
     */
    private int refCount;
    /**
     * is the object cached (i.e. currently in the pool)
     */
    private boolean cached;
    /**
     * holds the bitmap object for this element
     */
    private Bitmap bitmap;
    /**
     * canvas on which we can draw this element
     */
    private Canvas canvas;

    /**
     * Compute the key from a key, width and height
     *
     * @param key    additional key
     * @param width  width of the element
     * @param height height of the element
     * @return combined integer value for the key
     */
    public static int computeKey(final int key, final int width, final int height) {
        // Example: key 0, width 32, height 16 gives 0x20 ^ 0x100000 = 0x100020.
        return key ^ width ^ (height << 16);
    }

    /**
     * Retrieve the hashcode of this object
     *
     * @return computed hash code
     */
    @Override
    public int hashCode() {
        // Derived from key and bitmap size, so it changes when key is reset. bitmap must not be
        // null.
        return computeKey(this.key, this.getBitmap().getWidth(), this.getBitmap().getHeight());
    }

    /**
     * Compare the element with another for equality
     *
     * @param o another element
     * @return true if the hash codes are the same
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PooledBitmap)) {
            return false;
        } else {
            // Equal hash codes count as equal.
            return o.hashCode() == this.hashCode();
        }
    }

    /**
     * Retrieve the bitmap object in this container
     *
     * @return the Bitmap
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Release the element and put it back to the pool if possible
     */
    public void release() {
        // The pool is shared by all instances, so it is the lock.
        synchronized (pool) {
            // decrement the reference count and add the given object back into the pool if possible
            --this.refCount;
            // A surplus release leaves the count at 0 rather than negative.
            if (this.refCount <= 0) {
                this.refCount = 0;

                // remove the element from the pool
                pool.remove(this.hashCode());

                // clear related keys
                this.key = 0;
                // mark this element as not being cached
                this.cached = false;

                // add this object back into the pool - we'll reuse it when needed
                final int poolKey = this.hashCode();
                // Only one idle instance per key is kept. A second one with the same key loses its
                // canvas and bitmap.
                if (pool.get(poolKey) == null) {
                    pool.put(poolKey, this);
                } else {
                    // drop the canvas and bitmap, recycling the bitmap manually on Android API < 11
                    this.canvas = null;
                    // Before Honeycomb (API 11), bitmap pixel memory had to be freed with recycle().
                    // Later versions leave it to the garbage collector.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        this.bitmap.recycle();
                    }
                    this.bitmap = null;
                }
            }
        }
    }
}
