package de.peldatec.common.game.sprite;

import de.peldatec.common.geometry.Rect2;

/**
 * This object or element of an object can be drawn
 *
 */
public interface Drawable {

    /**
     * Draw the object if it is visible
     *
     * @param g         graphics
     * @param viewport  the container with the coordinates of the area to draw into
     */
    void draw(Object g, Rect2 viewport);
}
