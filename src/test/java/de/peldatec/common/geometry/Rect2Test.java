/*
 * Checks Rect2's static intersects, which takes two rectangles as x, y, width and height, and the
 * instance add, which grows a rectangle to cover another one.
 */
package de.peldatec.common.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Overlap tests of sprites and the bounds a sprite group grows to
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Rect2Test {

    @Test
    public void rectanglesIntersectOnlyWhenSharingAPixel() {
        // The first rectangle covers 0..9 and the second 9..18, so they share pixel 9,9.
        assertTrue(Rect2.intersects(0, 0, 10, 10, 9, 9, 10, 10));
        assertTrue(Rect2.intersects(0, 0, 10, 10, 2, 2, 3, 3));
        // A rectangle that starts at 10 only touches the first one's last column 9, and one from
        // -10 ends at -1. Neither counts as an overlap.
        assertFalse(Rect2.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Rect2.intersects(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(Rect2.intersects(0, 0, 10, 10, -10, 0, 10, 10));
    }

    @Test
    public void addGrowsToCoverBothAndAnEmptyRectangleTakesTheOther() {
        final Rect2 r = new Rect2();

        // An empty Rect2 takes the added rectangle as it is.
        r.add(5, 5, 10, 10);
        assertArrayEquals(new int[]{5, 5, 10, 10}, bounds(r));
        // Union: x is min(5,0)=0 and y is min(5,8)=5. Right is max(15,3)=15 and bottom is
        // max(15,28)=28, which gives width 15 and height 23.
        r.add(0, 8, 3, 20);
        assertArrayEquals(new int[]{0, 5, 15, 23}, bounds(r));
    }

    private static int[] bounds(final Rect2 r) {
        return new int[]{r.getX(), r.getY(), r.getWidth(), r.getHeight()};
    }
}
