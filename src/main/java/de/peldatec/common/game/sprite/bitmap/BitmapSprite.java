package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseArray;

import de.peldatec.common.geometry.Rect2;
import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.Graphics;
import de.peldatec.common.game.sprite.CollisionInfo;
import de.peldatec.common.game.sprite.Sprite;
import de.peldatec.common.game.sprite.TileMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A sprite for displaying a single bitmap.
 * <p>
 * Sprites can be used as parts or elements of game stages.
 * Sprites can be animated by adding the Animatable interface (unless you choose to animate them manually, of course).
 * </p>
 *
 */
public class BitmapSprite implements Sprite {

    /**
     * our bitmap
     */
    private Bitmap image = null;
    /**
     * paint to use for drawing
     */
    private Paint paint = null;
    /**
     * position
     */
    private int x = 0;
    private int y = 0;
    /**
     * dimensions of this sprite
     */
    private int width = 0;
    private int height = 0;
    /**
     * is this sprite visible?
     */
    private boolean visible = true;
    /**
     * cache of mask information
     */
    private SparseArray maskCache = new SparseArray();
    /**
     * info about the collision model of this sprite
     */
    private CollisionInfo collisionInfo = new CollisionInfo(false, 0);
    /**
     * properties of this sprite
     */
    private Map properties = new HashMap();
    /**
     * context in which this sprite runs
     */
    private GameBase context;

    /**
     * Create a new sprite with an image
     *
     * @param image the image for this sprite
     */
    public BitmapSprite(final Bitmap image) {
        // Field initialisers have already run, so maskCache exists when setImage clears it. A null
        // image gives a 0x0 sprite.
        this.setImage(image);
    }

    /**
     * Set the paint for drawing
     *
     * @param paint paint to set
     */
    public void setPaint(final Paint paint) {
        // May be null. It is passed unchanged to Graphics.drawBitmap.
        this.paint = paint;
    }

    /**
     * Retrieve the context in which this sprite works
     *
     * @return the context or null if this sprite works outside of a game context
     */
    public GameBase getContext() {
        return this.context;
    }

    /**
     * Copy some values from here into a clone
     *
     * @param clone the clone to assign the values to
     */
    protected void copyTo(final BitmapSprite clone) {
        // The clone gets its own copy of the mask cache, so setImage on either leaves the other's
        // masks alone.
        clone.maskCache = this.maskCache.clone();
        // The clone gets its own map, but the property values are shared.
        clone.properties = new HashMap(this.properties);
        // Shared instance. CollisionInfo fields are final.
        clone.collisionInfo = this.collisionInfo;
        clone.context = this.context;
    }


    /**
     * Assign the image to this sprite
     *
     * @param image the image to use for this sprite
     */
    public final void setImage(final Bitmap image) {
        // set the given image and get its dimensions
        this.image = image;
        // Size follows the bitmap. The masks below depend on its pixels, so every image change
        // must drop them.
        if (image == null) {
            this.width = 0;
            this.height = 0;
        } else {
            this.width = image.getWidth();
            this.height = image.getHeight();
        }

        // clear any previous mask data
        this.maskCache.clear();
    }


    /**
     * Retrieve the row masks for this sprite - try to use cached copies of the masks if possible
     *
     * @param level the level of masks to get
     * @return bitmap mask information for this sprite
     */
    private long[] getMask(final int level) {
        // Keyed by mask level 0 to 4. Each level is computed at most once per image.
        long[] result = (long[]) this.maskCache.get(level);

        // if the masks (for this level) have not been computed, yet, they will be now
        if (result == null) {
            // use the cache to get the masks if possible
            if (this.getContext() != null) {
                // With a game context the masks are looked up through its cache. Without one they
                // are computed directly.
                result = BitmapUtils.getCachedRowMasks(this.image, level, this.getContext().getCache());
            } else {
                // compute the masks
                result = BitmapUtils.computeRowMasks(this.image, level);
            }

            // store the masks in the cache
            this.maskCache.put(level, result);
        }

        return result;
    }

    /**
     * Find a visible tile of the tile map in the area this sprite covers when moving from one position to another
     *
     * @param tiles the tile map to check
     * @param x1    first x position
     * @param y1    first y position
     * @param x2    second x position
     * @param y2    second y position
     * @return the first visible tile found or null if there is none
     */
    public Sprite findCollidingTile(final TileMap tiles, final int x1, final int y1, final int x2, final int y2) {
        // retrieve the width and height of a tile
        final int tileWidth = tiles.getTileWidth();
        final int tileHeight = tiles.getTileHeight();

        // The area spans both positions plus the sprite size, last pixel inclusive. A 16-wide
        // sprite moving from x 10 to 20 covers x 10 to 35.
        final int left = Math.min(x1, x2);
        final int top = Math.min(y1, y2);
        final int right = Math.max(x1, x2) + this.getWidth() - 1;
        final int bottom = Math.max(y1, y2) + this.getHeight() - 1;

        // compute the indices of the tiles to investigate for collision with this sprite
        final int startCol = Math.max(0, left / tileWidth);
        final int startRow = Math.max(0, top / tileHeight);
        // Capped at the last index, so an area past the map edge does not index outside the array.
        final int endCol = Math.min(tiles.getColumns() - 1, right / tileWidth);
        final int endRow = Math.min(tiles.getRows() - 1, bottom / tileHeight);

        // query the tiles for collisions
        for (int col = startCol; col <= endCol; ++col) {
            // Columns run in the outer loop and rows in the inner one. The first hit in that order
            // is returned, not the nearest.
            for (int row = startRow; row <= endRow; ++row) {
                final Sprite tile = tiles.getTile(col, row);

                // is there a tile at this position and is it visible?
                if (tile != null && tile.isVisible()) {
                    // if the tile is visible, we have found a colliding tile - return it
                    return tile;
                }
            }
        }

        // No visible tile lies anywhere in the covered area.
        return null;
    }

    /**
     * Draw this sprite at the given location
     *
     * @param g       graphics
     * @param offsetX horizontal offset to pass to Graphics
     * @param offsetY vertical offset to pass to Graphics
     */
    protected void drawTo(final Graphics g, final int offsetX, final int offsetY) {
        // The offsets are already relative to the viewport.
        g.drawBitmap(this.image, offsetX, offsetY, this.paint);
    }

    /**
     * Retrieve a clone of this object
     *
     * @return a clone
     */
    public Object clone() {
        // Subclasses without their own clone get a plain BitmapSprite.
        final BitmapSprite result = new BitmapSprite(this.image);

        this.copyTo(result);

        return result;
    }

    /**
     * Retrieve the image assigned to this sprite
     *
     * @return the image
     */
    public final Object getImage() {
        return this.image;
    }

    /**
     * Did the sprite collide with another sprite?
     *
     * @param s another sprite
     * @return   true for a collison, false otherwise
     */
    public boolean collidesWith(final Sprite s) {
        // Tests the sprite at its current position.
        return collidesWith(s, this.getX(), this.getY());
    }

    /**
     * Would this sprite collide with another sprite if this sprite were placed at the given position?
     *
     * @param s    another sprite
     * @param x    the x position this sprite would have
     * @param y    the y position this sprite would have
     * @return   true for a collison, false otherwise
     */
    public boolean collidesWith(final Sprite s, final int x, final int y) {
        boolean result;

        // check for non-visible sprites - they can't collide!
        if (!this.isVisible() || !s.isVisible()) {
            // Invisible sprites never collide, whatever their bounds.
            result = false;
        } else {
            // retrieve the margin for the collision detection
            final int margin = this.collisionInfo.margin;
            // The other sprite must return a non-null CollisionInfo.
            final int otherMargin = s.getCollisionInfo().margin;

            // compute width and height
            final int thisWidth = this.getWidth();
            final int thatWidth = s.getWidth();
            final int thisHeight = this.getHeight();
            // A margin shrinks the box on each side. A 32x32 sprite with margin 4 tests 24x24
            // starting 4 pixels in.
            final int thatHeight = s.getHeight();

            // first check for collisions in the bounding rectangle area
            if ((margin != 0 || otherMargin != 0) ? Rect2.intersects(x + margin,
                    y + margin, thisWidth - margin * 2, thisHeight - margin * 2,
                    s.getX() + otherMargin, s.getY() + otherMargin, thatWidth - otherMargin * 2, thatHeight - otherMargin * 2)
                    : Rect2.intersects(x, y, thisWidth, thisHeight, s.getX(), s.getY(), thatWidth, thatHeight)) {
                // if collision is not pixel perfect for either sprite, return a collision
                if (!this.collisionInfo.pixelPerfect && !s.getCollisionInfo().pixelPerfect) {
                    // Neither sprite wants pixel precision, so overlapping boxes are enough.
                    result = true;
                } else {
                    // try to compute the pixel perfect collision now

                    // compute the level of mask to use for the computation
                    // we use small levels for small images to make use of the higher precision and lower levels for large images
                    final int maxWidth = Math.max(thisWidth, thatWidth);
                    // Level follows the wider sprite: 64 gives 0, 100 gives 1, 200 gives 2, 400
                    // gives 3, and 512 or more gives 4.
                    final int level = (maxWidth <= 64 ? 0 : (maxWidth < 128 ? 1 : (maxWidth < 256 ? 2 : (maxWidth < 512 ? 3 : 4))));

                    // get the masks to examine
                    final long[] mask1 = this.getMask(level);

                    try {
                        // The cast throws for sprites that are not BitmapSprites, and the catch
                        // then reports a collision. Shift is in mask bits: 40 pixels apart at
                        // level 1 gives 20.
                        final long[] mask2 = ((BitmapSprite) s).getMask(level);
                        // compute the shift for testing the collision
                        final int shift = (s.getX() - x) / (1 << level);
                        // these will be the indexes to use while traversing the masks
                        int from1 = Math.max(0, s.getY() - y);
                        // Rows are aligned by vertical offset. If the other sprite is 5 pixels
                        // lower, row 5 here meets its row 0.
                        int from2 = Math.max(0, y - s.getY());

                        // test the masks until we get a collison or hit the limit (last row)
                        result = false;
                        // Stops at the first colliding row or when either sprite runs out of rows.
                        for (; !result && from1 < thisHeight && from2 < thatHeight; ++from1, ++from2) {
                            // test for a collision on this row
                            final long value = (shift > 0 ? mask2[from2] >>> shift & mask1[from1] : mask1[from1] >>> (-shift) & mask2[from2]);
                            // One row is shifted by the horizontal offset, filling with zeros, and
                            // ANDed with the other. Any common set bit counts as a collision.
                            result = (value != 0L);
                        }
                    } catch (Exception e) {
                        // if we could not get a pixel perfect collision model for the other sprite we assume a collision!
                        result = true;
                    }
                }
            } else {
                // no possible collision
                result = false;
            }
        }

        return result;
    }

    /**
     * Retrieve the left edge of the sprite
     *
     * @return the left edge in pixels
     */
    public final int getX() {
        return this.x;
    }

    /**
     * Retrieve the top edge of the sprite
     *
     * @return the top edge in pixels
     */
    public final int getY() {
        return this.y;
    }

    /**
     * Place this element at the indicated left edge of the sprite
     *
     * @param x new left edge
     */
    public void setX(final int x) {
        this.setPosition(x, this.getY());
    }

    /**
     * Place this element at the indicated top edge of the sprite
     *
     * @param y new top edge
     */
    public void setY(final int y) {
        this.setPosition(this.getX(), y);
    }

    /**
     * Set the coordinates of the left-top corner of this element
     *
     * @param x  leftmost coordinate
     * @param y  topmost coordinate
     */
    public void setPosition(final int x, final int y) {
        // MovingBitmapSprite overrides this, so setX and setY also reset its float position.
        this.x = x;
        this.y = y;
    }

    /**
     * Apply an offset to the position of this sprite.
     *
     * @param addX adds this value to the old X coordinate
     * @param addY adds this value to the old Y coordinate
     */
    public void translate(final int addX, final int addY) {
        // Changes only the int position. It is not overridden in MovingBitmapSprite, whose float
        // position stays as it was.
        if (addX != 0 || addY != 0) {
            this.x += addX;
            this.y += addY;
        }
    }

    /**
     * Retrieve the width of the sprite
     *
     * @return used width of the sprite in pixels
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Retrieve the height of the sprite
     *
     * @return used height of the sprite in pixels
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * Is this sprite visible?
     *
     * @return true for a visible sprite
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Switch the visibility of the sprite
     *
     * @param visible visibility to set for the sprite
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * Retrieve the CollisionInfo for this sprite
     *
     * @return a CollisionInfo object
     */
    public final CollisionInfo getCollisionInfo() {
        return this.collisionInfo;
    }

    /**
     * Set new CollisionInfo for this sprite
     *
     * @param collisionInfo CollisionInfo to set
     */
    public final void setCollisionInfo(final CollisionInfo collisionInfo) {
        this.collisionInfo = collisionInfo;
    }

    /**
     * Draw the image to the given graphics context (if visible)
     *
     * @param g         graphics
     * @param viewport  the container with the coordinates of the area to draw into
     */
    public void draw(final Object g, final Rect2 viewport) {
        // draw only if we are really visible
        if (this.isVisible()) {
            // without a viewport the offsets are zero
            int offsetX, offsetY;
            // A null viewport throws on getX(). The sprite is then drawn at its map position.
            try {
                offsetX = viewport.getX();
                offsetY = viewport.getY();
            } catch (Exception e) {
                offsetX = offsetY = 0;
            }

            // compute the position of the sprite when drawn into the given viewport
            final int drawX = this.x - offsetX;
            // Example: a sprite at x 100 in a viewport starting at 60 is drawn at 40. g must be a
            // Graphics, or the cast below throws.
            final int drawY = this.y - offsetY;

            // pass the drawing request to the central function
            this.drawTo((Graphics) g, drawX, drawY);
        }
    }
}
