/*
 * Builds 8 by 8 sprites whose left columns are opaque and checks collisions between them pixel by
 * pixel. These include a check at an offset and a check after a clone gets a new image. A second
 * test places one CachedSpriteGroup into two TileMap cells and checks that each cell holds its own
 * copy, moved into that cell, while the original stays where it was.
 */
package de.peldatec.common.game.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import de.peldatec.common.game.sprite.bitmap.BitmapSprite;
import de.peldatec.common.game.sprite.bitmap.CachedSpriteGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashSet;

/**
 * Sprites of the engine: pixel collisions through their masks, and copies placed in tile map cells
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

    /** An 8x8 bitmap, opaque in its left columns only */
    private static Bitmap image(final int opaqueColumns) {
        final Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Only the first opaqueColumns columns are painted black; the rest stay transparent.
        b.eraseColor(Color.TRANSPARENT);
        for (int x = 0; x < opaqueColumns; ++x) {
            for (int y = 0; y < 8; ++y) {
                b.setPixel(x, y, Color.BLACK);
            }
        }
        return b;
    }

    private static BitmapSprite sprite(final int opaqueColumns, final int x) {
        final BitmapSprite s = new BitmapSprite(image(opaqueColumns));
        s.setCollisionInfo(new CollisionInfo(true, 0));
        s.setPosition(x, 0);
        return s;
    }

    @Test
    public void pixelCollisionsUseEachSpritesOwnMasks() {
        // Half is opaque at x 0..3, and full spans 4..11. Their 8 pixel bounds overlap only at
        // 4..7, where half is transparent.
        final BitmapSprite half = sprite(4, 0), full = sprite(8, 4);

        // the full sprite covers only the transparent half, seen from either side
        assertFalse(half.collidesWith(full));
        assertFalse(full.collidesWith(half));
        // An offset of one column makes half's opaque column 3 meet full's column 4, so the check
        // reports a hit.
        assertTrue(full.collidesWith(half, 1, 0));

        // a copy given another image keeps its masks apart from the original's
        final BitmapSprite copy = (BitmapSprite) half.clone();
        // The copy is now opaque at 0..7 and overlaps full at 4..7. The original still misses, so
        // the two do not share masks.
        copy.setImage(image(8));
        assertTrue(copy.collidesWith(full));
        assertFalse(half.collidesWith(full));
    }

    @Test
    public void groupsPlacedInTwoCellsKeepTheirOwnChildren() {
        final CachedSpriteGroup group = new CachedSpriteGroup();
        group.add(sprite(8, 0));
        // A map of 2 by 1 cells, each 8 pixels wide, as the x of 8 for the children in cell 1
        // shows.
        final TileMap map = new TileMap(2, 1, 8, 8);
        map.setTile(group, 0, 0);
        map.setTile(group, 1, 0);

        // Each cell gets its own group whose child is placed at the cell's x, while the group
        // passed in keeps its child at 0.
        assertEquals(0, ((Sprite) ((SpriteGroup) map.getTile(0, 0)).children.get(0)).getX());
        assertEquals(8, ((Sprite) ((SpriteGroup) map.getTile(1, 0)).children.get(0)).getX());
        assertEquals(0, ((Sprite) group.children.get(0)).getX());

        // a group holding another group can be kept in a set
        final CachedSpriteGroup outer = new CachedSpriteGroup();
        outer.add(map.getTile(1, 0));
        // The outer group, which holds a group, goes into a HashSet and is then found again there.
        assertTrue(new HashSet<Object>(Collections.singleton(outer)).contains(outer));
    }
}
