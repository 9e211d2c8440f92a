package de.peldatec.common.game.sprite.bitmap;

import android.graphics.Bitmap;

import de.peldatec.common.game.sprite.Element;

/**
 * This class extends the BitmapSprite class with the ability to move the sprite with a given velocity.
 *
 */
public class MovingBitmapSprite extends BitmapSprite implements Element {

    /**
     * current position of the element (necessary for moving elements - they have to be drawn with the precision of pixels!)
     */
    private float x = 0;
    /**
     * The float position lets sub-pixel movements add up. BitmapSprite holds only the truncated
     * int value.
     */
    private float y = 0;

    /**
     * velocity of the element in pixels per millisecond
     */
    private float velocityX = 0;
    /**
     * Example: 0.05 px/ms over a 16 ms update moves 0.8 pixels, which shows only once the float
     * sum crosses an integer.
     */
    private float velocityY = 0;

    /**
     * flag to indicate whether the element is moving
     */
    private boolean moving = false;

    /**
     * z-order (independent of current position)
     */
    private int zOrder;

    /**
     * Creates a new instance of MovingBitmapSprite
     *
     * @param image the bitmap to display
     */
    public MovingBitmapSprite(final Bitmap image) {
        super(image);
    }

    /**
     * Copy some values from here into a clone
     *
     * @param copy the clone to assign the values to
     */
    protected void copyTo(final MovingBitmapSprite copy) {
        // Only the velocities are added here. The float position, moving flag and zOrder are not
        // copied.
        super.copyTo(copy);
        copy.setVelocityX(this.getVelocityX());
        copy.setVelocityY(this.getVelocityY());
    }

    /**
     * Place this element at the indicated left edge of the sprite
     *
     * @param x new left edge
     */
    public void setX(final int x) {
        // super.setX ends in this class's setPosition(int, int), which also resets the float y to
        // the current int y.
        this.x = x;
        super.setX(x);
    }

    /**
     * Place this element at the indicated top edge of the sprite
     *
     * @param y new top edge
     */
    public void setY(final int y) {
        // super.setY ends in this class's setPosition(int, int), which also resets the float x to
        // the current int x.
        this.y = y;
        super.setY(y);
    }

    /**
     * Place this element at the indicated position
     *
     * @param x new left edge
     * @param y new top edge
     */
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
        super.setPosition(x, y);
    }

    /**
     * Retrieve the z-order
     *
     * @return zero or a positive value for the z-order
     */
    public final int getZOrder() {
        return this.zOrder;
    }

    /**
     * Set a z-order
     *
     * @param zOrder zero or a positive value for the z-order
     */
    public void setZOrder(final int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * Retrieve a clone of this object
     *
     * @return a clone
     */
    public Object clone() {
        // Subclasses get a plain MovingBitmapSprite unless they override clone, as AnimatedImage
        // does.
        final MovingBitmapSprite result = new MovingBitmapSprite((Bitmap) this.getImage());

        this.copyTo(result);

        return result;
    }

    /**
     * Retrieve the velocity in X direction
     *
     * @return velocity in pixels per millisecond
     */
    public float getVelocityX() {
        return this.velocityX;
    }

    /**
     * Retrieve the velocity in Y direction
     *
     * @return velocity in pixels per millisecond
     */
    public float getVelocityY() {
        return this.velocityY;
    }

    /**
     * Set the velocity in X direction
     *
     * @param velocityX velocity to set
     */
    public void setVelocityX(final float velocityX) {
        this.velocityX = velocityX;
    }

    /**
     * Set the velocity in Y direction
     *
     * @param velocityY velocity to set
     */
    public void setVelocityY(final float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Get the precise X position (in screen pixels)
     *
     * @return floating point number for the precise X position of this element
     */
    public float getPreciseX() {
        return this.x;
    }

    /**
     * Get the precise Y position (in screen pixels)
     *
     * @return floating point number for the precise Y position of this element
     */
    public float getPreciseY() {
        return this.y;
    }

    /**
     * Is the element moving?
     *
     * @return   true for a moving element, false otherwise
     */
    public final boolean isMoving() {
        return this.moving;
    }

    /**
     * Switch the moving flag on an element.
     * Set this flag only if the element really moves otherwise calls to update are a waste of time.
     *
     * @param moving the new state of the moving flag
     */
    public void setMoving(final boolean moving) {
        this.moving = moving;
    }

    /**
     * Apply an offset to the position of this sprite.
     *
     * @param addX adds this value to the old X coordinate
     * @param addY adds this value to the old Y coordinate
     */
    public void translate(final float addX, final float addY) {
        // This works on the float position, so fractions are kept. The inherited translate(int,
        // int) changes only the int position, not these floats.
        this.setPosition(this.getPreciseX() + addX, this.getPreciseY() + addY);
    }

    /**
     * Set the coordinates of the left-top corner of this sprite
     *
     * @param x  leftmost coordinate
     * @param y  topmost coordinate
     */
    public void setPosition(final float x, final float y) {
        // keep the coordinates as floats
        this.x = x;
        // The int cast below truncates toward zero: 2.9 becomes 2 and -0.5 becomes 0.
        this.y = y;

        // pass (and round) the coordinates to the super class
        super.setPosition((int) x, (int) y);
    }

    /**
     * Move the element according to its velocity, if it is moving.
     *
     * @param delta time elapsed since last update, in milliseconds
     */
    public void update(final long delta) {
        // only advance this sprite if we really move!
        if (this.isMoving()) {
            // Offset is velocity times milliseconds, so 0.1 px/ms for 30 ms moves 3 pixels.
            // Without the moving flag no velocity applies.
            this.translate(this.getVelocityX() * delta, this.getVelocityY() * delta);
        }
    }
}
