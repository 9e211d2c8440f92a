/*
 * Checks the game's caches. loadBitmap returns the same scaled bitmap for a repeated name and
 * matrix. The game's LongKeyCache keeps 256 entries and drops the oldest. Cached row masks of one
 * bitmap match freshly computed ones for two levels. A second test fills a SoundPoolProvider
 * limited to 1000 bytes, which evicts the entry used longest ago.
 */
package de.peldatec.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.GameBase;
import de.peldatec.common.game.android.SoundPoolProvider;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The caches of the game: scaled bitmaps bounded by their bytes, collision masks by their number and kept per level
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {

    @Test
    public void gameKeepsScaledBitmapsAndAtMost256Masks() throws Exception {
        final GameBase g = Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();
        final Matrix half = new Matrix();
        half.setScale(0.5f, 0.5f);

        // The same name and matrix give the identical object, not a second scaled bitmap.
        assertSame(g.loadBitmap("tile_A.png", half), g.loadBitmap("tile_A.png", half));

        final LongKeyCache masks = g.getCache();
        // Keys 0..256 are 257 entries. Key 0, put in first and never read, is the one dropped,
        // while key 1 remains.
        for (long key = 0; key <= 256; ++key) {
            masks.put(key, new long[0]);
        }
        assertNull(masks.get(0));
        assertSame(long[].class, masks.get(1).getClass());

        // the masks of one bitmap are kept apart per level
        final Bitmap row = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        // A 16 pixel row with its first two pixels opaque, masked at level 0 and then level 1
        // through the same cache.
        row.setPixel(0, 0, Color.BLACK);
        row.setPixel(1, 0, Color.BLACK);
        assertArrayEquals(BitmapUtils.computeRowMasks(row, 0), BitmapUtils.getCachedRowMasks(row, 0, masks));
        assertArrayEquals(BitmapUtils.computeRowMasks(row, 1), BitmapUtils.getCachedRowMasks(row, 1, masks));
    }

    @Test
    public void bitmapCacheEvictsTheLeastRecentlyUsedBeyondItsBytes() {
        // The limit is 1000 bytes.
        final SoundPoolProvider cache = new SoundPoolProvider(1000);
        // A 10 by 10 ARGB_8888 bitmap takes 400 bytes and the RGB_565 one takes 200.
        final Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), b = a.copy(a.getConfig(), false),
                c = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565), d = a.copy(a.getConfig(), false);

        cache.put("a", a);
        cache.put("b", b);
        // Reading a makes it the most recent, which leaves b as the entry used longest ago.
        cache.get("a");
        // 400 + 400 + 200 bytes fit, the next 400 push out b, used longest ago
        cache.put("c", c);
        // Without b the total is back to 1000 bytes, so nothing else is evicted.
        cache.put("d", d);

        assertNull(cache.get("b"));
        assertSame(a, cache.get("a"));
        assertSame(c, cache.get("c"));
        assertSame(d, cache.get("d"));
    }
}
