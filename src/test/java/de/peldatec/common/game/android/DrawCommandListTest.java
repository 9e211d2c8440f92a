/*
 * Tests DrawCommandList as a double buffer: drawing calls are recorded into one buffer,
 * swapBuffers hands it over, and draw replays it onto a Canvas. The first test sends a real
 * LevelScreen frame through drawGame, swapBuffers and draw. The second records a filled rectangle
 * and a bitmap by hand and reads back single pixels to find where they landed.
 */
package de.peldatec.common.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.peldatec.jumpboy.android.LevelScreen;
import de.peldatec.jumpboy.android.MobileJumpboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Canvas surface: a frame is recorded, handed over by swapping, and replayed onto the canvas
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawCommandListTest {

    @Test
    public void gameFrameIsReplayedOnceOntoTheCanvas() throws Exception {
        final LevelScreen g = (LevelScreen) Robolectric.buildActivity(MobileJumpboy.class).setup().get().getGame();
        final DrawCommandList d = new DrawCommandList();
        final Bitmap screen = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), again = screen.copy(screen.getConfig(), true);

        // Replaying before anything was recorded must draw nothing and not throw.
        d.draw(new Canvas(screen));
        g.resetLevel(0, 3);
        // the first frame covers the level in black, and this much time ends the fade-in after it
        g.renderGame(2000);
        g.drawGame(d);
        d.swapBuffers();
        d.draw(new Canvas(screen));
        // The pixel checked is the centre of the 320 by 240 bitmap.
        assertEquals(Color.BLACK, screen.getPixel(160, 120));

        g.drawGame(d);
        d.swapBuffers();
        d.draw(new Canvas(screen));
        // Only after a new drawGame and another swap does the frame move on to show the level.
        assertNotEquals(Color.BLACK, screen.getPixel(160, 120));

        // The same swapped frame drawn a second time onto a fresh bitmap leaves it fully
        // transparent (0), so each recorded frame is replayed only once.
        d.draw(new Canvas(again));
        assertEquals(0, again.getPixel(160, 120));
    }

    @Test
    public void recordedOperationsLandWhereTheyWereDrawn() {
        final DrawCommandList d = new DrawCommandList();
        final Paint red = new Paint();
        final Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        red.setColor(Color.RED);
        dot.eraseColor(Color.BLUE);
        d.fillRect(10, 20, 50, 60, red);
        d.drawBitmap(dot, 70, 80, null);
        d.swapBuffers();
        d.draw(new Canvas(screen));

        assertEquals(Color.RED, screen.getPixel(10, 20));
        // Pixel 49,59 is the last one inside and 50,60 the first outside. So fillRect takes an
        // exclusive right and bottom edge, not a width and height.
        assertEquals(Color.RED, screen.getPixel(49, 59));
        assertEquals(0, screen.getPixel(50, 60));
        // The 2 by 2 dot drawn at 70,80 covers 70..71 and 80..81, so 71,81 is blue and 72,80 lies
        // just past it.
        assertEquals(Color.BLUE, screen.getPixel(71, 81));
        assertEquals(0, screen.getPixel(72, 80));
    }
}
