package de.peldatec.common.game.sprite;

import de.peldatec.common.geometry.Rect2;

import java.util.Vector;

/**
 * A group of sprites that are handled as one element.
 * <p/>
 * Use this class to apply transformations to a sprite's subelements.
 * Simply append a sprite to a group and afterwards apply transformations to it.
 * </p>
 *
 */
public class SpriteGroup implements Sprite {

    /**
     * child elements
     */
    protected final Vector children = new Vector();
    /**
     * bounding box of this sprite
     */
    protected final Rect2 bounds = new Rect2();
    /**
     * extra storage space
     */
    private final Vector extras = new Vector();
    /**
     * info about the collision model of this sprite
     */
    private CollisionInfo collisionInfo = new CollisionInfo(false, 0);

    /** Creates a new instance of SpriteGroup */
    public SpriteGroup() {
    }

    /**
     * Creates a new instance of SpriteGroup with preloaded sprites.
     * Sprites in the group will be initially placed at their sprite positions.
     *
     * @param children children to add to the sprite group
     */
    public SpriteGroup(final Vector children) {
        // add the children
        final int childCount = children.size();

        // Each child goes through add(), so it also widens the bounds. A subclass's add() runs
        // here, before that subclass's own field initialisers.
        for (int i = 0; i < childCount; ++i) {
            add((Sprite) children.elementAt(i));
        }
    }

    /**
     * Copy some properties to a new instance
     *
     * @param clone clone of this sprite
     */
    protected void copyTo(final SpriteGroup clone) {
        // The clone gets clones of the children, so moving it leaves this group's children in
        // place. collisionInfo is shared, and its fields are final.
        for (int i = 0, childCount = this.children.size(); i < childCount; ++i) {
            clone.add((Sprite) ((Sprite) this.children.elementAt(i)).clone());
        }
        clone.collisionInfo = this.collisionInfo;
    }

    /**
     * Add a sprite to the group
     *
     * @param element element to add
     */
    public synchronized void add(final Sprite element) {
        // The bounds are widened from the child's position and size at the moment it is added.
        this.bounds.add(element.getX(), element.getY(), element.getWidth(), element.getHeight());
        this.children.addElement(element);
    }

    /**
     * Create a clone of this group
     *
     * @return clone of this sprite group
     */
    public Object clone() {
        // copyTo fills the new group with copies of the children.
        final SpriteGroup result = new SpriteGroup();

        this.copyTo(result);

        return result;
    }

    /**
     * Retrieve the left edge of the sprite
     *
     * @return the left edge in pixels
     */
    public int getX() {
        return bounds.getX();
    }

    /**
     * Retrieve the top edge of the sprite
     *
     * @return the top edge in pixels
     */
    public int getY() {
        return bounds.getY();
    }

    /**
     * Place this sprite at the indicated position
     *
     * @param x new left edge
     * @param y new top edge
     */
    public void setPosition(final int x, final int y) {
        // Moves by the difference to the current bounds corner, so children keep their offsets
        // relative to the group.
        this.translate(x - this.getX(), y - this.getY());
    }

    /**
     * Move this sprite by the indicated offset
     *
     * @param addX adds this value to the old X coordinate
     * @param addY adds this value to the old Y coordinate
     */
    public void translate(final int addX, final int addY) {
        // A zero offset leaves the bounds and all children untouched.
        if (addX != 0 || addY != 0) {
            // translate our bounds
            this.bounds.setPosition(this.getX() + addX, this.getY() + addY);

            // translate all children
            for (int i = 0, childCount = this.children.size(); i < childCount; ++i) {
                ((Sprite) this.children.elementAt(i)).translate(addX, addY);
            }
        }
    }

    /**
     * Retrieve the width of the sprite
     *
     * @return used width of the sprite in pixels
     */
    public int getWidth() {
        return bounds.getWidth();
    }

    /**
     * Retrieve the height of the sprite
     *
     * @return used height of the sprite in pixels
     */
    public int getHeight() {
        return bounds.getHeight();
    }

    /**
     * Is this sprite visible?
     *
     * @return true for a visible sprite
     */
    public boolean isVisible() {
        boolean result = false;

        // The group is visible as soon as one child is visible. An empty group is never visible.
        for (int i = 0, childCount = this.children.size(); !result && i < childCount; ++i) {
            final Sprite childSprite = (Sprite) this.children.elementAt(i);

            result = childSprite.isVisible();
        }

        return result;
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
     * Draw all sprites in this group
     *
     * @param g         graphics
     * @param viewport  the container with the coordinates of the area to draw into
     */
    public void draw(final Object g, final Rect2 viewport) {
        // Children are drawn in insertion order, so later ones paint over earlier ones.
        for (int i = 0, childCount = this.children.size(); i < childCount; ++i) {
            ((Sprite) this.children.elementAt(i)).draw(g, viewport);
        }
    }
}
