package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Paint;

import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.SpriteGroup;

import java.util.Vector;

/**
 * A group of sprites drawn onto a cached bitmap.
 * <p/>
 * Use this class to apply transformations to a sprite's subelements.
 * Simply append a sprite to a group and afterwards apply transformations to it.
 * </p>
 *
 */
public class CachedSpriteGroup extends SpriteGroup implements Sprite {

    /**
     * release() checks this flag before locking, so a group already marked released returns
     * without synchronizing.
     */
    private boolean released = true;
    /**
     * cached bitmap for the whole sprite group
     */
    private PooledBitmap cachedBitmap = null;
    /**
     * paint for drawing
     */
    private Paint paint = null;

    /** Creates a new instance of CachedSpriteGroup */
    public CachedSpriteGroup() {
    }

    /** Creates a new instance of CachedSpriteGroup with preloaded sprites.
     * Sprites in the group will be initially placed at their sprite positions.
     * @param elements elements to add to the sprite group
     */
    public CachedSpriteGroup(final Vector elements) {
        // super(elements) calls this class's add() for each element before the field initialisers
        // here have run.
        super(elements);
    }

    protected void finalize() throws Throwable {
        // Hands any held bitmap back to the pool when the group is collected.
        this.release();
        super.finalize();
    }

    /**
     * Add a sprite to the group
     *
     * @param element element to add
     */
    public synchronized void add(final Sprite element) {
        // Bounds and children change first. The cached bitmap no longer matches them and is
        // dropped.
        super.add(element);

        // invalidate any cached bitmap
        this.release();
    }

    /**
     * Release the cached bitmap
     */
    public void release() {
        if (!released) {
            synchronized (this) {
                // The flag is rechecked inside the lock only through the null test on
                // cachedBitmap.
                released = true;
                if (this.cachedBitmap != null) {
                    // The bitmap goes back to the pool rather than being discarded.
                    this.cachedBitmap.release();
                    this.cachedBitmap = null;
                }
            }
        }
    }

    /**
     * @return Hashcode for this group
     */
    public int hashCode() {
        // Combines each visible child's hash shifted by its index mod 32, so order matters. Hidden
        // children are ignored, and an empty group gives 0.
        int result = 0;
        for (int i = 0, count = this.children.size(); i < count; ++i) {
            // Any sprite counts, nested groups included.
            final Sprite child = (Sprite) this.children.elementAt(i);

            if (child.isVisible()) {
                result ^= (child.hashCode() << (i % 32)) | (child.hashCode() >> (32 - (i % 32)));
            }
        }

        return result;
    }

    /**
     * Check for another CachedSpriteGroup with the same hashcode
     *
     * @param obj the object to check
     * @return   true if the given object is a CachedSpriteGroup with same hashcode
     */
    public boolean equals(final Object obj) {
        // Equality rests on the hash alone. It is recomputed on each call and changes with child
        // visibility.
        return obj instanceof CachedSpriteGroup && obj.hashCode() == this.hashCode();
    }

    /**
     * Retrieve a clone of this group
     *
     * @return clone of this sprite group
     */
    public Object clone() {
        // copyTo fills the clone with copies of the children and carries over collisionInfo.
        final CachedSpriteGroup result = new CachedSpriteGroup();
        this.copyTo(result);

        return result;
    }
}
