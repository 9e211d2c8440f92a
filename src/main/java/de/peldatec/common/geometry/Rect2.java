/*
 * A mutable rectangle with an integer corner and size, plus a static overlap test and growing by
 * union. add treats a width or height of zero or less as empty.
 */
package de.peldatec.common.geometry;

/**
 * An axis aligned rectangle given by its left top corner, its width and its height
 */
public class Rect2 {

    /**
     * left top corner
     */
    private int x = 0;
    private int y = 0;
    /**
     * dimensions; a rectangle without width or height is empty
     */
    private int width = 0;
    private int height = 0;

    /**
     * Check if two rectangles overlap; rectangles that only touch do not
     *
     * @return true if the rectangles share at least one pixel
     */
    public static boolean intersects(final int x1, final int y1, final int width1, final int height1,
                                     final int x2, final int y2, final int width2, final int height2) {
        // Strict comparisons make the edges exclusive: (0, 0, 10, 10) and (10, 0, 10, 10) touch
        // but do not intersect, while (0, 0, 10, 10) and (9, 0, 10, 10) share column 9.
        return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Make this an empty rectangle at the origin
     */
    public void clear() {
        setBounds(0, 0, 0, 0);
    }

    /**
     * Place and size the rectangle
     */
    public void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Move the rectangle keeping its size
     */
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Grow the rectangle so that it also covers the given one; an empty rectangle becomes the given one
     */
    public void add(final int x, final int y, final int width, final int height) {
        // An empty rectangle takes the given one as it is, wherever it lies.
        if (this.width <= 0 || this.height <= 0) {
            setBounds(x, y, width, height);
        } else {
            // The right and bottom edges are taken before x and y move, because the new width is
            // measured from the new corner. Example: (0, 0, 10, 10) plus (5, 5, 10, 10) gives
            // right and bottom 15, so the result is 15 by 15 at the origin.
            final int right = Math.max(this.x + this.width, x + width), bottom = Math.max(this.y + this.height, y + height);

            this.x = Math.min(this.x, x);
            this.y = Math.min(this.y, y);
            this.width = right - this.x;
            this.height = bottom - this.y;
        }
    }
}
