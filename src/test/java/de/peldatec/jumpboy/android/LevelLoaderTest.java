/*
 * Builds LevelScreen instances whose openRaw serves given map and background text, and whose
 * loadImage can be made to fail for tile images. Each one then loads level 0 through resetLevel
 * and inspects the Level. The tests cover rows, comments and ~ settings, the hero's placement,
 * reuse of the filtered tile cache, and the exceptions for malformed data. They also cover a
 * LevelLoader built directly and all ten shipped maps, which are read from the real resources.
 */
package de.peldatec.jumpboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import de.peldatec.jumpboy.android.entities.Hero;
import de.peldatec.jumpboy.android.entities.TimedPickup;
import de.peldatec.jumpboy.android.entities.Trap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The map and background formats LevelLoader reads, its errors, and the shipped maps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelLoaderTest {
    /**
     * The background shared by most tests: a comment line and two rows.
     */
    private static final String BG = "# sky\n1a1b1a\n2a2b2a\n";
    private MobileJumpboy activity;

    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(MobileJumpboy.class).setup().get();
    }

    /** A screen with 48 pixel tiles that reads map1.txt and bg1.txt from text; broken, its tiles fail to load. */
    private LevelScreen screen(final String map, final String bg, final boolean broken) throws IOException {
        return new LevelScreen(this.activity, 1024) {
            @Override
            public InputStream openRaw(final String name) throws IOException {
                // Every name other than map1.txt gets the background text, so level 0 must read
                // map1.txt.
                final String text = "map1.txt".equals(name) ? map : bg;
                return new ByteArrayInputStream(text.getBytes("UTF-8"));
            }

            @Override
            public Bitmap loadImage(final String name) throws IOException {
                // Only images named tile_ fail; everything else loads from the real resources.
                if (broken && name.startsWith("tile_")) {
                    throw new IOException(name);
                }
                return super.loadImage(name);
            }
        };
    }

    @Test
    public void readsMapAndBackground() throws Exception {
        final LevelScreen g = screen("# comment\n~bullets=0.5\n~other\n  A\n+ %( *\nBBBBBBBB\n",
                "~cf=1 0 0 0 0 0 1 0 0 0 0 0 1 0 0 0 0 0 1 0\n" + BG, false);
        g.resetLevel(0, 3);
        final Level level = g.getLevel();
        // comments and settings are no rows; the longest row gives the width
        assertEquals(8 * 48, level.getWidth());
        assertEquals(3 * 48, level.getHeight());
        // ~bullets=0.5 sets the bullet rate, and ~other, which has no value, is passed over
        // without error.
        assertEquals(0.5f, level.getBulletRate(), 0f);
        assertNotNull(level.getTile(2, 0));
        assertNull(level.getTile(0, 0));
        // In the row "  A", A sits at column 2. Column 3 lies past the end of that short row and
        // reads as empty.
        assertNull(level.getTile(3, 0));
        assertNotNull(level.getTile(7, 2));
        assertEquals(2, level.getRemaining());
        assertEquals(3, level.getSprites().size());
        // the hero stands centred on the bottom of his cell
        final Hero hero = level.getHero();
        // The hero's cell is column 0 of row 1. A 32 pixel wide hero would stand at x 8, and his
        // bottom edge is at 2 * 48 = 96.
        assertEquals((48 - hero.getWidth()) / 2, hero.getX());
        assertEquals(2 * 48, hero.getY() + hero.getHeight());

        // loading the level again reuses the filtered background tiles
        final Map<?, ?> tiles = ReflectionHelpers.getField(ReflectionHelpers.getField(g, "levelFactory"), "imageCache");
        final int tileCount = tiles.size();
        g.resetLevel(0, 3);
        // A second load of the same level adds no entries, so the tiles already filtered are
        // reused.
        assertEquals(tileCount, tiles.size());

        // without ~bullets= no bullet comes
        final LevelScreen plain = screen("+*\nAA\n", BG, false);
        plain.resetLevel(0, 3);
        assertEquals(0f, plain.getLevel().getBulletRate(), 0f);
    }

    @Test
    public void badDataAndMissingResourcesThrow() throws Exception {
        // An empty line in the map is not skipped like a comment. Reading it as a row throws
        // StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> screen("+*\n\nAA\n", BG, false).resetLevel(0, 3));
        // ~cf= with three numbers, where the first test gives twenty, runs out of values and
        // throws NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> screen("+*\nAA\n", "~cf=1 0 0\n" + BG, false).resetLevel(0, 3));
        // The IOException from a tile image comes out as an Error whose message starts with this
        // text.
        final Error e = assertThrows(Error.class, () -> screen("+*\nAA\n", BG, true).resetLevel(0, 3));
        assertTrue(e.getMessage().startsWith("Error while loading game resources!"));
    }

    @Test
    public void aNewLoaderWaitsForItsResources() throws Exception {
        final LevelScreen g = (LevelScreen) this.activity.getGame();
        // Built directly on the running game's screen and given an empty point list, the loader
        // still returns a level with a hero.
        assertNotNull(new LevelLoader(g, 'W').loadLevel(0, new ArrayList<Point>()).getHero());
    }

    @Test
    public void everyShippedMapHasAHeroGemsAndOneGoal() throws Exception {
        final LevelScreen g = (LevelScreen) this.activity.getGame();
        // Levels 0 to 9 read map1 to map10.
        for (int n = 0; n < 10; ++n) {
            g.resetLevel(n, 3);
            int gems = 0, goals = 0;
            for (final Object o : g.getLevel().getSprites()) {
                // Every Trap counts as a gem and must be in the remaining count. Exactly one
                // TimedPickup must exist, and a failure message names the map.
                gems += o instanceof Trap ? 1 : 0;
                goals += o instanceof TimedPickup ? 1 : 0;
            }
            assertNotNull(g.getLevel().getHero());
            assertTrue(gems > 0);
            assertEquals(gems, g.getLevel().getRemaining());
            assertEquals("map" + (n + 1), 1, goals);
        }
    }
}
