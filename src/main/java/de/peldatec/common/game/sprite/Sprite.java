package de.peldatec.common.game.sprite;

/**
 * A basic element which may be placed in a layer to be drawn on the screen
 *
 */
public interface Sprite extends Drawable, Cloneable {

    /**
     * Retrieve the left edge of the sprite
     *
     * @return the left edge in pixels
     */
    int getX();

    /**
     * Retrieve the top edge of the sprite
     *
     * @return the top edge in pixels
     */
    int getY();

    /**
     * Place this sprite at the indicated position
     *
     * @param x new left edge
     * @param y new top edge
     */
    void setPosition(int x, int y);

    /**
     * Move this sprite by the indicated offset
     *
     * @param addX adds this value to the old X coordinate
     * @param addY adds this value to the old Y coordinate
     */
    void translate(int addX, int addY);

    /**
     * Retrieve the width of the sprite
     *
     * @return used width of the sprite in pixels
     */
    int getWidth();

    /**
     * Retrieve the height of the sprite
     *
     * @return used height of the sprite in pixels
     */
    int getHeight();

    /**
     * Is this sprite visible?
     *
     * @return true for a visible sprite
     */
    boolean isVisible();

    /**
     * Retrieve the CollisionInfo for this sprite
     *
     * @return a CollisionInfo object
     */
    CollisionInfo getCollisionInfo();

    /**
     * Create a clone of this object
     *
     * @return cloned object
     */
    Object clone();
}
