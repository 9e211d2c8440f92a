package de.peldatec.common.game.sprite;

/**
 * This class holds information about the collision characteristics of a Sprite.
 * <p/>
 * Collision information includes whether the collision detection of this sprite is pixel perfect or not and how much margin is
 * around the rectangular area of the sprite that is to be used for collision detection. This margin will be subtracted from the
 * width and height of the sprite's to-be-drawn area.
 *
 */
public class CollisionInfo {
    /**
     * When either sprite has this set, BitmapSprite.collidesWith compares row masks after the
     * rectangles overlap. Otherwise the rectangle test alone decides.
     */
    public final boolean pixelPerfect;
    /**
     * This is removed from every side. A 32x32 sprite with margin 4 collides as a 24x24 box.
     */
    public final int margin;

    /**
     * Constructor for CollisionInfo.
     *
     * @param pixelPerfect is the collision detection of this sprite pixel prefect or just to it's rectangular area?
     * @param margin       the margin to use for the collision detection around a sprite
     */
    public CollisionInfo(final boolean pixelPerfect, final int margin) {
        this.pixelPerfect = pixelPerfect;
        this.margin = margin;
    }
}
